// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): an empty banner view.
// No ad traffic happens; every load fails with AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		AdRequest.noFill(adListener);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
