package com.dalmelia.plaindata;

/**
 * Called when the bundled plaindata page has finished loading.
 */
public interface PdWebViewControllerReadyHandler {
	void isReady(final PdWebViewController webViewController); 
}
