// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker).
// No analytics traffic happens: hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void send(Map<String, String> params) {
	}
}
