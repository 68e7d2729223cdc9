/*
 * Shows a call or SMS usage summary for a chosen period and SIM. On creation it starts a
 * background import into the local call database, puts SIM and time spinners in the action bar,
 * and wires up the summary list and a quick-contact overlay. Each search runs in
 * CallSearchAsyncTask. That task builds dashboadCallVO from CallLogUtils or SMSLogUtils and
 * attaches contact id, lookup key and photo by display name. Back on the UI thread it rebuilds the
 * SIM labels and refreshes the summary views, quota bar and list. The filter state is shared
 * through fields that the spinners, the sort menu, the detail intents and the task all read: sim,
 * mStartTime, mEndTime, mSummaryDisplayType and sortOrder. A Handler hides the splash and shows a
 * delayed interstitial ad, and a "DELETED" broadcast triggers a fresh search.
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaria.calls.adapter.DashBoardListAdapter;
import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.adapter.TutorialPagerAdapter;
import com.alsaria.calls.ui.ProgressBarwithText;
import com.alsaria.calls.utils.CallDBDatasource;
import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.ContactsQuery;
import com.alsaria.calls.utils.SMSLogUtils;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.CallViewHolder;
import com.alsaria.calls.utils.model.ContactVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SMSVO;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DashboardActivity extends CallBaseActivity {

	ImageView contactCall;
	ImageView contactSMS;
	ImageView contactDetails;
	public ImageView contactImage;
	TextView contactNumber;
	TextView contactName;
	TextView shortestOutCallDuration;
	TextView shortestOutCallDate;
	TextView longestOutCallDuration;
	TextView longestOutCallDate;
	TextView shortestInCallDuration;
	TextView shortestInCallDate;
	TextView longestInCallDuration;
	TextView longestInCallDate;
	TextView totalDuration;
	TextView lastCallDuration;
	TextView lastCallDate;
	TextView inCount;
	TextView outCount;
	RadioButton stdButton;
	RadioButton isdButton;
	RadioButton localButton;
	View quickParent;
	View quickChild;
	View summary_table;
	private View tutorial_view;

	Spinner simSpinner;
	Spinner timeSpinner;
	protected SimAdapter timeAdapter;
  private ActionBar.LayoutParams mCustomViewLayoutParams;

	private ViewPager mTutorialViewPager;

	protected SimAdapter mSimAdapter;
	private View mSplashView;
	private View mMainLayout;
	DashboardVO dashboadCallVO;

	DashBoardListAdapter mSummaryAdapter;

	/**
	 * Message codes handled by mHandler. DELAY and ADD_DELAY are the millisecond delays used with
	 * sendEmptyMessageDelayed: the splash goes away after 1500 ms, and an interstitial is
	 * requested 40000 ms after creation.
	 */
	private static final int SWITCH_VISIBILITY = 1001;
	private static final int DISPLAY_ADD = 2001;
	private static final int DELAY = 1500;
	private static final int ADD_DELAY = 40000;

	AsyncTask<Void, Void, Void> callLogAsyncTask = null;

	/**
	 * Drawable ids for the three tutorial pages, handed to TutorialPagerAdapter. clean() sets this
	 * to null when the activity is destroyed.
	 */
	int[] imageArray = { R.drawable.tutorial_image_first,
			R.drawable.tutorial_image_second, R.drawable.tutorial_image_third };
	private TutorialPagerAdapter mTutorialPagerAdapter;
	CallSearchAsyncTask mCallSearchAsyncTask = null;

	ProgressBarwithText mProgressBarwithText = null;

	/**
	 * Key of the SIM chosen in the SIM spinner. Null means no SIM filter. The value is passed to
	 * CallLogUtils.getCallDuration and to every detail screen started from here.
	 */
	String sim = null;
	String simnumber = "";
	/**
	 * Re-selects the time spinner entry so it matches the current period, using the inherited
	 * selectTimeSpinnerPosition.
	 */
	@Override
	public void updateTimerSpinner() {

		selectTimeSpinnerPosition(timeSpinner);
	}
	ActionBar bar = null;

	/**
	 * Labels for the SIM spinner, in the same order as its positions: "All" first, then "SIM 1",
	 * "SIM 2" and so on. Every finished search rebuilds it.
	 */
	ArrayList<String> simArrayList = new ArrayList<String>();
	ArrayList<String> dateArrayList = new ArrayList<String>();

	/**
	 * Maps a spinner label to the SIM key found in the search result's simMap. Any label with no
	 * entry yields null from get(), which means all SIMs. Entries are overwritten by later
	 * searches, never removed.
	 */
	Map<String, String> simKyMap = new HashMap<String, String>();

	/**
	 * Set to true in dataLoadAsyncTask.onPreExecute and back to false in its onPostExecute.
	 * onResume checks it so that a second import is not started while one is still running.
	 */
	boolean isDataLoadRunning = false;
	Button closeTutorialButton=null;

	/**
	 * Finds the quick-contact overlay and caches its child views. populateQuickContact uses these
	 * fields, so this must run first. If the overlay is missing from the layout, every field stays
	 * null.
	 */
	private void initQuickContact() {
		quickContactView = findViewById(R.id.quick_contact);
		if (quickContactView != null) {
			quickParent = quickContactView.findViewById(R.id.quick_parent);
			quickChild = quickContactView.findViewById(R.id.quick_child);

			// A tap on the dimmed outer area closes the overlay.
			quickContactView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("parent click...");
					quickContactView.setVisibility(View.GONE);
				}
			});

			// Giving the inner card its own click listener makes it consume taps, so a tap on the
			// card does not reach the parent and close the overlay.
			quickChild.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					System.out.println("child click");
				}
			});

			longestOutCallDuration = (TextView) quickContactView
					.findViewById(R.id.longest_out_duration);
			longestOutCallDate = (TextView) quickContactView
					.findViewById(R.id.long_out_date);
			shortestOutCallDuration = (TextView) quickContactView
					.findViewById(R.id.shortest_out_duration);
			shortestOutCallDate = (TextView) quickContactView
					.findViewById(R.id.short_out_date);

			longestInCallDuration = (TextView) quickContactView
					.findViewById(R.id.longest_in_duration);
			longestInCallDate = (TextView) quickContactView
					.findViewById(R.id.long_in_date);
			shortestInCallDuration = (TextView) quickContactView
					.findViewById(R.id.shortest_in_duration);
			shortestInCallDate = (TextView) quickContactView
					.findViewById(R.id.short_in_date);

			totalDuration = (TextView) quickContactView
					.findViewById(R.id.total_duration);
			lastCallDuration = (TextView) quickContactView
					.findViewById(R.id.duration);
			lastCallDate = (TextView) quickContactView
					.findViewById(R.id.call_date);
			inCount = (TextView) quickContactView.findViewById(R.id.in_count);
			outCount = (TextView) quickContactView.findViewById(R.id.out_count);
			contactName = (TextView) quickContactView.findViewById(R.id.title);
			contactNumber = (TextView) quickContactView
					.findViewById(R.id.phone);

			stdButton = (RadioButton) quickContactView
					.findViewById(R.id.std_radio);
			isdButton = (RadioButton) quickContactView
					.findViewById(R.id.isd_radio);
			localButton = (RadioButton) quickContactView
					.findViewById(R.id.local_radio);

			contactImage = (ImageView) quickContactView
					.findViewById(R.id.list_image);
			contactSMS = (ImageView) quickContactView
					.findViewById(R.id.contact_sms);
			contactCall = (ImageView) quickContactView
					.findViewById(R.id.contact_call);
			contactDetails = (ImageView) quickContactView
					.findViewById(R.id.contact_details);

		}

	}

	/**
	 * Fills the cached overlay views from one CallVO and wires its buttons to that record. It
	 * depends on initQuickContact having run, because the views are used without null checks.
	 */
	public void populateQuickContact(final CallVO callVO) {

		 mImageLoader.loadImage(callVO.photoUri, contactImage);

		// The STD, local and ISD listeners act only when isChecked is true. Each stores its type
		// on callVO and persists it for the number currently shown in contactNumber. Because the
		// listeners are attached before the setChecked calls further down, pre-selecting the
		// stored type also triggers a write of that same type.
		stdButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && contactNumber != null) {
					callVO.stdType = CallVO.STD;
					CallLogUtils.updateSTD_ISD_LOCAL(DashboardActivity.this,
							contactNumber.getText().toString(), CallVO.STD);
				}

			}
		});
		localButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && contactNumber != null) {
					callVO.stdType = CallVO.LOCAL;
					CallLogUtils.updateSTD_ISD_LOCAL(DashboardActivity.this,
							contactNumber.getText().toString(), CallVO.LOCAL);
				}

			}
		});

		isdButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && contactNumber != null) {
					callVO.stdType = CallVO.ISD;
					CallLogUtils.updateSTD_ISD_LOCAL(DashboardActivity.this,
							contactNumber.getText().toString(), CallVO.ISD);
				}
			}
		});

		// Every duration uses the user's display format from settingData. Dates go through the
		// Utils single-line and quick-contact formatters.
		longestOutCallDuration.setText(Utils.getDurationText(
				callVO.longestOutCall, settingData.getDisplayFormat()));
		longestOutCallDate.setText(Utils
				.getSingleLineDate(callVO.longestOutCallDate));
		shortestOutCallDuration.setText(Utils.getDurationText(
				callVO.shortestOutCall, settingData.getDisplayFormat()));
		shortestOutCallDate.setText(Utils
				.getSingleLineDate(callVO.shortestOutCallDate));

		longestInCallDuration.setText(Utils.getDurationText(
				callVO.longestInCall, settingData.getDisplayFormat()));
		longestInCallDate.setText(Utils
				.getSingleLineDate(callVO.longestInCallDate));
		shortestInCallDuration.setText(Utils.getDurationText(
				callVO.shortestInCall, settingData.getDisplayFormat()));
		shortestInCallDate.setText(Utils
				.getSingleLineDate(callVO.shortestInCallDate));

		totalDuration.setText(Utils.getDurationText(callVO.totalDuration,
				settingData.getDisplayFormat()));
		lastCallDuration.setText(Utils.getDurationText(callVO.lastduration,
				settingData.getDisplayFormat()));
		lastCallDate.setText(Utils.getQuickContactDate(callVO.lastcallDate));
		// Concatenating with "" turns the int counts into text. A null name or number would show
		// as the text "null".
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

		// The call, SMS and details actions capture this callVO. The details action also passes
		// the current sim, so the next screen keeps the same SIM filter.
		contactCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				callChild(callVO.callNumber);
			}
		});
		contactSMS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				smsChild(callVO.callNumber);
			}
		});

		contactDetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startMyCallDetails(callVO.callNumber, callVO.cachName,
						callVO.photoUri, sim);
			}
		});

	}

	/**
	 * The layout id is handed to the base class before super.onCreate runs. The database import
	 * starts right away, before any views are looked up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.initResource(R.layout.dasboard);
		super.onCreate(savedInstanceState);
		startDataLoading();

		System.out
				.println("first launch..."
						+ CallDataCache.getInstance().get("first_time_launch",
								this));
		// If "first_time_launch" has no value in CallDataCache, the tutorial has never been shown.
		// initGalleryView stores the flag, so later launches take the else branch and keep the
		// tutorial hidden.
		if (CallDataCache.getInstance().get("first_time_launch", this) == null) {
			initGalleryView();
			closeTutorialButton=(Button)findViewById(R.id.close_tutorial_button);
			if(closeTutorialButton!=null)
			    closeTutorialButton.setVisibility(View.VISIBLE);
	          	closeTutorialButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
				        if(tutorial_view!=null)
				        tutorial_view.setVisibility(View.GONE);
				       	getSupportActionBar().show();
				}});
		}else{
			if(closeTutorialButton!=null)
		    closeTutorialButton.setVisibility(View.GONE);
		    if(tutorial_view!=null)
		    tutorial_view.setVisibility(View.GONE);
		    
		}

		// Schedules the interstitial. The DISPLAY_ADD case falls through in mHandler, so it also
		// reveals the main layout.
		if (mHandler != null)
			mHandler.sendEmptyMessageDelayed(DISPLAY_ADD, ADD_DELAY);
		quickContactView = findViewById(R.id.quick_contact);

		initQuickContact();
		bar = getSupportActionBar();

		mProgressBarwithText = (ProgressBarwithText) findViewById(R.id.strip);

		if (mLoadingScreen != null)
			mLoadingScreen.setVisibility(View.VISIBLE);
		summary_table = findViewById(R.id.summary_table);

		
		mProgressBarwithText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				summaryClick();
			}
		});

		// The "ALL" label maps to a null SIM key, which means no SIM filter.
		simKyMap.put("ALL", null);

		LayoutInflater inflaterr = getLayoutInflater();

		View spinner_container = inflaterr.inflate(R.layout.action_spinner,
				null);
		simSpinner = (Spinner) spinner_container
				.findViewById(R.id.sim_type_spinner);
		timeSpinner = (Spinner) spinner_container
				.findViewById(R.id.std_type_spinner);

		timeSpinner.setVisibility(View.VISIBLE);
		mCustomViewLayoutParams = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bar.setCustomView(spinner_container, mCustomViewLayoutParams);
		// XOR flips the flag's bit in the current options, and the mask limits the change to that
		// single bit, so each pair of lines toggles one option. For example, if
		// DISPLAY_SHOW_CUSTOM is clear, change has it set and the custom spinner view becomes
		// visible. DISPLAY_USE_LOGO is handled the same way.
		int change = bar.getDisplayOptions()
				^ ActionBar.DISPLAY_SHOW_CUSTOM;
		bar.setDisplayOptions(change, ActionBar.DISPLAY_SHOW_CUSTOM);

		change = bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO;
		bar.setDisplayOptions(change, ActionBar.DISPLAY_USE_LOGO);
		bar.setBackgroundDrawable(new ColorDrawable(Utils.getBackDarkColor(DashboardActivity.this,settings.getTheme())));
		mSimAdapter = new SimAdapter(DashboardActivity.this,
				R.layout.spinner_text, null);
		timeAdapter = new SimAdapter(DashboardActivity.this,
				R.layout.spinner_text, null);

		simSpinner.setAdapter(mSimAdapter);

		timeSpinner.setAdapter(timeAdapter);

		OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(
				DashboardActivity.this, mSimAdapter);
		simSpinner.setOnItemSelectedListener(spinnerListener);

		OnItemSelectedListener timeSpinnerListener = new TimeOnItemSelectedListener(
				DashboardActivity.this, timeAdapter);
		timeSpinner.setOnItemSelectedListener(timeSpinnerListener);
		// Time spinner entries come from R.array.summary_month_week. TimeOnItemSelectedListener
		// passes the selected position to setTimeSelection.
		String[] timechars = getResources().getStringArray(
				R.array.summary_month_week);
		timeAdapter.setData(timechars);

		mSplashView = findViewById(R.id.splash);

		// After a configuration change the splash is hidden at once and the layout is revealed
		// with no delay. On a fresh start the splash stays up for DELAY.
		if (savedInstanceState != null) {
			mSplashView.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(SWITCH_VISIBILITY, 0);
		} else {

			mHandler.sendEmptyMessageDelayed(SWITCH_VISIBILITY, DELAY);
		}

		mMainLayout = findViewById(R.id.background_layout);

		mProgressBarwithText.setVisibility(View.VISIBLE);

		// A further SWITCH_VISIBILITY is queued whichever branch ran above. Handling it again only
		// sets visibilities, so repeated messages have no further effect.
		mHandler.sendEmptyMessageDelayed(SWITCH_VISIBILITY, DELAY);

		// The adapter starts with an empty DashboardVO. Its rows come from setList after the first
		// search finishes.
		mSummaryAdapter = new DashBoardListAdapter(DashboardActivity.this,
				new DashboardVO(), mSummaryDisplayType);

		mListView.setAdapter(mSummaryAdapter);
		// Registered here and unregistered in onDestroy. The two calls must stay paired.
		registerReceiver(deleteReceiver, new IntentFilter("DELETED"));

		mCallSearchAsyncTask = new CallSearchAsyncTask();

		// Builds the detail intent from the tapped row's CallViewHolder tag plus the current
		// period, display type and sim. The name, start and end keys are read from string
		// resources, so the receiving screen must use the same resources.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {

				Intent intent = new Intent(DashboardActivity.this,
						MyCallDetailsActivity.class);
				intent.putExtra("PHOTO_URI",
						((CallViewHolder) arg1.getTag()).photoUri);
				intent.putExtra(getResources().getString(R.string.name),
						((CallViewHolder) arg1.getTag()).title.getText());
				intent.putExtra(
						getResources().getString(R.string.start_date),
						Long.valueOf(mStartTime));
				intent.putExtra(getResources().getString(R.string.end_date),
						Long.valueOf(mEndTime));
				intent.putExtra("SUMMARY_DISPLAY", mSummaryDisplayType);
				intent.putExtra("number",
						((CallViewHolder) arg1.getTag()).phone.getText());
				intent.putExtra("sim", sim);
				startActivity(intent);

			}
		});
		 ((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER);
	        ((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER).enableAdvertisingIdCollection(true);

	    	setAnalyticScreen(getResources().getString(R.string.label_drawer_home), this);
	}

	/**
	 * Analytics activity start and stop are reported in matching lifecycle callbacks.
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
	 * Toggles the summary table. Both the progress strip click and the show/hide summary menu item
	 * call this.
	 */
	private void summaryClick() {

		if (summary_table.getVisibility() == View.VISIBLE) {
			summary_table.setVisibility(View.GONE);
		} else {
			summary_table.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the action bar while the tutorial pager is showing; the close button in onCreate shows
	 * it again. The first-launch flag is written here, so the tutorial appears only once even if
	 * it is not closed.
	 */
	private void initGalleryView() {
		getSupportActionBar().hide();
		CallDataCache.getInstance().put("first_time_launch", "true", DashboardActivity.this);
		tutorial_view = findViewById(R.id.tutorial_view);
		tutorial_view.setVisibility(View.VISIBLE);
		mTutorialViewPager = (ViewPager) findViewById(R.id.tutorial_image_swither);
		mTutorialPagerAdapter = new TutorialPagerAdapter(this, imageArray);
		mTutorialViewPager.setAdapter(mTutorialPagerAdapter);
		mTutorialViewPager.setCurrentItem(0);
	}

	/**
	 * Drops the tutorial adapter and image ids so they are not kept after destroy.
	 */
	private void clean() {
		if (mTutorialViewPager != null) {
			mTutorialViewPager.destroyDrawingCache();

		}
		mTutorialPagerAdapter = null;
		imageArray = null;
	}

	/**
	 * Cancels any running search. A cancelled AsyncTask does not call onPostExecute, so no views
	 * are touched after teardown.
	 */
	@Override
	public void onDestroy() {
		clean();
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);

		if (deleteReceiver != null)
			unregisterReceiver(deleteReceiver);
		if (mCallSearchAsyncTask != null) {
			mCallSearchAsyncTask.cancel(true);
			mCallSearchAsyncTask = null;
		}
	}

	/**
	 * After logs are deleted elsewhere, this forces a summary refresh over all entry types and
	 * runs a new search.
	 */
	BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			isUpdateSummary = true;
			mDisplayType = Display.ALL;
			System.out.println("on receive search call..");
			search();
		}

	};
	/**
	 * Created while the activity is constructed on the main thread, so every message runs on the
	 * UI thread and can change views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DISPLAY_ADD:
				showAdd();
				// falls through: also reveals the main layout
			case SWITCH_VISIBILITY:
				if (mMainLayout != null)
					mMainLayout.setVisibility(View.VISIBLE);
				if (mSplashView != null)
					mSplashView.setVisibility(View.GONE);
				break;
			}
		}

	};

	/**
	 * Selecting a SIM label changes sim and runs a new search only when the mapped key differs
	 * from the current one. Any position after "All" also requests an interstitial.
	 */
	public class myOnItemSelectedListener implements OnItemSelectedListener {
		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public myOnItemSelectedListener(Activity context, SimAdapter adapter) {
			this.mLocalContext = context;
			this.mLocalAdapter = adapter;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			if (simArrayList.size() > 0 && simArrayList.size() >= position) {
				// The values compared here both come from simKyMap, so picking the same label
				// again yields the same reference and does not trigger a search.
				if (sim != simKyMap.get(simArrayList.get(position))) {
					sim = simKyMap.get(simArrayList.get(position));
					System.out.println("sim search call..");
					search();
				}

			}
            if(position>0){
            	showAdd();
            }
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Creates a new interstitial on every call and starts loading it. The ad is shown only once it
	 * reports loaded and isFullScreenAdDisplay() allows it. A load failure is ignored.
	 */
	public void showAdd() {
		interstitial = new InterstitialAd(this);
		interstitial
				.setAdUnitId(getResources().getString(R.string.admob_id));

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
			public void onAdFailedToLoad(int vlaue) {
			}
		});
		interstitial.loadAd(Utils.createAdRequest());
	}

	/**
	 * Saves the current period bounds to CallDataCache as decimal strings under custom_start_date
	 * and custom_end_date.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("on pause..dashbord..");
		CallDataCache.getInstance().put("custom_start_date",
				mStartTime + "", DashboardActivity.this);
		CallDataCache.getInstance().put("custom_end_date", mEndTime + "",
				DashboardActivity.this);
	}

	/**
	 * Logs only; the summary is not refreshed here.
	 */
	@Override
	public void updateUsage() {

		System.out.println("update usage call search");
	}
	
	/**
	 * Updates the quota strip from a search result. Integer division truncates the percentage, and
	 * every branch is guarded by a quota above zero, so it never divides by zero. When settings
	 * are disabled, the strip is blanked at 0 progress.
	 */
	private void updateSettings(DashboardVO dashboardVO) {
		if (!settingData.isSettingEnabled()) {
			mProgressBarwithText.setText(getResources().getString(
					R.string.blank_value));
			mProgressBarwithText.setProgress(0);

		} else {
			if (dashboardVO == null)
				return;

			if (settingData.isSettingEnabled()
					&& (settingData.isSettingEnabled() || isSettingUpdated)) {

				
				
				if (settingData.getCallQuota() > 0
						&& mSummaryDisplayType == SummaryDisplay.CALL) {

					int percentUsageQuota = 0;

					// With pulse rate "60", the pulse count is compared with the quota. For
					// example, a count of 45 against a quota of 300 gives 45*100/300 = 15, and the
					// text "45/300 ( 15% quota usage)". If neither "60" nor "1" matches, the text
					// is left as it was and progress is set to 0.
					if (settingData.getPulseRate().equals("60")) {
						percentUsageQuota = (dashboardVO.totalMinutesPulseCount * 100)
								/ settingData.getCallQuota();
						mProgressBarwithText
								.setText(dashboardVO.totalMinutesPulseCount
										+ "/" + settingData.getCallQuota()
										+ " ( " + percentUsageQuota
										+ "% quota usage)");
					}

					if (settingData.getPulseRate().equals("1")) {
						// With pulse rate "1", outgoing duration is compared with the quota
						// directly. Multiplying by 100L does the product in long arithmetic before
						// the cast. For example, 1800 against 3600 gives 50.
						percentUsageQuota = (int) ((dashboardVO.totalOutgoindDuration * 100L) / settingData
								.getCallQuota());
						mProgressBarwithText
								.setText(dashboardVO.totalOutgoindDuration
										+ "/" + settingData.getCallQuota()
										+ " ( " + percentUsageQuota
										+ "% quota usage)");
					}

					
					mProgressBarwithText.setProgress(percentUsageQuota);

				} else if (settingData.getSmsQuota() > 0
						&& mSummaryDisplayType == SummaryDisplay.SMS) {

					// For SMS, the sent count is compared with the SMS quota. For example, 12 sent
					// against a quota of 50 gives 24%.
					int percentSMSUsageQuota = (dashboardVO.totalSMSSentCount * 100)
							/ settingData.getSmsQuota();
					mProgressBarwithText
							.setText(dashboardVO.totalSMSSentCount + "/"
									+ settingData.getSmsQuota() + " ( "
									+ percentSMSUsageQuota + "% quota usage)");
					mProgressBarwithText.setProgress(percentSMSUsageQuota);
				} else {
					mProgressBarwithText.setText(getResources().getString(
							R.string.blank_value));
					mProgressBarwithText.setProgress(0);

				}
			}
		}

	}
	
	dataLoadAsyncTask loadAsyncTask = null;

	/**
	 * An AsyncTask can run only once, so every call creates a new task and cancels the previous
	 * one first. A failing execute() is logged and swallowed.
	 */
	private void startDataLoading() {

		if (loadAsyncTask != null) {
			loadAsyncTask.cancel(true);
			loadAsyncTask = new dataLoadAsyncTask();
		} else
			loadAsyncTask = new dataLoadAsyncTask();

		try {

			loadAsyncTask.execute();
		} catch (Exception e) {
			System.out.println(" error while load data task..");
		}

	}

	/**
	 * Imports data into the local call database off the UI thread, with the loading screen shown
	 * before the import and hidden after it.
	 */
	private class dataLoadAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			isDataLoadRunning = true;
			super.onPreExecute();
			if (mLoadingScreen != null)
				mLoadingScreen.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			CallDBDatasource callDBDatasource = new CallDBDatasource(
					DashboardActivity.this);
			callDBDatasource.insert(DashboardActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mLoadingScreen != null)
				mLoadingScreen.setVisibility(View.GONE);
			isDataLoadRunning = false;

		}
	}

	/**
	 * loadSettings runs before isSettingUpdated is checked, so changed settings trigger a search
	 * with summary refresh. onPreExecute runs inside execute() on this thread, so the import
	 * started in onCreate has already set isDataLoadRunning by the time this runs, and no second
	 * import starts.
	 */
	@Override
	protected void onResume() {
		selectTimeSpinnerPosition(timeSpinner);
		System.out.println("on resume..dash.");
		loadSettings();
		if (isSettingUpdated) {
			isSettingUpdated = false;
			isUpdateSummary = true;
			search();
		}

		applyTheme();
		if (!isDataLoadRunning)
			startDataLoading();
		updateColor(R.id.home);
		super.onResume();

	}

	/**
	 * Back closes the date picker first, then the quick-contact overlay. Only when neither is open
	 * does it fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("key code " + keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK && date_pp != null
				&& date_pp.getVisibility() == View.VISIBLE) {
			date_pp.setVisibility(View.GONE);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && quickContactView != null
				&& quickContactView.getVisibility() == View.VISIBLE) {
			quickContactView.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Fills the summary header from a search result. The total call count adds incoming, outgoing,
	 * rejected and missed; for example 10+5+1+2 = 18. The result's start and end dates are copied
	 * into mStartTime and mEndTime, so later searches and detail intents use them.
	 */
	@Override
	public void populateViews(DashboardVO dashboardVO) {
		long totalDuration = dashboardVO.totalIncomingDuration
				+ dashboardVO.totalOutgoindDuration;
		if (mTotalUsage != null)
			mTotalUsage.setText(Utils.getDurationText(totalDuration,
					settingData.getDisplayFormat()));

		if (mTotalIncomingUsage != null)
			mTotalIncomingUsage.setText(Utils.getDurationText(
					dashboardVO.totalIncomingDuration,
					settingData.getDisplayFormat()));

		if (mTotalOutgoingUsage != null)
			mTotalOutgoingUsage.setText(Utils.getDurationText(
					dashboardVO.totalOutgoindDuration,
					settingData.getDisplayFormat()));

		if (mStartDate != null)
			mStartDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.startDate));

		if (mEndDate != null)
			mEndDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.endDate));

		if (mInCount != null)
			mInCount.setText(String.valueOf(dashboardVO.incomingCount));

		if (mOutCount != null)
			mOutCount.setText(String.valueOf(dashboardVO.outGoingCount));

		if (mMissedCount != null)
			mMissedCount.setText(String.valueOf(dashboardVO.missedCount));

		if (mRejectedCount != null)
			mRejectedCount.setText(String.valueOf(dashboardVO.rejectedCount));

		if (mTotalCall != null)
			mTotalCall
					.setText(String.valueOf(dashboardVO.incomingCount
							+ dashboardVO.outGoingCount
							+ dashboardVO.rejectedCount
							+ dashboardVO.missedCount));

		mStartTime = dashboardVO.startDate;
		mEndTime = dashboardVO.endDate;
	}

	/**
	 * Same restart pattern as startDataLoading: cancel the previous search, create a fresh task
	 * and run it.
	 */
	@Override
	public void search() {
		System.out.println("sarch....");
		if (mCallSearchAsyncTask != null) {
			mCallSearchAsyncTask.cancel(true);
			mCallSearchAsyncTask = new CallSearchAsyncTask();
		} else
			mCallSearchAsyncTask = new CallSearchAsyncTask();
		try {
			mCallSearchAsyncTask.execute();
		} catch (Exception e) {
			System.out.println(" error while exec search task");
		}
	}

    /**
     * Runs one search. Background work fills the task's own dashboadCallVO and attaches contact
     * data to its rows; onPostExecute hands it to the activity, so onSort never sorts lists the
     * background still reads, and applies it to the views.
     */
    private class CallSearchAsyncTask extends AsyncTask<Void, Void, Void> {
		DashboardVO dashboadCallVO = DashboardActivity.this.dashboadCallVO;

		boolean canInclude = true;
		boolean showToast = false;
		String filterMessage = "";
		HashMap<String, ContactVO> contactNameMap = new HashMap<String, ContactVO>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			filterMessage = getResources().getString(R.string.phone_filter_msg);

			if (mLoadingScreen != null)
				mLoadingScreen.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println(" do in call search..");
			// The display type selects the data source. If it is neither CALL nor SMS,
			// dashboadCallVO keeps its previous value.
			if (mSummaryDisplayType == SummaryDisplay.CALL) {
				dashboadCallVO = CallLogUtils.getCallDuration(
						DashboardActivity.this, mStartTime, mEndTime, mDisplayType, null, null,
						mNumberNameMap, false, sim, null, null, null);
				
			} else if (mSummaryDisplayType == SummaryDisplay.SMS) {
				dashboadCallVO = SMSLogUtils.getSMSLog(DashboardActivity.this,
						mStartTime, mEndTime, mDisplayType,null);
			}

			Uri contentUri = ContactsQuery.CONTENT_URI;
			// Indexes the contacts query by display name. When two contacts share a name, the
			// later row in SORT_ORDER replaces the earlier one.
			Cursor cursor = getContentResolver().query(contentUri,
					ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null,
					ContactsQuery.SORT_ORDER);

			// columns: id, lookup key, display name, photo uri
			while (cursor.moveToNext()) {
				ContactVO contactVO = new ContactVO();
				Long id = cursor.getLong(ContactsQuery.ID);
				String lookKey = cursor.getString(ContactsQuery.LOOKUP_KEY);
				String name = cursor
						.getString(ContactsQuery.DISPLAY_NAME);
				String photoUri = cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);

				contactVO.ID = id;
				contactVO.lookupKey = lookKey;
				contactVO.name = name;
				contactVO.photoUri = photoUri;
				contactNameMap.put(name, contactVO);

			}

			// Call rows and top callers are matched to contacts by their cached name. A matching
			// row receives the contact's id, lookup key and photo for the list and quick-contact
			// images.
			if (dashboadCallVO != null && dashboadCallVO.getCallLogs() != null) {
				ArrayList<CallVO> callLogs = dashboadCallVO.getCallLogs();
				ArrayList<CallVO> topCallers = dashboadCallVO.getTopCallers();

				Iterator<CallVO> callIterator = callLogs.iterator();
				while (callIterator.hasNext()) {
					CallVO callVO = callIterator.next();

					ContactVO contactVO = contactNameMap.get(callVO
							.getCachName());
					if (contactVO != null
							&& callVO.cachName
									.equalsIgnoreCase(contactVO.name)) {

						callVO.ID = contactVO.ID;
						callVO.lookupKey = contactVO.lookupKey;
						callVO.photoUri = contactVO.photoUri;
					}
				}

				Iterator<CallVO> topIterator = topCallers.iterator();
				while (topIterator.hasNext()) {
					CallVO callVO = topIterator.next();

					ContactVO contactVO = contactNameMap.get(callVO
							.getCachName());
					if (contactVO != null
							&& callVO.cachName
									.equalsIgnoreCase(contactVO.name)) {

						callVO.ID = contactVO.ID;
						callVO.lookupKey = contactVO.lookupKey;
						callVO.photoUri = contactVO.photoUri;
					}
				}
			}

			// SMS rows have only a number, so they are resolved in two steps: mNumberNameMap gives
			// the name, and contactNameMap gives the contact. Numbers with no known name get no
			// contact data.
			if (dashboadCallVO != null && dashboadCallVO.smsLogs != null
					&& dashboadCallVO.smsLogs.size() > 0) {
				ArrayList<SMSVO> SMSLogs = dashboadCallVO.smsLogs;
				ArrayList<SMSVO> topSMS = dashboadCallVO.topSMSs;

				Iterator<SMSVO> callIterator = SMSLogs.iterator();
				while (callIterator.hasNext()) {

					SMSVO smsVO = callIterator.next();

					ContactVO contactVO = contactNameMap
							.get(mNumberNameMap.get(smsVO.smsNumber));
					if (contactVO != null) {

						smsVO.ID = contactVO.ID;
						smsVO.lookupKey = contactVO.lookupKey;
						smsVO.photoUri = contactVO.photoUri;
					}
				}

				Iterator<SMSVO> topIterator = topSMS.iterator();
				while (topIterator.hasNext()) {
					SMSVO smsVO = topIterator.next();

					ContactVO contactVO = contactNameMap
							.get(mNumberNameMap.get(smsVO.smsNumber));
					if (contactVO != null) {

						smsVO.ID = contactVO.ID;
						smsVO.lookupKey = contactVO.lookupKey;
						smsVO.photoUri = contactVO.photoUri;
					}
				}
			}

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
			DashboardActivity.this.dashboadCallVO = dashboadCallVO;

			// Rebuilds the SIM labels from the result's simMap, skipping null keys. For example,
			// keys {k1, null, k2} produce "All", "SIM 1", "SIM 2", with SIM 1 and SIM 2 mapped to
			// k1 and k2. The numbering follows HashMap iteration order.
			HashMap<String, String> map = dashboadCallVO.simMap;
			simArrayList.clear();
			simArrayList.add("All");
			int i = 1;
			Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {

				String simKey = iterator.next();
				if (simKey != null) {
					String simLabel = "SIM " + i;
					simKyMap.put(simLabel, simKey);
					simArrayList.add(simLabel);
					i++;

				}

			}

		
			// SimAdapter.setData takes an array, so the label list is copied into one of the same
			// size, in the same order.
			String chars[] = new String[simArrayList.size()];
			i = 0;
			Iterator<String> it = simArrayList.iterator();
			while (it.hasNext()) {
				String simName = it.next();
				chars[i] = simName;
				i = i + 1;
			}

			mSimAdapter.setData(chars);

			dateArrayList.clear();

			// The header, tabs and quota bar are refreshed only when isUpdateSummary is set and
			// all the target containers exist.
			if (isUpdateSummary && dashboadCallVO != null
					&& mSeachContainer != null && mSummaryContainer != null
					&& mTabContainer != null
					&& mListView != null) {

				populateViews(dashboadCallVO);
				mSeachContainer.setVisibility(View.GONE);
				mSummaryContainer.setVisibility(View.VISIBLE);
				mTabContainer.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				updateSettings(dashboadCallVO);

			}

			// Shows the no-data text when the top list for the current display type is empty, and
			// hides it otherwise.
			if (dashboadCallVO != null
					&& dashboadCallVO.getTopCallers().size() == 0
					&& mSummaryDisplayType == CallBaseActivity.SummaryDisplay.CALL
					&& mNoDataText != null) {
				mNoDataText.setVisibility(View.VISIBLE);
			} else if (dashboadCallVO.topSMSs.size() == 0
					&& mSummaryDisplayType == CallBaseActivity.SummaryDisplay.SMS
					&& mNoDataText != null) {
				mNoDataText.setVisibility(View.VISIBLE);
			} else if (mNoDataText != null) {
				mNoDataText.setVisibility(View.GONE);
			}

			// The top list is sorted by the current sortOrder before it reaches the adapter, so
			// the user's chosen sort survives every new search.
			if (mSummaryAdapter != null) {
				Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
				Collections.sort(dashboadCallVO.getTopCallers(), cp);
				mSummaryAdapter.setList(dashboadCallVO,
						settingData.getDisplayFormat(), mSummaryDisplayType);
			}
			updateTabs();


			if (mLoadingScreen != null)
				mLoadingScreen.setVisibility(View.GONE);

			if (showToast)
				Toast.makeText(DashboardActivity.this, filterMessage,
						Toast.LENGTH_LONG).show();

			
		}
	}

	/**
	 * Applies the theme's dark colour to the summary table, tab container and action bar, and the
	 * theme's progress drawable to the quota strip. It is called on each resume so a changed theme
	 * shows up at once.
	 */
	public void applyTheme() {
		
		int color =Utils.getBackDarkColor(this, settings.getTheme());
	
		View tab_container = findViewById(R.id.tab_container);
		mProgressBarwithText.setProgressDrawable(Utils.getBackProgressColor(this, settings.getTheme()));
		summary_table.setBackgroundColor(color);
		tab_container.setBackgroundColor(color);
		bar.setBackgroundDrawable(new ColorDrawable(color));

	}

	/**
	 * Opens the store listing through the market scheme. If no activity handles that scheme, it
	 * falls back to the web store page.
	 */
	public void downloadAlbum(View v) {

		String appName = "com.alsaria.album";

		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ appName)));
		}
	}
	/**
	 * Passes each time-spinner selection position to setTimeSelection on this activity.
	 */
	public class TimeOnItemSelectedListener implements OnItemSelectedListener {
		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public TimeOnItemSelectedListener(Activity context, SimAdapter adapter) {
			this.mLocalContext = context;
			this.mLocalAdapter = adapter;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			setTimeSelection(position, DashboardActivity.this);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * The add and share actions are hidden on this screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem action_add = menu.findItem(R.id.action_add);
		if (action_add != null)
			action_add.setVisible(false);
		MenuItem action_share = menu.findItem(R.id.action_share);
		if (action_share != null)
			action_share.setVisible(false);
		
		return super.onPrepareOptionsMenu(menu);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_show_hide_summary:
			summaryClick();
			break;
		

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * First restores the top list to its original order from getOrgCallers, then sorts it by the
	 * chosen parameter and pushes it to the adapter. An unmatched item id leaves sortOrder
	 * unchanged and does not refresh the adapter. The menu is invalidated at the end so it
	 * reflects the new sort mode.
	 */
	@Override
	public void onSort(MenuItem item) {
		mSortMode = item.getItemId();
		if (dashboadCallVO != null)
      		dashboadCallVO.setTopCallers(dashboadCallVO.getOrgCallers());
        		if (mSortMode == R.id.action_sort_duration_desc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.TOTAL_DURATION_DESCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getTopCallers(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		} else if (mSortMode == R.id.action_sort_alpha_desc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.NAME_DESCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getTopCallers(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		} else if (mSortMode == R.id.action_sort_date_desc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.DATE_DESCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getTopCallers(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		} else if (mSortMode == R.id.action_sort_duration_asc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.TOTAL_DURATION_ASCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getTopCallers(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		} else if (mSortMode == R.id.action_sort_alpha_asc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.NAME_ASCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getTopCallers(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		} else if (mSortMode == R.id.action_sort_date_asc && dashboadCallVO != null) {
			sortOrder = CallVO.SortParameter.DATE_ASCENDING;
			Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(dashboadCallVO.getTopCallers(), cp);
			mSummaryAdapter.setList(dashboadCallVO, settingData.getDisplayFormat(), mSummaryDisplayType);
		} 
        
		supportInvalidateOptionsMenu();
	
	}
}
