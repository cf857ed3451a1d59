/*
 * Receives change events a page listener forwards for an accessor.
 */
package com.dalmelia.plaindata;

public interface PdAccessorChangeHandler {
	void handleChanges(final PdAccessor accessor, PdAccessor.Method method, String[] branches, Object[] removed);
}
