/*
 * Stand-in for Google Analytics' tracker: keeps the session's page views,
 * events and custom variables, and logs them on dispatch.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;
	private final ArrayList<String> hits = new ArrayList<String>();
	private String account;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	/**
	 * dispatchPeriod and context are ignored in this stub, so nothing is ever dispatched
	 * automatically; the real tracker dispatches every dispatchPeriod seconds when it is positive.
	 */
	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		account = accountId;
	}

	public synchronized void trackPageView(String page) {
		hits.add("page " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hits.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized boolean setCustomVar(int index, String name, String value, int scope) {
		hits.add("var " + index + " " + name + "=" + value);
		return true;
	}

	public synchronized boolean dispatch() {
		for (String hit : hits)
			Log.i("GoogleAnalyticsTracker", account + " " + hit);
		hits.clear();
		return true;
	}

	public synchronized void stopSession() {
		account = null;
	}
}
