/*
 * Controls one named node loaded in the page: starting and stopping it, feeding it JSON input and
 * reading inputs back as accessors, all through script calls on the shared web view controller.
 * The state field records the last start or stop request and is null before either.
 */
package com.dalmelia.plaindata;

import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

public class PdNodeController {
	protected static String TAG = PdNodeController.class.getName();

	public enum State {
		Undefined(1), Started(2), Stopped(4), Failed(8);
		private final int state;
		State(int value) {
			this.state = value;
		}
		public int getState() {
			return this.state;
		}
	}

	protected String name;
	protected JSONObject description;
	protected PdWebViewController webViewController;
	protected State state;

	public PdNodeController(String name, JSONObject description,	PdWebViewController webViewController) {
		this.name = name;
		this.description = description;
		this.webViewController = webViewController;
	}

	public String getName() {
		return this.name;
	}

	public State getState() {
		return this.state;
	}

	public void setStateCallback(PdNodeControllerStateCallback callback) {

	}

	/**
	 * value must be an object whose toString gives JSON text; a String is rejected because its raw
	 * text is not a JSON literal.
	 */
	public void setAccessor(String name, Object value) {
		if (value instanceof String) {
			throw new RuntimeException("use json object instead of string");
		}
		String escapeText = PdAccessor.jsStringParam(value.toString());
		this.webViewController.executeJS("setInput('" + this.name + "','" + name + "'," + "JSON.parse('" + escapeText+ "'))", null);
	}

	public void setAccessor(String name, PdAccessor accessor, String processAccordingTo) {

	}

	/**
	 * The accessor's symbol is the getInput call itself, so each later operation on it
	 * re-evaluates that call.
	 */
	public PdAccessor getAccessor(String name) {
		return this.webViewController.addAccessor("getInput('" + this.name + "','" + name + "')");
	}

	public void stop() {
		this.webViewController.executeJS("stopNode('" + this.name + "')", null);
		// State changes as soon as the command is queued, not when the page confirms it.
		this.state = State.Stopped;
	}

	public void start() {
		// The device language code, such as en, is passed to the node.
		Locale locale = this.webViewController.webView.getResources().getConfiguration().locale;
		this.state = State.Started;
		this.webViewController.executeJS("startNode('" + this.name + "','" + locale.getLanguage() + "')",
		    new PdWebViewControllerExecutedJS() {
			@Override
			public void executedJS(Object result) {
					Log.d(TAG, "Hajooo " + result);

			}
		});
	}
}
