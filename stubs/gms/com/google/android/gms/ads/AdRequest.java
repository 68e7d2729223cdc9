// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest). No ad traffic happens.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
	// the error code every load ends with: no ad to serve
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	// every load ends, on the main thread, in the listener's onAdFailedToLoad
	static void noFill(final AdListener listener) {
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
