/*
 * Shows a web documentation page in a single WebView kept in a static field, so only the first
 * onCreate creates and loads it and later instances reuse the already loaded page. Each instance
 * makes its own FrameLayout and adds the view in onResume and removes it in onPause, so the view
 * has at most one parent at any time.
 */
package com.dalmelia.clinometer.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dalmelia.android.ApplicationActivity;

public class DocumentationActivity extends ApplicationActivity {
    public final String TAG = DocumentationActivity.class.getName();

    FrameLayout frameLayout;
    static WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        if (webview == null) {
            webview = new WebView(this);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebViewClient(new Callback());
            webview.loadUrl("https://www.vendor.example/clinometer/");
        }
    }

    // Open links inside the webview instead of an external browser
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Added here and removed in onPause, because the shared view must be detached before
        // another instance can add it.
        frameLayout.addView(webview);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        frameLayout.removeView(webview);
    }
}
