/*
 * Shows local, STD and ISD call tallies for a chosen SIM and time range, with user-set quota
 * limits and a pulse rate that drive three progress strips. onCreate wires three identical view
 * sections, restores cached limits, puts SIM and time spinners in the action bar and calls
 * search(). search() runs CallSearchAsyncTask, which loads a DashboardVO from CallLogUtils or
 * SMSLogUtils off the UI thread; onPostExecute rebuilds the SIM labels and calls updateSummary to
 * fill the tables and quota strips. SIM changes, limit or pulse dialogs and a "DELETED" broadcast
 * all call search() again, and limits round-trip through CallDataCache on pause and resume.
 */
package com.alsaria.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.ui.ProgressBarwithText;
import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.SMSLogUtils;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.DashboardVO;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class STDSummaryActivity extends CallBaseActivity {
	
	/**
	 * Holds the "All", "SIM 1", "SIM 2"… labels rebuilt by onPostExecute; its listener maps the
	 * picked label back to a raw SIM key.
	 */
	protected SimAdapter mSimAdapter;
	/**
	 * Fed once in onCreate from the summary_month_week string array; its selection goes to
	 * setTimeSelection.
	 */
	protected SimAdapter timeAdapter;
	Spinner simSpinner;
	Spinner timeSpinner;
	View summary_second_container, local_summary_table, std_summary_table, isd_summary_table;
	AsyncTask<Void, Void, Void> callLogAsyncTask = null;

	public ImageView contactImage;
	Button stdButton, isdButton, localButton;
	/**
	 * The task most recently started by search(); search() cancels it and replaces it with a fresh
	 * instance on each call.
	 */
	CallSearchAsyncTask mCallSearchAsyncTask = null;

	/**
	 * Numeric limits restored in onResume and used to prefill the limit dialogs; updateSettings
	 * parses the button text instead of reading these.
	 */
	int stdLimit = 0, isdLimit=0, localLimit=0;
	/**
	 * Raw SIM key passed to CallLogUtils.getCallDuration; it is null while "All" is selected,
	 * because that label has no entry in simKyMap.
	 */
	String sim ;
    /**
     * Written by doInBackground and read in onPostExecute and updateSummary, so it is shared
     * between the worker thread and the UI thread.
     */
    DashboardVO dashboadCallVO ;
    TextView std_in_count,std_incoming_duration,std_out_count,std_outgoing_duration, std_miss_count,std_rejected_count,std_total_count,std_total_usage_duration;
    TextView isd_in_count,isd_incoming_duration,isd_out_count,isd_outgoing_duration, isd_miss_count,isd_rejected_count,isd_total_count,isd_total_usage_duration;
    TextView local_in_count,local_incoming_duration,local_out_count,local_out_duration, local_miss_count,local_rejected_count,local_total_count,local_total_usage_duration;
    ImageView contactCall,contactDetails,contactSMS;

    private ActionBar.LayoutParams mCustomViewLayoutParams;
    
	ProgressBarwithText mLocalProgressBarwithText = null, mSTDProgressBarwithText = null ,mISDProgressBarwithText=null;
	/**
	 * Ids handled by onCreateDialog in the same switch as the base class's date dialog ids, so
	 * each must differ from those.
	 */
	private static final int DIALOG_STD_LIMIT_ENTRY = 17,DIALOG_ISD_LIMIT_ENTRY = 26 ,
			DIALOG_LOCAL_LIMIT_ENTRY = 35 , DIALOG_PULSE_RATE_ENTRY = 48;

	ArrayList<String> dateArrayList = new ArrayList<String>();
	String simnumber="";
	TextView pulse_type;

	/**
	 * Only 60 and 1 are produced by the pulse dialog; updateSettings has a branch for each, and
	 * any other value left in the cache leaves the quota strips at zero with no text.
	 */
	int pulseRate = 60;
	ActionBar bar = null;

	/**
	 * Receives the delayed DISPLAY_ADD_REMAINING message posted in onCreate and starts the
	 * interstitial load; onDestroy clears its queue so the message cannot fire after the activity
	 * is gone.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISPLAY_ADD_REMAINING:
				showAdd();
				break;
			default:
			}
		}
	};

	/**
	 * Looks up the STD limit button, tally views, progress strip and table. Tapping the button
	 * opens the STD limit dialog, and tapping the strip shows or hides the table. initISD and
	 * initLocal do the same for their own view ids.
	 */
	private void initSTD() {
		stdButton = (Button) findViewById(R.id.std_limit);
		stdButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DIALOG_STD_LIMIT_ENTRY);
			}
		});
		std_in_count = (TextView) findViewById(R.id.std_in_count);
		std_incoming_duration = (TextView)findViewById(R.id.std_incoming_duration);
		std_out_count = (TextView)findViewById(R.id.std_out_count);
		std_outgoing_duration = (TextView)findViewById(R.id.std_outgoing_duration) ;
		std_miss_count = (TextView)findViewById(R.id.std_miss_count);
		std_rejected_count = (TextView)findViewById(R.id.std_rejected_count);
		std_total_count = (TextView)findViewById(R.id.std_total_count);
		std_total_usage_duration = (TextView)findViewById(R.id.std_total_usage_duration); 
		mSTDProgressBarwithText = (ProgressBarwithText) findViewById(R.id.std_strip);
		std_summary_table = findViewById(R.id.std_summary_table);
		
		mSTDProgressBarwithText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				std_summaryClick();
			}
		});
	}
	
	private void initISD() {
		isdButton = (Button) findViewById(R.id.isd_limit);
		isdButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DIALOG_ISD_LIMIT_ENTRY);
			}
		});
		isd_in_count = (TextView) findViewById(R.id.isd_in_count);
		isd_incoming_duration = (TextView)findViewById(R.id.isd_incoming_duration);
		isd_out_count = (TextView)findViewById(R.id.isd_out_count);
		isd_outgoing_duration = (TextView)findViewById(R.id.isd_outgoing_duration) ;
		isd_miss_count = (TextView)findViewById(R.id.isd_miss_count);
		isd_rejected_count = (TextView)findViewById(R.id.isd_rejected_count);
		isd_total_count = (TextView)findViewById(R.id.isd_total_count);
		isd_total_usage_duration = (TextView)findViewById(R.id.isd_total_usage_duration); 
		mISDProgressBarwithText = (ProgressBarwithText) findViewById(R.id.isd_strip);
		isd_summary_table = findViewById(R.id.isd_summary_table);
		
		mISDProgressBarwithText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isd_summaryClick();
			}
		});
	}
	
	private void initLocal() {
		localButton = (Button) findViewById(R.id.local_limit);
		localButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(DIALOG_LOCAL_LIMIT_ENTRY);
			}
		});
		local_in_count = (TextView) findViewById(R.id.local_in_count);
		local_incoming_duration = (TextView)findViewById(R.id.local_incoming_duration);
		local_out_count = (TextView)findViewById(R.id.local_out_count);
		local_out_duration = (TextView)findViewById(R.id.local_out_duration) ;
		local_miss_count = (TextView)findViewById(R.id.local_miss_count);
		local_rejected_count = (TextView)findViewById(R.id.local_rejected_count);
		local_total_count = (TextView)findViewById(R.id.local_total_count);
		local_total_usage_duration = (TextView)findViewById(R.id.local_total_usage_duration); 
		mLocalProgressBarwithText = (ProgressBarwithText) findViewById(R.id.local_strip);
		local_summary_table = findViewById(R.id.local_summary_table);
		
		mLocalProgressBarwithText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				local_summaryClick();
			}
		});
	}
	
	/**
	 * Renders counts as plain numbers and durations through Utils.getDurationText in the
	 * configured format. The total count adds all four counts; for example, 3 incoming, 2
	 * outgoing, 1 missed and 0 rejected give 6. Total usage adds only the incoming and outgoing
	 * durations.
	 */
	private void populateSTD(DashboardVO dashboardVO) {
		std_in_count.setText(""+dashboardVO.incomingSTDCount);
		std_incoming_duration.setText(Utils.getDurationText(dashboardVO.totalIncomingSTDDuration, settingData.getDisplayFormat()));
		std_out_count.setText(""+ dashboardVO.outGoingSTDCount);
		std_outgoing_duration.setText(Utils.getDurationText(dashboardVO.totalOutgoindSTDDuration, settingData.getDisplayFormat()));
		std_miss_count.setText(""+dashboardVO.missedSTDCount);
		std_rejected_count.setText(""+dashboardVO.rejectedSTDCount);
		std_total_count.setText(""+(dashboardVO.incomingSTDCount + dashboardVO.outGoingSTDCount + dashboardVO.missedSTDCount + dashboardVO.rejectedSTDCount));
		std_total_usage_duration.setText(Utils.getDurationText(dashboardVO.totalIncomingSTDDuration + dashboardVO.totalOutgoindSTDDuration, settingData.getDisplayFormat()));
	}
	
	private void populateISD(DashboardVO dashboardVO) {
		isd_in_count.setText(""+dashboardVO.incomingISDCount);
		isd_incoming_duration.setText(Utils.getDurationText(dashboardVO.totalIncomingISDDuration, settingData.getDisplayFormat()));
		isd_out_count.setText(""+ dashboardVO.outGoingISDCount);
		isd_outgoing_duration.setText(Utils.getDurationText(dashboardVO.totalOutgoindISDDuration, settingData.getDisplayFormat()));
		isd_miss_count.setText(""+dashboardVO.missedISDCount);
		isd_rejected_count.setText(""+dashboardVO.rejectedISDCount);
		isd_total_count.setText(""+(dashboardVO.incomingISDCount + dashboardVO.outGoingISDCount + dashboardVO.missedISDCount + dashboardVO.rejectedISDCount));
		isd_total_usage_duration.setText(Utils.getDurationText(dashboardVO.totalIncomingISDDuration + dashboardVO.totalOutgoindISDDuration, settingData.getDisplayFormat()));
	}
	
	private void populateLocal(DashboardVO dashboardVO) {
		local_in_count.setText(""+dashboardVO.incomingLOCALCount);
		local_incoming_duration.setText(Utils.getDurationText(dashboardVO.totalIncomingLOCALDuration, settingData.getDisplayFormat()));
		local_out_count.setText(""+ dashboardVO.outGoingLOCALCount);
		local_out_duration.setText(Utils.getDurationText(dashboardVO.totalOutgoindLOCALDuration, settingData.getDisplayFormat()));
		local_miss_count.setText(""+dashboardVO.missedLOCALCount);
		local_rejected_count.setText(""+dashboardVO.rejectedLOCALCount);
		local_total_count.setText(""+(dashboardVO.incomingLOCALCount + dashboardVO.outGoingLOCALCount + dashboardVO.missedLOCALCount + dashboardVO.rejectedLOCALCount));
		local_total_usage_duration.setText(Utils.getDurationText(dashboardVO.totalIncomingLOCALDuration + dashboardVO.totalOutgoindLOCALDuration, settingData.getDisplayFormat()));
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		 // Hands the layout to the base class ahead of super.onCreate; every findViewById below
		 // runs after both calls.
		 super.initResource(R.layout.std_summary); 
		super.onCreate(savedInstanceState);

		summary_second_container = findViewById(R.id.summary_second_container);


		// Schedules the interstitial ad to load after ADD_DELAY_REMAINING rather than at once.
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);
		}
		  
		// These must run before the cached limits are applied below, because that code writes into
		// the buttons they look up.
		initISD();
			 initLocal();
			 initSTD();

		// These locals hide the int fields of the same name; here the cached values only set
		// button text, and the int fields are filled later in onResume.
		Object stdLimit = CallDataCache.getInstance().get("std_limit", this);
		Object isdLimit = CallDataCache.getInstance().get("isd_limit", this);
		Object localLimit = CallDataCache.getInstance().get("local_limit", this);
		Object pulRate = CallDataCache.getInstance().get("std_pulse_rate", this);
		
		
		if(stdLimit != null && stdButton != null){
			stdButton.setText(stdLimit.toString());
		}
		
		if(isdLimit != null && isdButton != null){
			isdButton.setText(isdLimit.toString());
		}
		
		if(localLimit != null && localButton != null){
			localButton.setText(localLimit.toString());
		}
		
		// The digit check and the non-empty check together keep Integer.parseInt away from
		// non-numeric or blank cached values; otherwise pulseRate stays at 60.
		if(pulRate != null && TextUtils.isDigitsOnly(pulRate.toString()) && pulRate.toString().trim().length() > 0){
			pulseRate = Integer.parseInt(pulRate.toString());
		}
		
		 
		isSettingUpdated=true;
		
		pulse_type = (TextView) findViewById(R.id.pulse_type);
		pulse_type.setText(pulseRate + " "
				+ getResources().getString(R.string.second_per_call));
		pulse_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_PULSE_RATE_ENTRY);
			}
		});
		bar = getSupportActionBar();
		if (mLoadingScreen != null)
			mLoadingScreen.setVisibility(View.VISIBLE);

		// Selecting "All" gives a null SIM key either way, since a lookup of a missing key also
		// returns null.
		simKyMap.put("ALL", null);
		
		// The spinners live in a custom action-bar view inflated from action_spinner, not in the
		// activity layout.
		View spinner_container = getLayoutInflater().inflate(R.layout.action_spinner, null);

		simSpinner = (Spinner) spinner_container.findViewById(R.id.sim_type_spinner);
		timeSpinner = (Spinner)spinner_container.findViewById(R.id.std_type_spinner);
		timeSpinner.setVisibility(View.VISIBLE);
		
		mCustomViewLayoutParams   = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		bar.setCustomView(spinner_container , mCustomViewLayoutParams);
		// XOR with the current options, masked to a single flag, flips that flag: if
		// DISPLAY_SHOW_CUSTOM was off it turns on, and if it was on it turns off. The same trick
		// flips DISPLAY_USE_LOGO below.
		int toggleoption = (bar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayOptions(toggleoption, ActionBar.DISPLAY_SHOW_CUSTOM);
		toggleoption = (bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO);
		bar.setDisplayOptions(toggleoption, ActionBar.DISPLAY_USE_LOGO);
		bar.setBackgroundDrawable(new ColorDrawable(Utils.getBackDarkColor(this,settings.getTheme())));

		// Paired with unregisterReceiver in onDestroy; a "DELETED" broadcast reruns the search.
		registerReceiver(deleteReceiver, new IntentFilter("DELETED"));
		
		mCallSearchAsyncTask = new CallSearchAsyncTask();
		
		mSimAdapter = new SimAdapter(this, R.layout.spinner_text, null);	
		timeAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		simSpinner.setAdapter(mSimAdapter);
		timeSpinner.setAdapter(timeAdapter);
		// The SIM listener is attached before any labels exist; onPostExecute fills mSimAdapter
		// later.
		AdapterView.OnItemSelectedListener spinnerListener= new	myOnItemSelectedListener(this,
				mSimAdapter);
		simSpinner.setOnItemSelectedListener(spinnerListener);
		
		AdapterView.OnItemSelectedListener timeSpinnerListener =new TimeOnItemSelectedListener(this, mSimAdapter);
		timeSpinner.setOnItemSelectedListener(timeSpinnerListener);
		
		String[] timechars = getResources().getStringArray(R.array.summary_month_week);
		timeAdapter.setData(timechars);
		
		// First load; on completion the task fills the tables and the SIM spinner.
		search();
		((MyCallApplication) getApplication())
				.getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		// Enable Advertising Features
		((MyCallApplication) getApplication())
				.getTracker(MyCallApplication.TrackerName.APP_TRACKER)
				.enableAdvertisingIdCollection(true);
		
		
		setAnalyticScreen(getResources().getString(R.string.label_drawer_std_isd_local_summary), this);
		 
		 
	}
	
	/**
	 * Passes the chosen time range to setTimeSelection. Positions above 1 show the internet error
	 * when the device is offline; lower positions, or any position while online, hide it.
	 */
	public class TimeOnItemSelectedListener
	implements AdapterView.OnItemSelectedListener {
		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public TimeOnItemSelectedListener(Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long row) {
			
			setTimeSelection(pos, STDSummaryActivity.this);
			
			if(pos > 1 && !Utils.isNetworkConnected(STDSummaryActivity.this)){
				displayInternetError();
			} else {
				hideInternetError();
			}
			
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do Nothing
		}
	}
	
	/**
	 * Creates a new InterstitialAd on each call and starts loading it; the ad is shown only if it
	 * finishes loading while isFullScreenAdDisplay() allows it. A load failure is ignored.
	 */
	public void showAdd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_id));

		// Set an AdListener.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				System.out.println(" rece ad.."+interstitial);
				if (interstitial != null && interstitial.isLoaded()
						&& isFullScreenAdDisplay()) {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});

		// Create ad request.
		com.google.android.gms.ads.AdRequest adRequest = Utils
				.createAdRequest();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

	}
	
	@Override
	protected void onStart() {
	    // Reports the activity start and stop to Google Analytics so screen sessions are tracked.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    super.onStart();
	}
	
	
	@Override
	protected void onStop() {
	   GoogleAnalytics.getInstance(this).reportActivityStop(this);
	   super.onStop();
	}
	
	/**
	 * Tapping a strip toggles its table between VISIBLE and GONE, and GONE frees the table's
	 * layout space. The STD and ISD handlers below do the same.
	 */
	private void local_summaryClick() {
		if (local_summary_table.getVisibility() == View.VISIBLE) {
			local_summary_table.setVisibility(View.GONE);
		} else {
			local_summary_table.setVisibility(View.VISIBLE);
		}

	}
	
	private void std_summaryClick() {
		if (std_summary_table.getVisibility() == View.VISIBLE) {
			std_summary_table.setVisibility(View.GONE);
		} else {
			std_summary_table.setVisibility(View.VISIBLE);
		}

	}
	
	private void isd_summaryClick() {
		if (isd_summary_table.getVisibility() == View.VISIBLE) {
			isd_summary_table.setVisibility(View.GONE);
		} else {
			isd_summary_table.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Resets the display type to ALL and sets isUpdateSummary before rerunning the search, so a
	 * deletion refreshes the whole summary.
	 */
	BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			isUpdateSummary = true;
			mDisplayType = CallBaseActivity.Display.ALL;
			search();

		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("on pause..dashbord..");
		
		// Saves the date range, the current button texts and the pulse rate as strings; onCreate
		// and onResume read the limit and pulse keys back and apply only non-empty, digit-only
		// values.
		CallDataCache.getInstance().put("custom_start_date", "" + mStartTime,
				this);

		CallDataCache.getInstance().put("custom_end_date", "" + mEndTime, this);
		CallDataCache.getInstance().put("std_limit", "" + stdButton.getText(), this);
		CallDataCache.getInstance().put("isd_limit", "" + isdButton.getText(), this);
		CallDataCache.getInstance().put("local_limit", "" + localButton.getText(), this);
		CallDataCache.getInstance().put("std_pulse_rate", "" + pulseRate, this);

		
	}
	
	
	@Override
	public void onDestroy() {
		// Pending ad messages are removed first so the handler cannot call showAdd after teardown.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if (deleteReceiver != null)
			unregisterReceiver(deleteReceiver);

		// cancel(true) may interrupt a running doInBackground; onPostExecute is not called for a
		// cancelled AsyncTask.
		if (mCallSearchAsyncTask != null) {
			mCallSearchAsyncTask.cancel(true);
			mCallSearchAsyncTask = null;
		}
	}

	/**
	 * Loads the summary for the current range, display type and SIM. While it runs, the loading
	 * screen is visible; it is hidden again once the views are filled.
	 */
	private class CallSearchAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mLoadingScreen != null)
				mLoadingScreen.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// CALL mode queries the call log filtered by sim and the number-name map, while SMS
			// mode queries the SMS log without a SIM filter. In any other mode dashboadCallVO
			// keeps its previous value.
			if (mSummaryDisplayType == CallBaseActivity.SummaryDisplay.CALL) {

				dashboadCallVO = CallLogUtils.getCallDuration(
						STDSummaryActivity.this, mStartTime, mEndTime, mDisplayType, null,
						null, mNumberNameMap, false, sim, null,null,null);
			} else if (mSummaryDisplayType == CallBaseActivity.SummaryDisplay.SMS ) {

				dashboadCallVO = SMSLogUtils
						.getSMSLog(STDSummaryActivity.this, mStartTime, mEndTime, mDisplayType, null);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			  // simMap keys are raw SIM identifiers found in the results, and each non-null key
			  // gets a label "SIM 1", "SIM 2" and so on, in HashMap iteration order. Example: keys
			  // {a, null, b} give the list All, SIM 1, SIM 2, with SIM 1 mapped to a and SIM 2 to
			  // b. arrayList is cleared on every run, but simKyMap keeps entries from earlier
			  // runs.
			  HashMap<String,String> map = dashboadCallVO.simMap;
			
			arrayList.clear();
		
			arrayList.add("All");
			 int k=1;
		        for(String simKey : map.keySet()){
		        	if(simKey != null)
		        	{
		        		String skey = "SIM "+k;
		        		simKyMap.put(skey, simKey);
		        		arrayList.add(skey);
			            System.out.println("sim "+simKey);
			            k++;
		        	}
		            
		        }
		        
		        // SimAdapter.setData takes an array, so the list is copied into one in the same
		        // order.
		        String[] chars = new String[arrayList.size()];
		        int i=0;
		        for (String string : arrayList) {
					chars[i]=string;
					i++;
				}
		        
			mSimAdapter.setData(chars);
			

			// The no-data message appears only in CALL mode when the result has no top callers; in
			// every other case it is hidden.
			if ( dashboadCallVO != null
					&& dashboadCallVO.getTopCallers().size() == 0
					&& mSummaryDisplayType == CallBaseActivity.SummaryDisplay.CALL) {
				if (mNoDataText != null)
					mNoDataText.setVisibility(View.VISIBLE);
			} else if (mNoDataText != null) {
				mNoDataText.setVisibility(View.GONE);
			}
			
			
			
			if(dashboadCallVO != null){
				updateSummary(dashboadCallVO);
			}
			
			if (mLoadingScreen != null)
				mLoadingScreen.setVisibility(View.GONE);

			if (mSeachContainer != null) {
				mSeachContainer.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fills all three tally tables, then recomputes the quota strips from the same result.
	 */
	private void updateSummary(DashboardVO dashboardVO) {
		 populateLocal(dashboardVO);
		 populateSTD(dashboardVO);
		 populateISD(dashboardVO);
		 updateSettings(dashboadCallVO);
		
	}
	
	/**
	 * Kept empty because this screen fills its views through updateSummary when the search task
	 * finishes.
	 */
	@Override
	public void populateViews(DashboardVO dashboardVO) {
		
	}
	
	@Override
	public void updateUsage() { 
		
	}
	
	/**
	 * Runs only in CALL mode. Each strip is reset to 0 and empty text first, so a section whose
	 * limit is 0 or non-numeric stays blank instead of showing old figures.
	 */
	private void updateSettings(DashboardVO usage) {
		
		if(usage != null && mSummaryDisplayType == CallBaseActivity.SummaryDisplay.CALL)
		{
			mLocalProgressBarwithText.setProgress(0);
			mSTDProgressBarwithText.setProgress(0);
			mISDProgressBarwithText.setProgress(0);
			mLocalProgressBarwithText.setText("");
			mSTDProgressBarwithText.setText("");
			mISDProgressBarwithText.setText("");
			
			int localPercentUsageQuota = 0, ISDPercentUsageQuota = 0, STDPercentUsageQuota = 0, stdLimit=0, isdLimit=0, localLimit=0;
			// A limit is read from its button text; text that is not all digits counts as 0, and a
			// limit of 0 skips that section, which also avoids dividing by zero.
			if(stdButton.getText().toString().trim().length() > 0)
			{
				stdLimit =  Integer.parseInt(TextUtils.isDigitsOnly(stdButton.getText().toString()) ? stdButton.getText().toString() : "0" );
					
			}
			
			if(isdButton.getText().toString().trim().length() > 0)
			{
				isdLimit =  Integer.parseInt(TextUtils.isDigitsOnly(isdButton.getText().toString()) ? isdButton.getText().toString() : "0" );
			}
			
			if(localButton.getText().toString().trim().length() > 0)
			{
				localLimit =  Integer.parseInt(TextUtils.isDigitsOnly(localButton.getText().toString()) ? localButton.getText().toString() : "0" );
			}
			
			// At a 60-second pulse, usage is counted in minute pulses. Example: 45 pulses against
			// a limit of 300 gives 45*100/300 = 15, so the strip shows "45/300 ( 15% quota
			// usage)". Integer division rounds down, so 7 against 300 shows 2%.
			if(pulseRate == 60){
				
				if(localLimit != 0)
				{
					localPercentUsageQuota = usage.totalLOCALMinutesPulseCount * 100 / localLimit;
					
					mLocalProgressBarwithText.setText((usage.totalLOCALMinutesPulseCount + "/" + localLimit + " ( " + localPercentUsageQuota + "% quota usage)"));
				}
				
				if(stdLimit != 0)
				{
					STDPercentUsageQuota = usage.totalSTDMinutesPulseCount * 100 / stdLimit;
					mSTDProgressBarwithText.setText((usage.totalSTDMinutesPulseCount + "/" + stdLimit + " ( " + STDPercentUsageQuota + "% quota usage)"));
				}
				
				if(isdLimit != 0)
				{
					ISDPercentUsageQuota = usage.totalISDMinutesPulseCount * 100 / isdLimit;
					mISDProgressBarwithText.setText((usage.totalISDMinutesPulseCount + "/" + isdLimit + " ( " + ISDPercentUsageQuota + "% quota usage)"));
				}
			}
			
			// At a 1-second pulse, usage is the outgoing duration only. Multiplying by 100L keeps
			// the arithmetic in long before the result is narrowed to int; for example, 90 against
			// a limit of 600 gives 15.
			if(pulseRate == 1){
				
				if(localLimit != 0)
				{
					localPercentUsageQuota = (int) (usage.totalOutgoindLOCALDuration * 100L/localLimit);
					mLocalProgressBarwithText.setText((usage.totalOutgoindLOCALDuration + "/" + localLimit + " ( " + localPercentUsageQuota + "% quota usage)"));
				}
				
				if(stdLimit != 0)
				{
					STDPercentUsageQuota = (int) (usage.totalOutgoindSTDDuration * 100L/stdLimit);
					mSTDProgressBarwithText.setText((usage.totalOutgoindSTDDuration  + "/" + stdLimit + " ( " + STDPercentUsageQuota + "% quota usage)"));
				}
				
				if(isdLimit != 0)
				{
					ISDPercentUsageQuota = (int) (usage.totalOutgoindISDDuration * 100L/isdLimit);
					mISDProgressBarwithText.setText((usage.totalOutgoindISDDuration + "/" + isdLimit + " ( " + ISDPercentUsageQuota + "% quota usage)"));
				}
			}
			
			// Percentages above 100 are passed to the strips unchanged.
			mLocalProgressBarwithText.setProgress(localPercentUsageQuota);
			mSTDProgressBarwithText.setProgress(STDPercentUsageQuota);
			mISDProgressBarwithText.setProgress(ISDPercentUsageQuota);
		}
	}

	@Override
	protected void onResume() {
		
		// Reloads the cached limits into both the int fields and the buttons, so the dialogs
		// prefill with the stored values; blank or non-numeric entries are skipped.
		Object std = CallDataCache.getInstance().get("std_limit", this); 
		if(std != null && TextUtils.isDigitsOnly(std.toString()) && std.toString().trim().length() > 0)
		{
			stdLimit = Integer.parseInt(std.toString());
			stdButton.setText(""+stdLimit);
		}
		
		Object isd = CallDataCache.getInstance().get("isd_limit", this); 
		if(isd != null && TextUtils.isDigitsOnly(isd.toString()) && isd.toString().trim().length() > 0)
		{
			isdLimit = Integer.parseInt(isd.toString());
			isdButton.setText(""+isdLimit);
		}
		
		Object local = CallDataCache.getInstance().get("local_limit", this); 
		if(local != null && TextUtils.isDigitsOnly(local.toString()) && local.toString().trim().length() > 0)
		{
			localLimit = Integer.parseInt(local.toString());
			localButton.setText(""+localLimit);
		}
		
		Object pulse = CallDataCache.getInstance().get("std_pulse_rate", this); 
		if(pulse != null && TextUtils.isDigitsOnly(pulse.toString()) && pulse.toString().trim().length() > 0)
		{
			pulseRate = Integer.parseInt(pulse.toString());
		}
		
		// The settings are reloaded and the time spinner is reselected before applyTheme runs, and
		// super.onResume comes last.
		loadSettings();
		
		selectTimeSpinnerPosition(timeSpinner);
		
		
		System.out.println(pulseRate + "  pulseRate on resume..stdLimit ."+ stdLimit+ " isdLimit " + isdLimit +" localLimit "+localLimit);
		
		applyTheme();

		updateColor(R.id.std_summary);
		
		super.onResume();
	}

	@Override
	public void search() {
		System.out.println(" search call...");
		// A new instance is created on every call, because an AsyncTask can be executed only once;
		// the previous one is cancelled first so only the latest search updates the views.
		if (mCallSearchAsyncTask != null) {
			mCallSearchAsyncTask.cancel(true);
			mCallSearchAsyncTask = new CallSearchAsyncTask();
		} else {
			mCallSearchAsyncTask = new CallSearchAsyncTask();
		}
		// Any failure to start the task is only printed, so the views keep their previous data.
		try {
			mCallSearchAsyncTask.execute();

		}

		catch (Exception ex) {
			System.out.println(" error while exec search task");
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.alert_dialog_number_entry, null);
		final EditText count = (EditText) textEntryView
				.findViewById(R.id.count_edit);

		// Date picker and date error ids are passed on to the base class; any id not listed
		// returns null.
		switch (id) {
		case START_DATE_DIALOG_ID:
			dialog = super.onCreateDialog(START_DATE_DIALOG_ID);
			break;
		case END_DATE_DIALOG_ID:
			dialog = super.onCreateDialog(END_DATE_DIALOG_ID);
			break;
		case DIALOG_DATE_ERROR:
			dialog = super.onCreateDialog(DIALOG_DATE_ERROR);
			break;

		// On OK, the typed text is copied to the button, persisted under std_limit and a new
		// search is run, so updateSettings parses the new limit. Cancel changes nothing. The ISD
		// and local cases below follow the same path with their own keys.
		case DIALOG_STD_LIMIT_ENTRY:

			count.setHint(R.string.enter_std_limit);

			count.setText("" + stdLimit);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.enter_std_limit)
					.setView(textEntryView)

					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								stdButton.setText(count.getText());
								CallDataCache.getInstance().put("std_limit", "" + stdButton.getText(), STDSummaryActivity.this);
								
								search();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
			
		case DIALOG_ISD_LIMIT_ENTRY:

			count.setHint(R.string.enter_lsd_limit);

			count.setText("" + isdLimit);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.enter_lsd_limit)
					.setView(textEntryView)

					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								isdButton.setText(count.getText());
								CallDataCache.getInstance().put("isd_limit", "" + isdButton.getText(), STDSummaryActivity.this);
								
								search();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_LOCAL_LIMIT_ENTRY:

			count.setHint(R.string.enter_local_limit);

			count.setText("" + localLimit);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.enter_local_limit)
					.setView(textEntryView)

					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								localButton.setText(count.getText());
									
								CallDataCache.getInstance().put("local_limit", "" + localButton.getText(), STDSummaryActivity.this);
								
								search();
								}
								
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

			
		// Offers a choice between per-minute and per-second pulse; the current rate preselects a
		// radio button, and any rate other than 60 selects per-second.
		case DIALOG_PULSE_RATE_ENTRY:

			final View pulseEntryView = factory.inflate(
					R.layout.alert_dialog_pulse_rate_entry, null);
			
			final RadioButton perMinute =  (RadioButton) pulseEntryView.findViewById(R.id.per_minute);
			final RadioButton perSecond =  (RadioButton) pulseEntryView.findViewById(R.id.per_second);

			if(pulseRate == 60){
				perMinute.setChecked(true);
			}else{
				perSecond.setChecked(true);
			}
			

			 dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.pulse_rate)
			.setView(pulseEntryView)

			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
							// Per-minute stores 60, and anything else stores 1, which are the two
							// values updateSettings handles. The label is rebuilt and the rate
							// persisted before search() recomputes the strips.
							if(perMinute.isChecked()){
								pulseRate = 60;
								pulse_type.setText(pulseRate + " "
										+ getResources().getString(R.string.second_per_call));
							}else{
								pulseRate = 1;
								pulse_type.setText(pulseRate + " "
										+ getResources().getString(R.string.second_per_call));
							}
							
							CallDataCache.getInstance().put("std_pulse_rate", "" + pulseRate, STDSummaryActivity.this);
							
							search();
						}
					})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			
			
		
			break;

		}

		return dialog;
	}

	/**
	 * Applies the theme's progress drawable to all three strips and its dark color to the summary
	 * container and the action bar, then reloads the settings.
	 */
	public void applyTheme() {
		int bgColor = Utils.getBackDarkColor(this,settings.getTheme());
		
		mLocalProgressBarwithText.setProgressDrawable(Utils.getBackProgressColor(this,settings.getTheme()));
		mSTDProgressBarwithText.setProgressDrawable(Utils.getBackProgressColor(this,settings.getTheme()));
		mISDProgressBarwithText.setProgressDrawable(Utils.getBackProgressColor(this,settings.getTheme()));
		 
		summary_second_container.setBackgroundColor(bgColor);
		bar.setBackgroundDrawable(new ColorDrawable(bgColor));
		loadSettings();
		
		
	}
	
	


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 
		// Hides the add, sort, summary, show/hide and share actions that this screen does not use;
		// each lookup is null-checked in case the inflated menu lacks the item.
		MenuItem action_add = menu.findItem(R.id.action_add);
		if(action_add != null)
			action_add.setVisible(false);
		
		MenuItem action_sort = menu.findItem(R.id.action_sort);
		if(action_sort != null)
			action_sort.setVisible(false);
		
		MenuItem action_summary = menu.findItem(R.id.action_see_summary);
		if(action_summary != null)
			action_summary.setVisible(false);
		
		MenuItem action_show = menu.findItem(R.id.action_show_hide_summary);
		if(action_show != null)
			action_show.setVisible(false);
		
		MenuItem action_share = menu.findItem(R.id.action_share);
		if(action_share != null)
			action_share.setVisible(false);
		
		return super.onPrepareOptionsMenu(menu); 
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No item is handled here, so every selection goes to the base class.
		switch (item.getItemId()) {
		
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSort(MenuItem item) {
		
	}

	@Override
	public void updateTimerSpinner() {
		// Lets the base class resync the time spinner with the current time selection.
		selectTimeSpinnerPosition(timeSpinner);
	}
	
	public class myOnItemSelectedListener
	implements AdapterView.OnItemSelectedListener {
		Activity mLocalContext;
		SimAdapter mLocalAdapter;
 
		public myOnItemSelectedListener(Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long row) {
			
			// Runs a new search only when the selected label maps to a SIM key that is not the
			// same reference as sim. That includes the first callback on attach, when the list can
			// be empty and the size check skips the lookup.
			if (arrayList.size() > 0 && arrayList.size() >= pos  && sim != simKyMap.get(arrayList.get(pos)) ) {
				sim = simKyMap.get(arrayList.get(pos));
				
				System.out.println("sim search call..");
				search();
			}


		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do Nothing
		} 
	}
	
	
	/**
	 * Spinner labels in display order, rebuilt by onPostExecute; positions in mSimAdapter index
	 * into this list.
	 */
	ArrayList<String> arrayList = new ArrayList<String>();
	/**
	 * Maps each "SIM n" label to the raw SIM key sent to the call-log query.
	 */
	Map<String, String> simKyMap = new HashMap<String, String>();

}
