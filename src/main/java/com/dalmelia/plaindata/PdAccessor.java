/*
 * Wraps one accessor in the page, held as a script expression in symbol, and turns load, store,
 * insert, remove and change subscriptions into script strings run through the web view
 * controller's queue. Values cross as JSON: each is wrapped in a one-element array, serialised,
 * escaped for a single-quoted literal and unwrapped in the page. Results and change events come
 * back later through callbacks on the main thread. Change handlers are kept here by listener name
 * so the controller can route page events to them.
 */
package com.dalmelia.plaindata;

import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class PdAccessor {
	static protected final String TAG = PdAccessor.class.getName();
	/**
	 * Process-wide counter giving each accessor its id, acs_0, acs_1 and so on; the id also serves
	 * as a window property name in the page.
	 */
	static protected int instanceIdCount = 0; 
	/**
	 * Kind of change reported to change handlers; each constant carries a distinct power-of-two
	 * value.
	 */
	public enum Method {
		Undefined (1), 
		Insert (2),
		Update (4), 
		Remove (8);
	    private final int state;

	    Method(int value) {
	        this.state = value;
	    }

		/**
		 * Matches the exact lowercase name; any other text, including null, yields Undefined.
		 */
		static public Method fromString(String method) {
			if ("update".equals(method)) {
				return Update;
			} else if ("remove".equals(method)) {
				return Remove;
			} else if ("insert".equals(method)) {
				return Insert;
			} else {
				return Undefined;
			}
		}
		public int getState() {
			return this.state;
		}
	};

	/**
	 * Per-accessor counter for listener names lst_0, lst_1 and so on, which key changeListeners.
	 */
	protected int onChangeListenerIdCount = 0;
	protected Hashtable<String, PdAccessorChangeHandler> changeListeners = new Hashtable<>();

	protected String instanceId;

	/**
	 * Script expression that evaluates to this accessor in the page; path strings are appended to
	 * it verbatim as script code.
	 */
	protected String symbol;
	protected WeakReference<PdWebViewController> weakWebViewController;
	protected WebView webView;
	protected PdAccessor(PdWebViewController webViewController) {
		this.instanceId = "acs_" + instanceIdCount++;

		this.weakWebViewController = new WeakReference<>(webViewController);
		this.webView = webViewController.webView;
	}

	/**
	 * Evaluates symbol plus path inside array brackets, so the controller's callback gets a
	 * one-element JSONArray whose first item is the value; nothing is reported when that array is
	 * empty or callback is null.
	 */
	public void load(final String path, final PdAccessorLoadCallback callback) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[").append(symbol).append(path).append("]");
		weakWebViewController.get().executeJS(stringBuilder.toString(), new PdWebViewControllerExecutedJS() {
			@Override
			public void executedJS(Object result) {
				final JSONArray a = (JSONArray) result;
				if (a.length() > 0) {
					if (callback != null) {
						try {
							callback.loaded(PdAccessor.this, path, a.get(0));
						} catch (JSONException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
				}
			}
		});
	}
	/**
	 * Escapes backslashes first, then single quotes, so the text fits a single-quoted script
	 * literal; escaping quotes first would double their added backslashes. Example: a'b\c becomes
	 * a\'b\\c.
	 */
	public static String jsStringParam(String param) {
		String p = param.replace("\\", "\\\\");
		p = p.replace("'", "\\'");
		return p;
	}
	public void store(final String path, final Object value) {
		StringBuilder stringBuilder = new StringBuilder();
		JSONArray a = new JSONArray();
		// Wrapping in an array lets any value, even a bare string or number, serialise as JSON,
		// and the page unwraps it with [0]. Example: the string it's becomes ["it\'s"] in the
		// script.
		a.put(value);
		stringBuilder.append("plaindata.store(").append(symbol).append(path).append(",JSON.parse('").append(jsStringParam(a.toString())).append("')[0])");
		weakWebViewController.get().executeJS(stringBuilder.toString(), null);
	}

	/**
	 * Same as the two-argument form, but also passes key, escaped, as a quoted string.
	 */
	public void store(final String path, final String key, final Object value) {
		StringBuilder stringBuilder = new StringBuilder();
		JSONArray a = new JSONArray();
		a.put(value);
		stringBuilder.append("plaindata.store(").append(symbol).append(path).append(",'").append(jsStringParam(key)).append("',JSON.parse('").append(jsStringParam(a.toString())).append("')[0])");
		weakWebViewController.get().executeJS(stringBuilder.toString(), null);
	}

	public void insert(final String path, final String key, final Object value) {
		StringBuilder stringBuilder = new StringBuilder();
		JSONArray a = new JSONArray();
		a.put(value);
		stringBuilder.append("plaindata.insert(").append(symbol).append(path).append(",'").append(jsStringParam(key)).append("',JSON.parse('").append(jsStringParam(a.toString())).append("')[0])");
		weakWebViewController.get().executeJS(stringBuilder.toString(), null);
	}
	/**
	 * The callback receives the page's return value of the remove call after a JSON round trip.
	 */
	public void remove(final String path, final String key, final PdAccessorRemoveCallback callback) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("plaindata.remove(").append(symbol).append(path).append(",'").append(jsStringParam(key)).append("')");
		weakWebViewController.get().executeJS(stringBuilder.toString(), new PdWebViewControllerExecutedJS() {
			@Override
			public void executedJS(Object result) {
				if (callback != null) {
					callback.removed(PdAccessor.this, path, key, result);
				}
			}
		});
	}

	/**
	 * Registers a page listener that forwards each change to plaindataCallback.onChange with this
	 * accessor's id and a fresh listener name, which the controller uses to find changeHandler.
	 * Storing the handler after queuing still precedes the script's run, because executeJS only
	 * queues or posts.
	 */
	public void onChange(String path,	PdAccessorChangeHandler changeHandler) {
		final String newListenerName = "lst_" + onChangeListenerIdCount++;
		String s = "plaindata.onChange(" + symbol + path + ",function(method, branches, removed){plaindataCallback.onChange('" + instanceId + "','" + newListenerName + "',method, branches, removed)})";
		this.weakWebViewController.get().executeJS(s, null);
		changeListeners.put(newListenerName, changeHandler);
	}

	protected String getInstanceId() {
		return instanceId;
	}
}
