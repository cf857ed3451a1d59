/*
 * Receives the value an accessor load evaluated for a path.
 */
package com.dalmelia.plaindata;

public interface PdAccessorLoadCallback {
	void loaded(final PdAccessor accessor, String path, Object o);
}
