/*
 * Shows the call or SMS history for one contact or number over a date range, with totals, a
 * sortable list, a quick-contact panel and a delete-all action. onCreate reads the intent extras
 * and builds the list adapter; in call mode it also builds action-bar spinners for SIM, time range
 * and number. onResume starts CallDetailsAsyncTask while isSettingUpdated is set. That task loads
 * a DashboardVO off the UI thread, attaches contact photo and lookup data by display name, and
 * then in onPostExecute publishes it to mDashboardVO, fills the summary and SIM spinner, sorts by
 * sortOrder and feeds the adapter. The spinners, sorting and deletion change sim, number or order
 * and call search(), which restarts that task; interstitial ads load on a delayed handler message
 * and on several taps.
 */
package com.alsaria.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.alsaria.calls.utils.ImageLoader;
import com.alsaria.calls.utils.SMSLogUtils;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.ContactVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields used here without being declared, such as mName, number, mStartTime, mEndTime, mListView,
 * settingData and mLoadingScreen, are inherited from CallBaseActivity, along with the
 * populateViews, search, onSort and updateTimerSpinner hooks this class overrides.
 */
public class MyCallDetailsActivity extends CallBaseActivity {
    /**
     * Result last published by CallDetailsAsyncTask.onPostExecute; it is null until the first load
     * finishes, which is why summaryClick, onSort and DeleteAsyncTask each check it before use.
     */
    DashboardVO mDashboardVO;
    CallDetailAdapter mDetailAdapter;
    AsyncTask<Void, Void, Void> callLogAsyncTask = null;
    /**
     * search() only restarts loading while this is non-null, so once onDestroy clears it, later
     * spinner changes no longer start loads.
     */
    CallDetailsAsyncTask mCallDetailAsyncTask = null;
    ImageView delete_image = null;
    public ImageView contactImage;
    /**
     * Numbers offered by number_spinner, indexed by spinner position in
     * NumberOnItemSelectedListener; filled from CallLogUtils.phoneNumber, or from the single
     * intent number when that array is null or empty.
     */
    String[] numbers = null;
    /**
     * Set by the load task to the photo of the first log entry, reset to null in onPreExecute, and
     * handed to mImageLoader in onPostExecute.
     */
    String photoUri = "";
    ActionBar bar = null;
    private ImageLoader  mImageLoader;
    View search_container;
    View name_container;
    View date_con;
    View quickParent;
    View quickChild;
    TextView longestOutCallDuration;
    TextView longestOutCallDate;
    TextView shortestOutCallDuration;
    TextView shortestOutCallDate;
    TextView longestInCallDuration;
    TextView longestInCallDate;
    TextView shortestInCallDuration;
    TextView shortestInCallDate;
    TextView totalDuration;
    TextView lastCallDuration;
    TextView lastCallDate;
    TextView inCount;
    TextView outCount;
    TextView contactName;
    TextView contactNumber;
    TextView logs_count;
    TextView mNameText;

    ImageView contactSMS;
    ImageView contactCall;
    ImageView contactDetails;
    private InterstitialAd interstitial;
    RadioButton stdButton;
    RadioButton isdButton;
    RadioButton localButton;
    
    Spinner number_spinner;
    Spinner simSpinner;
    Spinner timeSpinner;
    protected SimAdapter mSimAdapter;
    protected SimAdapter timeAdapter;
    protected SimAdapter numberAdapter;
    /**
     * Labels shown in simSpinner: "All" first, then "SIM 1", "SIM 2" and so on, rebuilt after each
     * call-mode load.
     */
    ArrayList<String> simArrayList = new ArrayList<String>();
    ArrayList<String> dateArrayList = new ArrayList<String>();
    /**
     * Maps each simSpinner label back to the raw SIM key from DashboardVO.simMap; looking up
     * "All", which is never put under that exact text, yields null, the same value stored for
     * "ALL".
     */
    Map<String,String> simKyMap = new HashMap<String,String>();
    
    TextView mMissCount;
    ImageView mMissImage;
    ImageView mCallImage;
    
    /**
     * SIM key handed to CallLogUtils.getCallDuration with each call load; it starts from the
     * intent extra and changes through the SIM spinner.
     */
    String sim;
    private ActionBar.LayoutParams mCustomViewLayoutParams;

