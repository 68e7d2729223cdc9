/*
 * Shows call or SMS usage for one slice of numbers, chosen by the STD/ISD/local type, SIM, group,
 * filter and time spinners, and has a quick-contact overlay that can reclassify a number's type.
 * Every spinner change, resume, delete broadcast and usage update goes through search(), which
 * replaces the running CallSearchAsyncTask. Its background step reads the spinner state into
 * stdType and the number lists, fetches a DashboardVO from CallLogUtils or SMSLogUtils, and joins
 * contact data onto it. onPostExecute then rebuilds the SIM spinner, fills the summary through
 * populateViews and updateSettings, and hands the result to the list adapter. The limits and pulse
 * rate that updateSettings compares against are read from CallDataCache in onResume, before the
 * search it starts.
 */
package com.alsaria.calls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.alsaria.calls.adapter.DashBoardListAdapter;
import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.ui.ProgressBarwithText;
import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.ContactsQuery;
import com.alsaria.calls.utils.FilterDBController;
import com.alsaria.calls.utils.GroupDBController;
import com.alsaria.calls.utils.SMSLogUtils;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.CallViewHolder;
import com.alsaria.calls.utils.model.ContactVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SMSVO;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class STDDetailActivity extends CallBaseActivity {
	/**
	 * The current background search. search() cancels it and creates a new instance each time,
	 * because an AsyncTask can execute only once.
	 */
	CallSearchAsyncTask mCallSearchAsyncTask = null;
	ProgressBarwithText mProgressBarwithText = null;
	final GroupDBController groupDBcon = new GroupDBController();
	final FilterDBController filterDBcon = new FilterDBController();
	/**
	 * Spinner entries for groups and filters. Index 0 holds a header label from resources and the
	 * saved names follow from index 1, so a selected position above 0 means a real group or
	 * filter.
	 */
	String[] groupList = null;
	String[] filterList = null;
	/**
	 * Collects "name\nnumber" strings for numbers found in the call log, plus bare names of
	 * contacts with no calls. Because it is a field it keeps growing across searches, and only the
	 * log entries are checked for duplicates.
	 */
	ArrayList<String> contactList = new ArrayList<String>();

	/**
	 * Call type the search is limited to. doInBackground overwrites it from the type spinner on
	 * every run; null means no type limit, which makes updateSettings use the general quota from
	 * settings.
	 */
	String stdType = CallVO.STD;
	String sim;
	String simnumber = "";
	ActionBar bar = null;
	/**
	 * Labels shown in the SIM spinner: "All" at index 0, then "SIM 1", "SIM 2" and so on, rebuilt
	 * after every search.
	 */
	ArrayList<String> simArrayList = new ArrayList<String>();
	ArrayList<String> dateArrayList = new ArrayList<String>();
	/**
	 * Maps a SIM label to the raw SIM key from the result's simMap. A label with no entry, such as
	 * "All", makes get return null, so choosing it sets sim to null.
	 */
	Map<String, String> simKyMap = new HashMap<String, String>();
	/**
	 * Per-type call limits and the pulse rate, parsed from CallDataCache in onResume. Each stays 0
	 * until a cached value made of digits is found, and a limit of 0 makes updateSettings show the
	 * blank text.
	 */
	int stdLimit;
	int isdLimit;
	int localLimit;
	int pulseRate;

	private ActionBar.LayoutParams mCustomViewLayoutParams;

	protected SimAdapter mSimAdapter;
	protected SimAdapter timeAdapter;
	DashBoardListAdapter mSummaryAdapter;
	protected SimAdapter groupAdapter;
	protected SimAdapter filterAdapter;
	protected SimAdapter stdAdapter;
	View summary_table;

	TextView totalDuration;
	TextView shortestInCallDate;
	TextView shortestInCallDuration;
	TextView longestInCallDate;
	TextView longestInCallDuration;
	TextView shortestOutCallDate;
	TextView shortestOutCallDuration;
	TextView longestOutCallDate;
	TextView longestOutCallDuration;

	TextView lastCallDate;
	TextView lastCallDuration;
	TextView contactName;
	TextView contactNumber;
	TextView inCount;
	TextView outCount;

	RadioButton stdButton;
	RadioButton localButton;
	RadioButton isdButton;

	public ImageView contactImage;

	ImageView contactSMS;
	ImageView contactCall;
	ImageView contactDetails;

	View quickParent;
	View quickChild;

	Spinner filterSpinner;
	Spinner groupSpinner;
	Spinner simSpinner;
	Spinner timeSpinner;
	Spinner stdSpinner;
	View group_filter_header;
	/**
	 * Latest search result. The search task's onPostExecute sets it, and onSort and the quota
	 * display read it.
	 */
	DashboardVO dashboadCallVO ;

	/**
	 * Looks up the overlay's views once so populateQuickContact can fill them. Tapping the overlay
	 * background hides it; the child's own click listener takes taps inside the card, so those
	 * taps do not reach the overlay and close it. The analytics setup at the end runs even when
	 * the layout has no overlay.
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

		// Obtain the shared Tracker instance.
		MyCallApplication application = (MyCallApplication) this.getApplication();
		Tracker mTracker = application.getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		mTracker.enableAdvertisingIdCollection(true);
		
		setAnalyticScreen(this.getResources().getString(R.string.label_drawer_std_isd_local_details), this);
		
	}

	/**
	 * Reports activity start and stop to Google Analytics, so time on this screen is recorded
	 * under the screen name set in initQuickContact.
	 */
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
	 * Builds a new interstitial on every call and starts loading it. The ad is shown only from
	 * onAdLoaded and only when isFullScreenAdDisplay allows it; a failed load is ignored. Called
	 * from onCreate and again whenever a SIM other than index 0 is picked.
	 */
	public void showAdd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(this.getResources().getString(R.string.admob_id));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				System.out.println(" rece ad.." + interstitial);
				if (interstitial != null && interstitial.isLoaded()) {
					if (isFullScreenAdDisplay()) {
						interstitial.show();
					}
				}
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {

			}

		});
		// Begin loading your interstitial.
		interstitial.loadAd(Utils.createAdRequest());
	}
	/**
	 * Fills the overlay with one contact's statistics and binds its buttons to that CallVO. The
	 * radio listeners are attached before the stored type is applied further down. A setChecked
	 * call that changes a radio therefore also runs its listener, which rewrites callVO.stdType
	 * and stores the same type through CallLogUtils.updateSTD_ISD_LOCAL.
	 */
	public void populateQuickContact(final CallVO callVO) {
		mImageLoader.loadImage(callVO.photoUri, contactImage);
		stdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println(contactNumber.getText() + " std isChecked " + isChecked);
				// The number comes from the contactNumber view, not from callVO, so this relies on
				// contactNumber having been set before any radio is checked below.
				if(isChecked && contactNumber != null){
					callVO.stdType = CallVO.STD;
					CallLogUtils.updateSTD_ISD_LOCAL(STDDetailActivity.this, contactNumber.getText().toString(), CallVO.STD);
				}
			}
		});
		localButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				System.out.println(contactNumber.getText() + " local isChecked " + isChecked);
				if(isChecked && contactNumber != null){
					callVO.stdType = CallVO.LOCAL;
					CallLogUtils.updateSTD_ISD_LOCAL(STDDetailActivity.this, contactNumber.getText().toString(), CallVO.LOCAL);
				}
			}
		});
		isdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println(contactNumber.getText() + " isd isChecked " + isChecked);
				if(isChecked && contactNumber != null){
					callVO.stdType = CallVO.ISD;
					CallLogUtils.updateSTD_ISD_LOCAL(STDDetailActivity.this, contactNumber.getText().toString(), CallVO.ISD);
				}
			}
		});
		// Durations use the display format from settings. Dates use the single-line form, except
		// the last call date, which uses the quick-contact form.
		longestOutCallDuration.setText(Utils.getDurationText(callVO.longestOutCall, settingData.getDisplayFormat()));
		longestOutCallDate.setText(Utils.getSingleLineDate(callVO.longestOutCallDate));
		
		shortestOutCallDuration.setText( Utils.getDurationText(callVO.shortestOutCall, settingData.getDisplayFormat()));
		shortestOutCallDate.setText( Utils.getSingleLineDate(callVO.shortestOutCallDate));
		
		longestInCallDuration.setText(Utils.getDurationText(callVO.longestInCall, settingData.getDisplayFormat()));
		longestInCallDate.setText(Utils.getSingleLineDate(callVO.longestInCallDate));
		
		shortestInCallDuration.setText(Utils.getDurationText(callVO.shortestInCall, settingData.getDisplayFormat()));
		shortestInCallDate.setText(Utils.getSingleLineDate(callVO.shortestInCallDate));
		
		totalDuration.setText( Utils.getDurationText(callVO.totalDuration, settingData.getDisplayFormat()));
		
		lastCallDuration.setText( Utils.getDurationText(callVO.lastduration, settingData.getDisplayFormat()));
		lastCallDate.setText( Utils.getQuickContactDate(callVO.lastcallDate));
		
		inCount.setText( callVO.inCount + "");
		outCount.setText( callVO.outCount + "");
		
		contactName.setText(callVO.cachName+"");
		// Set before the radios are checked below, so a listener fired by setChecked writes the
		// type for this contact's number.
		contactNumber.setText(callVO.callNumber + "");
		
		// set STD, ISD, LOCAL
		if (stdButton != null && CallVO.STD.equals(callVO.stdType)) {
			stdButton.setChecked(true);
		}
		if (isdButton != null && CallVO.ISD.equals(callVO.stdType) ) {
			isdButton.setChecked(true);
		}
		if (localButton != null && CallVO.LOCAL.equals(callVO.stdType) ) {
			localButton.setChecked(true);
		}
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
				// Opens the full details screen for this number, passing the currently selected
				// sim along with the name and photo.
				startMyCallDetails(callVO.callNumber, callVO.cachName,callVO.photoUri,sim);
			}
		});

	}

	/**
	 * Receives the "DELETED" broadcast registered in onCreate. It forces the summary to be redrawn
	 * over all records and reruns the search, so removed entries drop out. onDestroy unregisters
	 * it.
	 */
	BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isUpdateSummary = true;
			mDisplayType = Display.ALL;
			search();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initResource(R.layout.std_details);
		super.onCreate(savedInstanceState);
		showAdd();
		quickContactView = findViewById(R.id.quick_contact);
		initQuickContact();

		 
		// The search started at the end of onCreate uses both the full display type and these
		// freshly loaded settings.
		mDisplayType = Display.ALL;
		settingData = new SettingData(this);
 
		bar = getSupportActionBar();

		mProgressBarwithText = (ProgressBarwithText) findViewById(R.id.strip);
		if (mLoadingScreen != null) {
			mLoadingScreen.setVisibility(View.VISIBLE);
		}

		summary_table = findViewById(R.id.summary_table);

		mProgressBarwithText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				summaryClick();
			}
		});

		group_filter_header = findViewById(R.id.group_filter_header);

		// Builds groupList with the header at 0. For example, two saved groups give an array of
		// three, with positions 1 and 2 holding the names in the key set's iteration order.
		Set<String> gset = groupDBcon.getGroupMap(this).keySet();
		groupList = new String[gset.size() + 1];
		groupList[0] = getResources().getString(R.string.group);
		int i = 1;
		for (String s : gset) {
			groupList[i] = s;
			i++;
		}
		// Filters use the same layout; here the header is written after the loop fills positions 1
		// and up.
		Set<String> fset = filterDBcon.getFilterMap(this).keySet();
		filterList = new String[fset.size() + 1];
		i = 1;
		for (String s : fset) {
			filterList[i] = s;
			i++;
		}
		filterList[0] = getResources().getString(R.string.filter);

		// The null value stands for every SIM; position 0 of the SIM spinner also resolves to null
		// through get.
		simKyMap.put("ALL", null);

		// The SIM and time spinners sit in a custom action-bar view inflated here, while the
		// group, filter and type spinners come from the activity layout.
		View spinner_container = getLayoutInflater().inflate(R.layout.action_spinner, null);
		simSpinner = (Spinner) spinner_container.findViewById(R.id.sim_type_spinner);
		timeSpinner = (Spinner) spinner_container.findViewById(R.id.std_type_spinner);
		filterSpinner = (Spinner) findViewById(R.id.filter_spinner);
		groupSpinner = (Spinner) findViewById(R.id.group_spinner);
		stdSpinner = (Spinner) findViewById(R.id.std_spinner);
		timeSpinner.setVisibility(View.VISIBLE);

		mCustomViewLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		bar.setCustomView(spinner_container, this.mCustomViewLayoutParams);
		// XOR flips the DISPLAY_SHOW_CUSTOM bit of the current options, and the mask limits the
		// change to that bit, so the custom view's state is toggled rather than forced on; a bar
		// without the custom view shown ends up showing it. The logo flag is toggled the same way.
		int flags = bar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM;
		bar.setDisplayOptions(flags, ActionBar.DISPLAY_SHOW_CUSTOM);
		flags = bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO;
		bar.setDisplayOptions(flags, ActionBar.DISPLAY_USE_LOGO);
		bar.setBackgroundDrawable(new ColorDrawable(Utils.getBackDarkColor(this, settings.getTheme())));

		// mSimAdapter and timeAdapter start empty. mSimAdapter receives its SIM labels after each
		// search, and timeAdapter receives the period names further down.
		mSimAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		timeAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		filterAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		groupAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		stdAdapter = new SimAdapter(this, R.layout.spinner_text, null);

		filterAdapter.setData(filterList);
		groupAdapter.setData(groupList);
		stdAdapter.setData(getResources().getStringArray(R.array.std_type));

		simSpinner.setAdapter(mSimAdapter); // set the adapter to provide layout
											// of rows and content
		timeSpinner.setAdapter(timeAdapter); // set the adapter to provide layout
												// of rows and content
		filterSpinner.setAdapter(filterAdapter); // set the adapter to provide
													// layout of rows and
													// content

		groupSpinner.setAdapter(groupAdapter); // set the adapter to provide
												// layout of rows and content

		stdSpinner.setAdapter(stdAdapter); // set the adapter to provide
											// layout of rows and content

		AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this, mSimAdapter);
		// The SIM, type, filter and group listeners all lead to search(). The time listener
		// instead hands the position to setTimeSelection.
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
		mProgressBarwithText.setVisibility(View.VISIBLE);
		 // The list starts with an empty DashboardVO, so it can render before the first search
		 // returns.
		 mSummaryAdapter = new DashBoardListAdapter(this, new DashboardVO(), mSummaryDisplayType);
		 
		mListView.setAdapter(mSummaryAdapter);
		registerReceiver(deleteReceiver, new IntentFilter("DELETED"));
		// A task is prepared here, but the search() call at the end of onCreate cancels it and
		// executes a new one.
		mCallSearchAsyncTask = new CallSearchAsyncTask();
		// Opens details for the tapped row. Photo, name and number come from the CallViewHolder
		// tag on the row view; the date range, display type and sim come from the activity.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(STDDetailActivity.this, MyCallDetailsActivity.class);
				intent.putExtra("PHOTO_URI", ((CallViewHolder) arg1.getTag()).photoUri);
				intent.putExtra(getResources().getString(R.string.name), ((CallViewHolder) arg1.getTag()).title.getText());
				intent.putExtra(getResources().getString(R.string.start_date), Long.valueOf(mStartTime));
				intent.putExtra(getResources().getString(R.string.end_date), Long.valueOf(mEndTime));
				intent.putExtra("SUMMARY_DISPLAY", mSummaryDisplayType);
				intent.putExtra("number", ((CallViewHolder) arg1.getTag()).phone.getText());
				intent.putExtra("sim", sim);
				startActivity(intent);
			}

		});

		// First search. onResume runs after onCreate and starts another one with the cached limits
		// loaded.
		search();
	}

	/**
	 * Switches the summary table between visible and gone; used by the progress strip tap and the
	 * menu item.
	 */
	private void summaryClick() {
		// toggle the summary table
		if(summary_table.getVisibility() == View.VISIBLE){
			summary_table.setVisibility(View.GONE);
		}else{
			summary_table.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unregisters the delete receiver and cancels any running search. With cancel(true), AsyncTask
	 * skips onPostExecute, so the result does not reach the views of a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (deleteReceiver != null) {
			unregisterReceiver(deleteReceiver);
		}
		if (mCallSearchAsyncTask != null) {
			mCallSearchAsyncTask.cancel(true);
			mCallSearchAsyncTask = null;
		}
	}

	/**
	 * A usage change reruns the whole search, so the summary, quota bar and list are rebuilt
	 * together.
	 */
	@Override
	public void updateUsage() {
		search();
	}

	/**
	 * Sets the quota bar text and progress from a search result. With no type selected (stdType
	 * null) it uses the call or SMS quota from settingData, and only when settings are enabled.
	 * With a type selected it uses the matching limit and the pulse rate loaded in onResume. Calls
	 * are counted as pulses when the pulse rate is 60 and as outgoing duration when it is 1; SMS
	 * always count sent messages.
	 */
	private void updateSettings(DashboardVO dashboardVO) {
		if(stdType == null && !settingData.isSettingEnabled()){
			 
			mProgressBarwithText.setText(getResources().getString(R.string.blank_value));
			mProgressBarwithText.setProgress(0);
			
		}else if(stdType == null && dashboardVO != null && settingData.isSettingEnabled()){
			if (settingData.isSettingEnabled() || isSettingUpdated) {
				if (settingData.getCallQuota() > 0 && mSummaryDisplayType == SummaryDisplay.CALL) {
					int percentUsageQuota = 0;
					if (settingData.getPulseRate().equals("60")) {
						// Integer percentage. For example, 45 pulses against a quota of 150 gives
						// 4500 / 150 = 30, shown as "45/150 ( 30% quota usage)". Use beyond the
						// quota gives a value above 100.
						percentUsageQuota = (dashboardVO.totalMinutesPulseCount * 100) / settingData.getCallQuota();
						mProgressBarwithText.setText(dashboardVO.totalMinutesPulseCount + "/" + settingData.getCallQuota()
								+ " ( " + percentUsageQuota + "% quota usage)");
					}
					if (settingData.getPulseRate().equals("1")) {
						percentUsageQuota = (int) ((dashboardVO.totalOutgoindDuration * 100) / settingData.getCallQuota());
						mProgressBarwithText.setText(dashboardVO.totalOutgoindDuration + "/" + settingData.getCallQuota()
								+ " ( " + percentUsageQuota + "% quota usage)");
					}
					mProgressBarwithText.setProgress(percentUsageQuota);
				} else if (settingData.getSmsQuota() > 0 && mSummaryDisplayType == SummaryDisplay.SMS) {
					int percentSMSUsageQuota = (dashboardVO.totalSMSSentCount * 100) / settingData.getSmsQuota();
					mProgressBarwithText.setText(dashboardVO.totalSMSSentCount + "/" + settingData.getSmsQuota() + " ( "
							+ percentSMSUsageQuota + "% quota usage)");

					mProgressBarwithText.setProgress(percentSMSUsageQuota);
				} else {
					mProgressBarwithText.setText(getResources().getString(R.string.blank_value));
					mProgressBarwithText.setProgress(0);
				}
			}
		
		}else if(stdType != null && dashboardVO != null){
			
			
			if (mSummaryDisplayType == SummaryDisplay.CALL) {
				int percentUsageQuota = 0;
				int callQuota = 0;
				// Picks the limit for the selected type. A type matching none of the three leaves
				// callQuota at 0.
				if(stdType.equalsIgnoreCase(CallVO.STD)){
					callQuota = stdLimit;
				}
				if(stdType.equalsIgnoreCase(CallVO.LOCAL)){
					callQuota =  localLimit;
				}
				if(stdType.equalsIgnoreCase(CallVO.ISD)){
					callQuota =  isdLimit;
				}
				
				// A zero limit, or a pulse rate other than 60 or 1, falls through to the blank
				// text. percentUsageQuota then stays 0, so the setProgress after the branch also
				// sets 0. With pulse 1, an outgoing duration of 300 against a limit of 600 gives
				// 50.
				if(pulseRate == 60 && callQuota != 0){
					percentUsageQuota = (dashboardVO.totalMinutesPulseCount * 100) /callQuota;
					mProgressBarwithText.setText(dashboardVO.totalMinutesPulseCount + "/" + callQuota
							+ " ( " + percentUsageQuota + "% quota usage)");
					
				}else if(pulseRate == 1 && callQuota != 0){
					percentUsageQuota = (int) ((dashboardVO.totalOutgoindDuration * 100) /callQuota);
					mProgressBarwithText.setText(dashboardVO.totalOutgoindDuration + "/" + callQuota
							+ " ( " + percentUsageQuota + "% quota usage)");
					
				}else{
					mProgressBarwithText.setText(getResources().getString(R.string.blank_value));
					mProgressBarwithText.setProgress(0);
				}
				
				mProgressBarwithText.setProgress(percentUsageQuota);
			} else if (settingData.getSmsQuota() > 0 && mSummaryDisplayType == SummaryDisplay.SMS) {
				int percentSMSUsageQuota = (dashboardVO.totalSMSSentCount * 100) / settingData.getSmsQuota();
				mProgressBarwithText.setText(dashboardVO.totalSMSSentCount + "/" + settingData.getSmsQuota() + " ( "
						+ percentSMSUsageQuota + "% quota usage)");

				mProgressBarwithText.setProgress(percentSMSUsageQuota);
			} else {
				mProgressBarwithText.setText(getResources().getString(R.string.blank_value));
				mProgressBarwithText.setProgress(0);
			}
		}
	}

	/**
	 * Stores the current date range in CallDataCache as strings under custom_start_date and
	 * custom_end_date.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("on pause..dashbord..");
		CallDataCache.getInstance().put("custom_start_date", mStartTime + "", this);
		CallDataCache.getInstance().put("custom_end_date", mEndTime + "", this);
	}

	@Override
	protected void onResume() {
		// Reads the three type limits and the pulse rate before searching, so updateSettings
		// compares against current values. Each value must be a non-blank run of digits; the
		// length check is there because isDigitsOnly also accepts an empty string. A number too
		// large for int makes parseInt throw, and the single catch then skips every key not yet
		// read.
		Object std = CallDataCache.getInstance().get("std_limit", this);
		try {
			if (std != null) {
				if (TextUtils.isDigitsOnly(std.toString()) && std.toString().trim().length() > 0) {
					stdLimit = Integer.parseInt(std.toString());
				}
			}
			Object isd = CallDataCache.getInstance().get("isd_limit", this);
			if (isd != null) {
				if (TextUtils.isDigitsOnly(isd.toString()) && isd.toString().trim().length() > 0) {
					isdLimit = Integer.parseInt(isd.toString());
				}
			}
			Object local = CallDataCache.getInstance().get("local_limit", this);
			if (local != null) {
				if (TextUtils.isDigitsOnly(local.toString()) && local.toString().trim().length() > 0) {
					localLimit = Integer.parseInt(local.toString());
				}
			}
			Object pulse = CallDataCache.getInstance().get("std_pulse_rate", this);
			if (pulse != null) {
				if (TextUtils.isDigitsOnly(pulse.toString()) && pulse.toString().trim().length() > 0) {
					pulseRate = Integer.parseInt(pulse.toString());
				}
			}
		} catch (Exception ex) {

		}

		// Settings and theme are applied first, then the time spinner is synced to the stored
		// period, then the search runs with all of them; super.onResume is called last.
		loadSettings();
		applyTheme();
		selectTimeSpinnerPosition(timeSpinner);
		updateColor(R.id.std_details);
		search();
		super.onResume();
	}

	/**
	 * Copies a result's totals, counts and date range into the summary views. Total usage is
	 * incoming plus outgoing duration. The call total adds incoming, outgoing, missed and rejected
	 * counts, for example 10 + 8 + 3 + 1 = 22. The result's dates are written back to mStartTime
	 * and mEndTime, so the next search and the row-click extras use the range this result covers.
	 */
	@Override
	public void populateViews(DashboardVO dashboardVO) {
		
		long totalDuration = dashboardVO.totalIncomingDuration + dashboardVO.totalOutgoindDuration;
		mTotalUsage.setText(Utils.getDurationText(totalDuration, settingData.getDisplayFormat()));
		
		mTotalIncomingUsage.setText(Utils.getDurationText(dashboardVO.totalIncomingDuration, settingData.getDisplayFormat()));
		mTotalOutgoingUsage.setText(Utils.getDurationText(dashboardVO.totalOutgoindDuration, settingData.getDisplayFormat()));
		

		
		mStartDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.startDate));
		mEndDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.endDate));

		mInCount.setText(String.valueOf(dashboardVO.incomingCount));
		mOutCount.setText(String.valueOf(dashboardVO.outGoingCount));
		mMissedCount.setText(String.valueOf(dashboardVO.missedCount));
		mRejectedCount.setText(String.valueOf(dashboardVO.rejectedCount));
		mTotalCall.setText(String.valueOf(dashboardVO.incomingCount + dashboardVO.outGoingCount + dashboardVO.rejectedCount
				+ dashboardVO.missedCount));
		
		mStartTime = dashboardVO.startDate;
	 	mEndTime = dashboardVO.endDate;
		
	}

	/**
	 * Runs a fresh background search. The old task is cancelled first and a new instance is
	 * created, because an AsyncTask can execute only once. A failure in execute is only logged,
	 * and the previous results stay on screen.
	 */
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
		} catch (Exception ex) {
			System.out.println(" error while exec search task");
		}
	}

	/**
	 * Uses one dark theme colour for the summary table, tab strip, filter header and action bar;
	 * the progress strip gets the theme's progress drawable.
	 */
	public void applyTheme() {
		int color = Utils.getBackDarkColor(this, settings.getTheme());
		mProgressBarwithText.setProgressDrawable(Utils.getBackProgressColor(this, settings.getTheme()));
		View tab_container = findViewById(R.id.tab_container);
		summary_table.setBackgroundColor(color);
		tab_container.setBackgroundColor(color);
		group_filter_header.setBackgroundColor(color);
		bar.setBackgroundDrawable(new ColorDrawable(color));
	}

	/**
	 * Opens a fixed package's page through the store's market scheme. If no installed app handles
	 * that scheme, the same page is opened as a web link instead.
	 */
	public void downloadAlbum(View v) {

		String appName = "com.alsaria.album";
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
		}

	}

	/**
	 * The add and share actions are hidden on this screen; each is checked for null in case the
	 * menu does not contain it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 MenuItem action_add = menu.findItem(R.id.action_add);
		 if(action_add != null){
			 action_add.setVisible(false);
		 }
		 MenuItem action_share = menu.findItem(R.id.action_share);
		 if(action_share != null){
			 action_share.setVisible(false);
		 }
		 
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The summary toggle is handled here, but every item still goes on to the base class handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		case R.id.action_show_hide_summary:
			summaryClick();
			break;
		
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Re-sorts the current top callers by the chosen menu item and pushes them to the adapter.
	 * Before sorting, the top callers are set back to getOrgCallers(). With no result yet, only
	 * mSortMode is recorded.
	 */
	@Override
	public void onSort(MenuItem item) {
		mSortMode = item.getItemId();
		System.out.println("sort mode " + mSortMode);
		
		if (dashboadCallVO != null) {
			dashboadCallVO.setTopCallers(dashboadCallVO.getOrgCallers()) ;
		}
		if (mSortMode == R.id.action_sort_duration_desc) {
			if (dashboadCallVO != null) {
				Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.TOTAL_DURATION_DESCENDING);
				Collections.sort(dashboadCallVO.getTopCallers(),cp);
			    mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat() , mSummaryDisplayType);
			}
		} else if (mSortMode == R.id.action_sort_alpha_desc) {
			if (dashboadCallVO != null) {
				Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.NAME_DESCENDING);
				Collections.sort(dashboadCallVO.getTopCallers(), cp);
				mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(), mSummaryDisplayType);
			}
		} else if (mSortMode == R.id.action_sort_date_desc) {
			if (dashboadCallVO != null) {
				Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.DATE_DESCENDING);
				Collections.sort(dashboadCallVO.getTopCallers(), cp);
				mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(), mSummaryDisplayType);
			}
		} else if (mSortMode == R.id.action_sort_duration_asc) {
			if (dashboadCallVO != null) {
				Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.TOTAL_DURATION_ASCENDING);
				Collections.sort(dashboadCallVO.getTopCallers(), cp);
				mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(), mSummaryDisplayType);
			}
		} else if (mSortMode == R.id.action_sort_alpha_asc) {
			if (dashboadCallVO != null) {
				Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.NAME_ASCENDING);
				Collections.sort(dashboadCallVO.getTopCallers(), cp);
				mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(), mSummaryDisplayType);
			}
		} else if (mSortMode == R.id.action_sort_date_asc) {
			if (dashboadCallVO != null) {
				Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.DATE_ASCENDING);
				Collections.sort(dashboadCallVO.getTopCallers(), cp);
				mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(), mSummaryDisplayType);
			}
		}

		// Rebuilds the options menu so onPrepareOptionsMenu runs again for the new sort mode.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Performs one search: onPreExecute shows the loading screen, doInBackground fills the task's
	 * own dashboadCallVO and adds contact data to it, and onPostExecute hands it to the activity,
	 * so onSort never sorts lists the background still reads, and updates the views.
	 * contactNameMap maps contact display names to ContactVO and is used only during one run.
	 */
	private class CallSearchAsyncTask extends AsyncTask<Void,Void,Void> {
		DashboardVO dashboadCallVO = STDDetailActivity.this.dashboadCallVO;
		HashMap<String, ContactVO> contactNameMap = new HashMap<String, ContactVO>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mLoadingScreen != null) {
				mLoadingScreen.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Type spinner positions map to 1 STD, 2 ISD and 3 local. Position 0, or any other
			// position, sets stdType to null, meaning all types.
			if(stdSpinner != null){
				if (stdSpinner.getSelectedItemPosition() == 1) {
					stdType = CallVO.STD;
				} else if (stdSpinner.getSelectedItemPosition() == 2) {
					stdType = CallVO.ISD;
				} else if (stdSpinner.getSelectedItemPosition() == 3) {
					stdType = CallVO.LOCAL;
				}else{
					stdType = null;
				}
			}
			
			
			ArrayList<String> filterNumberList = null;
			ArrayList<String> groupNumbersList = null;
			
			// Position 0 is the header, so only positions above it look up the filter's numbers;
			// otherwise the list stays null.
			if (filterSpinner != null &&  filterSpinner.getSelectedItemPosition() > 0 && filterList != null) {
				if(filterList.length >= filterSpinner.getSelectedItemPosition()){
					filterNumberList = filterDBcon.getFilterNumbers(STDDetailActivity.this, (String) filterSpinner.getSelectedItem());
				}
			}

			// Same rule for groups: a null list is passed when the header is selected.
			if (groupSpinner != null && groupSpinner.getSelectedItemPosition()  > 0 && groupList != null) {
				if(groupList.length >= groupSpinner.getSelectedItemPosition()){
					groupNumbersList = groupDBcon.getGroupNumbers(STDDetailActivity.this, (String) groupSpinner.getSelectedItem());
				}
			}

			 
			// Call mode passes the date range, sim, type and both number lists to CallLogUtils.
			// SMS mode passes only the range and display type to SMSLogUtils, so the SIM, type,
			// group and filter choices do not narrow SMS results.
			if (mSummaryDisplayType == SummaryDisplay.CALL) {
				dashboadCallVO = CallLogUtils.getCallDuration(STDDetailActivity.this, mStartTime, mEndTime, mDisplayType, null, null,
						mNumberNameMap, false, sim,stdType, filterNumberList,groupNumbersList);
			}else if (mSummaryDisplayType == SummaryDisplay.SMS) {
				dashboadCallVO = SMSLogUtils.getSMSLog(STDDetailActivity.this, mStartTime, mEndTime, mDisplayType,null);
			}
			
			
			// Pull out the individual content URI components
			Uri contentUri = ContactsQuery.CONTENT_URI;

			// Queries the user's contacts
			Cursor cursor = getContentResolver().query(contentUri, ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null, // No selection arguments
					ContactsQuery.SORT_ORDER);

			// Populate this hash map with data in each contact cursor row
			// returned
			while (cursor.moveToNext()) {
				// Create vo
				ContactVO contactVO = new ContactVO();

				// Adds data from the cursor into the VO
				Long id = cursor.getLong(ContactsQuery.ID);
				// A later contact with the same name replaces the earlier one in the map.
				String lookKey = cursor.getString(ContactsQuery.LOOKUP_KEY);
				String name = cursor.getString(ContactsQuery.DISPLAY_NAME);
				String photoUri = cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
				contactVO.ID = id;
				contactVO.lookupKey = lookKey;
				contactVO.name = name;
				contactVO.photoUri = photoUri;
				// Adds vo to the hash map, using the contact name
				// as a key
				contactNameMap.put(name, contactVO);
			}
		
			// Matches call rows to contacts by cached name. A matched row gets the contact's id,
			// lookup key and photo, and its name is removed from the copy, so only contacts with
			// no call in the result remain there.
			if(dashboadCallVO != null && dashboadCallVO.getCallLogs()!= null){
				ArrayList<CallVO> callLogs = dashboadCallVO.getCallLogs();
				ArrayList<CallVO> topCallers = dashboadCallVO.getTopCallers();
				// A shallow copy, so removing names from it leaves contactNameMap whole for the
				// top-caller and SMS passes below.
				HashMap<String,ContactVO> contactNotInLogMap = (HashMap<String, ContactVO>) contactNameMap.clone();
				for (CallVO callVO : callLogs) {
					
					ContactVO contactVO = contactNameMap.get(callVO.getCachName());
					if(contactVO !=  null ){
						if (callVO.cachName.equalsIgnoreCase(contactVO.name)) {
							callVO.ID = contactVO.ID;
							callVO.lookupKey = contactVO.lookupKey;
							callVO.photoUri = contactVO.photoUri;
							contactNotInLogMap.remove(callVO.cachName);
						}
					}
					// Each name and number pair is added once, however many calls it has.
					String tmp = callVO.cachName +"\n" +callVO.callNumber ;
					if(!contactList.contains(tmp)){
						contactList.add(tmp);
					}
					
				}
				// Top callers get the same contact data, but they do not affect the set of
				// unmatched contacts.
				for (CallVO callVO : topCallers) {
					ContactVO contactVO = contactNameMap.get(callVO.getCachName());
					if(contactVO !=  null ){
						if (callVO.cachName.equalsIgnoreCase(contactVO.name)) {
							callVO.ID = contactVO.ID;
							callVO.lookupKey = contactVO.lookupKey;
							callVO.photoUri = contactVO.photoUri;
						}
					}
				}
				//add all contacts
				if(contactNotInLogMap.size() > 0 ){
					// Each remaining contact is appended to callLogs as a CallVO with only name,
					// id, lookup key and photo, and no number or call data. For example, 50
					// contacts of which 30 appear in the log add 20 such rows.
					Collection<ContactVO> contactVOList = contactNotInLogMap.values();
					for (ContactVO contactVO : contactVOList) {
						CallVO call = new CallVO(); 
						call.cachName = contactVO.name;
						call.ID = contactVO.ID;
						call.lookupKey = contactVO.lookupKey;
						call.photoUri = contactVO.photoUri;
						callLogs.add(call);
						contactList.add(call.cachName);
					}
				}
			}
			// SMS rows carry only a number, so mNumberNameMap supplies the name and contactNameMap
			// then supplies the contact. A number with no known name or no matching contact keeps
			// no id or photo.
			if(dashboadCallVO != null && dashboadCallVO.smsLogs != null && dashboadCallVO.smsLogs.size()>0){
				ArrayList<SMSVO> SMSLogs = dashboadCallVO.smsLogs;
				ArrayList<SMSVO> topSMS = dashboadCallVO.topSMSs;
				for (SMSVO smsVO : SMSLogs) {
					ContactVO contactVO = contactNameMap.get(mNumberNameMap.get(smsVO.smsNumber));
					if(contactVO != null){
						smsVO.ID = contactVO.ID;
						smsVO.lookupKey = contactVO.lookupKey;
						smsVO.photoUri = contactVO.photoUri;
					}
				}
				for (SMSVO smsVO : topSMS) {

					ContactVO contactVO = contactNameMap.get(mNumberNameMap.get(smsVO.smsNumber));
					if(contactVO != null){
						smsVO.ID = contactVO.ID;
						smsVO.lookupKey = contactVO.lookupKey;
						smsVO.photoUri = contactVO.photoUri;
					}
				}
			}

			// The cursor is closed only after all passes that use it, and errors on close are
			// ignored.
			try {
				cursor.close();
			} catch (Exception ex) {

			}
			// The map is dropped once enriching is done; the task never runs again, so it is not
			// needed later.
			contactNameMap.clear();
			contactNameMap = null;
			return null;
		}
		
		/**
		 * Runs on the UI thread with the result in dashboadCallVO. The SIM labels are rebuilt from
		 * the result's simMap keys: "All" first, then "SIM 1", "SIM 2" and so on in key order,
		 * skipping a null key, and each label is mapped to its key in simKyMap. For example, two
		 * keys give All, SIM 1 and SIM 2.
		 */
		@Override
		protected void onPostExecute(Void result) {
			STDDetailActivity.this.dashboadCallVO = dashboadCallVO;

			// process sim card list. 
			HashMap<String, String> map = dashboadCallVO.simMap;
			
				simArrayList.clear();
				simArrayList.add("All");
				int i = 1;
				
				for (String string : map.keySet()) {
					if(string != null){
						String t = "SIM "+i ;
						simKyMap.put(t, string);
						simArrayList.add(t);
						System.out.println("sim " + string);
						i++;
					}
				}
				// SimAdapter.setData takes an array, so the label list is copied into one of the
				// same size.
				String[] chars = new String[simArrayList.size()];
				i = 0;
				for (String string : simArrayList) {
					chars[i] = string ;
					i++;
				}
				mSimAdapter.setData(chars);
		
				dateArrayList.clear();
			
			
			// process result and send it to list view
			mNoDataText.setVisibility(View.GONE);
			// The summary panel is filled only when isUpdateSummary is set and all containers
			// exist. Otherwise, an empty top-caller list shows the no-data text. The adapter, tabs
			// and loading screen are updated in either case.
			if (isUpdateSummary && dashboadCallVO != null && mSeachContainer != null && mSummaryContainer != null && mTabContainer != null
					&& mListView != null) {
				
				System.out.println(" size..." + dashboadCallVO.getTopCallers().size());
				populateViews(dashboadCallVO);

				mSeachContainer.setVisibility(View.GONE);
				mSummaryContainer.setVisibility(View.VISIBLE);
				mTabContainer.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				updateSettings(dashboadCallVO);
			} else if (dashboadCallVO != null && dashboadCallVO.getTopCallers().size() == 0 && mNoDataText != null) {
				mNoDataText.setVisibility(View.VISIBLE);
			}

			if(mSummaryAdapter != null){
				 mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat() , mSummaryDisplayType);
			}
			updateTabs();

			if (mLoadingScreen != null) {
				mLoadingScreen.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Back first closes the date popup, then the quick-contact overlay. The default back handling
	 * runs only when neither is visible.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("key code " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK && date_pp != null && date_pp.getVisibility() == View.VISIBLE) {
			date_pp.setVisibility(View.GONE);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && quickContactView != null && quickContactView.getVisibility() == View.VISIBLE) {
			quickContactView.setVisibility(View.GONE);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the SIM spinner. When the picked label maps to a SIM key different from the current
	 * sim, sim is updated and a new search runs. The size check ignores positions not yet in
	 * simArrayList, such as before the first search fills it. Any pick other than index 0 also
	 * loads a new interstitial through showAdd.
	 */
	public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public myOnItemSelectedListener(Activity c, SimAdapter ad) {
			this.mLocalContext = c;
			this.mLocalAdapter = ad;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			if(simArrayList.size() > 0 && simArrayList.size() > pos){
				if(sim != simKyMap.get(simArrayList.get(pos))){
					sim = simKyMap.get(simArrayList.get(pos));
					System.out.println("sim search call..");
					search();
				}
			}
			if(pos > 0){
				showAdd();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Any type change reruns the search. Positions above 1 then show the internet error when
	 * Utils.isNetworkConnected reports no network; every other case hides it.
	 */
	public class STDOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public STDOnItemSelectedListener(Activity c, SimAdapter ad) {
			this.mLocalContext = c;
			this.mLocalAdapter = ad;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			search();
			if (pos > 1 && !Utils.isNetworkConnected(STDDetailActivity.this)) {
				displayInternetError();
			} else {
				hideInternetError();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Same behaviour for the group spinner: a new search, then the network check for positions
	 * above 1.
	 */
	public class GroupOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public GroupOnItemSelectedListener(Activity c, SimAdapter ad) {
			this.mLocalContext = c;
			this.mLocalAdapter = ad;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			search();
			if (pos > 1 && !Utils.isNetworkConnected(STDDetailActivity.this)) {
				displayInternetError();
			} else {
				hideInternetError();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Same behaviour for the filter spinner: a new search, then the network check for positions
	 * above 1.
	 */
	public class FilterOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public FilterOnItemSelectedListener(Activity c, SimAdapter ad) {
			this.mLocalContext = c;
			this.mLocalAdapter = ad;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			search();
			if (pos > 1 && !Utils.isNetworkConnected(STDDetailActivity.this)) {
				displayInternetError();
			} else {
				hideInternetError();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Handles the time spinner. The position goes to setTimeSelection together with this activity;
	 * this listener itself does not call search().
	 */
	public class TimeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public TimeOnItemSelectedListener(Activity c, SimAdapter ad) {
			this.mLocalContext = c;
			this.mLocalAdapter = ad;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {

			setTimeSelection(pos, STDDetailActivity.this);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Puts the time spinner back on the stored period selection; onResume does the same before it
	 * searches.
	 */
	@Override
	public void updateTimerSpinner() {
		selectTimeSpinnerPosition(timeSpinner);

	}

}
