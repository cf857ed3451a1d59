/*
 * Called once the page reports a requested node as loaded.
 */
package com.dalmelia.plaindata;

public interface PdNodeControllerReadyHandler {
	void isReady(final PdWebViewController webViewController, final PdNodeController nodeController); 
}
