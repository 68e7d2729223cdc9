/*
 * Shows call or SMS usage totals for a chosen time range, with a per-contact list below. The range
 * can be narrowed to one SIM, one saved number filter and one saved group. onCreate builds the
 * four spinners and their adapters, and each spinner listener ends in search(), which replaces any
 * running CallSearchAsyncTask with a fresh one. That task reads the selected filter and group
 * numbers, loads a DashboardVO through CallLogUtils or SMSLogUtils, and attaches contact ids,
 * lookup keys and photos by matching display names; onPostExecute then rebuilds the SIM spinner,
 * the summary views and the list adapter. Fields such as sim, mStartTime and mEndTime are shared
 * between the UI thread and that task, which keeps its result until onPostExecute, and a "DELETED"
 * broadcast triggers a fresh full search.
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
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GroupDetailsActivity extends CallBaseActivity{
	AsyncTask<Void, Void, Void> callLogAsyncTask = null;
	/**
	 * The one search task kept by the activity. search() cancels it before starting a replacement,
	 * and onDestroy cancels and clears it.
	 */
	CallSearchAsyncTask mCallSearchAsyncTask = null;
	ProgressBarwithText mProgressBarwithText = null;
	final GroupDBController groupDBcon = new GroupDBController();
	final FilterDBController filterDBcon = new FilterDBController();
	/**
	 * Spinner entries for groups. Index 0 is the localized placeholder label and indexes 1..n are
	 * the group map's keys, so a selected position of 0 means no group.
	 */
	String[] groupList = null;
	/**
	 * Same layout as groupList: the filter placeholder at index 0, then the filter names from
	 * FilterDBController.getFilterMap.
	 */
	String[] filterList = null;
	/**
	 * Collects "name\nnumber" strings for logged calls and bare names for contacts without logs.
	 * Nothing in this class clears it, so entries build up across searches.
	 */
	ArrayList<String> contactList = new  ArrayList<String>();
	/**
	 * Key of the SIM chosen in the action bar spinner, or null for all SIMs. It is passed to
	 * CallLogUtils.getCallDuration, to the details screen and to the quick contact's details
	 * button.
	 */
	String sim;
	String simnumber = "";	
	Spinner simSpinner;
	Spinner timeSpinner;
	Spinner groupSpinner;
	Spinner filterSpinner;
	ActionBar bar = null;
	View group_filter_header;
	/**
	 * oldSimPos, oldFilterPos and oldGroupPos hold the last position each spinner listener acted
	 * on. A callback at that same position starts no search, and since all three start at 0, an
	 * initial callback at position 0 does not search either.
	 */
	int oldSimPos;
	int oldFilterPos;
	int oldGroupPos;
	/**
	 * Labels of the SIM spinner: "All" followed by "SIM 1".."SIM n". onPostExecute rebuilds it,
	 * and myOnItemSelectedListener indexes it by spinner position.
	 */
	ArrayList<String> simArrayList = new ArrayList<String>();
	ArrayList<String> dateArrayList = new ArrayList<String>();
	/**
	 * Maps a SIM spinner label to its key from dashboardVO.simMap. "ALL" is put with a null value,
	 * and a lookup of the label "All" finds no entry, so it also yields null.
	 */
	Map<String, String> simKyMap = new HashMap<String, String>();
	protected SimAdapter mSimAdapter;
	protected SimAdapter timeAdapter;
	protected SimAdapter filterAdapter;
	protected SimAdapter groupAdapter;
	/**
	 * Latest search result. The search task's onPostExecute sets it, and onSort reads it, on the UI
	 * thread.
	 */
	DashboardVO dashboadCallVO;
	DashBoardListAdapter mSummaryAdapter;
	View summary_table;
	private ActionBar.LayoutParams mCustomViewLayoutParams;

	View quickChild;
	View quickParent;
	TextView longestOutCallDuration;
	TextView longestOutCallDate;
	TextView shortestOutCallDuration;
	TextView shortestOutCallDate;
	TextView longestInCallDuration;
	TextView longestInCallDate;
	TextView shortestInCallDuration;
	TextView shortestInCallDate;
	TextView lastCallDuration;
	TextView lastCallDate;
	TextView inCount;
	TextView outCount;
	TextView contactName;
	TextView contactNumber;
	public ImageView contactImage;
	RadioButton stdButton;
	RadioButton localButton;
	RadioButton isdButton;
	ImageView contactSMS;
	ImageView contactCall;
	ImageView contactDetails;
	TextView totalDuration;

	
	/**
	 * Finds the quick contact overlay and caches its child views. A tap on the overlay hides it.
	 * quickChild has its own click listener, so taps on the card itself are handled there and do
	 * not reach the overlay's hide handler.
	 */
	private void initQuickContact(){
		quickContactView = findViewById(R.id.quick_contact);
		// When the layout has no quick_contact view, none of the card fields below are assigned.
		// populateQuickContact depends on them, so it can only be used when this view exists.
		if(quickContactView!=null){
			quickParent = quickContactView.findViewById(R.id.quick_parent);
			quickChild = quickContactView.findViewById(R.id.quick_child);
			quickContactView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 	{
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
		
		
		
		longestOutCallDuration = (TextView)quickContactView.findViewById(R.id.longest_out_duration);
		longestOutCallDate = (TextView)quickContactView.findViewById(R.id.long_out_date);
		shortestOutCallDuration = (TextView)quickContactView.findViewById(R.id.shortest_out_duration);
		shortestOutCallDate = (TextView)quickContactView.findViewById(R.id.short_out_date);
	
		longestInCallDuration = (TextView)quickContactView.findViewById(R.id.longest_in_duration);
		longestInCallDate = (TextView)quickContactView.findViewById(R.id.long_in_date);
		shortestInCallDuration = (TextView)quickContactView.findViewById(R.id.shortest_in_duration);
		shortestInCallDate = (TextView)quickContactView.findViewById(R.id.short_in_date);
		
		
		
		totalDuration = (TextView)quickContactView.findViewById(R.id.total_duration);
		lastCallDuration = (TextView)quickContactView.findViewById(R.id.duration);
		lastCallDate = (TextView)quickContactView.findViewById(R.id.call_date);
		inCount = (TextView)quickContactView.findViewById(R.id.in_count);
		outCount = (TextView)quickContactView.findViewById(R.id.out_count);
		
		contactName = (TextView)quickContactView.findViewById(R.id.title);
		contactNumber = (TextView)quickContactView.findViewById(R.id.phone);
		stdButton = (RadioButton)quickContactView.findViewById(R.id.std_radio);
		isdButton = (RadioButton)quickContactView.findViewById(R.id.isd_radio);
		localButton = (RadioButton)quickContactView.findViewById(R.id.local_radio);
		contactImage = (ImageView)quickContactView.findViewById(R.id.list_image);

		contactSMS = (ImageView)quickContactView.findViewById(R.id.contact_sms);
		contactCall = (ImageView)quickContactView.findViewById(R.id.contact_call);
		contactDetails = (ImageView)quickContactView.findViewById(R.id.contact_details);
		}
		((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER); 
		((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER).enableAdvertisingIdCollection(true);
		// Runs even without the overlay: it fetches the application tracker with advertising id
		// collection turned on, then reports this screen under the group details label.
		setAnalyticScreen(getResources().getString(R.string.label_drawer_group_details),this);

	}
	
	  @Override
	  protected void onStart() {
	    // onStart reports the activity start to Google Analytics and onStop reports the stop, so
	    // the two calls always come as a pair.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    super.onStart();
	  }

	  @Override
	  protected void onStop() {
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    super.onStop();
	  }
	
	// message DISPLAY_ADD_REMAINING shows the interstitial ad
	private Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            // Only message code DISPLAY_ADD_REMAINING is handled and any other code is ignored. The Handler is
            // built without a Looper argument, so it uses the looper of the thread that creates
            // the activity.
            switch (msg.what) {
                case DISPLAY_ADD_REMAINING:
                	showAdd();
                	break;
            }
        }
    };
	/**
	 * Each call makes a new InterstitialAd with the ad unit id from resources. The ad is shown
	 * only from onAdLoaded, and only if isFullScreenAdDisplay() allows it; a failed load shows
	 * nothing.
	 */
	public void showAdd(){
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_id));
		
		interstitial.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		  	  System.out.println(" rece ad.."+interstitial);
		  		if(interstitial!=null && interstitial.isLoaded() && isFullScreenAdDisplay()){
		      		  interstitial.show();
		  		}
		    }

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
	  		// Loading runs asynchronously, and the listener above is called back once the load
	  		// finishes.
	  		interstitial.loadAd(Utils.createAdRequest());
	}
	/**
	 * Fills the quick contact card from one CallVO and binds its buttons to that object. Each
	 * setter replaces the listener left by the previous contact, so taps always act on the callVO
	 * passed in most recently.
	 */
	public void populateQuickContact(final CallVO callVO){
		mImageLoader.loadImage(callVO.photoUri, contactImage);
    	
		stdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				System.out.println(contactNumber.getText()+" std isChecked "+isChecked);
				// A checked change records the type on the CallVO and saves it for the number
				// shown in contactNumber. Unchecked callbacks are ignored, so a switch between
				// radios writes once.
				if(isChecked && contactNumber!=null){
					callVO.stdType = CallVO.STD;
					CallLogUtils.updateSTD_ISD_LOCAL(GroupDetailsActivity.this, contactNumber.getText().toString(), CallVO.STD);
				}
			}
		});
		
		localButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				System.out.println(contactNumber.getText()+" local isChecked "+isChecked);
				if(isChecked && contactNumber!=null){
					callVO.stdType = CallVO.LOCAL;
					CallLogUtils.updateSTD_ISD_LOCAL(GroupDetailsActivity.this, contactNumber.getText().toString(), CallVO.LOCAL);
				}
			}
		});
		
		
		isdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				System.out.println(contactNumber.getText()+" isd isChecked "+isChecked);
				if(isChecked && contactNumber!=null){
					callVO.stdType = CallVO.ISD;
					CallLogUtils.updateSTD_ISD_LOCAL(GroupDetailsActivity.this, contactNumber.getText().toString(), CallVO.ISD);
				}
			}
		});
		
		// Durations use the user's display format from settingData. Dates use the single-line
		// form, except the last call date, which uses the quick contact form.
		longestOutCallDuration.setText(Utils.getDurationText(callVO.longestOutCall,settingData.getDisplayFormat()));
		longestOutCallDate.setText(Utils.getSingleLineDate(callVO.longestOutCallDate));
		shortestOutCallDuration.setText(Utils.getDurationText(callVO.shortestOutCall,settingData.getDisplayFormat()));
		shortestOutCallDate.setText(Utils.getSingleLineDate(callVO.shortestOutCallDate));
		longestInCallDuration.setText(Utils.getDurationText(callVO.longestInCall,settingData.getDisplayFormat()));
		longestInCallDate.setText(Utils.getSingleLineDate(callVO.longestInCallDate));
		shortestInCallDuration.setText(Utils.getDurationText(callVO.shortestInCall,settingData.getDisplayFormat()));
		shortestInCallDate.setText(Utils.getSingleLineDate(callVO.shortestInCallDate));
		totalDuration.setText(Utils.getDurationText(callVO.totalDuration,settingData.getDisplayFormat()));
		lastCallDuration.setText(Utils.getDurationText(callVO.lastduration,settingData.getDisplayFormat()));
		lastCallDate.setText(Utils.getQuickContactDate(callVO.lastcallDate));
		
		
		// String concatenation turns the counts into text. A null cachName or callNumber is shown
		// as the text "null".
		inCount.setText(""+callVO.inCount);
		outCount.setText(""+callVO.outCount);
		
		contactName.setText(""+callVO.cachName);
		contactNumber.setText(""+callVO.callNumber);
		// stdType is compared with CallVO.STD, ISD and LOCAL. Any other value leaves the radios
		// as they were. The listeners are attached and contactNumber is filled before these
		// setChecked calls, so checking the stored type also fires a listener and saves that type
		// again for this contact's number.
		if(stdButton!=null && CallVO.STD.equals(callVO.stdType)){
			stdButton.setChecked(true);
		}
		 
		if(isdButton!=null && CallVO.ISD.equals(callVO.stdType) ){
			isdButton.setChecked(true);
		}
		if(localButton!=null && CallVO.LOCAL.equals(callVO.stdType)){
			localButton.setChecked(true);
		}
		 
		// The call, SMS and details buttons capture this callVO. The details button also passes
		// the sim selected at the time of the tap.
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
				startMyCallDetails(callVO.callNumber,callVO.cachName,callVO.photoUri,sim);
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id goes to the base class before super.onCreate runs. The findViewById calls
		// that follow rely on that base setup.
		super.initResource(R.layout.group_filter_details);
	
		super.onCreate(savedInstanceState);
		
		quickContactView = findViewById(R.id.quick_contact);
		initQuickContact();
		
		// Sends message DISPLAY_ADD_REMAINING after ADD_DELAY_REMAINING (30 seconds), so the interstitial is requested about
		// half a minute after the screen is created.
		if(mHandler!=null)
			mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);

		// settingData must exist before initViews and before any search or summary update that
		// reads the display format or quotas.
		settingData = new SettingData(this);

		initViews();
	        bar = getSupportActionBar();
	    	mProgressBarwithText = (ProgressBarwithText) findViewById(R.id.strip);
	    	if(mLoadingScreen!=null)
	    		mLoadingScreen.setVisibility(View.VISIBLE);
	    	summary_table = findViewById(R.id.summary_table);
	    	  
	        // Tapping the quota strip shows or hides the summary table, the same as the show/hide
	        // menu action.
	        mProgressBarwithText.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	summaryClick();
	            }
	        });

	    	// Builds groupList with the placeholder first. For example, two saved groups give an
	    	// array of length 3, with the names in the key set's iteration order.
	    	Set<String> gset= groupDBcon.getGroupMap(this).keySet();
	    	group_filter_header = findViewById(R.id.group_filter_header);
	    	groupList = new String[gset.size()+1];
	    	
	    	groupList[0] = getResources().getString(R.string.group);
	    	int i=1;
	    	for(final String string : gset){
	    		groupList[i]=string;
	    		i++;
	    	}
	    	// Same shape for filters. The placeholder is written after the loop, which fills only
	    	// indexes 1..n.
	    	Set<String> fset= filterDBcon.getFilterMap(this).keySet();
	    	filterList = new String[fset.size()+1];
	    	i=1;
	    	for(final String string : fset){
	    		filterList[i]=string;
	    		i++;
	    	}
	    	filterList[0] = getResources().getString(R.string.filter);
	    	simKyMap.put("ALL", null);

	        // The SIM and time spinners sit in a custom view placed in the action bar, while the
	        // filter and group spinners come from the activity layout.
	        final View spinner_container = getLayoutInflater().inflate(R.layout.action_spinner, null);
	        simSpinner = (Spinner) spinner_container.findViewById(R.id.sim_type_spinner);
	        timeSpinner = (Spinner) spinner_container.findViewById(R.id.std_type_spinner);
	        filterSpinner = (Spinner) findViewById(R.id.filter_spinner);
	        groupSpinner = (Spinner) findViewById(R.id.group_spinner);
	        timeSpinner.setVisibility(View.VISIBLE);
	        mCustomViewLayoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        bar.setCustomView(spinner_container, mCustomViewLayoutParams);
	        // toggle the custom view and logo display options
	        final int toChange = ActionBar.DISPLAY_SHOW_CUSTOM;
	        final int originalOptions = bar.getDisplayOptions();
	        // XOR flips the DISPLAY_SHOW_CUSTOM bit of the current options, and the mask limits
	        // the change to that bit. The next line does the same for DISPLAY_USE_LOGO, so the
	        // result depends on the options the bar already had.
	        final int newOptions = originalOptions ^ toChange;
	        bar.setDisplayOptions(newOptions, toChange);
	        final int logoToChange = ActionBar.DISPLAY_USE_LOGO;
	        bar.setDisplayOptions(bar.getDisplayOptions() ^ logoToChange, logoToChange);
	        bar.setBackgroundDrawable(new ColorDrawable(Utils.getBackDarkColor(this,settings.getTheme())));
	        // All four adapters start empty. Filter and group get their arrays right away, time
	        // gets summary_month_week below, and the SIM adapter is filled only after the first
	        // search completes.
	        mSimAdapter = new SimAdapter(GroupDetailsActivity.this, R.layout.spinner_text,null);
	        timeAdapter = new SimAdapter(GroupDetailsActivity.this, R.layout.spinner_text,null);
	        filterAdapter = new SimAdapter(GroupDetailsActivity.this, R.layout.spinner_text,null);
	        groupAdapter = new SimAdapter(GroupDetailsActivity.this, R.layout.spinner_text,null);
	        filterAdapter.setData(filterList);
	        groupAdapter.setData(groupList);
	        simSpinner.setAdapter(mSimAdapter);
	        timeSpinner.setAdapter(timeAdapter);
	        filterSpinner.setAdapter(filterAdapter);
	        groupSpinner.setAdapter(groupAdapter);

	        final AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(
	        		GroupDetailsActivity.this, mSimAdapter);
	        simSpinner.setOnItemSelectedListener(spinnerListener);
			
	        final AdapterView.OnItemSelectedListener timeSpinnerListener = new TimeOnItemSelectedListener(
	        		GroupDetailsActivity.this, timeAdapter);
			
	        timeSpinner.setOnItemSelectedListener(timeSpinnerListener);
	        
	        final AdapterView.OnItemSelectedListener filterListener = new FilterOnItemSelectedListener(
	        		GroupDetailsActivity.this, filterAdapter);
			
	        filterSpinner.setOnItemSelectedListener(filterListener);
	        
	        final AdapterView.OnItemSelectedListener groupSpinnerListener = new GroupOnItemSelectedListener(
	        		GroupDetailsActivity.this, groupAdapter);
			
	        groupSpinner.setOnItemSelectedListener(groupSpinnerListener);

	        String[] timechars = getResources().getStringArray(R.array.summary_month_week);
	        timeAdapter.setData(timechars);
	        mProgressBarwithText.setVisibility(View.VISIBLE);
	        // The list starts with an empty DashboardVO until the first search result arrives.
	        mSummaryAdapter = new DashBoardListAdapter(this,new DashboardVO(),mSummaryDisplayType);
	        mListView.setAdapter(mSummaryAdapter);

		  // Registered here and unregistered in onDestroy, so the receiver's lifetime matches the
		  // activity's.
		  registerReceiver(deleteReceiver,new IntentFilter("DELETED"));
		  // Created but not executed. Because of it, the first search() call takes the
		  // cancel-and-replace branch.
		  mCallSearchAsyncTask = new CallSearchAsyncTask();
		  // Opens MyCallDetailsActivity for the tapped row, passing the row's photo, name and
		  // number plus the current range, display type and sim. Every row view must carry a
		  // CallViewHolder tag, or the casts throw.
		  mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        	@Override
	            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	                    long arg3) {
	            	Intent intent = new Intent(GroupDetailsActivity.this, MyCallDetailsActivity.class);
	            	intent.putExtra("PHOTO_URI", ((CallViewHolder) arg1.getTag()).photoUri);
	            	intent.putExtra(getResources().getString(R.string.name), ((CallViewHolder) arg1.getTag()).title.getText());
	            	intent.putExtra(getResources().getString(R.string.start_date), mStartTime);
	            	intent.putExtra(getResources().getString(R.string.end_date), mEndTime);
	            	intent.putExtra("SUMMARY_DISPLAY", mSummaryDisplayType);
	            	intent.putExtra("number", ((CallViewHolder) arg1.getTag()).phone.getText());
	            	intent.putExtra("sim", sim);
	            	startActivity(intent);
	            }

	        });
	       
	}
	private void summaryClick() {
    	 // Switches VISIBLE to GONE, and any other state (GONE or INVISIBLE) to VISIBLE.
    	 if( summary_table.getVisibility() == View.VISIBLE) {
         	summary_table.setVisibility(View.GONE);
         }
         else {
         	summary_table.setVisibility(View.VISIBLE);
         }
    }

	@Override
	public void onDestroy(){
	    // cancel(true) may interrupt the worker thread. A cancelled AsyncTask does not run
	    // onPostExecute, so a late result does not touch the destroyed views.
	    super.onDestroy();
	    mHandler.removeCallbacksAndMessages(null);
	    if(deleteReceiver!=null)
	    	unregisterReceiver(deleteReceiver);
	    if(mCallSearchAsyncTask!=null){
	    	mCallSearchAsyncTask.cancel(true);
	    	 mCallSearchAsyncTask=null;
	    	}
	}
	
	@Override
	protected void onPause(){
	    super.onPause();
	    System.out.println("on pause..grouddetails..");
	    // Stores the current range in CallDataCache as decimal strings under custom_start_date and
	    // custom_end_date each time the activity pauses.
	    CallDataCache.getInstance().put("custom_start_date",
				""+mStartTime, this);
		CallDataCache.getInstance().put("custom_end_date",
				""+mEndTime, this);

	}
	
	@Override
	protected void onResume(){
		// Reloads settings and re-selects the time spinner before theming. applyTheme uses views
		// found in onCreate, which always runs before onResume.
		loadSettings();
		System.out.println("on resume group");
		selectTimeSpinnerPosition(timeSpinner);
		applyTheme();
		updateColor(R.id.group_details);
		super.onResume();
	}

	BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
			// After a deletion it forces the summary to be repopulated, resets the display type to
			// ALL, and runs a new search.
			isUpdateSummary = true;
			mDisplayType = Display.ALL;
	  		search();
	    }
	};

	@Override
	public void updateUsage(){
		System.out.println("update usage search..");
		search();
	}

    /**
     * Sets the quota strip's text and progress from the result. When the call quota is positive,
     * pulse rate "60" uses the minute pulse count. For example, 150 pulses against a quota of 300
     * gives 150*100/300 = 50 and the text "150/300 ( 50% quota usage)".
     */
    private void updateSettings(final DashboardVO dashboardVO){
    	if(!settingData.isSettingEnabled()){
    		mProgressBarwithText.setText(getResources().getString(R.string.blank_value));
            mProgressBarwithText.setProgress(0);	
    		return;
    	}
    	if(dashboardVO==null){
    		return;
    	}
    	if(!settingData.isSettingEnabled()){
    		return;
    	}
    	if(!settingData.isSettingEnabled() && !isSettingUpdated){
    		return;
    	}

    	// Each quota branch runs only when its quota is above zero, which also keeps the divisions
    	// below from dividing by zero.
    	if(settingData.getCallQuota()>0 && mSummaryDisplayType == SummaryDisplay.CALL){
        	int percentUsageQuota=0;
        	if(settingData.getPulseRate().equals("60")){
        		percentUsageQuota = ( dashboardVO.totalMinutesPulseCount*100 /settingData.getCallQuota());
            	mProgressBarwithText.setText(dashboardVO.totalMinutesPulseCount + "/" +settingData.getCallQuota()+" ( "+percentUsageQuota+"% quota usage)");
        	}if(settingData.getPulseRate().equals("1")){
        		// Pulse rate "1" compares the raw outgoing duration with the quota. Integer
        		// division truncates, so 299 of 300 shows 99%. A pulse rate other than "60" or "1"
        		// leaves the percentage at 0 and the text unchanged.
        		percentUsageQuota = ((int)(dashboardVO.totalOutgoindDuration*100/settingData.getCallQuota()));
        		mProgressBarwithText.setText(dashboardVO.totalOutgoindDuration + "/" +settingData.getCallQuota()+" ( "+percentUsageQuota+"% quota usage)");
        	}
        	
        	mProgressBarwithText.setProgress(percentUsageQuota);
            
    	}else if(settingData.getSmsQuota()>0 && mSummaryDisplayType == SummaryDisplay.SMS){
        	int percentSMSUsageQuota = 0;
        	percentSMSUsageQuota = ( dashboardVO.totalSMSSentCount*100 /settingData.getSmsQuota());
        	mProgressBarwithText.setText(dashboardVO.totalSMSSentCount + "/" +settingData.getSmsQuota()+" ( "+percentSMSUsageQuota+"% quota usage)");
        	mProgressBarwithText.setProgress(percentSMSUsageQuota);
        	
            
    	}else{
    		mProgressBarwithText.setText(getResources().getString(R.string.blank_value));
            mProgressBarwithText.setProgress(0);
    	}
    }

    @Override
    public void populateViews(DashboardVO dashboardVO){
	    // Total usage is incoming plus outgoing duration. The total call count adds incoming,
	    // outgoing, rejected and missed calls.
	    long totalDuration = dashboardVO.totalIncomingDuration+dashboardVO.totalOutgoindDuration;
	    mTotalUsage.setText(Utils.getDurationText(totalDuration,settingData.getDisplayFormat()));
	    mTotalIncomingUsage.setText(Utils.getDurationText(dashboardVO.totalIncomingDuration,settingData.getDisplayFormat()));
	    mTotalOutgoingUsage.setText(Utils.getDurationText(dashboardVO.totalOutgoindDuration,settingData.getDisplayFormat()));
	    mStartDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.startDate));
	    mEndDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.endDate));
	    mInCount.setText(String.valueOf(dashboardVO.incomingCount));
	    mOutCount.setText(String.valueOf(dashboardVO.outGoingCount));
	    mMissedCount.setText(String.valueOf(dashboardVO.missedCount));
	    mRejectedCount.setText(String.valueOf(dashboardVO.rejectedCount));
	    mTotalCall.setText(String.valueOf(dashboardVO.incomingCount+dashboardVO.outGoingCount+dashboardVO.rejectedCount+dashboardVO.missedCount));
	    // The range is copied back from the result, so later list clicks and the values saved in
	    // onPause use the range the search actually covered.
	    mStartTime = dashboardVO.startDate;
    	mEndTime = dashboardVO.endDate;

	}
	
	@Override
	public void search(){
		System.out.println(" search call...");
		if(mCallSearchAsyncTask!=null){
			mCallSearchAsyncTask.cancel(true);
			mCallSearchAsyncTask = new CallSearchAsyncTask();
		}else mCallSearchAsyncTask = new CallSearchAsyncTask();
		try{
	  			mCallSearchAsyncTask.execute();
	  		}catch(Exception e){
	  			System.out.println(" error while exec search task");
	  		}
		
	}
	


	/**
	 * Runs the query off the UI thread, then enriches the call and SMS records with contact data
	 * before onPostExecute refreshes the screen.
	 */
	private class CallSearchAsyncTask extends AsyncTask<Void, Void, Void> {
		// holds the task's own result until onPostExecute, so onSort never sorts lists it still reads
		DashboardVO dashboadCallVO = GroupDetailsActivity.this.dashboadCallVO;
		boolean canInclude = true;
		boolean showToast =false;
		String filterMessage = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the loading screen appears before the
			// background work starts.
			filterMessage = getResources().getString(R.string.phone_filter_msg);
			if(mLoadingScreen!=null)
        		mLoadingScreen.setVisibility(View.VISIBLE);
			
		}
		/**
		 * Keyed by contact display name. Two contacts with the same name keep only the later row,
		 * and each call or SMS is matched to a contact only through that name.
		 */
		HashMap<String, ContactVO> contactNameMap = new HashMap<String, ContactVO>();
		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<String> phoneFilter = null;
	  		ArrayList<String> phoneGroup = null;
			// Position 0 is the placeholder, so numbers are loaded only for a real selection. The
			// selected item's text is the key passed to the DB controller.
			if(filterSpinner!=null && filterSpinner.getSelectedItemPosition()>0){
          		
              if(filterList!=null && filterList.length>=filterSpinner.getSelectedItemPosition()){                   		
					phoneFilter = filterDBcon.getFilterNumbers(GroupDetailsActivity.this, (String)filterSpinner.getSelectedItem());
			}
            }
			if(groupSpinner!=null && groupSpinner.getSelectedItemPosition()>0){
				  if(groupList!=null && groupList.length>=groupSpinner.getSelectedItemPosition()){
						phoneGroup = groupDBcon.getGroupNumbers(GroupDetailsActivity.this, (String)groupSpinner.getSelectedItem());
					}
		      }

			// The call query is narrowed by sim, filter and group. The SMS query gets only the
			// range and display type. For any other display type, dashboadCallVO keeps its
			// previous value.
			if(mSummaryDisplayType == SummaryDisplay.CALL)dashboadCallVO = CallLogUtils.getCallDuration(GroupDetailsActivity.this, mStartTime, mEndTime,mDisplayType,null,null,mNumberNameMap,false,sim,null,phoneFilter,phoneGroup);
			else if(mSummaryDisplayType == SummaryDisplay.SMS)dashboadCallVO = SMSLogUtils.getSMSLog(GroupDetailsActivity.this, mStartTime, mEndTime,mDisplayType,null);
			Uri baseUri;
	        baseUri = ContactsQuery.CONTENT_URI;
			Cursor contacts = getContentResolver().query(baseUri, ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null, ContactsQuery.SORT_ORDER);
			while(contacts.moveToNext()){
				ContactVO contactVO = new ContactVO();
				Long id = contacts.getLong(ContactsQuery.ID);
				String lookKey = contacts.getString(ContactsQuery.LOOKUP_KEY);
				String name = contacts.getString(ContactsQuery.DISPLAY_NAME);	
				String photoUri = contacts.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);	
				contactVO.ID = id;
				contactVO.lookupKey = lookKey;
				contactVO.name = name;
				contactVO.photoUri = photoUri;
				contactNameMap.put(name,contactVO);
			}
			ContactVO contactVO;
			// A logged call whose cached name matches a contact gets that contact's id, lookup key
			// and photo, and the contact is removed from contactNotInLogMap. That map is a shallow
			// clone, so removals leave contactNameMap intact.
			if(dashboadCallVO!=null && dashboadCallVO.getCallLogs()!=null){
				ArrayList<CallVO> callLogs = dashboadCallVO.getCallLogs();
				ArrayList<CallVO> topCallers = dashboadCallVO.getTopCallers();
				HashMap<String, ContactVO> contactNotInLogMap = (HashMap<String, ContactVO>) contactNameMap.clone();
				for (CallVO callVO:callLogs){
					contactVO = contactNameMap.get(callVO.getCachName());
					if(contactVO!=null && callVO.cachName.equalsIgnoreCase(contactVO.name)){
						callVO.ID = contactVO.ID;
						callVO.lookupKey = contactVO.lookupKey;
						callVO.photoUri = contactVO.photoUri;
						contactNotInLogMap.remove(callVO.cachName);
					}
					// Each distinct name and number pair is added to contactList only once across
					// all searches.
					String tmp = callVO.cachName+"\n"+callVO.callNumber;
					if(!contactList.contains(tmp)){
						contactList.add(tmp);
					}
				}
				
				// Top callers get the same enrichment, but they do not affect contactNotInLogMap.
				for (CallVO callVO:topCallers){
					contactVO = contactNameMap.get(callVO.getCachName());
					if(contactVO!=null && callVO.cachName.equalsIgnoreCase(contactVO.name)){
						callVO.ID = contactVO.ID;
						callVO.lookupKey = contactVO.lookupKey;
						callVO.photoUri = contactVO.photoUri;
					}
				}

				// add contacts without any log entry to the list
				if(contactNotInLogMap.size()>0 && canInclude){
					// Each contact with no log entry becomes a CallVO holding only name, id,
					// lookup key and photo, and is appended to callLogs. Its bare name is added to
					// contactList without the duplicate check used above.
					Collection<ContactVO> list =contactNotInLogMap.values();
					for(final Iterator iterator = list.iterator(); iterator.hasNext(); ){
						CallVO call = new CallVO();
						ContactVO contactVO1 = (ContactVO)iterator.next();
						call.cachName = contactVO1.name;
						call.ID = contactVO1.ID;
						call.lookupKey = contactVO1.lookupKey;
						call.photoUri = contactVO1.photoUri;
						callLogs.add(call);
						contactList.add(call.cachName);
					}
				}
				
			}
			
			// SMS entries are matched in two steps: number to name through mNumberNameMap, then
			// name to contact. If either lookup misses, the entry keeps no photo. topSMSs is
			// iterated without a null check whenever smsLogs is non-empty.
			if(dashboadCallVO!=null && dashboadCallVO.smsLogs!=null && dashboadCallVO.smsLogs.size()>0){
				ArrayList<SMSVO> SMSLogs = dashboadCallVO.smsLogs;
				ArrayList<SMSVO> topSMS = dashboadCallVO.topSMSs;
				for (final Iterator iterator = SMSLogs.iterator(); iterator.hasNext(); ) {
					SMSVO smsVO = (SMSVO)iterator.next();
					contactVO = contactNameMap.get(mNumberNameMap.get(smsVO.smsNumber));
					if(contactVO!=null){
						smsVO.ID = contactVO.ID;
						smsVO.lookupKey = contactVO.lookupKey;
						smsVO.photoUri = contactVO.photoUri;
					}
				}
				
				for (final Iterator iterator = topSMS.iterator(); iterator.hasNext(); ) {
					SMSVO smsVO = (SMSVO)iterator.next();
					contactVO = contactNameMap.get(mNumberNameMap.get(smsVO.smsNumber));
					if(contactVO!=null){
						smsVO.ID = contactVO.ID;
						smsVO.lookupKey = contactVO.lookupKey;
						smsVO.photoUri = contactVO.photoUri;
					}
				}
				
			}
			// The cursor is closed only after both matching passes, and any exception from close
			// is ignored. The name map is then dropped because each task runs once.
			try{
				contacts.close();
			}catch(Exception e){
				
			}
			contactNameMap.clear();
			contactNameMap = null;
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			GroupDetailsActivity.this.dashboadCallVO = dashboadCallVO;
			// Rebuilds the SIM spinner from the result's simMap, skipping null keys. For example,
			// keys {null, k1, k2} give "All", "SIM 1", "SIM 2", with numbers following the map's
			// iteration order. Labels from earlier searches stay in simKyMap and are overwritten
			// when reused.
			final HashMap<String, String> simMap = dashboadCallVO.simMap;
			simArrayList.clear();
			simArrayList.add("All");
			int i = 1;
			for (String simKey : simMap.keySet()) {
				if(simKey==null)continue;
				String simLabel = "SIM " + i;
				simKyMap.put(simLabel, simKey);
				simArrayList.add(simLabel);
				System.out.println("sim " + simKey);
				i++;
			}
			// The adapter takes an array, so the labels are copied in order.
			String[] chars = new String[simArrayList.size()];
			i = 0;
			for (String simValue : simArrayList) {
				chars[i] = simValue;
				i++;
			}
			mSimAdapter.setData(chars);
			dateArrayList.clear();
			mNoDataText.setVisibility(View.GONE);
			// The full summary is filled and shown only when isUpdateSummary is set and all
			// containers exist. Otherwise the no-data text appears when there are no top callers.
			if(isUpdateSummary && dashboadCallVO!=null && mSeachContainer!=null
					&& mSummaryContainer!=null && mTabContainer!=null && mListView!=null){
				populateViews(dashboadCallVO);
				mSeachContainer.setVisibility(View.GONE);
				mSummaryContainer.setVisibility(View.VISIBLE);
			        mTabContainer.setVisibility(View.VISIBLE);
			    mListView.setVisibility(View.VISIBLE);
			    updateSettings(dashboadCallVO);
			} else if(dashboadCallVO!=null && dashboadCallVO.getTopCallers().size()==0 && mNoDataText!=null){
				mNoDataText.setVisibility(View.VISIBLE);
			}
			
			// The list, the tabs and the loading screen are updated after every search, whether or
			// not the summary was repopulated.
			if(mSummaryAdapter!=null)
	    		mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(),mSummaryDisplayType);
			updateTabs();
			if(mLoadingScreen!=null)
	    		mLoadingScreen.setVisibility(View.GONE);
			if(showToast){
				Toast.makeText(GroupDetailsActivity.this,filterMessage,Toast.LENGTH_LONG).show();
			}
		}

	}

	public class TimeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public TimeOnItemSelectedListener(Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;

		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long row) {
			// Hands the position to setTimeSelection in the base class. Unlike the other
			// listeners, it has no old-position check.
			setTimeSelection(pos, GroupDetailsActivity.this);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}
	
	public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public myOnItemSelectedListener(Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;

		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long row) {
			// Ignores callbacks that come before the SIM labels exist, and positions past the end
			// of the list.
			if(simArrayList.size()<=0){
				return ;
			}
			 else if(simArrayList.size()<pos){
					return ;
				}else if(sim == simKyMap.get(simArrayList.get(pos))){
					return ;
				}
			// sim is updated even when the position is unchanged, but a new search runs only when
			// the position differs from oldSimPos. For example, moving from "All" (0) to "SIM 1"
			// (1) sets the key and searches.
			sim = simKyMap.get(simArrayList.get(pos));
			System.out.println("sim search call..");
			if(oldSimPos!=pos){
				oldSimPos = pos;
				search();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	public class FilterOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public FilterOnItemSelectedListener(Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {

			System.out.println("filter search");
			// Searches only when the filter position changes. The connectivity check below runs on
			// every callback: positions above 1 show the internet error when there is no network,
			// and positions 0 and 1 always hide it.
			if(oldFilterPos!=pos){
				oldFilterPos = pos;
				search();
			}
			if(pos>1 && !Utils.isNetworkConnected(GroupDetailsActivity.this))
				displayInternetError();
			else hideInternetError();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}
	
	
	public class GroupOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public GroupOnItemSelectedListener(Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {

			System.out.println("groupd search");
			// Same rule as the filter listener: search on a position change, then show or hide the
			// internet error by position and connectivity.
			if(oldGroupPos!=pos){
				oldGroupPos = pos;
				search();
			}
			if(pos>1 && !Utils.isNetworkConnected(GroupDetailsActivity.this))
				displayInternetError();
			else hideInternetError();

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}


	public void applyTheme(){
		// Applies one theme color to the strip, the summary table, the filter header, the tab
		// container and the action bar. It depends on views cached in onCreate.
		int color = Utils.getBackDarkColor(this,settings.getTheme());
		
		View tab_container = findViewById(R.id.tab_container);
		mProgressBarwithText.setProgressDrawable(Utils.getBackProgressColor(this,settings.getTheme()));
		summary_table.setBackgroundColor(color);
		
		group_filter_header.setBackgroundColor(color);
		tab_container.setBackgroundColor(color);
		
		bar.setBackgroundDrawable(new ColorDrawable(color));
	}

    public void downloadAlbum(View v){
    	String appName = "com.alsaria.album";
    	// Opens the store listing for appName through the market scheme. If no app handles that
    	// scheme, it falls back to the web listing in a browser.
    	try {
    	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
    	} catch (ActivityNotFoundException anfe) {
    	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
    	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the add and share actions on this screen. Each item is checked for null because
		// the inflated menu may not contain it.
		MenuItem action_add = menu.findItem(R.id.action_add);
    	if(action_add!=null)
    	action_add.setVisible(false);
    	
    	MenuItem action_share = menu.findItem(R.id.action_share);
    	if(action_share!=null)
    	action_share.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action buttons
        switch(item.getItemId()) {
	        // Toggles the summary table, then still passes the item to the base class.
	        case R.id.action_show_hide_summary:
	        	summaryClick();
	        	break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onSort(MenuItem item){
		mSortMode = item.getItemId();
		System.out.println("sort mode "+mSortMode);
		if (dashboadCallVO != null)
			dashboadCallVO.setTopCallers(dashboadCallVO.getOrgCallers());
		if (mSortMode == R.id.action_sort_duration_desc && dashboadCallVO != null) {
			Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.TOTAL_DURATION_DESCENDING);
			// Sorts the top callers list in place, then pushes it to the adapter with the current
			// display format and type.
			Collections.sort(dashboadCallVO.getTopCallers(),cp);
			mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(),mSummaryDisplayType);
		} else if (mSortMode == R.id.action_sort_alpha_desc  && dashboadCallVO != null) {
			Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.NAME_DESCENDING);
			Collections.sort(dashboadCallVO.getTopCallers(),cp);
			mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(),mSummaryDisplayType);
        } else if (mSortMode == R.id.action_sort_date_desc  && dashboadCallVO != null) {
        	Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.DATE_DESCENDING);
			Collections.sort(dashboadCallVO.getTopCallers(),cp);
			mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(),mSummaryDisplayType);
        } else if (mSortMode == R.id.action_sort_duration_asc  && dashboadCallVO != null) {
        	Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.TOTAL_DURATION_ASCENDING);
			Collections.sort(dashboadCallVO.getTopCallers(),cp);
			mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(),mSummaryDisplayType);

        }else if (mSortMode == R.id.action_sort_alpha_asc  && dashboadCallVO != null ) {
        	Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.NAME_ASCENDING);
			Collections.sort(dashboadCallVO.getTopCallers(),cp);
			mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(),mSummaryDisplayType);
        }else if (mSortMode == R.id.action_sort_date_asc  && dashboadCallVO != null) {
        	Comparator<CallVO> cp = CallVO.getComparator(CallVO.SortParameter.DATE_ASCENDING);
    		Collections.sort(dashboadCallVO.getTopCallers(),cp);
    		mSummaryAdapter.setList(dashboadCallVO,settingData.getDisplayFormat(),mSummaryDisplayType);
        }
		// Invalidates the options menu so onPrepareOptionsMenu runs again and the menu reflects
		// the new mSortMode.
		supportInvalidateOptionsMenu();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("key code "+keyCode);
		// Back first closes the date popup, then the quick contact overlay. Each close consumes
		// the key, and only when neither is showing does the default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && date_pp!=null && date_pp.getVisibility()==View.VISIBLE){
			date_pp.setVisibility(View.GONE);
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK && quickContactView!=null && quickContactView.getVisibility()==View.VISIBLE){
			quickContactView.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void updateTimerSpinner(){
		// Keeps the time spinner's selection in sync when the base class changes the time range.
		selectTimeSpinnerPosition(timeSpinner);
	}
	
}
