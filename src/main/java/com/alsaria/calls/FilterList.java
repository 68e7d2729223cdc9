/*
 * Shows the saved call filters as a list and lets the user create, open and delete them.
 * refreshList reads a name-to-text map from FilterDBController, hands its keys and values to the
 * inner FilterAdapter, and seeds two default filters when the store is empty. Names come in
 * through a text-entry dialog, tapping a row opens FilterEdit with that name, and the remove icon
 * deletes after a confirmation. onCreate must build the adapter, action bar and button before
 * onResume, which themes them and reloads the list. A delayed handler message loads an
 * interstitial ad.
 */
package com.alsaria.calls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.utils.Constants;
import com.alsaria.calls.utils.FilterDBController;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * FilterList Activity acts as a screen for managing call filters. {@link FilterEdit}
 * Here the user can add or delete a call filter
 * 
 * 
 **/

public class FilterList extends BaseActivity {

	TextView groupTextView = null;
	/**
	 * Shared by the activity and the adapter for every insert, delete and read, so both always
	 * work against the same store.
	 */
	final FilterDBController dbcon = new FilterDBController();
	/**
	 * Built empty in onCreate; it only gets rows when onResume calls refreshList.
	 */
	FilterAdapter filterAdapter = null;
	ActionBar bar = null;
	/**
	 * Source of the theme colour read in applyTheme.
	 */
	SettingData settings = null;
	Button create_filter = null;

	/**
	 * Reacts only to DISPLAY_ADD_REMAINING; any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISPLAY_ADD_REMAINING:
				showAdd();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Create a screen view
		addScreenView(R.layout.group_list);
		settings = new SettingData(this);

		// Load the interstitial ad after a delay
		if (mHandler != null) {
			// The ad is loaded only after the delay. onDestroy clears this message so showAdd
			// never runs on a destroyed screen.
			mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING,
					ADD_DELAY_REMAINING);
		}

		create_filter = (Button) findViewById(R.id.create_group);
		create_filter.setText(R.string.create_filter);

		create_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Managed dialog: Android calls onCreateDialog once for this id and reuses that
				// dialog on later calls.
				showDialog(DIALOG_TEXT_ENTRY);
			}
		});

		ListView lv = (ListView) findViewById(R.id.group_list);
		// Rows are looked up by index in the adapter's name list, so getView closures use this
		// adapter's current data.
		filterAdapter = new FilterAdapter(this);
		lv.setAdapter(filterAdapter);
		bar = getSupportActionBar();
		LayoutInflater inflator = getLayoutInflater();
		View spinner_container = inflator.inflate(R.layout.action_spinner, null);

		filterHeaderSpinner = (Spinner) spinner_container
				.findViewById(R.id.sim_type_spinner);
		// Create layout params for the ActionBar
		mCustomViewLayoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		bar.setCustomView(spinner_container, mCustomViewLayoutParams);
		// XOR flips the DISPLAY_SHOW_CUSTOM bit, and the mask limits the change to that bit. If
		// the bit was clear, it is now set and the spinner view shows; other options stay as they
		// were.
		int change = bar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM;
		bar.setDisplayOptions(change, ActionBar.DISPLAY_SHOW_CUSTOM);
		// Same toggle for DISPLAY_USE_LOGO: it flips only that bit from its current state.
		change = bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO;
		bar.setDisplayOptions(change, ActionBar.DISPLAY_USE_LOGO);

		// Created without data; setData below supplies the single entry.
		mFilterHeaderAdapter = new SimAdapter(this,
        		R.layout.spinner_text,null);

		filterHeaderSpinner.setAdapter(mFilterHeaderAdapter);
		filterHeaderSpinner.setBackgroundColor(getResources().getColor(
				(android.R.color.transparent)));

		// The header spinner holds one entry, the phone filter title, so it acts as a label.
		String[] chars = { getResources().getString(R.string.phone_filter) };
		mFilterHeaderAdapter.setData(chars);
		// Google Analytics Tracking

		@SuppressWarnings("deprecation")
		Tracker t = ((MyCallApplication) getApplication())
				.getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		t = ((MyCallApplication) getApplication())
				.getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		setAnalyticScreen(getResources().getString(
				R.string.label_drawer_filter_settings), this);

		// Shows an ad here only if one is already loaded and the inherited full-screen check
		// allows it.
		if (interstitial != null && interstitial.isLoaded()
				&& isFullScreenAdDisplay()) {
			interstitial.show();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	protected void onStart() {
		// Reports the start to Analytics before the framework's own onStart runs.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	/**
	 * apply Theme to views
	 */
	@SuppressWarnings("deprecation")
	private void applyTheme() {
		// Runs on every onResume, so a theme change made on another screen shows when the user
		// comes back.
		int color = Utils.getBackDarkColor(this, settings.getTheme());
		bar.setBackgroundDrawable(new ColorDrawable(color));

		create_filter.setBackgroundColor(color);
	}

