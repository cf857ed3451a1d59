/*
 * Calls the Java handlers for the native engine directly, the way the engine would: sensor
 * drivers, sound tracks and asset reads. Their output is checked through Robolectric shadows and
 * Engine's call log. A documentation screen is started in setup, so that one activity is running.
 * The last test repeats the same flows on the twin classes in the framework package. Those twins
 * keep their own statics, so the managers are copied into them first.
 */
package com.dalmelia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;

import com.dalmelia.clinometer.activity.DocumentationActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The handlers that the native engine calls, called the way the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class EngineHandlersTest {

  private ActivityController<DocumentationActivity> controller;

  @Before
  public void setUp() {
    Engine.reset();
    controller = Robolectric.buildActivity(DocumentationActivity.class).setup();
  }

  @After
  public void tearDown() {
    // Clears the media info provider and create listener that the sound tests install, so they do
    // not reach later tests.
    ShadowMediaPlayer.resetStaticState();
    controller.close();
  }

  @Test
  public void sensorsReportTurnedValuesAndPauseWhileNoActivityRuns() {
    SensorManager sensorManager = AndroidSensorDriver.sensorManager;
    ShadowSensorManager sensors = shadowOf(sensorManager);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    sensors.addSensor(accelerometer);
    sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));

    AndroidSensorDriver.enableDriver();
    // The expected mask is what the sensor manager reports ORed with 1024. The failure message
    // prints the whole call log.
    assertTrue(Engine.calls.toString(), Engine.called("enableSensors " + (sensorManager.getSensors() | 1024)));
    AndroidSensorDriver.startUpdatingAccelerometer(1);
    AndroidSensorDriver driver = AndroidSensorDriver.driverSingleton;
    assertTrue(sensors.hasListener(driver, accelerometer));

    // Stopping the only activity removes the listener. Starting it again adds it back without
    // another startUpdatingAccelerometer call.
    controller.pause().stop();
    assertFalse(sensors.hasListener(driver, accelerometer));
    controller.start();
    assertTrue(sensors.hasListener(driver, accelerometer));

    // Worked numbers: dividing by 9.82 gives 1, 2 and -1. At rotation 0 all three are negated: -1
    // -2 1. At rotation 90, x becomes y and y becomes -x: 2 -1 1. At rotation 270, x becomes -y
    // and y becomes x: -2 1 1. Each time z is -(-1) = 1.
    float[] values = {9.82f, 19.64f, -9.82f};
    driver.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, values).build());
    shadowOf(AndroidApplication.defaultDisplay).setRotation(Surface.ROTATION_90);
    driver.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, values).build());
    shadowOf(AndroidApplication.defaultDisplay).setRotation(Surface.ROTATION_270);
    driver.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, values).build());
    assertTrue(Engine.calls.toString(), Engine.calls.containsAll(Arrays.asList(
        "accelerometer -1.0 -2.0 1.0", "accelerometer 2.0 -1.0 1.0", "accelerometer -2.0 1.0 1.0")));

    // Stopping the accelerometer removes the listener. Disabling the driver after a fresh start
    // logs disableSensors and removes it as well.
    AndroidSensorDriver.stopUpdatingAccelerometer(1);
    assertFalse(sensors.hasListener(driver, accelerometer));
    AndroidSensorDriver.startUpdatingAccelerometer(1);
    AndroidSensorDriver.disableDriver();
    assertTrue(Engine.called("disableSensors"));
    assertFalse(sensors.hasListener(driver, accelerometer));
  }

  @Test
  public void soundTracksPlayReplayAndReportCompletion() {
    // Each data source reports a 1000 ms length with no preparation delay. Every player created is
    // kept so the test can inspect it.
    ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    List<MediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    AndroidSoundDriver.enableDriver();
    // Creation succeeds for an asset that exists, whatever its content, and fails for a missing
    // one.
    assertTrue(AndroidSoundDriver.createSoundTrack(7, "www/ClinometerPurchasesNode.json"));
    assertFalse(AndroidSoundDriver.createSoundTrack(8, "missing.wav"));

    // played before it is prepared: it starts once prepared
    AndroidSoundDriver.playSoundTrack(7, 100);
    // Running looper tasks finishes preparation, and the play that was waiting then starts.
    shadowOf(Looper.getMainLooper()).idle();
    MediaPlayer player = players.get(0);
    assertTrue(player.isPlaying());

    // played again: the earlier play is complete, the track restarts
    AndroidSoundDriver.playSoundTrack(7, 101);
    assertTrue(Engine.called("soundCompleted 100"));
    assertEquals(0, player.getCurrentPosition());

    // The player's own completion is logged against the latest play id, 101.
    shadowOf(player).invokeCompletionListener();
    assertTrue(Engine.called("soundCompleted 101"));

    // released while it plays: the player is let go and the play is complete
    AndroidSoundDriver.playSoundTrack(7, 102);
    AndroidSoundDriver.releaseSoundTrack(7);
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    assertTrue(Engine.called("soundCompleted 102"));
  }

  @Test
  public void assetsAreOpenedReadAndClosed() throws Exception {
    // The first open gives descriptor 1.
    int fd = AndroidAssetAccessor.open("www/ClinometerPurchasesNode.json");
    assertEquals(1, fd);
    byte[] bytes = new byte[4096];
    // Reads fill at most the buffer. At end of file the read returns -1, and so does a read on a
    // descriptor that was never opened.
    int read = AndroidAssetAccessor.read(fd, bytes);
    assertTrue(new String(bytes, 0, read, StandardCharsets.UTF_8).contains("\"view\": \"ClinometerPurchasesNode/view.js\""));
    assertEquals(-1, AndroidAssetAccessor.read(fd, bytes));
    assertEquals(-1, AndroidAssetAccessor.read(2, bytes));
    AndroidAssetAccessor.close(fd);
    // A missing asset opens as -1.
    assertEquals(-1, AndroidAssetAccessor.open("missing.bin"));
  }

  @Test
  public void frameworkTwinsHandleSensorsSoundsAndAssets() throws Exception {
    SensorManager sensorManager = AndroidSensorDriver.sensorManager;
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    shadowOf(sensorManager).addSensor(accelerometer);
    // The twin driver gets the same sensor manager, since its static field is separate.
    org.belbelia.framework.AndroidSensorDriver.sensorManager = sensorManager;
    org.belbelia.framework.AndroidSensorDriver.enableDriver();
    org.belbelia.framework.AndroidSensorDriver.startUpdatingAccelerometer(1);
    org.belbelia.framework.AndroidSensorDriver driver = org.belbelia.framework.AndroidSensorDriver.driverSingleton;
    assertTrue(shadowOf(sensorManager).hasListener(driver, accelerometer));
    // Same numbers as the rotation-0 case above, logged with the framework prefix.
    driver.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.82f, 19.64f, -9.82f}).build());
    assertTrue(Engine.called("framework accelerometer -1.0 -2.0 1.0"));
    org.belbelia.framework.AndroidSensorDriver.stopUpdatingAccelerometer(1);
    assertFalse(shadowOf(sensorManager).hasListener(driver, accelerometer));
    org.belbelia.framework.AndroidSensorDriver.startUpdatingAccelerometer(1);
    org.belbelia.framework.AndroidSensorDriver.disableDriver();
    assertFalse(shadowOf(sensorManager).hasListener(driver, accelerometer));

    // The twin accessor is given the same asset manager, and it also numbers its first open 1.
    org.belbelia.framework.AndroidAssetAccessor.assetManager = AndroidAssetAccessor.assetManager;
    assertEquals(1, org.belbelia.framework.AndroidAssetAccessor.open("www/ClinometerPurchasesNode.json"));
    byte[] first = new byte[1];
    assertEquals(1, org.belbelia.framework.AndroidAssetAccessor.read(1, first));
    // One byte is read: the opening brace of the JSON asset.
    assertEquals('{', first[0]);
    org.belbelia.framework.AndroidAssetAccessor.close(1);

    ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    List<MediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    org.belbelia.framework.AndroidSoundDriver.enableDriver();
    assertTrue(org.belbelia.framework.AndroidSoundDriver.createSoundTrack(9, "www/ClinometerPurchasesNode.json"));
    // Idling after creation prepares the player, so the play starts at once.
    shadowOf(Looper.getMainLooper()).idle();
    org.belbelia.framework.AndroidSoundDriver.playSoundTrack(9, 200);
    assertTrue(players.get(0).isPlaying());
    shadowOf(players.get(0)).invokeCompletionListener();
    assertTrue(Engine.called("framework soundCompleted 200"));
    // Releasing the track ends its player.
    org.belbelia.framework.AndroidSoundDriver.releaseSoundTrack(9);
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
  }
}
