// Stand-in for Google Analytics (com.google.android.gms.analytics.HitBuilders).
// No analytics traffic happens: the built hit is only a map handed to Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