    // Shows an interstitial ad when the delayed message DISPLAY_ADD_REMAINING arrives
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAY_ADD_REMAINING:
                    showAdd();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// mName is read under a key taken from string resources, while number, sim and PHOTO_URI
    	// use literal keys, so a caller has to use both kinds of key.
    	Intent intent = getIntent();
    	mName =  intent.getStringExtra(getResources().getString(R.string.name));
    	number =  intent.getStringExtra("number");
    	sim =  intent.getStringExtra("sim");
    	photoUri = intent.getStringExtra("PHOTO_URI");
    	// Queues one interstitial request after ADD_DELAY_REMAINING milliseconds; onDestroy
    	// removes pending messages so it cannot fire after the activity is destroyed.
    	if(mHandler!= null) {
    		mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);
    	}
    	mSummaryDisplayType = (SummaryDisplay) intent.getSerializableExtra("SUMMARY_DISPLAY");
    	
    	// A missing SUMMARY_DISPLAY extra falls back to call mode.
    	if(mSummaryDisplayType == null) {
    		mSummaryDisplayType = SummaryDisplay.CALL;
    	}
    	
    	// Missing dates become 0; populateViews later overwrites both with the range the loaded
    	// result reports.
    	mStartTime = intent.getLongExtra(getResources().getString(R.string.start_date),0);
    	mEndTime = intent.getLongExtra(getResources().getString(R.string.end_date),0);
    	super.initResource(R.layout.call_details);
    	 super.onCreate(savedInstanceState);
    	 delete_image = (ImageView)findViewById(R.id.delete_image);
    	 delete_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				summaryClick();
			}
		});
    	 logs_count=(TextView)findViewById(R.id.logs_count);
    	 logs_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				summaryClick();
			}
		});
    	 name_container = findViewById(R.id.name_container);
    	 date_con= findViewById(R.id.date_con);
    	 search_container = findViewById(R.id.search_container);
    	 // Default order is longest duration first; onSort changes sortOrder and onPostExecute
    	 // applies it again after each load.
    	 sortOrder = CallVO.SortParameter.DURATION_DESCENDING;
    	 quickContactView = findViewById(R.id.quick_contact);
    	 initQuickContact();
    	 bar= getSupportActionBar();
    	 mNameText = (TextView)findViewById(R.id.name_text_view);
    	 System.out.println(" name "+mName);
     	 mNameText.setText(mName);
    	 
    	    // Bitmaps come from loadContactPhotoThumbnail on whatever string is passed to
    	    // loadImage, here the photo URI of the first log entry.
    	    mImageLoader= new ImageLoader(this, getListPreferredItemHeight()) {
	    	     	@Override
	    	     	protected Bitmap processBitmap(Object data) {
	    	     		return loadContactPhotoThumbnail((String)data, getImageSize());
	    	     	}
	    	     };
	    	     
    	     mImageLoader.setLoadingImage(R.drawable.ic_contact_picture_holo_light);
    	        mImageLoader.addImageCache(getSupportFragmentManager(), 0.1f);
    	   
    	        if(SummaryDisplay.SMS == mSummaryDisplayType) {
    	        	String text = mNumberNameMap.get(mName);
    	        	if(text == null) {
    	        		text = mName;
    	        	}
    	        }
    	        
    	       mMissCount = (TextView)findViewById(R.id.miss_count);
    	       mMissImage = (ImageView)findViewById(R.id.img_miss);
    	       mCallImage = (ImageView)findViewById(R.id.img_all);
    	        // Lets onPostExecute fill the summary views and SIM spinner after a load.
    	        isUpdateSummary = true;
    	        // The adapter starts on an empty DashboardVO; real data arrives only through
    	        // setList after a load.
    	        mDetailAdapter = new CallDetailAdapter(this, new DashboardVO(), mSummaryDisplayType);
    	        
    	        mListView.setAdapter(mDetailAdapter);
    	        // Created here but not executed; the first run happens in onResume because
    	        // isSettingUpdated is set at the end of onCreate.
    	        mCallDetailAsyncTask = new CallDetailsAsyncTask();
    			// Tapping a row does not open it; it only requests an interstitial, which is shown
    			// once loaded if isFullScreenAdDisplay allows.
    			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    				@Override
    				public void onItemClick(AdapterView<?> arg0, View view,
    						int position, long arg3) {

    					
    					interstitial = new InterstitialAd(MyCallDetailsActivity.this);
    					interstitial.setAdUnitId(getResources().getString(R.string.admob_id));
    					interstitial.setAdListener(new AdListener() {
    						@Override
    					    public void onAdLoaded() {
    							 System.out.println(" rece ad.."+interstitial);
    					   
    							 if(interstitial != null && interstitial.isLoaded() && isFullScreenAdDisplay()) {
    								 interstitial.show();
        						}
    					    }
    						@Override
    						public void onAdFailedToLoad(int errorcode) {
    						}
    					});
    					interstitial.loadAd(Utils.createAdRequest());
    				
    				}
    			});
    			
    			// The load task tags mImageView with the first CallVO of the result; a tap opens
    			// the quick-contact panel for that entry, and an ad is requested whether or not a
    			// tag is present.
    			mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object vo = v.getTag();
						if(vo != null) {
							if(quickContactView != null) {
								quickContactView.setVisibility(View.VISIBLE);
								populateQuickContact((CallVO)vo);
							}
						} 
						showAdd();
					}
				});
    	   
    			number_spinner = (Spinner)findViewById(R.id.number_spinner);
    			mCustomViewLayoutParams = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
    			
    			// Call mode replaces the action-bar content with SIM and time spinners and shows
    			// the number spinner; SMS mode hides the missed and rejected rows and the number
    			// spinner and shows only the name.
    			if(mSummaryDisplayType == SummaryDisplay.CALL) {
    				simKyMap.put("ALL", null);
    	    	   LayoutInflater inflater = getLayoutInflater();
    	    	    View spin_adapter_view = inflater.inflate(R.layout.action_spinner, null);
    	    	    simSpinner =  (Spinner) spin_adapter_view.findViewById(R.id.sim_type_spinner);
    	    	    timeSpinner =  (Spinner) spin_adapter_view.findViewById(R.id.std_type_spinner);
    	    	    timeSpinner.setVisibility(View.VISIBLE);
  					        		    
					    bar.setCustomView(spin_adapter_view, mCustomViewLayoutParams);
		    	    
		    	    // XOR flips each flag relative to the current options: a flag that was off
		    	    // becomes on and one that was on becomes off, so the result depends on the
		    	    // options the bar already had.
		    	    bar.setDisplayOptions( bar.getDisplayOptions()   ^ ActionBar.DISPLAY_SHOW_CUSTOM);
		    		bar.setDisplayOptions( bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO);
					        		    
					        		    mSimAdapter =new SimAdapter(this,R.layout.number_spinner_text, null);
					        		    timeAdapter =new SimAdapter(this,R.layout.spinner_text, null);
					        		    numberAdapter =new SimAdapter(this,R.layout.number_spinner_text, null);
					        			simSpinner.setAdapter(mSimAdapter); 
					        			timeSpinner.setAdapter(timeAdapter); 
					        			number_spinner.setAdapter(numberAdapter); 
					        			String[] timechars = getResources().getStringArray(R.array.summary_month_week);
					        			
					        			timeAdapter.setData(timechars);
					        			
					        			
					        			numbers = CallLogUtils.phoneNumber;
					        			number_spinner.setVisibility(View.VISIBLE);
					        			// If CallLogUtils has no numbers, the spinner shows just
					        			// the intent number; when both are absent the adapter
					        			// receives null.
					        			if((numbers == null || numbers.length == 0)  && number!= null) {
					        				numbers = new String[1];
					        				numbers[0] = number;
					        			}
					        			numberAdapter.setData(numbers);
					        			// Selects the row whose number matches ignoring case; the
					        			// loop does not stop, so with duplicates the last match is
					        			// selected.
					        			if(number!= null) {
					        				for(int i=0; i<numbers.length; i++) {
					        					if(number.equalsIgnoreCase(numbers[i])) {
					        						number_spinner.setSelection(i);
					        					}
					        				}
					        			}
					        		    
					        		    // Listeners are attached after the adapters get data; a
					        		    // Spinner can report its initial selection, which for the
					        		    // number spinner means a search() call.
					        		    AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this,mSimAdapter);
					        		    simSpinner.setOnItemSelectedListener( spinnerListener );
					        		    
					        		    AdapterView.OnItemSelectedListener timeSpinnerListener = new TimeOnItemSelectedListener(this,timeAdapter);
					        		    timeSpinner.setOnItemSelectedListener( timeSpinnerListener );
					        		    
					        		    AdapterView.OnItemSelectedListener numberSpinnerListener = new NumberOnItemSelectedListener(this,numberAdapter);
					        		    number_spinner.setOnItemSelectedListener( numberSpinnerListener );
					        		    
					        		    // The SIM spinner starts with "All" only; onPostExecute
					        		    // replaces it with one label per SIM key found in the
					        		    // result.
					        		    String[] chars = { "All" };
					        		    mSimAdapter.setData( chars );
    			} else {
    				View miss_row = findViewById(R.id.miss_row);
    				miss_row.setVisibility(View.GONE);
    				View rej_row = findViewById(R.id.rej_row);
    				rej_row.setVisibility(View.GONE);
    				number_spinner.setVisibility(View.GONE);
	    			
	    			TextView textv = new TextView(this);
	    			textv.setText(mName);
	    			textv.setTextColor(getResources().getColor(R.color.white_start));
	    			textv.setTextSize(20);
				    bar.setCustomView(textv, mCustomViewLayoutParams);
				    bar.setDisplayOptions( bar.getDisplayOptions()   ^ ActionBar.DISPLAY_SHOW_CUSTOM);
				    bar.setDisplayOptions( bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO);
				    // In SMS mode the bar color comes from settings' theme here, and onResume
				    // repaints it through applyTheme.
				    bar.setBackgroundDrawable(new ColorDrawable(Utils.getBackDarkColor(this,settings.getTheme())));
    			}
    	    	 ((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER);
            	Tracker t = ((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER);
                t.enableAdvertisingIdCollection(true);
      			setAnalyticScreen(getResources().getString(R.string.label_drawer_call_details), this);
      			
      			   // Makes the first onResume start the load task.
      			   isSettingUpdated = true;
    	             
    }
    
    /**
     * Asks for confirmation and then deletes every entry of the current result, not a selection;
     * for example, 12 loaded logs give the message " Delete 12 logs?". On Yes, DeleteAsyncTask is
     * started, a DELETED broadcast is sent and search() restarts loading at once, without waiting
     * for the delete task to finish.
     */
    private void summaryClick() {
    	String dMsg = "Delete Selected Call Logs?";
    	if(mDashboardVO != null && mDashboardVO.getCallLogs() != null ) {
    		dMsg = " Delete " +mDashboardVO.getCallLogs().size() +" logs?";
    	}
    	 new AlertDialog.Builder(this)
		    .setTitle("Delete?")
		    .setMessage(dMsg)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
					DeleteAsyncTask deleteAsyncTask  = new DeleteAsyncTask();
					deleteAsyncTask.execute();
					isUpdateSummary = true;
					Intent i = new Intent("DELETED");
					sendBroadcast(i);
					search();
		        }})
		     .setNegativeButton(android.R.string.no, null).show();
	}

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
     * Paints the action bar and the three header containers with the dark color of the current
     * theme; since onResume calls it, a theme change applies when the user returns.
     */
    private void applyTheme() {
		int color = Utils.getBackDarkColor(this,callSettings.getTheme());
		bar.setBackgroundDrawable(new ColorDrawable(color));
		search_container.setBackgroundColor(color);
		name_container.setBackgroundColor(color);
		date_con.setBackgroundColor(color);
	}
	/**
	 * Always hides add, summary, show/hide-summary and share; SMS mode also hides the whole sort
	 * menu, while call mode hides only the alphabetical sorts, leaving the duration and date sorts
	 * that onSort handles. Each lookup is null-checked in case an item is absent from the menu.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem action_add = menu.findItem(R.id.action_add);
		if(action_add!= null) {
			action_add.setVisible(false);
		}
		
		MenuItem action_summary = menu.findItem(R.id.action_see_summary);
		if(action_summary != null) {
			action_summary.setVisible(false);
		}
		
		MenuItem action_show_summary = menu.findItem(R.id.action_show_hide_summary);
		if(action_show_summary != null) {
			action_show_summary.setVisible(false);
		}
		if(mSummaryDisplayType == SummaryDisplay.SMS) {
			MenuItem action_sort = menu.findItem(R.id.action_sort);
			if(action_sort != null) {
				action_sort.setVisible(false);
			}
		}
		
		if(mSummaryDisplayType == SummaryDisplay.CALL) {
			MenuItem action_sort_alpha_asc = menu.findItem(R.id.action_sort_alpha_asc);
			if(action_sort_alpha_asc != null) {
				action_sort_alpha_asc.setVisible(false);
			}
			MenuItem action_sort_alpha_desc = menu.findItem(R.id.action_sort_alpha_desc);
			if(action_sort_alpha_desc != null) {
				action_sort_alpha_desc.setVisible(false);
			}
		}
		
		MenuItem action_share = menu.findItem(R.id.action_share);
		if(action_share != null) {
			action_share.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
    /**
     * Builds a new InterstitialAd on each call, replacing the field, and shows it from onAdLoaded
     * only if it is loaded and isFullScreenAdDisplay allows; load failures are ignored.
     */
    public void showAdd() {
    	interstitial = new InterstitialAd(MyCallDetailsActivity.this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_id));
		interstitial.setAdListener(new AdListener() {
			@Override
		    public void onAdLoaded() {
				 System.out.println(" rece ad.."+interstitial);
		   
				 if(interstitial != null && interstitial.isLoaded() && isFullScreenAdDisplay()) {
					 interstitial.show();
					}
		    }
			@Override
			public void onAdFailedToLoad(int errorcode) {
			}
		});
		interstitial.loadAd(Utils.createAdRequest());
	}
    
    @Override
	protected void onPause() {
    	super.onPause();
    	System.out.println("on pause..call details..");
    	 // Saves the current range as decimal strings under custom_start_date and custom_end_date
    	 // in CallDataCache.
    	 CallDataCache.getInstance().put("custom_start_date", ""+mStartTime, this);
    	 CallDataCache.getInstance().put("custom_end_date", ""+mEndTime, this);
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	// Settings are reloaded before the theme is applied and before any load starts, so the
    	// theme and display format reflect the latest settings.
    	loadSettings();
    	applyTheme();
    	 selectTimeSpinnerPosition(timeSpinner);
    	 updateColor(R.id.call_details);
    	 // Loads only while isSettingUpdated is true and then clears it, so returning to the
    	 // activity does not reload unless that flag is set again.
    	 if(isSettingUpdated) {
    		 mCallDetailAsyncTask = new CallDetailsAsyncTask();
    		 mCallDetailAsyncTask.execute();
    		 isSettingUpdated = false;
    	 }
    	 
    	 if(mSummaryDisplayType == SummaryDisplay.CALL) {
 	        mMissCount.setVisibility(View.VISIBLE);
 	        mMissImage.setVisibility(View.VISIBLE);
 	        mCallImage.setImageResource(R.drawable.call);
    	 }
    	 
    	 if(mSummaryDisplayType == SummaryDisplay.SMS) {
     	       mMissCount.setVisibility(View.GONE);
     	       mMissImage.setVisibility(View.GONE);
     	       mCallImage.setImageResource(R.drawable.msg);
     	}
    }
   
  
    @Override
	public void onDestroy() 
	{  
		super.onDestroy();
		// Drops pending ad messages and cancels the running load; DeleteAsyncTask is not tracked
		// here.
		mHandler.removeCallbacksAndMessages(null);
		if(mCallDetailAsyncTask != null) {
			mCallDetailAsyncTask.cancel(true);
			mCallDetailAsyncTask = null;
		}
	}
    @Override
	public void populateViews(DashboardVO dashboardVO) {
    	
    	// The total is incoming plus outgoing duration, so 300 in and 120 out give 420, formatted
    	// with the user's display format; the call total adds incoming, outgoing and missed
    	// counts.
    	long totalDuration = dashboardVO.totalIncomingDuration + dashboardVO.totalOutgoindDuration;
    	mTotalUsage.setText(Utils.getDurationText(totalDuration,settingData.getDisplayFormat()));
	    mTotalIncomingUsage.setText(Utils.getDurationText(dashboardVO.totalIncomingDuration,settingData.getDisplayFormat()));
    	mTotalOutgoingUsage.setText(Utils.getDurationText(dashboardVO.totalOutgoindDuration,settingData.getDisplayFormat()));
    	mStartDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.startDate));
    	mEndDate.setText(Utils.FORMAT_DATE_NO_TIME.format(dashboardVO.endDate));	
    	mInCount.setText(String.valueOf(dashboardVO.incomingCount));
    	 mOutCount.setText(String.valueOf(dashboardVO.outGoingCount));
    	 mMissedCount.setText(String.valueOf(dashboardVO.missedCount));
    	mTotalCall.setText(String.valueOf(dashboardVO.incomingCount+dashboardVO.outGoingCount+dashboardVO.missedCount));
    	// Copies the result's range back so the next load and onPause use the dates this result
    	// covered.
    	mStartTime = dashboardVO.startDate;
		mEndTime = dashboardVO.endDate;
	}
    /**
     * Cancels the current load and starts a fresh task, since an AsyncTask runs only once; a
     * cancelled task gets onCancelled instead of onPostExecute, so only the new task publishes its
     * result.
     */
    @Override
	public void search() {
    	System.out.println("call detail sarch..");
		if(mCallDetailAsyncTask != null) {
			mCallDetailAsyncTask.cancel(true);
			mCallDetailAsyncTask = new CallDetailsAsyncTask();
			mCallDetailAsyncTask.execute();
		}
	}
    
    
    
    @Override
	public void updateUsage() {
	}
    /**
     * Opens the store listing for the package id in appName through the market scheme, and falls
     * back to the web store page when no activity handles that scheme.
     */
    public void downloadAlbum(View v) {
        final String appName = "com.alsaria.pit";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appName)));
        }
    }
    
    
   
    @Override
    public void onSort(MenuItem item) {
        // The chosen item id is stored even when no data is loaded yet.
        mSortMode = item.getItemId();
        if(mDashboardVO != null) {
        	// Resets the list to getOrgCallLogs() before sorting; an item id that matches none of
        	// the four sorts leaves that reset list in place without refreshing the adapter.
        	mDashboardVO.setCallLogs(mDashboardVO.getOrgCallLogs());
        }
        if(mSortMode == R.id.action_sort_duration_desc && mDashboardVO != null) {
        	// sortOrder is kept, so each later load in onPostExecute sorts by the same order.
        	sortOrder = CallVO.SortParameter.DURATION_DESCENDING;
        	Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(mDashboardVO.getCallLogs(), cp);
			mDetailAdapter.setList(mDashboardVO,settingData.getDisplayFormat(), mSummaryDisplayType);
        } else if(mSortMode == R.id.action_sort_date_desc && mDashboardVO != null) {
        	sortOrder = CallVO.SortParameter.DATE_DESCENDING;
        	Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(mDashboardVO.getCallLogs(), cp);
			mDetailAdapter.setList(mDashboardVO,settingData.getDisplayFormat(), mSummaryDisplayType);
        } else if(mSortMode == R.id.action_sort_duration_asc && mDashboardVO != null)  {
        	sortOrder = CallVO.SortParameter.DURATION_ASCENDING;
        	Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(mDashboardVO.getCallLogs(), cp);
			mDetailAdapter.setList(mDashboardVO,settingData.getDisplayFormat(), mSummaryDisplayType);
        } else if(mSortMode == R.id.action_sort_date_asc && mDashboardVO != null)  {
        	sortOrder = CallVO.SortParameter.DATE_ASCENDING;
        	Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
			Collections.sort(mDashboardVO.getCallLogs(), cp);
			mDetailAdapter.setList(mDashboardVO,settingData.getDisplayFormat(), mSummaryDisplayType);
        } 
        
        // Makes onPrepareOptionsMenu run again for the changed sort mode.
        supportInvalidateOptionsMenu();
    }
    
    /**
     * Looks up the quick-contact panel and its child views once; if the layout has no
     * quick_contact view, all these fields stay null.
     */
    private void initQuickContact() {
    	quickContactView = findViewById(R.id.quick_contact);
    	if(quickContactView != null) {
    	   quickParent = quickContactView.findViewById(R.id.quick_parent);
           quickChild = quickContactView.findViewById(R.id.quick_child);
           quickContactView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
            	   System.out.println("parent click...");
            	   quickContactView.setVisibility(View.GONE);
               }
           });
           
           // A click listener on the inner view makes it consume taps, so only taps outside it
           // reach the outer listener that hides the panel.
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
    }
    
   /**
    * Fills the panel for one entry. The radio listeners are attached before the buttons are
    * checked below, so the setChecked call for the entry's type fires its listener and writes the
    * same type back through updateSTD_ISD_LOCAL. Each opening replaces the listeners with ones
    * bound to the new entry.
    */
   public void populateQuickContact(final CallVO callVO) {
	   
	   
	   stdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			System.out.println(contactNumber.getText()+" std isChecked "+isChecked);
			if(isChecked && contactNumber != null) {
				callVO.stdType = CallVO.STD;
				CallLogUtils.updateSTD_ISD_LOCAL(MyCallDetailsActivity.this, contactNumber.getText().toString(),CallVO.STD);
			}
		}
	});
	   
	   localButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			System.out.println(contactNumber.getText()+" local isChecked "+isChecked);
			if(isChecked && contactNumber != null) {
				callVO.stdType = CallVO.LOCAL;
				CallLogUtils.updateSTD_ISD_LOCAL(MyCallDetailsActivity.this, contactNumber.getText().toString(),CallVO.LOCAL);
			}
		}
	});
	   
	   isdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			System.out.println(contactNumber.getText()+" isd isChecked "+isChecked);
			if(isChecked && contactNumber != null) {
				callVO.stdType = CallVO.ISD;
				CallLogUtils.updateSTD_ISD_LOCAL(MyCallDetailsActivity.this, contactNumber.getText().toString(),CallVO.ISD);
			}
		}
	});
	   	// Durations use the user's display format; the longest and shortest call dates use the
	   	// single-line date format, and the last call uses the quick-contact date format.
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
	   	inCount.setText(""+callVO.inCount);
	   	outCount.setText(""+callVO.outCount);
	   	contactName.setText(""+callVO.cachName);
	   	// Must be set before the setChecked calls, because the radio listeners read this text to
	   	// know which number to update.
	   	contactNumber.setText(""+callVO.callNumber);
	   	
	   	if(stdButton != null && CallVO.STD.equals(callVO.stdType)) {
	   		stdButton.setChecked(true);
	   	}
	   	
	   	if(isdButton != null && CallVO.ISD.equals(callVO.stdType)) {
	   		isdButton.setChecked(true);
	   	}
	   	
	   	if(localButton != null && CallVO.LOCAL.equals(callVO.stdType)) {
	   		localButton.setChecked(true);
	   	}
	   	
	   	// Call and SMS act on this entry's number; the details button only hides the panel.
	   	contactCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callChild(callVO.callNumber);
			}
		});
	   	
	   	contactSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				smsChild(callVO.callNumber);
			}
		});
	   	
	   	contactDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				quickContactView.setVisibility(View.GONE);
			}
		});
   }
   @Override
	public void updateTimerSpinner() {
		selectTimeSpinnerPosition(timeSpinner);

	}
    /**
     * One load: reads call or SMS logs for the current number and range, enriches entries with
     * contact data, picks the header name and photo, then publishes the result on the UI thread.
     */
    private class CallDetailsAsyncTask extends AsyncTask<Void, Void, Void> {
    	// holds the task's own result until onPostExecute, so onSort never sorts a list it still reads
    	DashboardVO mDashboardVO = MyCallDetailsActivity.this.mDashboardVO;
    	/**
    	 * Contacts keyed by display name; when two contacts share a name, the later cursor row
    	 * replaces the earlier, so the match follows ContactsQuery.SORT_ORDER.
    	 */
    	HashMap<String,ContactVO> contactNameMap = new HashMap<String,ContactVO>();
		@Override 
    	protected void onPreExecute() {
			// Clears the previous photo so a load without entries does not show the old one.
			photoUri = null;
			mImageLoader.setLoadingImage(R.drawable.person);
    		super.onPreExecute();
    		if(mLoadingScreen != null) {
    			mLoadingScreen.setVisibility(View.VISIBLE);
    		}
    	}

    	@Override
		protected Void doInBackground(Void... params)
		{
    		// If the mode is neither call nor SMS, mDashboardVO keeps the value copied when the
    		// task was created.
    		if(mSummaryDisplayType == SummaryDisplay.CALL) {
    			mDashboardVO = CallLogUtils.getCallDuration(MyCallDetailsActivity.this,mStartTime, mEndTime,mDisplayType,mName, number, mNumberNameMap, false, sim, null, null, null);
    		} else if(mSummaryDisplayType == SummaryDisplay.SMS) {
    			mDashboardVO = SMSLogUtils.getSMSLog(MyCallDetailsActivity.this,mStartTime, mEndTime,mDisplayType,number);
    		}
    		// Cleared so the header image carries no entry from an earlier load unless this load
    		// finds one.
    		mImageView.setTag(null);
    			
        		Uri contactUri = ContactsQuery.CONTENT_URI;
    			Cursor  cursor = getContentResolver().query(contactUri,
    					ContactsQuery.PROJECTION,
    					ContactsQuery.SELECTION,
    					null,
    					ContactsQuery.SORT_ORDER);
    			 while(cursor != null && cursor.moveToNext()) {
    				ContactVO contactVO = new ContactVO();
    				Long id = cursor.getLong(ContactsQuery.ID);
    				String lookKey = cursor.getString(ContactsQuery.LOOKUP_KEY);
    				String name = cursor.getString(ContactsQuery.DISPLAY_NAME);
    						// This local photoUri shadows the activity field; only the field set
    						// from the first entry is shown.
    						String photoUri = cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
    						contactVO.ID = id;
    						contactVO.lookupKey = lookKey;
    						contactVO.name = name;
    						contactVO.photoUri = photoUri;
    						contactNameMap.put(name, contactVO);
    			}
    			if(cursor != null) {
    				cursor.close();
    			}
    			
    		
    		if(mDashboardVO != null &&  mDashboardVO.getCallLogs() != null) {
    			ArrayList<CallVO> callLogs = mDashboardVO.getCallLogs();
    			for(CallVO callVO: callLogs) {
    				// The lookup uses the cached name, so entries whose cached name is not a
    				// contact display name keep their ID, lookup key and photo unchanged.
    				ContactVO contactVO = contactNameMap.get(callVO.getCachName());
    				if(contactVO != null && callVO.cachName.equalsIgnoreCase(contactVO.name)) {
    					callVO.ID = contactVO.ID;
    					callVO.lookupKey = contactVO.lookupKey;
    					callVO.photoUri = contactVO.photoUri;
    				}
    				
    			}
    		}
			// The header uses the first entry as loaded, before onPostExecute sorts it. When the
			// selected number differs from that entry's number ignoring case, the number becomes
			// the title; otherwise the cached name does. With no entries, mName falls back to
			// number only if it is empty.
			if(mDashboardVO != null && mDashboardVO.getCallLogs() != null
					&& mDashboardVO.getCallLogs().size()>0) {
				photoUri = mDashboardVO.getCallLogs().get(0).photoUri;
				if(number!= null && !number.equalsIgnoreCase(mDashboardVO.getCallLogs().get(0).callNumber)) {
					 mName = mDashboardVO.getCallLogs().get(0).callNumber;
				} else {
					mName = mDashboardVO.getCallLogs().get(0).cachName;
				}
				mImageView.setTag(mDashboardVO.getCallLogs().get(0));
			} else if(TextUtils.isEmpty(mName))   {
				mName = number;
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result) {
			// Published first, so onSort, summaryClick and DeleteAsyncTask act on this load's
			// data.
			MyCallDetailsActivity.this.mDashboardVO = mDashboardVO;
			if(mLoadingScreen != null) {
    			mLoadingScreen.setVisibility(View.GONE);
    		}
    		// Image errors are caught and logged so the rest of the screen update still runs.
    		try {
			System.out.println("set visible..");
    		 mImageLoader.loadImage(photoUri, mImageView);
    		} catch(Exception e) {
    			System.err.println(" error while fetching image "+e);
    		}
			if(isUpdateSummary
					&& mDashboardVO != null
					&& mSeachContainer != null
					&& mSummaryContainer != null
					&& mTabContainer != null
					&& mListView != null) {
				
				populateViews(mDashboardVO);
				mSeachContainer.setVisibility(View.GONE);
				mSummaryContainer.setVisibility(View.VISIBLE);
				mTabContainer.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				if(mSummaryDisplayType == SummaryDisplay.CALL) {
					
					// Labels are numbered in HashMap iteration order, skipping a null key, so
					// which key becomes "SIM 1" is not fixed; simKyMap is not cleared, so a label
					// keeps its last mapping until it is reused.
					HashMap<String,String> map = mDashboardVO.simMap;
					
					
					simArrayList.clear();
					simArrayList.add("All");
					int i =1;
					for(String simKey:map.keySet()) {
						
						if(simKey != null) {
							String simLabel = "SIM "+i; 
							simKyMap.put(simLabel, simKey);
							simArrayList.add(simLabel);
							System.out.println("sim "+simKey);
							++i;
						}
					}
					 // Copies the labels into an array because SimAdapter.setData takes a String
					 // array.
					 String[] chars = new String[simArrayList.size()];
					 i=0;
                    for (String datum:simArrayList) {
                   	 chars[i] = datum;
                   	 ++i;
                    }
                
                    mSimAdapter.setData(chars );
				
				}
			} 
			
			// An empty call list or an empty SMS list shows the no-data text; only the remaining
			// case sorts by sortOrder, and that case does nothing at all when mNoDataText is null.
			if(mDashboardVO != null && mDashboardVO.getCallLogs().size() ==0
					&& mSummaryDisplayType == SummaryDisplay.CALL) {
				mNoDataText.setVisibility(View.VISIBLE);
				logs_count.setText(" Delete "+mDashboardVO.getCallLogs().size() +" logs?");
				mDetailAdapter.setList(mDashboardVO,settingData.getDisplayFormat(), mSummaryDisplayType);
			} else if(mDashboardVO != null && mDashboardVO.smsLogs.size() ==0
					&& mSummaryDisplayType == SummaryDisplay.SMS) {
				if(mNoDataText != null) {
					mNoDataText.setVisibility(View.VISIBLE);
				}
				mDetailAdapter.setList(mDashboardVO,settingData.getDisplayFormat(), mSummaryDisplayType);

			} else  {
				if(mNoDataText != null) {
					mNoDataText.setVisibility(View.GONE);
					logs_count.setText(" Delete "+mDashboardVO.getCallLogs().size() +" logs?");
					
					 Comparator<CallVO> cp = CallVO.getComparator(sortOrder);
					Collections.sort(mDashboardVO.getCallLogs(), cp);
					
					mDetailAdapter.setList(mDashboardVO,settingData.getDisplayFormat(), mSummaryDisplayType);
				}
			}
			
			System.out.println(" mName post "+mName);
			// An empty name leaves the previous title in place.
			if(!TextUtils.isEmpty(mName)) {
				mNameText.setText(mName);
			}
			updateTabs();
			
		}
    }
    
    /**
     * Maps the chosen label to its SIM key and reloads only when that key differs from sim by
     * reference; any choice past "All" also requests an ad.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
        {
        	Activity mLocalContext;
            SimAdapter  mLocalAdapter;

        	/* Class Constructor */
            public myOnItemSelectedListener(Activity c,SimAdapter ad ) 
            {
                mLocalContext = c;
                mLocalAdapter = ad;
            }		

            public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) 
            {
               
               	if(simArrayList.size() >  0 && simArrayList.size() >= pos && sim != simKyMap.get(simArrayList.get(pos))) {
               		sim = simKyMap.get(simArrayList.get(pos));
               		System.out.println("sim search call..");
               		search();
               	}
               	if(pos>0) {
               		showAdd();
               	}
            }

        	@Override
        	public void onNothingSelected(AdapterView<?> arg0) {
        	}
            
        }
    /**
     * Passes the chosen time-range position to the base class's setTimeSelection.
     */
    public class TimeOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
    {
    	Activity mLocalContext;
        SimAdapter  mLocalAdapter;

    	/* Class Constructor */
        public TimeOnItemSelectedListener(Activity c,SimAdapter ad ) 
        {
            mLocalContext = c;
            mLocalAdapter = ad;
        }		

        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) 
        {
           
        	setTimeSelection(pos,MyCallDetailsActivity.this);
        }

    	@Override
    	public void onNothingSelected(AdapterView<?> arg0) {
    	}
        
    }
    
    /**
     * Sets both number and mName to the chosen number and always reloads; the load task may then
     * replace mName with the contact's cached name.
     */
    public class NumberOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
    {
    	Activity mLocalContext;
        SimAdapter  mLocalAdapter;

    	/* Class Constructor */
        public NumberOnItemSelectedListener(Activity c,SimAdapter ad ) 
        {
            mLocalContext = c;
            mLocalAdapter = ad;
        }		

        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) 
        {
           
        	if(numbers != null && numbers.length >= pos ) {
        		number = numbers[pos];
        		mName = numbers[pos];
        	}
        	search();
        }

    	@Override
    	public void onNothingSelected(AdapterView<?> arg0) {
    	}
        
    }
    /**
     * Deletes each entry of the current mDashboardVO call list through CallLogUtils.deleteCallLog,
     * matching on date, number and type.
     */
    private class DeleteAsyncTask extends AsyncTask<Void, Void, Void>
	{

		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			if(mLoadingScreen != null) {
    			mLoadingScreen.setVisibility(View.VISIBLE);
    		}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(mDashboardVO != null &&  mDashboardVO.getCallLogs() != null) {
				ArrayList<CallVO> callLogs = mDashboardVO.getCallLogs();
				for(CallVO callVO: callLogs) {
					// The last true flag decides the type: a missed call overrides outgoing, which
					// overrides incoming, and an entry with none of the flags passes 0.
					int callType = 0;
					if(callVO.isInCall) {
						callType = CallLog.Calls.INCOMING_TYPE;
					} 
					 if(callVO.isOutCall) {
						callType = CallLog.Calls.OUTGOING_TYPE;
					} 
					 if(callVO.isMissedCall()) {
						callType = CallLog.Calls.MISSED_TYPE;
					}
					 CallLogUtils.deleteCallLog(MyCallDetailsActivity.this, callVO.callDate, callVO.callNumber, callType);
				}
			}
			return null;
		}
		
		/**
		 * Only hides the loading screen; the reload is the search() started alongside this task in
		 * summaryClick.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mLoadingScreen != null) {
    			mLoadingScreen.setVisibility(View.GONE);
    		}
		}
	}
    
    
}