	/**
	 * Each call makes a fresh InterstitialAd. The listener shows it as soon as it loads, if the
	 * full-screen check allows; failed loads are dropped silently.
	 */
	public void showAdd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_id));

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				System.out.println(" rece ad.." + interstitial);
				if (interstitial != null && interstitial.isLoaded()
						&& isFullScreenAdDisplay()) {
					interstitial.show();
				}

			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
			}
		});

		interstitial.loadAd(Utils.createAdRequest());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.AppCompatActivity#onResume()
	 */

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
		// refreshList runs on each resume, so filters added or changed in FilterEdit appear on
		// return.
		updateColor(R.id.filter_settings);
		refreshList();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.AppCompatActivity#onPause()
	 */

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * refreshList fill the filter list with available filter names,
	 * creating the default filters when none exist
	 */
	public void refreshList() {
		// Rebuilds the list from the map keys in HashMap order, so filters are not sorted. Map
		// values become each row's sub-text.
		ArrayList<String> filterNameList = new ArrayList<String>();
		HashMap<String, String> filterMap = dbcon.getFilterMap(this);
		Set<String> keyset = filterMap.keySet();
		Iterator<String> iterator = keyset.iterator();
		while (iterator.hasNext()) {
			String string = iterator.next();
			filterNameList.add(string);
		}

		// Example: on first launch the map is empty, the two defaults are written with empty
		// strings, and the re-read gives a two-item list.
		if (filterNameList == null || filterNameList.size() == 0) {
			dbcon.insertData(this, getResources().getString(
					R.string.default_filter_international), "", "");
			dbcon.insertData(this, getResources().getString(
					R.string.default_filter_toll_free), "", "");

			filterMap = dbcon.getFilterMap(this);
			iterator = filterMap.keySet().iterator();
			while (iterator.hasNext()) {
				String string = iterator.next();
				filterNameList.add(string);
			}
		}
		// The adapter keeps these exact list and map references until the next refresh.
		filterAdapter.addGroup(filterNameList, filterMap);
		filterAdapter.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.AppCompatActivity#onDestroy()
	 */

	@Override
	public void onDestroy() {
		// Drops the pending delayed ad message and any other queued messages.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	Spinner filterHeaderSpinner;

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds only DIALOG_TEXT_ENTRY; any other id returns null.
		Dialog dialog = null;
		final View textEntryView;
		final EditText groupName;

		switch (id) {
		case DIALOG_TEXT_ENTRY:
			textEntryView = LayoutInflater.from(this).inflate(
					R.layout.alert_dialog_text_entry, null);
			groupName = (EditText) textEntryView
					.findViewById(R.id.group_name_edit);

			dialog = new AlertDialog.Builder(FilterList.this)
					.setTitle(R.string.filter_name)
					.setView(textEntryView)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// An empty name writes nothing, but the dialog still closes.
									if (!TextUtils.isEmpty(groupName.getText())) {
										dbcon.insertData(FilterList.this,
												groupName.getText().toString(),
												"", "");

										// Reloads so the new name shows at once.
										refreshList();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		return dialog;
	}

	/**
	 * The value only has to match between showDialog and onCreateDialog.
	 */
	private static final int DIALOG_TEXT_ENTRY = 7;
	protected SimAdapter mFilterHeaderAdapter;
	private ActionBar.LayoutParams mCustomViewLayoutParams;

	@Override
	public void onSort(MenuItem item) {

	}

	@SuppressWarnings("deprecation")
	/*
	 * (non-Javadoc)
	 * @see com.alsaria.calls.BaseReportActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu to add items to action bar if it is present.
		getMenuInflater().inflate(R.menu.actions, menu);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.alsaria.calls.BaseReportActivity#onPrepareOptionsMenu(android.view.
	 * Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides report actions that do not apply to filters; each lookup is null-checked in case
		// the inflated menu lacks that item.
		MenuItem action_sort = menu.findItem(R.id.action_sort);
		if (action_sort != null)
			action_sort.setVisible(false);

		MenuItem action_see_summary = menu.findItem(R.id.action_see_summary);
		if (action_see_summary != null) {
			action_see_summary.setVisible(false);
		}
		
		MenuItem action_show_hide_summary = menu.findItem(R.id.action_show_hide_summary);
		if (action_show_hide_summary != null) {
			action_show_hide_summary.setVisible(false);
		}
		
		MenuItem action_share = menu.findItem(R.id.action_share);
		if (action_share != null) {
			action_share.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alsaria.calls.BaseReportActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println(" item " + item);
		switch (item.getItemId()) {
		// An empty FILTER_NAME extra is what FilterEdit receives here, unlike a row tap, which
		// passes the row's name.
		case R.id.action_add:
			Intent intent_create_group = new Intent(this, FilterEdit.class);
			intent_create_group.putExtra(Constants.FILTER_NAME, "");
			startActivity(intent_create_group);
			return true;
		default:

		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * FilterAdapter BaseAdapter for populating filters into listview
	 * 
	 */
	public class FilterAdapter extends BaseAdapter {

		/**
		 * Row order; position indexes into this list.
		 */
		private ArrayList<String> mFilters = new ArrayList<String>();
		/**
		 * Filter name to sub-text, filled in from refreshList.
		 */
		HashMap<String, String> mFilterMap = new HashMap<String, String>();
		private LayoutInflater inflater = null;
		private Context mContext;

		public FilterAdapter(Context c) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = c;
		}

		@Override
		public int getCount() {

			return mFilters.size();
		}

		@Override
		public Object getItem(int position) {

			return mFilters.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Position is the id, so ids are not stable across refreshes.
			return position;
		}

		/**
		 * Opens the editor for one filter by passing its name as the FILTER_NAME extra.
		 */
		private void startFilterEdit(String filterName) {
			Intent intent_filter = new Intent(FilterList.this,
					FilterEdit.class);
			intent_filter.putExtra(Constants.FILTER_NAME, filterName);
			startActivity(intent_filter);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Reuses recycled rows through ViewHolder, so findViewById runs only when a row is
			// first inflated.
			View vi = convertView;
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				vi = inflater.inflate(R.layout.group_member_list_item, null);
				viewHolder.groupNameView = (TextView) vi
						.findViewById(R.id.member_name);
				viewHolder.photo = vi.findViewById(R.id.photo);
				viewHolder.memberNames = (TextView) vi
						.findViewById(R.id.member_number);
				viewHolder.remove = vi.findViewById(R.id.remove_image);
				viewHolder.member_count = (TextView) vi
						.findViewById(R.id.member_count);
				vi.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) vi.getTag();
			}

			viewHolder.photo.setBackgroundResource(R.drawable.ic_action_group);
			// Listeners are set again on every bind because a recycled row may hold a closure for
			// another position. Name, sub-text and photo all open the same editor.
			viewHolder.groupNameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startFilterEdit(mFilters.get(position));
				}
			});

			viewHolder.memberNames.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startFilterEdit(mFilters.get(position));
				}
			});

			viewHolder.photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startFilterEdit(mFilters.get(position));

				}
			});

			viewHolder.remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks before deleting; the final filter name goes into the message.
					new AlertDialog.Builder(mContext)
							.setTitle("Delete?")
							.setMessage(
									"Delete filter " + mFilters.get(position)
											+ "?")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											dialog.dismiss();
											// Deletes by name, then reloads, so positions are
											// rebuilt from the store.
											dbcon.deleteFilter(mContext,
													mFilters.get(position));
											refreshList();

										}
									}).setNegativeButton(android.R.string.no, null).show();

				}
			});

			viewHolder.groupNameView.setText(mFilters.get(position));

			viewHolder.member_count.setVisibility(View.VISIBLE);
			// Reads the filter's stored data each time a row binds, only to count it. Example:
			// three entries give " ( 3 " plus the people string and " )".
			int size = dbcon.readFilterData(FilterList.this,
					viewHolder.groupNameView.getText().toString()).size();
			viewHolder.member_count.setText(" ( "
					+ size
					+ " "
					+ getResources().getString(R.string.people)
					+ " )");

			// A missing or empty sub-text shows the add-member prompt instead.
			String subText = mFilterMap.get(mFilters.get(position));
			if (TextUtils.isEmpty(subText)) {
				viewHolder.memberNames
						.setText(getResources().getString(
								R.string.add_group_member));

			} else {
				viewHolder.memberNames.setText(subText);
			}

			return vi;
		}

		/**
		 * Swaps in the new references and notifies; refreshList notifies again after this.
		 */
		public void addGroup(ArrayList<String> groups,
				HashMap<String, String> groupMap) {
			System.out.println("group..." + groups.size());
			mFilters = groups;
			mFilterMap = groupMap;
			notifyDataSetChanged();
		}

		/**
		 * Caches row child views in the row tag so getView can reuse them.
		 */
		class ViewHolder {
			TextView groupNameView;
			TextView memberNames;
			TextView member_count;
			View photo;
			View remove;
		}
	}
}
