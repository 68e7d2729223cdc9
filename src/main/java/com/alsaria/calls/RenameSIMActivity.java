/*
 * Shows a placeholder Rename SIM screen: a one-entry spinner titled "Rename SIM" in the action bar
 * and an alert holding the under_development text. Unlike an immediate ad load, onCreate posts a
 * delayed message to mHandler, and the handler calls showAdd when it fires; onDestroy clears that
 * message so it cannot arrive after the activity is gone. The rest of onCreate builds the action
 * bar, calls showDialog, which makes the framework call onCreateDialog, and sets up analytics,
 * with start and stop reports in onStart and onStop. The options menu comes from the shared
 * actions menu with most entries hidden.
 */
package com.alsaria.calls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.utils.Constants;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class RenameSIMActivity extends BaseActivity {
	Spinner groupHeaderSpinner;
	/**
	 * Id passed to showDialog and matched in onCreateDialog; any other id makes onCreateDialog
	 * return null.
	 */
	private static final int DIALOG_ERROR_ENTRY = 0x7;
	protected SimAdapter mGroupHeaderAdapter;
	private android.support.v7.app.ActionBar.LayoutParams mCustomViewLayoutParams;
	ActionBar bar = null;
	SettingData settings = null;

	/**
	 * A Handler built with no Looper binds to the creating thread's Looper, here the main thread,
	 * so showAdd runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// delayed request to load the interstitial ad
			case DISPLAY_ADD_REMAINING:
				RenameSIMActivity.this.showAdd();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addScreenView(R.layout.rename_sim);
		settings = new SettingData(this);
		// Posts DISPLAY_ADD_REMAINING to fire after ADD_DELAY_REMAINING milliseconds, both
		// inherited, so the ad load starts later, not during setup.
		if (mHandler != null)
			mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);
		bar = getSupportActionBar();
		View spinner_container = getLayoutInflater().inflate(R.layout.action_spinner, null);
		// The spinner sits in a container inflated with no parent, so it is attached only by
		// setCustomView below.
		groupHeaderSpinner = (Spinner) spinner_container.findViewById(R.id.sim_type_spinner);
		groupHeaderSpinner.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mCustomViewLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		bar.setCustomView(spinner_container, mCustomViewLayoutParams);
		// setDisplayOptions(options, mask) changes only the bits in mask; XOR with the current
		// options flips DISPLAY_SHOW_CUSTOM, so the custom view is shown when the flag was clear
		// before this call.
		bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		// Same toggle for DISPLAY_USE_LOGO: set if it was clear, cleared if it was set.
		bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO,
				ActionBar.DISPLAY_USE_LOGO);
		bar.setBackgroundDrawable(new ColorDrawable(Utils.getBackDarkColor(this, settings
				.getTheme())));
		mGroupHeaderAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		groupHeaderSpinner.setAdapter(mGroupHeaderAdapter);
		String chars[] = new String[] { "Rename SIM" };
		mGroupHeaderAdapter.setData(chars);
		// The first time, the Activity calls onCreateDialog with this id and keeps the returned
		// dialog for later calls.
		showDialog(DIALOG_ERROR_ENTRY);
		((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		// Fetches the app-wide tracker from the application object and turns on advertising id
		// collection for its hits.
		Tracker tracker = ((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		tracker.enableAdvertisingIdCollection(true);

		setAnalyticScreen(getResources().getString(R.string.label_drawer_rename_sim), this);
	}

	@Override
	protected void onStart() {
		// Paired with reportActivityStop in onStop so analytics sees when this activity becomes
		// visible and when it stops.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	/**
	 * Called from mHandler after the delay; builds a new interstitial in the inherited field and
	 * starts loading it, and the listener shows it only once loaded and when isFullScreenAdDisplay
	 * returns true.
	 */
	public void showAdd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_id));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				System.out.println(" rece ad.." + interstitial);
				// The listener reads the field, not the ad it was attached to, so the newest ad is
				// the one checked.
				if (interstitial != null && interstitial.isLoaded() && isFullScreenAdDisplay()) {
					interstitial.show();
				}
			}

			// A failed load is dropped with no retry.
			public void onAdFailedToLoad(int errorcode) {

			}
		});
		interstitial.loadAd(Utils.createAdRequest());
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateColor(R.id.rename_sim);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending delayed message; without this, showAdd could still run and build an
		// ad for a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than DIALOG_ERROR_ENTRY.
		AlertDialog dialog = null;
		TextView textEntryView = null;
		switch (id) {
		case DIALOG_ERROR_ENTRY:
			textEntryView = (TextView) LayoutInflater.from(this).inflate(R.layout.spinner_text,
					null);
			// The dialog body reuses the spinner_text row layout as a TextView showing the
			// under_development message.
			textEntryView.setText(R.string.under_development);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.label_drawer_rename_sim)
					.setView(textEntryView)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						// The OK button adds no action; AlertDialog dismisses itself when a button
						// is clicked.
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onSort(MenuItem item) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actions, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each lookup is null-checked because the item may not be in the menu; every found item is
		// hidden, leaving only the other entries of R.menu.actions.
		MenuItem item = menu.findItem(R.id.action_sort);
		if (item != null)
			item.setVisible(false);
		item = menu.findItem(R.id.action_see_summary);
		if (item != null)
			item.setVisible(false);
		item = menu.findItem(R.id.action_show_hide_summary);
		if (item != null)
			item.setVisible(false);
		item = menu.findItem(R.id.action_add);
		if (item != null)
			item.setVisible(false);
		item = menu.findItem(R.id.action_share);
		if (item != null)
			item.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println(" item " + item);
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_add:
			// Opens GroupEdit with an empty string as the group name extra.
			Intent intt = new Intent(this, GroupEdit.class);
			intt.putExtra(Constants.GROUP_NAME, "");
			startActivity(intt);
			break;
		default:
			// Items not handled here go to BaseActivity, whose result is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
