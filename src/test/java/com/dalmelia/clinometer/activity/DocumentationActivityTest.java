/*
 * Checks that DocumentationActivity keeps one static WebView across its instances. The view is
 * shown while an instance is resumed and detached on pause. The next instance re-attaches the same
 * view at the page the reader last opened. setUp resets Engine and nulls the static field so each
 * test starts by creating a fresh view.
 */
package com.dalmelia.clinometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalmelia.android.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DocumentationActivityTest {

  @Before
  public void setUp() {
    Engine.reset();
    // Without this, a view left over from an earlier test would be reused, and its last URL would
    // not be the start page.
    DocumentationActivity.webview = null;
  }

  @Test
  public void sharedWebViewShowsTheDocumentationWhileResumed() {
    ActivityController<DocumentationActivity> controller = Robolectric.buildActivity(DocumentationActivity.class).setup();
    // The content view's first child is a frame, and the WebView is that frame's first child.
    ViewGroup frame = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    WebView webView = (WebView) frame.getChildAt(0);
    assertEquals("https://www.vendor.example/clinometer/", shadowOf(webView).getLastLoadedUrl());

    // links open inside the view
    String link = "https://www.vendor.example/clinometer/calibration.html";
    // The client returns true and loads the link itself, so the last loaded URL becomes the link.
    assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
    assertEquals(link, shadowOf(webView).getLastLoadedUrl());

    controller.pause();
    // Detaching on pause matters because Android lets a view have only one parent, and the next
    // activity must add this view to its own frame.
    assertNull(webView.getParent());
    controller.stop().destroy();

    // the next documentation screen shows the same view, where the reader left it
    ActivityController<DocumentationActivity> next = Robolectric.buildActivity(DocumentationActivity.class).setup();
    ViewGroup nextFrame = (ViewGroup) ((ViewGroup) next.get().findViewById(android.R.id.content)).getChildAt(0);
    // It is the same instance, and it still shows the calibration link rather than the start page.
    assertSame(webView, nextFrame.getChildAt(0));
    assertEquals(link, shadowOf(webView).getLastLoadedUrl());
    next.close();
  }
}
