/*
 * Receives a queued script's value once its batch result returns.
 */
package com.dalmelia.plaindata;

public interface PdWebViewControllerExecutedJS {
	void executedJS(Object result);
}
