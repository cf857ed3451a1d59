/*
 * Drives a WebView hosting the plaindata page and bridges Java and script. Every script goes
 * through executeJS, which queues it on the main thread; processCommandQueue sends the whole queue
 * as one javascript: URL and sends nothing more until the page returns that batch's results
 * through the plaindataCallback bridge, whose reply reopens the queue and dispatches callbacks by
 * command id. The page also pushes node-load notices, which create node controllers and fire their
 * one-shot ready handlers, and change events, routed to accessors by id.
 */
package com.dalmelia.plaindata;

import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdWebViewController {
	private final String TAG = PdWebViewController.class.getName();

	/**
	 * Pending result callbacks keyed by command id; each entry is removed when its result arrives.
	 */
	private Hashtable<Integer, PdWebViewControllerExecutedJS> commandId2Callback = new Hashtable<>();
	private int commandId = 0;

	protected boolean isReady;
	protected WebView webView;
	protected PdWebViewControllerReadyHandler readyHandler;
	protected Hashtable<String, PdNodeController> nodeControllerByName;
	protected Hashtable<String, PdNodeControllerReadyHandler> nodeControllerReadyHandlerByName;
	protected Hashtable<String, PdAccessor> accessorById;

	/**
	 * A queued script; commandId stays -1 when no result callback is wanted.
	 */
	protected class CommandQueueEntry {
		String js;
		int commandId = -1;
	}

	/**
	 * Filled and drained only on the main thread.
	 */
	protected Vector<CommandQueueEntry> commandQueue = new Vector<>();

	/**
	 * Keeps at most one drain runnable posted at a time.
	 */
	private boolean processCommandScheduled = false;
	/**
	 * True while a sent batch awaits its executedJS reply; nothing more is sent until then.
	 */
	private boolean commandActive = false;

	/**
	 * Posting the drain instead of running it inline lets several executeJS calls in one
	 * main-thread turn join a single batch.
	 */
	private void ensureProcessCommandQueue() {
		if (processCommandScheduled == true) {
			return;
		}
		processCommandScheduled = true;
		// use the handler to send the execute command
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Cleared first so later executeJS calls can post a new drain.
				processCommandScheduled = false;
				processCommandQueue();
			}
		});
	}

	/**
	 * Configures the view, installs the clients and the script bridge, then loads the bundled
	 * page; the bridge is added before loading so the page can see it.
	 */
	public PdWebViewController(WebView webView, PdWebViewControllerReadyHandler webViewControllerReadyHandler) {
		this.webView = webView;
		this.readyHandler = webViewControllerReadyHandler;
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		final boolean enableNavDump = false;
		// The setter is looked up reflectively because WebSettings may lack it; a missing method
		// or failed call is only logged.
		try {
			// use reflection to look up the flag setter
			Method nd = WebSettings.class.getMethod("setNavDump",
					new Class[] { Boolean.TYPE });
			if (enableNavDump) {
				nd.invoke(settings, Boolean.valueOf(true));
			}
		} catch (NoSuchMethodException ex) {
			Log.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
		} catch (IllegalArgumentException ex) {
			Log.d(TAG, "Doing the NavDump failed with bad arguments");
		} catch (IllegalAccessException ex) {
			Log.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
		} catch (InvocationTargetException ex) {
			Log.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
		}

		// Enable database
		settings.setDatabaseEnabled(true);
		// The app-private directory named database holds both web databases and geolocation
		// permissions.
		String databasePath = webView.getContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(databasePath);
		settings.setGeolocationDatabasePath(databasePath);

		// Enable DOM storage
		settings.setDomStorageEnabled(true);

		// And GeoLocation
		settings.setGeolocationEnabled(true);
		settings.setAllowUniversalAccessFromFileURLs(true);

		webView.setWebChromeClient(new WebChromeClient() {

			FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			private CustomViewCallback mCustomViewCallback = null;
			private FrameLayout mCustomViewContainer = null;
			private ViewGroup viewGroup = null;


			@Override
			public void onShowCustomView(View view,
					CustomViewCallback customViewCallback) {
				Log.d(TAG, "onShowCustomView");
				// A second show while one is displayed hides the current view instead.
				if (mCustomViewContainer != null) {
					onHideCustomView();
					return;
				}
				ViewParent v = webView.getParent();
				// Without a ViewGroup parent there is nowhere to add the container, so the default
				// handling applies.
				if (!(v instanceof ViewGroup)) {
					super.onShowCustomView(view, customViewCallback);
					return;
				}
				viewGroup = (ViewGroup) v;
				mCustomViewContainer = new FrameLayout(viewGroup.getContext());

				mCustomViewContainer.setLayoutParams(layoutParameters);
				mCustomViewContainer
						.setBackgroundResource(android.R.color.black);
				view.setLayoutParams(layoutParameters);
				mCustomViewContainer.addView(view);
				this.mCustomViewCallback = customViewCallback;
				mCustomViewContainer.setVisibility(View.VISIBLE);
				// The black container covers the parent while the web view is hidden, until
				// onHideCustomView reverses these steps.
				viewGroup.addView(mCustomViewContainer);
				webView.setVisibility(View.GONE);
				mCustomViewContainer.bringToFront();
			}

			@Override
			public void onHideCustomView() {
				Log.d(TAG, "onHideCustomView");
				if (mCustomViewContainer == null) {
					super.onHideCustomView();
					return;
				}
				viewGroup.removeView(mCustomViewContainer);
				mCustomViewCallback.onCustomViewHidden();
				mCustomViewContainer.setVisibility(View.GONE);
				mCustomViewContainer = null;
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d(TAG, cm.sourceId() + ":" + cm.lineNumber() + ": " + cm.message());
				// Returning true marks the message handled after logging it.
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, "onPageFinished " + url);
				// Only the bundled page triggers the ready handler; other loads are ignored.
				if (url
						.equals("file:///android_asset/www/plaincode-node-webview.html")) {
					readyHandler.isReady(PdWebViewController.this);
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// The load is cancelled on any certificate error.
				handler.cancel();
			}
		});

		// Bridge object exposed to the page; its methods run on a WebView background thread, so
		// each hands work to the main looper before touching queue state or user callbacks.
		class plaindataCallback {

			@JavascriptInterface
			public void executedJS(final String framedValues) {
				try {
					final JSONArray framedValue = new JSONArray(framedValues);
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Reopens the queue first; the drain is posted, so it runs after
							// processResults and also sends any commands the result callbacks
							// queue.
							commandActive = false;
							ensureProcessCommandQueue();
							processResults(framedValue);
						}
					});

				} catch (JSONException e) {
					Log.e(TAG, "parse result error", e);
				}
			}

			@JavascriptInterface
			public void update(final String jsonString) {
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						processInfo(jsonString);
					}
				});

			}
			@JavascriptInterface
			public void onChange(final String accessorId,
					final String changeListenerName, final String method,
					final String[] branches, final Object[] removed) {

				// Lookups run on the bridge thread and rely on Hashtable's synchronized methods;
				// events for removed accessors or unknown listener names are dropped.
				final PdAccessor accessor = accessorById.get(accessorId);
				final PdAccessorChangeHandler changeHandler = accessor != null
						? accessor.changeListeners.get(changeListenerName) : null;
				if (accessor == null || changeHandler == null) {
					return;
				}
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						changeHandler.handleChanges(accessor, PdAccessor.Method.fromString(method), branches, removed);
					}
				});
			}
		}

		// The name matches the object the scripts built here call.
		webView.addJavascriptInterface(new plaindataCallback(),
				"plaindataCallback");

		webView.loadUrl("file:///android_asset/www/plaincode-node-webview.html");
		nodeControllerByName = new Hashtable<>();
		nodeControllerReadyHandlerByName = new Hashtable<>();
		accessorById = new Hashtable<>();
	}

	public WebView getWebView() {
		return this.webView;
	}

	/**
	 * Registers the handler under loadNodeAs, replacing any earlier one for that name, and runs
	 * loadNodeAs directly by URL outside the command queue; the handler fires once the page
	 * reports the node in a loaded notice.
	 */
	public void loadNodeController(final String nodeFolder,
			final String loadNodeAs,
			final PdNodeControllerReadyHandler nodeControllerReadyHandler) {
		if (nodeControllerReadyHandler != null) {
			this.nodeControllerReadyHandlerByName.put(loadNodeAs, nodeControllerReadyHandler);
		}
		this.webView.loadUrl("javascript:loadNodeAs('" + nodeFolder + "','" + loadNodeAs + "');");

	}

	/**
	 * Drops the controller from the name map and stops it only if its last request was a start.
	 */
	public void unloadNodeController(final PdNodeController nodeController) {
		nodeControllerByName.remove(nodeController.getName());
		if (nodeController.getState() == PdNodeController.State.Started) {
			nodeController.stop();
		}
	}

	/**
	 * One-shot: the handler is removed before it is called, so later notices for the same name
	 * create controllers without a callback.
	 */
	public void callNodeControllerReadyHandlerForName(final String loadNodeAs,
			PdNodeController nodeController) {
		PdNodeControllerReadyHandler rh = nodeControllerReadyHandlerByName
				.get(loadNodeAs);
		if (rh != null) {
			nodeControllerReadyHandlerByName.remove(loadNodeAs);
			rh.isReady(this, nodeController);
		}
		
	}

	/**
	 * Under loaded the page sends an array of objects, each mapping node names to descriptions,
	 * such as [{"n1":{...}}]. Each name gets a new controller, replacing any earlier one of that
	 * name, and its pending ready handler is fired.
	 */
	protected void processInfo(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			if (jsonObject.has("changed")) {

			}

			if (jsonObject.has("loaded")) {
				JSONArray arr = jsonObject.getJSONArray("loaded");
				for (int i = 0, a = arr.length(); i < a; ++i) {
					jsonObject = arr.getJSONObject(i);
					@SuppressWarnings("unchecked")
					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						PdNodeController nodeController = new PdNodeController(
								key, jsonObject.getJSONObject(key), this);
						nodeControllerByName.put(key, nodeController);
						callNodeControllerReadyHandlerForName(key,
								nodeController);
					}
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, "parse error", e);
		}
	}

	/**
	 * The script stores the accessor under window plus instanceId, but symbol is path itself, so
	 * later operations re-evaluate path rather than reading that variable.
	 */
	public PdAccessor addAccessor(String path) {
		PdAccessor accessor = new PdAccessor(this);
		accessor.symbol = path;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("window.").append(accessor.instanceId)
				.append("=plaindata.addAccessor(").append(path).append(")");

		this.executeJS(stringBuilder.toString(), null);
		accessorById.put(accessor.getInstanceId(), accessor);
		return accessor;
	}

	/**
	 * json.toString() must yield JSON text, which is escaped into a single-quoted literal; here
	 * symbol is the window variable.
	 */
	public PdAccessor addAccessor(Object json) {
		PdAccessor accessor = new PdAccessor(this);
		accessor.symbol = "window." + accessor.instanceId;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(accessor.symbol)
				.append("=plaindata.createAccessor(").append("JSON.parse('").append(PdAccessor.jsStringParam(json.toString())).append("')").append(",true)");

		this.executeJS(stringBuilder.toString(), null);
		accessorById.put(accessor.getInstanceId(), accessor);
		return accessor;
	}

	/**
	 * Builds the child on the parent's symbol with path appended, and a null path means the
	 * parent's own value. Example: parent window.acs_0 and path .items give
	 * window.acs_1=plaindata.addAccessor(window.acs_0.items).
	 */
	public PdAccessor addAccessor(PdAccessor parentAccessor, String path) {
		PdAccessor accessor = new PdAccessor(this);
		accessor.symbol = "window." + accessor.instanceId;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(accessor.symbol).append("=plaindata.addAccessor(")
				.append(parentAccessor.symbol).append(path == null ? "" : path)
				.append(")");

		this.executeJS(stringBuilder.toString(), null);
		accessorById.put(accessor.getInstanceId(), accessor);
		return accessor;
	}

	/**
	 * Afterwards, change events for this accessor are dropped because its id is no longer found.
	 */
	public void removeAccessor(PdAccessor accessor) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("plaindata.removeAccessor(").append(accessor.symbol)
				.append(")");

		this.executeJS(stringBuilder.toString(), null);
		accessorById.remove(accessor.getInstanceId());
	}

	/**
	 * Sends every queued script in one call; returns early while a batch awaits its reply or when
	 * nothing is queued.
	 */
	protected synchronized void processCommandQueue() {

		if (commandActive) {
			return;
		}
		if (commandQueue.size() == 0) {
			return;
		}

		StringBuilder framedCommands = new StringBuilder();
		// wrap all queued commands into one call that reports their results back
		framedCommands
				.append("javascript:plaindataCallback.executedJS(JSON.stringify([");
		for (int i = 0; i < commandQueue.size(); ++i) {
			if (i > 0) {
				framedCommands.append(',');
			}
			CommandQueueEntry commandQueueEntry = commandQueue.elementAt(i);
			// A script without callback becomes [js].length, a plain number; one with a callback
			// becomes {id:JSON.stringify([js])}, keeping its value as JSON text under its id.
			// Example: a without, b with id 3 gives
			// executedJS(JSON.stringify([[a].length,{3:JSON.stringify([b])}])).
			if (commandQueueEntry.commandId < 0) {
				framedCommands.append("[");
				framedCommands.append(commandQueueEntry.js);
				framedCommands.append("].length");
			} else {
				framedCommands.append("{");
				framedCommands.append(commandQueueEntry.commandId);
				framedCommands.append(":JSON.stringify([");
				framedCommands.append(commandQueueEntry.js);
				framedCommands.append("])}");
			}
		}
		framedCommands.append("]))");
		// The queue is cleared after handing off the URL, and commandActive is set so nothing more
		// goes out until executedJS arrives.
		this.webView.loadUrl(framedCommands.toString());
		commandQueue.clear();
		commandActive = true;
	}

	/**
	 * Calls from other threads are re-posted to the main thread and return before queuing, so
	 * queue and id state change only there. whenReady later gets the script's value after a JSON
	 * round trip, on the main thread.
	 */
	public synchronized void executeJS(final String js, final PdWebViewControllerExecutedJS whenReady) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						executeJS(js, whenReady);
					}
				});
			return;
		}

		CommandQueueEntry commandQueueEntry = new CommandQueueEntry();
		if (whenReady != null) {
			// Ids rise from 0, so an entry with a callback never keeps -1.
			commandQueueEntry.commandId = commandId++;
			commandId2Callback.put(commandQueueEntry.commandId, whenReady);
		}
		commandQueueEntry.js = js;
		commandQueue.addElement(commandQueueEntry);
		ensureProcessCommandQueue();
	}

	/**
	 * Number entries from callback-less scripts fail getJSONObject and the catch inside the loop
	 * skips them, so the rest still run. For objects, each key is a command id whose callback is
	 * removed and called with the first element of the value parsed as a JSON array; unknown ids
	 * and empty arrays are skipped.
	 */
	public void processResults(JSONArray framedValue) {
		for (int i = 0, l = framedValue.length(); i < l; ++i) {
			try {
				JSONObject jsonObject = framedValue.getJSONObject(i);
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					int commandId = Integer.parseInt(key);
					if (commandId < 0) {
						continue;
					}
					PdWebViewControllerExecutedJS callback = commandId2Callback
							.remove(commandId);
					if (callback == null) {
						continue;
					}
					JSONArray valueJSONArray = new JSONArray(
							jsonObject.getString(key));
					if (valueJSONArray.length() <= 0) {
						continue;
					}
					callback.executedJS(valueJSONArray.get(0));
				}

			} catch (JSONException e) {

			}
		}
	}

}
