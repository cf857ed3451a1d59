/*
 * Receives the page's return value after an accessor remove call.
 */
package com.dalmelia.plaindata;

public interface PdAccessorRemoveCallback {
	void removed(final PdAccessor accessor, String path, String key, Object o);
}
