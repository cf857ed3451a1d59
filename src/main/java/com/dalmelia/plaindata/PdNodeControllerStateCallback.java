/*
 * Callback type for a node controller's state changes.
 */
package com.dalmelia.plaindata;

public interface PdNodeControllerStateCallback {
	void nodeControllerStateChanged(final PdNodeController nodeController, PdNodeController.State state);
}
