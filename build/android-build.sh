#!/usr/bin/env bash
# Android part of the Maven build: unpacks the aar dependencies, runs Debian's aapt over
# the app's and the aars' resources, builds the engine stand-in and writes Robolectric's
# test_config.properties. Called by the exec-maven-plugin with the framework-res.apk and java.home.
set -euo pipefail
FRAMEWORK_RES=$1
JDK=$2
[ -f "$JDK/include/jni.h" ] || JDK=$(dirname "$JDK")
T=target
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN" && mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/native" "$T/test-classes/com/android/tools" "$T/aar/test"

RES_ARGS=()
PACKAGES=()
for aar in "$T"/aars/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# the test libraries' aars (Robolectric's androidx.test) only bring classes
for aar in "$T"/test-aars/*.aar; do
  unzip -q -o -j "$aar" classes.jar -d "$T/aar/test"
  unzip -q -o "$T/aar/test/classes.jar" -d "$T/test-classes"
done

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" --auto-add-overlay \
  -I "$FRAMEWORK_RES" -A src/main/assets -0 "" -F "$T/resources.ap_" -J "$GEN" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
# the committed R classes of these packages stay; their ids are pinned in res/values/public.xml
rm -f "$GEN/com/dalmelia/clinometer/R.java" "$GEN/androidx/lifecycle/runtime/R.java"

for name in clinometer Clinometer; do
  gcc -shared -fPIC -o "$T/native/lib$name.so" -I"$JDK/include" -I"$JDK/include/linux" stubs/engine.c
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalmelia.clinometer
EOF
