package com.dalmelia.plaindata;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Does the page's part of the web node bridge, since Robolectric's WebView runs no JavaScript:
 * it reads what the Java side loads into the WebView and calls the plaindataCallback bridge back.
 */
public class Page {

  /**
   * The page the controller loads; only finishing this URL marks it ready.
   */
  public static final String URL = "file:///android_asset/www/plaincode-node-webview.html";

  private final WebView webView;
  private final Object bridge;

  public Page(WebView webView) {
    this.webView = webView;
    // The object the controller registered under the JavaScript name plaindataCallback.
    this.bridge = shadowOf(webView).getJavascriptInterface("plaindataCallback");
  }

  public static void idle() {
    // Runs every task queued on the main looper, so posted loadUrl calls happen before any check.
    shadowOf(Looper.getMainLooper()).idle();
  }

  public void finishLoading() {
    shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
    idle();
  }

  /** The last URL that the Java side loaded, after the queued work has run. */
  public String lastUrl() {
    idle();
    return shadowOf(webView).getLastLoadedUrl();
  }

  public void call(String name, Object... args) throws Exception {
    // Chosen by name only; every declared method with that name is invoked with the same
    // arguments.
    for (Method method : bridge.getClass().getDeclaredMethods()) {
      if (method.getName().equals(name)) {
        method.setAccessible(true);
        method.invoke(bridge, args);
      }
    }
    idle();
  }

  /** Answers the command js of the last frame with value, as the framed call would. */
  public void answer(String js, Object value) throws Exception {
    // Finds the result slot n of command js, as in "{0:JSON.stringify([b()])}". Answering 42 there
    // posts [{"0":"[42]"}].
    Matcher matcher = Pattern.compile("\\{(\\d+):JSON\\.stringify\\(\\[" + Pattern.quote(js) + "\\]\\)\\}").matcher(lastUrl());
    if (!matcher.find()) {
      throw new AssertionError(js + " not in " + lastUrl());
    }
    JSONObject result = new JSONObject().put(matcher.group(1), new JSONArray().put(value).toString());
    call("executedJS", new JSONArray().put(result).toString());
  }

  /** Answers a frame none of whose commands waits for a result. */
  public void answerFrame() throws Exception {
    // An empty result list closes the frame, so waiting commands go out.
    call("executedJS", "[]");
  }
}
