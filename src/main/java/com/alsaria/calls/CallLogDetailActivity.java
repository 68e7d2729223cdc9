/*
 * Shows the call or SMS log entries for a date range as a list that can be narrowed by SIM,
 * STD/ISD/local type, saved filter and contact group, and lets the user delete every listed entry
 * at once. Spinner changes, resume, the delete broadcast and usage updates all go through
 * search(), which cancels the running CallSearchAsyncTask and starts a new one. That task loads
 * the logs in the background, attaches contact IDs and photos by display name, then publishes the
 * result to dashboadCallVO and refreshes the SIM spinner and the list adapter. Deletion, sorting
 * and list clicks all read dashboadCallVO, so they act on whatever the last finished search
 * produced.
 */
package com.alsaria.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.adapter.CallDetailAdapter;
import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.ContactsQuery;
import com.alsaria.calls.utils.FilterDBController;
import com.alsaria.calls.utils.GroupDBController;
import com.alsaria.calls.utils.SMSLogUtils;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.ContactVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CallLogDetailActivity extends CallBaseActivity {

	/**
	 * The search task currently in flight; search() cancels and replaces it, and onDestroy cancels
	 * it.
	 */
	CallSearchAsyncTask mCallSearchAsyncTask = null;
	TextView logs_count = null;
	ImageView delete_image = null;
	/**
	 * Both controllers serve twice: their key sets become the spinner labels in onCreate, and the
	 * selected label is turned back into a list of numbers during each search.
	 */
	final GroupDBController groupDBcon = new GroupDBController();
	final FilterDBController filterDBcon = new FilterDBController();
	/**
	 * Index 0 of each array holds a placeholder label, so spinner position 0 means no group or
	 * filter, and position n maps to the saved name at index n.
	 */
	String[] groupList = null, filterList = null;
	View group_filter_header, date_con;
	View summary_table;
	/**
	 * Recomputed from stdSpinner at the start of every search; null means the query gets no type
	 * restriction.
	 */
	String stdType = CallVO.STD;
	String simnumber = "";

	/**
	 * Last published search result, written only in onPostExecute; deletion, sorting, row clicks
	 * and the delete dialog text all read it.
	 */
	DashboardVO dashboadCallVO;
	/**
	 * Key of the selected SIM passed to the call query; it starts null and becomes null again when
	 * the "All" label is chosen.
	 */
	String sim;
	/**
	 * Filled in onResume from cached strings; each keeps its previous value, 0 at first, when the
	 * cached value is missing or not a plain digit string.
	 */
	int stdLimit, isdLimit, localLimit, pulseRate;
	Spinner simSpinner, timeSpinner, filterSpinner, groupSpinner, stdSpinner;
	protected SimAdapter mSimAdapter, timeAdapter, filterAdapter, groupAdapter, stdAdapter;
	CallDetailAdapter mSummaryAdapter;
	private ActionBar.LayoutParams mCustomViewLayoutParams;

	ActionBar bar = null;
	/**
	 * simArrayList holds the spinner labels "All", "SIM 1", "SIM 2"… in spinner order, and
	 * simKyMap turns a label back into its SIM key; "All" has no entry of its own, so looking it
	 * up returns null.
	 */
	ArrayList<String> simArrayList = new ArrayList<String>();
	ArrayList<String> dateArrayList = new ArrayList<String>();
	Map<String, String> simKyMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initResource(R.layout.call_log_details);
		super.onCreate(savedInstanceState);
		// Show an interstitial ad after 30 seconds
		if (mHandler != null) {
			// The message is handled by mHandler, which calls showAdd; onDestroy clears pending
			// messages so the ad is not requested after the screen is gone.
			mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);
		}

		quickContactView = findViewById(R.id.quick_contact);

		initQuickContact();
		// Passed to both the call and the SMS query as the display type for every search made from
		// this screen.
		mDisplayType = Display.ALL;
		settingData = new SettingData(CallLogDetailActivity.this);

		bar = getSupportActionBar();

		delete_image = (ImageView) findViewById(R.id.delete_image);
		// The delete icon and the count label open the same confirmation dialog.
		delete_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				summaryClick();
			}
		});
		logs_count = (TextView) findViewById(R.id.logs_count);
		if (mLoadingScreen != null) {
			mLoadingScreen.setVisibility(View.VISIBLE);
		}
		summary_table = findViewById(R.id.summary_table);
		date_con = findViewById(R.id.date_con);
		logs_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				summaryClick();
			}
		});

		group_filter_header = findViewById(R.id.group_filter_header);
		// Builds the group labels with the placeholder first; for two saved groups the array has
		// length 3, with the names in the key set's iteration order.
		Set<String> gset = groupDBcon.getGroupMap(this).keySet();
		groupList = new String[gset.size() + 1];
		groupList[0] = getResources().getString(R.string.group);
		int i = 1;
		for (String string : gset) {
			groupList[i] = string;
			i++;
		}
		// Same layout as groupList; the loop starts at 1, so writing the placeholder after it
		// still leaves slot 0 for it.
		Set<String> fset = filterDBcon.getFilterMap(this).keySet();
		filterList = new String[fset.size() + 1];
		i = 1;
		for (String string : fset) {
			filterList[i] = string;
			i++;
		}
		filterList[0] = getResources().getString(R.string.filter);
		// Only the all-caps "ALL" key is added here; the "All" label built after each search has
		// no entry, and both give null on lookup.
		simKyMap.put("ALL", null);
		// The SIM and time spinners sit in the action bar's custom view, while the filter, group
		// and type spinners come from the activity layout.
		View spinner_container = getLayoutInflater().inflate(R.layout.action_spinner, null);
		simSpinner = (Spinner) spinner_container.findViewById(R.id.sim_type_spinner);
		timeSpinner = (Spinner) spinner_container.findViewById(R.id.std_type_spinner);
		filterSpinner = (Spinner) findViewById(R.id.filter_spinner);
		groupSpinner = (Spinner) findViewById(R.id.group_spinner);
		stdSpinner = (Spinner) findViewById(R.id.std_spinner);

		timeSpinner.setVisibility(View.VISIBLE);

		mCustomViewLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		bar.setCustomView(spinner_container, mCustomViewLayoutParams);
		// setDisplayOptions(options, mask) changes only the bits in the mask; XOR with the flag
		// flips the current DISPLAY_SHOW_CUSTOM bit, so a bar where it was off gets it on. The
		// next line does the same for the logo flag.
		bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO);
		bar.setBackgroundDrawable(new ColorDrawable(Utils.getBackDarkColor(this, settings.getTheme())));

		// The SIM adapter starts empty and is refilled after every search; the other four get
		// fixed label arrays below.
		mSimAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		timeAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		filterAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		groupAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		stdAdapter = new SimAdapter(this, R.layout.spinner_text, null);

		filterAdapter.setData(filterList);
		groupAdapter.setData(groupList);
		stdAdapter.setData(getResources().getStringArray(R.array.std_type));

		simSpinner.setAdapter(mSimAdapter);
		timeSpinner.setAdapter(timeAdapter);
		filterSpinner.setAdapter(filterAdapter);
		groupSpinner.setAdapter(groupAdapter);
		stdSpinner.setAdapter(stdAdapter);

		AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this, mSimAdapter);
		simSpinner.setOnItemSelectedListener(spinnerListener);

		AdapterView.OnItemSelectedListener stdSpinnerListener = new STDOnItemSelectedListener(this, stdAdapter);
		stdSpinner.setOnItemSelectedListener(stdSpinnerListener);

		AdapterView.OnItemSelectedListener timeSpinnerListener = new TimeOnItemSelectedListener(this, mSimAdapter);
		timeSpinner.setOnItemSelectedListener(timeSpinnerListener);

		AdapterView.OnItemSelectedListener filterListener = new FilterOnItemSelectedListener(this, filterAdapter);
		filterSpinner.setOnItemSelectedListener(filterListener);

		AdapterView.OnItemSelectedListener groupSpinnerListener = new GroupOnItemSelectedListener(this, groupAdapter);
		groupSpinner.setOnItemSelectedListener(groupSpinnerListener);

		String[] timechars = getResources().getStringArray(R.array.summary_month_week);
		timeAdapter.setData(timechars);

		logs_count.setVisibility(View.VISIBLE);

		// Starts with an empty DashboardVO so the list has an adapter before the first search
		// finishes.
		mSummaryAdapter = new CallDetailAdapter(this, new DashboardVO(), mSummaryDisplayType);
		mListView.setAdapter(mSummaryAdapter);
		// This activity both sends and receives "DELETED", so a confirmed delete also reaches this
		// receiver and runs another search; it is unregistered in onDestroy.
		registerReceiver(deleteReceiver, new IntentFilter("DELETED"));
		// Never executed directly; the search() call at the end of onCreate cancels it and runs a
		// fresh instance.
		mCallSearchAsyncTask = new CallSearchAsyncTask();
		// The click position is used as an index into getCallLogs(), so rows are taken to follow
		// that list's order; the selected range, display type and SIM are sent even when no row
		// data is added.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CallLogDetailActivity.this, MyCallDetailsActivity.class);
				System.out.println(id + " item id " + position);
				if (dashboadCallVO != null && dashboadCallVO.getCallLogs() != null
						&& dashboadCallVO.getCallLogs().size() >= (position)) {
					intent.putExtra("PHOTO_URI", dashboadCallVO.getCallLogs().get((position)).photoUri);
					intent.putExtra(getResources().getString(R.string.name), dashboadCallVO.getCallLogs()
							.get((position)).cachName);
					intent.putExtra("number", dashboadCallVO.getCallLogs().get((position)).callNumber);

				}

				intent.putExtra(getResources().getString(R.string.start_date), mStartTime);
				intent.putExtra(getResources().getString(R.string.end_date), mEndTime);
				intent.putExtra("SUMMARY_DISPLAY", mSummaryDisplayType);
				intent.putExtra("sim", sim);
				startActivity(intent);
			}
		});

		search();
	}

	/**
	 * Asks before deleting every entry in the current result; with 12 loaded logs the message
	 * reads " Delete 12 logs?", and the fixed text is used before any search has finished.
	 */
	private void summaryClick() {
		String deleteText = "Delete Selected Call Logs?";
		if (dashboadCallVO != null && dashboadCallVO.getCallLogs() != null) {
			deleteText = " Delete " + dashboadCallVO.getCallLogs().size() + " logs?";
		}
		new AlertDialog.Builder(CallLogDetailActivity.this).setTitle("Delete?").setMessage(deleteText)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					// Starts the deletion in the background, flags the summary for refresh,
					// broadcasts "DELETED" (which reaches this activity's own receiver) and starts
					// a new search at once. With AsyncTask's default serial executor the tasks run
					// one after another in the order they are submitted.
					public void onClick(DialogInterface dialog, int whichButton) {
						DeleteAsyncTask deleteAsyncTask = new DeleteAsyncTask();
						deleteAsyncTask.execute();
						isUpdateSummary = true;
						Intent broadcast = new Intent("DELETED");
						sendBroadcast(broadcast);
						search();

					}
				}).setNegativeButton(android.R.string.no, null).show();

	}

	/**
	 * Runs one search: reads the selections, loads logs and contacts off the main thread, then
	 * publishes everything on the main thread in onPostExecute.
	 */
	private class CallSearchAsyncTask extends AsyncTask<Void, Void, Void> {
		// holds the task's own result until onPostExecute, so onSort never sorts a list it still reads
		DashboardVO dashboadCallVO = CallLogDetailActivity.this.dashboadCallVO;
		/**
		 * Keyed by contact display name, so when two contacts share a name the one read later
		 * replaces the earlier one; the map is dropped before doInBackground returns.
		 */
		HashMap<String, ContactVO> contactNameMap = new HashMap<String, ContactVO>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mLoadingScreen != null) {
				mLoadingScreen.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Maps spinner positions to types: 1 STD, 2 ISD, 3 LOCAL, and position 0 or anything
			// else gives null.
			if (stdSpinner != null) {
				if (stdSpinner.getSelectedItemPosition() == 1) {
					stdType = CallVO.STD;
				} else if (stdSpinner.getSelectedItemPosition() == 2) {
					stdType = CallVO.ISD;
				} else if (stdSpinner.getSelectedItemPosition() == 3) {
					stdType = CallVO.LOCAL;
				} else {
					stdType = null;
				}
			}

			ArrayList<String> phoneFilter = null, phoneGroup = null;

			// A filter is looked up by its label only when a real entry is chosen, not the
			// placeholder at position 0; otherwise phoneFilter stays null. The group check below
			// follows the same rule.
			if (filterSpinner != null && filterSpinner.getSelectedItemPosition() > 0 && filterList != null
					&& filterList.length >= filterSpinner.getSelectedItemPosition()) {
				phoneFilter = filterDBcon.getFilterNumbers(CallLogDetailActivity.this,
						(String) filterSpinner.getSelectedItem());
			}
			if (groupSpinner != null && groupSpinner.getSelectedItemPosition() > 0 && groupList != null
					&& groupList.length >= groupSpinner.getSelectedItemPosition()) {
				phoneGroup = groupDBcon.getGroupNumbers(CallLogDetailActivity.this,
						(String) groupSpinner.getSelectedItem());

			}
			// Only the call query receives the SIM, type, filter and group; the SMS query gets
			// just the range and display type. If neither type matches, the value copied from the
			// activity when the task was created is kept.
			if (mSummaryDisplayType == SummaryDisplay.CALL) {
				dashboadCallVO = CallLogUtils.getCallDuration(CallLogDetailActivity.this, mStartTime, mEndTime,
						mDisplayType, null, null, mNumberNameMap, false, sim, stdType, phoneFilter, phoneGroup);
			} else if (mSummaryDisplayType == SummaryDisplay.SMS) {
				dashboadCallVO = SMSLogUtils.getSMSLog(CallLogDetailActivity.this, mStartTime, mEndTime, mDisplayType,
						null);
			}

			// Run query
			Uri contentUri = ContactsQuery.CONTENT_URI;
			// Reads every contact row on each search to build the name lookup used below.
			Cursor cursor = getContentResolver().query(contentUri, ContactsQuery.PROJECTION, ContactsQuery.SELECTION,
					null, ContactsQuery.SORT_ORDER);

			while (cursor.moveToNext()) {

				ContactVO contactVO = new ContactVO();

				Long id = cursor.getLong(ContactsQuery.ID);
				String lookKey = cursor.getString(ContactsQuery.LOOKUP_KEY);
				String name = cursor.getString(ContactsQuery.DISPLAY_NAME);
				String photoUri = cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
				contactVO.ID = id;
				contactVO.lookupKey = lookKey;
				contactVO.name = name;
				contactVO.photoUri = photoUri;
				contactNameMap.put(name, contactVO);

			}
			// Logs whose cached name matches no contact keep the ID, lookup key and photo they
			// were loaded with.
			if (dashboadCallVO != null && dashboadCallVO.getCallLogs() != null) {
				ArrayList<CallVO> callLogs = dashboadCallVO.getCallLogs();
				for (CallVO callVO : callLogs) {
					ContactVO contactVO = contactNameMap.get(callVO.getCachName());
					if (contactVO != null && callVO.cachName.equalsIgnoreCase(contactVO.name)) {
						callVO.ID = contactVO.ID;
						callVO.lookupKey = contactVO.lookupKey;
						callVO.photoUri = contactVO.photoUri;
					}
				}
			}
			// Errors while closing the cursor are ignored so the result is still returned.
			try {
				cursor.close();
			} catch (Exception e) {

			}
			contactNameMap.clear();
			contactNameMap = null;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Publishes the task's result; from here on deletion, sorting and row clicks see the
			// new data.
			CallLogDetailActivity.this.dashboadCallVO = dashboadCallVO;

			// SIM labels are numbered in the key set's iteration order and null keys are skipped;
			// keys {k1, null, k2} give "All", "SIM 1", "SIM 2". simKyMap is not cleared, so labels
			// from earlier searches are overwritten one by one.
			HashMap<String, String> map = dashboadCallVO.simMap;
			simArrayList.clear();
			simArrayList.add("All");
			int i = 1;
			for (String simKey : map.keySet()) {
				if (simKey != null) {
					String simLabel = "SIM " + i;
					simKyMap.put(simLabel, simKey);
					simArrayList.add(simLabel);
					System.out.println("sim " + simKey);
					i++;
				}

			}
			// SimAdapter.setData takes an array, so the label list is copied over in the same
			// order.
			String[] chars = new String[simArrayList.size()];
			i = 0;
			for (String simItem : simArrayList) {

				chars[i] = simItem;
				i++;

			}

			mSimAdapter.setData(chars);

			dateArrayList.clear();

			// The no-data text is hidden first and shown again below only when the result has no
			// top callers.
			mNoDataText.setVisibility(View.GONE);
			if (dashboadCallVO != null && mSeachContainer != null && mListView != null) {
				System.out.println(" size..." + dashboadCallVO.getTopCallers().size());
				if (mSummaryContainer != null) {
					mSummaryContainer.setVisibility(View.VISIBLE);
				}
				if (mTabContainer != null) {
					mTabContainer.setVisibility(View.VISIBLE);
				}
				// populateViews also overwrites mStartTime and mEndTime with the range stored in
				// the result, so later searches and detail screens use that range.
				populateViews(dashboadCallVO);
				mSeachContainer.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				updateTabs();
			}
			// Emptiness is judged by the top callers list, not by the call log list.
			if (dashboadCallVO != null && dashboadCallVO.getTopCallers().size() == 0 && mNoDataText != null) {
				mNoDataText.setVisibility(View.VISIBLE);
			}
			if (mSummaryAdapter != null) {
				// The adapter gets the new result with the display format chosen in the settings.
				mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
			}

			if (mLoadingScreen != null) {
				mLoadingScreen.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Removes every log in the last published result, one call per entry, matching each by date,
	 * number and call type.
	 */
	private class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mLoadingScreen != null) {
				mLoadingScreen.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (dashboadCallVO != null && dashboadCallVO.getCallLogs() != null) {
				ArrayList<CallVO> callLogs = dashboadCallVO.getCallLogs();
				for (CallVO callVO : callLogs) {
					// The checks run in order and a later match replaces an earlier one: missed
					// wins over outgoing, which wins over incoming; e.g. isInCall and isMissedCall
					// both true give MISSED_TYPE, and no flag gives 0.
					int callType = 0;
					if (callVO.isInCall) {
						callType = CallLog.Calls.INCOMING_TYPE;
					}
					if (callVO.isOutCall) {
						callType = CallLog.Calls.OUTGOING_TYPE;
					}
					if (callVO.isMissedCall()) {
						callType = CallLog.Calls.MISSED_TYPE;
					}
					CallLogUtils.deleteCallLog(CallLogDetailActivity.this, callVO.callDate, callVO.callNumber, callType);
				}
				return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mLoadingScreen != null) {
				mLoadingScreen.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (deleteReceiver != null) {
			unregisterReceiver(deleteReceiver);
		}
		if (mCallSearchAsyncTask != null) {
			mCallSearchAsyncTask.cancel(true);
			mCallSearchAsyncTask = null;
		}
	}

	/**
	 * Handles the "DELETED" broadcast, this activity's own included, by flagging the summary and
	 * searching again.
	 */
	BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			isUpdateSummary = true;

			search();
		}
	};

	@Override
	public void updateUsage() {
		search();
	}

	private void updateSettings(DashboardVO dashboardVO) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("on pause..dashbord..");
		CallDataCache.getInstance().put("custom_start_date", "" + mStartTime, CallLogDetailActivity.this);
		CallDataCache.getInstance().put("custom_end_date", "" + mEndTime, CallLogDetailActivity.this);

	}

	@Override
	protected void onResume() {

		Object obj = CallDataCache.getInstance().get("std_limit", CallLogDetailActivity.this);
		if (obj != null && TextUtils.isDigitsOnly(obj.toString()) && obj.toString().trim().length() > 0) {

			stdLimit = Integer.parseInt(obj.toString());
		}
		obj = CallDataCache.getInstance().get("isd_limit", CallLogDetailActivity.this);
		if (obj != null && TextUtils.isDigitsOnly(obj.toString()) && obj.toString().trim().length() > 0) {

			isdLimit = Integer.parseInt(obj.toString());
		}

		obj = CallDataCache.getInstance().get("local_limit", CallLogDetailActivity.this);
		if (obj != null && TextUtils.isDigitsOnly(obj.toString()) && obj.toString().trim().length() > 0) {

			localLimit = Integer.parseInt(obj.toString());
		}

		obj = CallDataCache.getInstance().get("std_pulse_rate", CallLogDetailActivity.this);
		if (obj != null && TextUtils.isDigitsOnly(obj.toString()) && obj.toString().trim().length() > 0) {

			pulseRate = Integer.parseInt(obj.toString());
		}
		// Settings and theme are applied and the time spinner is matched to the current range
		// before the search starts; super.onResume runs last.
		loadSettings();
		applyTheme();

		selectTimeSpinnerPosition(timeSpinner);
		updateColor(R.id.call_log_details);
		search();
		super.onResume();
	}

	/**
	 * Paints the date bar, the group/filter header and the action bar with the same dark color for
	 * the chosen theme.
	 */
	public void applyTheme() {
		int color = Utils.getBackDarkColor(CallLogDetailActivity.this, settings.getTheme());

		if (date_con != null) {
			date_con.setBackgroundColor(color);
		}
		group_filter_header.setBackgroundColor(color);
		bar.setBackgroundDrawable(new ColorDrawable(color));

	}

	@Override
	public void populateViews(DashboardVO dashboardVO) {
		if (dashboardVO != null && dashboardVO.getCallLogs() != null) {
			logs_count.setText(" Delete " + dashboardVO.getCallLogs().size() + " logs? ");

		}

		mStartDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.startDate));
		mEndDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.endDate));
		this.mStartTime = dashboardVO.startDate;
		this.mEndTime = dashboardVO.endDate;

	}

	@Override
	public void search() {

		System.out.println(" search call...");
		if (mCallSearchAsyncTask != null) {
			mCallSearchAsyncTask.cancel(true);
			mCallSearchAsyncTask = new CallSearchAsyncTask();

		} else {
			mCallSearchAsyncTask = new CallSearchAsyncTask();
		}
		try {
			mCallSearchAsyncTask.execute();
		} catch (Exception exception) {
			System.out.println(" error while exec search task");
		}

	}

	/**
	 * Views of the quick-contact panel, bound once in initQuickContact and filled by
	 * populateQuickContact.
	 */
	ImageView contactDetails, contactCall, contactSMS;
	TextView lastCallDate, inCount, outCount, lastCallDuration, contactNumber, contactName, totalDuration,
			longestOutCallDate, shortestOutCallDate, longestInCallDate, shortestInCallDate, longestOutCallDuration,
			shortestOutCallDuration, longestInCallDuration, shortestInCallDuration;
	View quickParent;
	public ImageView contactImage;
	View quickChild;

	/**
	 * Binds the panel's views only when the layout contains it. A tap on the outer view hides the
	 * panel, while the inner child has its own click listener, so taps on the child are handled
	 * there and do not hide it. The analytics tracker and screen name are set up whether or not
	 * the panel exists.
	 */
	private void initQuickContact() {

		quickContactView = findViewById(R.id.quick_contact);
		if (quickContactView != null) {
			quickParent = quickContactView.findViewById(R.id.quick_parent);
			quickChild = quickContactView.findViewById(R.id.quick_child);
			quickContactView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("parent click...");
					quickContactView.setVisibility(View.GONE);

				}
			});
			quickChild.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("child click");
				}
			});
			longestOutCallDuration = (TextView) quickContactView.findViewById(R.id.longest_out_duration);
			longestOutCallDate = (TextView) quickContactView.findViewById(R.id.long_out_date);
			shortestOutCallDuration = (TextView) quickContactView.findViewById(R.id.shortest_out_duration);
			shortestOutCallDate = (TextView) quickContactView.findViewById(R.id.short_out_date);

			longestInCallDuration = (TextView) quickContactView.findViewById(R.id.longest_in_duration);
			longestInCallDate = (TextView) quickContactView.findViewById(R.id.long_in_date);
			shortestInCallDuration = (TextView) quickContactView.findViewById(R.id.shortest_in_duration);
			shortestInCallDate = (TextView) quickContactView.findViewById(R.id.short_in_date);

			totalDuration = (TextView) quickContactView.findViewById(R.id.total_duration);
			lastCallDuration = (TextView) quickContactView.findViewById(R.id.duration);
			lastCallDate = (TextView) quickContactView.findViewById(R.id.call_date);
			inCount = (TextView) quickContactView.findViewById(R.id.in_count);
			outCount = (TextView) quickContactView.findViewById(R.id.out_count);
			contactName = (TextView) quickContactView.findViewById(R.id.title);
			contactNumber = (TextView) quickContactView.findViewById(R.id.phone);

			stdButton = (RadioButton) quickContactView.findViewById(R.id.std_radio);
			isdButton = (RadioButton) quickContactView.findViewById(R.id.isd_radio);
			localButton = (RadioButton) quickContactView.findViewById(R.id.local_radio);
			contactImage = (ImageView) quickContactView.findViewById(R.id.list_image);
			contactSMS = (ImageView) quickContactView.findViewById(R.id.contact_sms);
			contactCall = (ImageView) quickContactView.findViewById(R.id.contact_call);
			contactDetails = (ImageView) quickContactView.findViewById(R.id.contact_details);

		}

		((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER)
				.enableAdvertisingIdCollection(true);
		// Reports this screen to analytics under its drawer label.
		setAnalyticScreen(getResources().getString(R.string.label_drawer_std_isd_local_details),
				CallLogDetailActivity.this);
	}

	RadioButton stdButton, isdButton, localButton;

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	/**
	 * Builds a new interstitial on each call and shows it only once loaded and only if
	 * isFullScreenAdDisplay() allows it; load failures are ignored.
	 */
	public void showAdd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_id));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				System.out.println(" rece ad.." + interstitial);
				if (interstitial != null && interstitial.isLoaded() && isFullScreenAdDisplay()) {

					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {

			}
		});

		interstitial.loadAd(Utils.createAdRequest());
	}

	/**
	 * Created as a field on the main thread, so its messages run on the UI thread; only
	 * DISPLAY_ADD_REMAINING is acted on.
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

	/**
	 * Listeners are set before the checked state is restored, so checking the saved type's button
	 * also fires its listener and writes the same type back through updateSTD_ISD_LOCAL. The
	 * number text is set before those setChecked calls, so the listener reads this contact's
	 * number. If the saved type matches none of the three, no button is touched.
	 */
	public void populateQuickContact(final CallVO callVO) {

		mImageLoader.loadImage(callVO.photoUri, contactImage);
		stdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println(contactNumber.getText() + " std isChecked " + isChecked);
				if (isChecked && contactNumber != null) {
					callVO.stdType = CallVO.STD;
					CallLogUtils.updateSTD_ISD_LOCAL(CallLogDetailActivity.this, contactNumber.getText().toString(),
							CallVO.STD);
				}

			}
		});
		localButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println(contactNumber.getText() + " local isChecked " + isChecked);
				if (isChecked && contactNumber != null) {
					callVO.stdType = CallVO.LOCAL;
					CallLogUtils.updateSTD_ISD_LOCAL(CallLogDetailActivity.this, contactNumber.getText().toString(),
							CallVO.LOCAL);
				}

			}
		});
		isdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println(contactNumber.getText() + " isd isChecked " + isChecked);
				if (isChecked && contactNumber != null) {
					callVO.stdType = CallVO.ISD;
					CallLogUtils.updateSTD_ISD_LOCAL(CallLogDetailActivity.this, contactNumber.getText().toString(),
							CallVO.ISD);
				}

			}
		});

		longestOutCallDuration.setText(Utils.getDurationText(callVO.longestOutCall, settingData.getDisplayFormat()));
		longestOutCallDate.setText(Utils.getSingleLineDate(callVO.longestOutCallDate));
		shortestOutCallDuration.setText(Utils.getDurationText(callVO.shortestOutCall, settingData.getDisplayFormat()));
		shortestOutCallDate.setText(Utils.getSingleLineDate(callVO.shortestOutCallDate));
		longestInCallDuration.setText(Utils.getDurationText(callVO.longestInCall, settingData.getDisplayFormat()));
		longestInCallDate.setText(Utils.getSingleLineDate(callVO.longestInCallDate));
		shortestInCallDuration.setText(Utils.getDurationText(callVO.shortestInCall, settingData.getDisplayFormat()));
		shortestInCallDate.setText(Utils.getSingleLineDate(callVO.shortestInCallDate));

		totalDuration.setText(Utils.getDurationText(callVO.totalDuration, settingData.getDisplayFormat()));
		lastCallDuration.setText(Utils.getDurationText(callVO.lastduration, settingData.getDisplayFormat()));
		lastCallDate.setText(Utils.getQuickContactDate(callVO.lastcallDate));
		inCount.setText("" + callVO.inCount);
		outCount.setText("" + callVO.outCount);
		contactName.setText("" + callVO.cachName);
		contactNumber.setText("" + callVO.callNumber);

		if (stdButton != null && CallVO.STD.equals(callVO.stdType)) {
			stdButton.setChecked(true);
		}
		if (isdButton != null && CallVO.ISD.equals(callVO.stdType)) {
			isdButton.setChecked(true);
		}
		if (localButton != null && CallVO.LOCAL.equals(callVO.stdType)) {
			localButton.setChecked(true);
		}

		// The call, SMS and details buttons capture this callVO, so they act on the contact shown
		// now; the details screen also gets the selected SIM.
		contactCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callChild(callVO.callNumber);
			}
		});
		contactSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				smsChild(callVO.callNumber);
			}
		});
		contactDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startMyCallDetails(callVO.callNumber, callVO.cachName, callVO.photoUri, sim);
			}
		});
	}

	/**
	 * Opens the store page through a market: URI and falls back to the web store address when no
	 * app can handle that scheme.
	 */
	public void downloadAlbum(View v) {

		final String appName = "com.alsaria.album";
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ appName)));
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem action_add = menu.findItem(R.id.action_add);
		if (action_add != null) {
			action_add.setVisible(false);
		}
		MenuItem action_summary = menu.findItem(R.id.action_see_summary);
		if (action_summary != null) {
			action_summary.setVisible(false);
		}
		MenuItem action_show_summary = menu.findItem(R.id.action_show_hide_summary);
		if (action_show_summary != null) {
			action_show_summary.setVisible(false);
		}
		if (mSummaryDisplayType == SummaryDisplay.SMS) {
			MenuItem action_sort = menu.findItem(R.id.action_sort);
			if (action_sort != null) {
				action_sort.setVisible(false);
			}
		}

		MenuItem action_share = menu.findItem(R.id.action_share);
		if (action_share != null) {
			action_share.setVisible(false);
		}
		if (mSummaryDisplayType == SummaryDisplay.CALL) {
			MenuItem action_sort_alpha_asc = menu.findItem(R.id.action_sort_alpha_asc);
			if (action_sort_alpha_asc != null) {
				action_sort_alpha_asc.setVisible(false);
			}
			MenuItem action_sort_alpha_desc = menu.findItem(R.id.action_sort_alpha_desc);
			if (action_sort_alpha_desc != null) {
				action_sort_alpha_desc.setVisible(false);
			}

		}
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSort(MenuItem item) {
		mSortMode = item.getItemId();
		if (dashboadCallVO != null) {
			dashboadCallVO.setCallLogs(dashboadCallVO.getOrgCallLogs());
		}
		if (mSortMode == R.id.action_sort_duration_desc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.DURATION_DESCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getCallLogs(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		} else if (mSortMode == R.id.action_sort_date_desc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.DATE_DESCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getCallLogs(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		} else if (mSortMode == R.id.action_sort_duration_asc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.DURATION_ASCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getCallLogs(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		} else if (mSortMode == R.id.action_sort_date_asc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.DATE_ASCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getCallLogs(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		}

		// Rebuilds the menu so onPrepareOptionsMenu runs again with the new sort mode.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Turns a SIM spinner position into a SIM key via simArrayList and simKyMap and searches only
	 * when that key differs from the current one.
	 */
	public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public myOnItemSelectedListener(final Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			// Keys are compared by reference with !=; a lookup returns the same String object held
			// in simKyMap, so choosing the same label again, or "All" while sim is already null,
			// starts no search.
			if (simArrayList.size() > 0 && simArrayList.size() >= pos
					&& sim != simKyMap.get(simArrayList.get(pos))) {
				sim = simKyMap.get(simArrayList.get(pos));
				System.out.println("sim search call..");
				search();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Every selection searches again; positions above 1 (ISD and local) show the internet error
	 * when no network is connected, and any other case hides it.
	 */
	public class STDOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public STDOnItemSelectedListener(final Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			search();
			if (pos > 1 && !Utils.isNetworkConnected(CallLogDetailActivity.this)) {
				displayInternetError();
			} else {
				hideInternetError();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Hands the position to the base activity's setTimeSelection, which sets the range; this
	 * listener starts no search itself.
	 */
	public class TimeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public TimeOnItemSelectedListener(final Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			setTimeSelection(pos, CallLogDetailActivity.this);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	@Override
	public void updateTimerSpinner() {
		selectTimeSpinnerPosition(timeSpinner);

	}

	/**
	 * Searches on every selection; any position above 1 shows the internet error without a network
	 * connection, other cases hide it.
	 */
	public class FilterOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public FilterOnItemSelectedListener(final Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			search();
			if (pos > 1 && !Utils.isNetworkConnected(CallLogDetailActivity.this)) {
				displayInternetError();
			} else {
				hideInternetError();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}

	}

	/**
	 * Same pattern as the filter listener: search on every selection, then show or hide the
	 * internet error depending on position and connectivity.
	 */
	public class GroupOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public GroupOnItemSelectedListener(final Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			search();
			if (pos > 1 && !Utils.isNetworkConnected(CallLogDetailActivity.this)) {
				displayInternetError();
			} else {
				hideInternetError();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("key code " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK && date_pp != null && date_pp.getVisibility() == View.VISIBLE) {
			date_pp.setVisibility(View.GONE);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && quickContactView != null
				&& quickContactView.getVisibility() == View.VISIBLE) {
			quickContactView.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
