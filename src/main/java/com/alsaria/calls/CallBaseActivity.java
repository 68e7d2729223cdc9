/*
 * Shared screen logic for activities that show call or SMS usage over a date range. It binds the
 * common views, keeps the selected range in mStartTime and mEndTime, and leaves the query itself
 * to the subclass's search(). The range can come from the saved instance state, the start and end
 * date pickers, the day-of-month popup, or a spinner position passed to setTimeSelection. The
 * chosen option and dates are cached in CallDataCache so selectTimeSpinnerPosition can restore
 * them later. Tabs and the summary-choice dialog set mDisplayType, mSummaryDisplayType and
 * isUpdateSummary before calling search(). A subclass must call initResource before this class's
 * onCreate runs, because onCreate inflates whatever layout id it holds.
 */
package com.alsaria.calls;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.Constants;
import com.alsaria.calls.utils.ImageLoader;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Base Activity for all activities display call details Also handles the menu
 * changes and dialog (datepicker).
 * 
 */

public abstract class CallBaseActivity extends BaseActivity {

	/**
	 * Chooses whether the summary shows call or SMS figures. The value is saved in the instance
	 * state and passed to MyCallDetailsActivity, and in SMS mode the duration and missed fields
	 * are hidden.
	 */
	public enum SummaryDisplay {

		CALL(0), SMS(1);

		int mValue;

		SummaryDisplay(int newValue) {
			mValue = newValue;
		}

		public int getValue() {
			return mValue;
		}
	}

	/**
	 * Which calls the list is filtered to. Every tab click sets it and updateTabs highlights the
	 * matching tab; the int codes run 0 to 3 in declaration order.
	 */
	public enum Display {

		ALL(0), IN(1), OUT(2), MISSED(3);

		int mValue;

		Display(int newValue) {
			mValue = newValue;
		}

		public int getValue() {
			return mValue;
		}
	}

	/**
	 * Dialog ids for the managed showDialog and onCreateDialog mechanism. Each id picks one branch
	 * in onCreateDialog, and the two date ids are also refreshed in onPrepareDialog.
	 */
	static final int START_DATE_DIALOG_ID = 1;
	static final int END_DATE_DIALOG_ID = 2;
	static final int DIALOG_DATE_ERROR = 3;
	private static final int DIALOG_SUMMARY_CHOICE = 4;
	static final int DIALOG_DISCLAIMER = 6;

	/**
	 * Defaults to ordering by total duration, largest first; nothing in this class changes it.
	 */
	public CallVO.SortParameter sortOrder = CallVO.SortParameter.TOTAL_DURATION_DESCENDING;
	/**
	 * True when the next search() follows a new range or a summary type change, false after a tab
	 * switch; the click handlers set it just before they call search().
	 */
	public boolean isUpdateSummary;
	/**
	 * Raised by loadSettings whenever a tracked setting differs from its last snapshot; this class
	 * never clears it.
	 */
	public boolean isSettingUpdated;
	public Display mDisplayType;

	TextView mDurationLabelText;
	TextView mIncomingLabelText;
	TextView mOutgoingLabelText;
	TextView mMissedLabelText;
	TextView mNoDataText;

	ListView mListView;
	TextView mTotalUsage;
	TextView mTotalIncomingUsage;
	TextView mTotalOutgoingUsage;
	TextView mStartDate;
	TextView mEndDate;
	TextView mInCount;
	TextView mOutCount;
	TextView mMissedCount;
	TextView mRejectedCount;

	TextView mInTabLabelText;
	TextView mOutTabLabelText;
	TextView mMissedTabLabelText;

	ImageView mImageView;
	public View mLoadingScreen;
	TextView mTotalCall;
	/**
	 * Preferences read once in onCreate and used for the theme colour of tabs and popups;
	 * loadSettings reads a fresh copy into settingData instead.
	 */
	SettingData settings = null;
	/**
	 * Selected range bounds in epoch milliseconds, shared by the pickers, the popups, the instance
	 * state and the details screen. The date display updates refuse to show a range whose start is
	 * after its end.
	 */
	long mStartTime, mEndTime;

	TextView mAllTabText;
	TextView mInTabText;
	TextView mOutTabText;
	TextView mMissTabText;
	TextView mCountLabelText;

	View mSeachContainer;
	View mTabContainer;
	View mSummaryContainer;
	View mSearch;
	private AdView adViewSmartBanner;
	AsyncTask<Void, Void, Void> callLogAsyncTask = null;
	String mName = null;
	String number;
	SettingData settingData = null;

	/**
	 * Public map kept for subclasses; this class never reads or writes it.
	 */
	public HashMap<String, String> mNumberNameMap = new HashMap<String, String>();

	public SummaryDisplay mSummaryDisplayType = SummaryDisplay.CALL;
	/**
	 * Snapshots of the last seen settings. loadSettings compares the current SettingData against
	 * them to decide whether isSettingUpdated should be raised.
	 */
	String oldDisplayFormat = null;
	String oldPulseRate = null;
	String oldTheme, oldFilter, oldGroup;

	boolean oldSetting;
	int oldCallQuota, oldSMSQuota;
	int oldStartDate;

	// Date picker dialog for custom range
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked day as the new start time. Both bounds and the custom-range option are
		// written to CallDataCache so that selectTimeSpinnerPosition and setTimeSelection can
		// reload the range later. updateTimerSpinner lets the subclass reflect the custom option,
		// and updateStartDateDisplay then validates and shows the date.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The last argument, true here and false in the end listener, is the only difference
			// between the start and end conversions passed to Utils.getTime.
			mStartTime = Utils.getTime(year, monthOfYear, dayOfMonth, true);

			CallDataCache.getInstance().put("custom_start_date",
					mStartTime + "", CallBaseActivity.this);
			CallDataCache.getInstance().put("custom_end_date", mEndTime + "",
					CallBaseActivity.this);
			CallDataCache.getInstance().put("date_option_selected",
					Constants.CUSTOM_RANGE_SELETED, CallBaseActivity.this);
			updateTimerSpinner();
			System.out.println(" start date set...");
			updateStartDateDisplay();
		}
	};

	// Date picker dialog for custom range
	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Mirror of the start listener for the end bound. It writes the same three cache keys, so
		// the cached range always holds both current values.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			System.out.println(" end date set...");
			mEndTime = Utils.getTime(year, monthOfYear, dayOfMonth, false);

			CallDataCache.getInstance().put("custom_end_date", mEndTime + "",
					CallBaseActivity.this);
			CallDataCache.getInstance().put("custom_start_date",
					mStartTime + "", CallBaseActivity.this);
			CallDataCache.getInstance().put("date_option_selected",
					Constants.CUSTOM_RANGE_SELETED, CallBaseActivity.this);
			updateTimerSpinner();
			updateEndDateDisplay();
		}
	};
	/**
	 * Layout id passed to addScreenView in onCreate; it stays zero unless a subclass calls
	 * initResource first.
	 */
	private int resourceId;

	protected void initResource(int resouceLayout) {
		resourceId = resouceLayout;
	}

	protected ImageLoader mImageLoader;

	public View quickContactView;

	/**
	 * Creation order matters. The image loader and the saved range come first, then the layout is
	 * inflated and its views are bound by initViews, and only then can changeToCallView or
	 * changeToSMSView relabel those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = new SettingData(this);

		// Init an ImageLoader that will use the profile image file header
		// thumbnail which is the info retrieved from contact.
		mImageLoader = new ImageLoader(this, getListPreferredItemHeight()) {
			// Each request's data is treated as a contact photo string and decoded to a thumbnail
			// of the loader's image size.
			@Override
			protected Bitmap processBitmap(Object data) {
				return loadContactPhotoThumbnail((String) data, getImageSize());
			}
		};
		mImageLoader.setLoadingImage(R.drawable.ic_contact_picture_holo_light);
		// Add a cache to the image loader
		mImageLoader.addImageCache(getSupportFragmentManager(), 0.1f);

		// On recreation the saved range and summary type replace the defaults. A missing time key
		// falls back to the current field value, which is 0 on a fresh instance.
		if (savedInstanceState != null) {
			mStartTime = savedInstanceState.getLong("stime", mStartTime);
			mEndTime = savedInstanceState.getLong("etime", mEndTime);
			mSummaryDisplayType = (SummaryDisplay) savedInstanceState
					.get("summary");
		}
		addScreenView(resourceId);
		mLoadingScreen = findViewById(R.id.loading);

		initViews();

		// Starts as true so the first search() after creation runs with the summary flag set.
		isUpdateSummary = true;
		if (mSummaryDisplayType == SummaryDisplay.CALL) {
			changeToCallView();
		}
		if (mSummaryDisplayType == SummaryDisplay.SMS) {
			changeToSMSView();
		}

		// The banner is optional. Layouts without adViewSmart skip ad loading, and onPause,
		// onResume and onDestroy check the same field for null.
		AdRequest adRequest = Utils.createAdRequest();
		adViewSmartBanner = (AdView) findViewById(R.id.adViewSmart);
		if (adViewSmartBanner != null) {
			adViewSmartBanner.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdFailedToLoad(int errorcode) {
				}
			});
			adViewSmartBanner.loadAd(adRequest);
			adViewSmartBanner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rereads the settings and raises isSettingUpdated when any tracked value differs from its
	 * snapshot, updating the snapshot as it goes. On the first call every snapshot is null or
	 * zero. For example, any display format compares unequal to a null snapshot under
	 * equalsIgnoreCase, so the flag is set. When the enabled switch is off, the method only fills
	 * in a default range: today from midnight to now, and only for a bound that is still 0.
	 */
	protected void loadSettings() {
		settingData = new SettingData(this);
		if (!settingData.getDisplayFormat().equalsIgnoreCase(oldDisplayFormat)) {
			isSettingUpdated = true;
			oldDisplayFormat = settingData.getDisplayFormat();
		}
		if (!TextUtils.equals(settingData.getTheme(), oldTheme)) {
			isSettingUpdated = true;
			oldTheme = settingData.getTheme();
		}
		if (oldSetting != settingData.isSettingEnabled()) {
			isSettingUpdated = true;
		}
		// The enabled state is recorded after the comparison so the next call compares against
		// this one.
		oldSetting = settingData.isSettingEnabled();
		// Pulse rate and quotas are compared only while enabled, so a change made while disabled
		// is noticed on the first call after re-enabling.
		if (settingData.isSettingEnabled()) {
			if (!TextUtils.equals(settingData.getPulseRate(), oldPulseRate)) {
				isSettingUpdated = true;
				oldPulseRate = settingData.getPulseRate();
			}
			if (settingData.getCallQuota() != oldCallQuota) {
				isSettingUpdated = true;
				oldCallQuota = settingData.getCallQuota();
			}
			if (settingData.getSmsQuota() != oldSMSQuota) {
				isSettingUpdated = true;
				oldSMSQuota = settingData.getSmsQuota();
			}
			// Every call through the enabled branch resets the tab filter to ALL.
			mDisplayType = Display.ALL;

		} else {
			Date date = new Date();
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(System.currentTimeMillis());

			// mbCal starts at the current time and has its time-of-day fields zeroed, giving
			// midnight at the start of today in the default time zone.
			Calendar mbCal = new GregorianCalendar();
			mbCal.set(Calendar.HOUR_OF_DAY, 0);
			mbCal.set(Calendar.MINUTE, 0);
			mbCal.set(Calendar.SECOND, 0);
			mbCal.set(Calendar.MILLISECOND, 0);

			if (mStartTime == 0) {
				mStartTime = mbCal.getTimeInMillis();
			}
			if (mEndTime == 0) {
				mEndTime = date.getTime();
			}
		}
		// Tab colours depend on the theme, so they are repainted only when something changed.
		if (isSettingUpdated) {
			updateTabs();
		}
	}

	/**
	 * Relabels the summary and tabs for messages: incoming becomes received and outgoing becomes
	 * sent. The duration and missed labels are blanked, and the usage totals plus the missed and
	 * rejected counts are hidden. Each view is null-checked because a subclass layout may not
	 * contain it.
	 */
	private void changeToSMSView() {
		if (mDurationLabelText != null) {
			mDurationLabelText.setText("");
		}
		if (mIncomingLabelText != null) {
			mIncomingLabelText.setText(R.string.received);
		}
		if (mOutgoingLabelText != null) {
			mOutgoingLabelText.setText(R.string.sent);
		}
		if (mMissedLabelText != null) {
			mMissedLabelText.setText("");
		}
		if (mMissedTabLabelText != null) {
			mMissedTabLabelText.setText("");
		}
		if (mInTabLabelText != null) {
			mInTabLabelText.setText(R.string.received);
		}
		if (mOutTabLabelText != null) {
			mOutTabLabelText.setText(R.string.sent);
		}
		if (mTotalIncomingUsage != null) {
			mTotalIncomingUsage.setVisibility(View.GONE);
		}
		if (mTotalOutgoingUsage != null) {
			mTotalOutgoingUsage.setVisibility(View.GONE);
		}
		if (mTotalUsage != null) {
			mTotalUsage.setVisibility(View.GONE);
		}
		if (mMissedCount != null) {
			mMissedCount.setVisibility(View.GONE);
		}
		if (mRejectedCount != null) {
			mRejectedCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Reverses changeToSMSView, restoring the call labels and showing the usage totals and the
	 * missed and rejected counts again.
	 */
	private void changeToCallView() {
		if (mDurationLabelText != null) {
			mDurationLabelText.setText(R.string.duration);
		}
		if (mIncomingLabelText != null) {
			mIncomingLabelText.setText(R.string.incoming);
		}
		if (mOutgoingLabelText != null) {
			mOutgoingLabelText.setText(R.string.outgoing);
		}
		if (mMissedLabelText != null) {
			mMissedLabelText.setText(R.string.missed);
		}
		if (mMissedTabLabelText != null) {
			mMissedTabLabelText.setText(R.string.missed);
		}
		if (mInTabLabelText != null) {
			mInTabLabelText.setText(R.string.incoming);
		}
		if (mOutTabLabelText != null) {
			mOutTabLabelText.setText(R.string.outgoing);
		}
		if (mTotalIncomingUsage != null) {
			mTotalIncomingUsage.setVisibility(View.VISIBLE);
		}
		if (mTotalOutgoingUsage != null) {
			mTotalOutgoingUsage.setVisibility(View.VISIBLE);
		}
		if (mTotalUsage != null) {
			mTotalUsage.setVisibility(View.VISIBLE);
		}
		if (mMissedCount != null) {
			mMissedCount.setVisibility(View.VISIBLE);
		}
		if (mRejectedCount != null) {
			mRejectedCount.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Looks up the shared views in the current layout and wires their clicks, so it must run after
	 * addScreenView. mStartDate and mEndDate are dereferenced without a check, so every layout
	 * used here needs start_date and end_date.
	 */
	protected void initViews() {
		mDisplayType = Display.ALL;
		mLoadingScreen = findViewById(R.id.loading);
		mTotalUsage = (TextView) findViewById(R.id.total_usage_text);
		mTotalIncomingUsage = (TextView) findViewById(R.id.incoming);
		mTotalOutgoingUsage = (TextView) findViewById(R.id.outgoing);
		mStartDate = (TextView) findViewById(R.id.start_date);
		mEndDate = (TextView) findViewById(R.id.end_date);
		mInCount = (TextView) findViewById(R.id.in_count);
		mOutCount = (TextView) findViewById(R.id.out_count);
		mMissedCount = (TextView) findViewById(R.id.miss_count);
		mRejectedCount = (TextView) findViewById(R.id.rejected_count);
		mTotalCall = (TextView) findViewById(R.id.total_count);
		mImageView = (ImageView) findViewById(R.id.my_image);
		// Each tap builds a new interstitial, overwriting the field, and shows it as soon as it
		// loads if isFullScreenAdDisplay allows.
		if (mImageView != null) {
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					interstitial = new InterstitialAd(CallBaseActivity.this);
					interstitial.setAdUnitId(getResources().getString(
							R.string.admob_id));
					interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							if (interstitial != null
									&& interstitial.isLoaded()) {
								if (isFullScreenAdDisplay()) {
									interstitial.show();
								}
							}
						};

						@Override
						public void onAdFailedToLoad(int errorcode) {
						}

					});

					interstitial.loadAd(Utils.createAdRequest());
				}
			});
		}
		mSeachContainer = findViewById(R.id.searcg_container);
		mSummaryContainer = findViewById(R.id.summary_container);
		// The summary panel runs the same interstitial flow as the image.
		if (mSummaryContainer != null) {
			mSummaryContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					interstitial = new InterstitialAd(CallBaseActivity.this);
					interstitial.setAdUnitId(getResources().getString(
							R.string.admob_id));
					interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							if (interstitial != null
									&& interstitial.isLoaded()) {
								if (isFullScreenAdDisplay()) {
									interstitial.show();
								}
							}
						};

						@Override
						public void onAdFailedToLoad(int errorcode) {
						}

					});
					System.out.println(" on click summary..");
					interstitial.loadAd(Utils.createAdRequest());

				}
			});
		}

		mTabContainer = findViewById(R.id.tab_container);
		mSearch = findViewById(R.id.search);
		mNoDataText = (TextView) findViewById(R.id.no_data);

		// Both date labels open the managed picker dialogs; onPrepareDialog resets each picker to
		// the current range every time it is shown.
		mStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG_ID);
			}
		});

		mEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(END_DATE_DIALOG_ID);
			}
		});

		// The search container and the search button run the same full query: all calls, with the
		// summary flag raised.
		if (mSeachContainer != null) {
			mSeachContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mDisplayType = Display.ALL;
					isUpdateSummary = true;
					System.out.println(" saarchhh..search");
					search();
				}
			});
		}

		if (mSearch != null) {
			mSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mDisplayType = Display.ALL;
					isUpdateSummary = true;
					System.out.println("settuing click search");
					search();
				}
			});
		}

		mAllTabText = (TextView) findViewById(R.id.all_tab);
		mInTabText = (TextView) findViewById(R.id.in_tab);
		mOutTabText = (TextView) findViewById(R.id.out_tab);
		mMissTabText = (TextView) findViewById(R.id.missed_tab);

		mCountLabelText = (TextView) findViewById(R.id.count_label);
		mDurationLabelText = (TextView) findViewById(R.id.duration_label);
		mIncomingLabelText = (TextView) findViewById(R.id.in_label);
		mOutgoingLabelText = (TextView) findViewById(R.id.out_label);
		mMissedLabelText = (TextView) findViewById(R.id.missed_label);

		// These three look up the same ids as mMissTabText, mInTabText and mOutTabText. The
		// relabelling in changeToCallView and changeToSMSView therefore changes the clickable tab
		// views themselves.
		mMissedTabLabelText = (TextView) findViewById(R.id.missed_tab);
		mInTabLabelText = (TextView) findViewById(R.id.in_tab);
		mOutTabLabelText = (TextView) findViewById(R.id.out_tab);

		// Tab clicks only change the filter: they set mDisplayType and clear isUpdateSummary
		// before calling search().
		if (mAllTabText != null) {
			mAllTabText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mDisplayType = Display.ALL;
					isUpdateSummary = false;
					System.out.println(" all tab search");
					search();
				}
			});
		}

		if (mInTabText != null) {
			mInTabText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mDisplayType = Display.IN;
					isUpdateSummary = false;
					System.out.println("intab search");
					search();
				}
			});
		}

		if (mOutTabText != null) {
			mOutTabText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDisplayType = Display.OUT;
					isUpdateSummary = false;
					System.out.println(" out tab search");
					search();
				}
			});
		}
		if (mMissTabText != null) {
			mMissTabText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// In SMS mode the missed tab is blanked by changeToSMSView and clicks on it
					// are ignored, so MISSED is never requested for messages.
					if (mSummaryDisplayType != SummaryDisplay.SMS) {

						mDisplayType = Display.MISSED;
						isUpdateSummary = false;
						System.out.println(" miss tab search");

						search();
					}
				}
			});
		}
		mListView = (ListView) findViewById(R.id.list);
	}

	/**
	 * The summary type is stored as a Serializable, which onCreate casts back to SummaryDisplay.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keep the selected date range and summary type across recreation.
		outState.putLong("stime", mStartTime);
		outState.putLong("etime", mEndTime);
		outState.putSerializable("summary", mSummaryDisplayType);
	}

	/**
	 * Builds each managed dialog the first time its id is shown. The activity reuses the result,
	 * so the date pickers get their current dates in onPrepareDialog rather than here. Calendar
	 * months are zero-based, which is what DatePickerDialog expects, and unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(mStartTime);
		Calendar clend = Calendar.getInstance();
		clend.setTimeInMillis(mEndTime);

		switch (id) {
		case START_DATE_DIALOG_ID:
			return new DatePickerDialog(this, mStartDateSetListener,
					cl.get(Calendar.YEAR), cl.get(Calendar.MONTH),
					cl.get(Calendar.DAY_OF_MONTH));
		case END_DATE_DIALOG_ID:
			return new DatePickerDialog(this, mEndDateSetListener,
					clend.get(Calendar.YEAR), clend.get(Calendar.MONTH),
					clend.get(Calendar.DAY_OF_MONTH));

		case DIALOG_DATE_ERROR:
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.error)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}

							}).setMessage(R.string.date_error).create();

			return dialog;

		// Offers call or SMS summaries. Choosing the other type raises isUpdateSummary, relabels
		// the views and reruns search() with the ALL filter. Choosing the current type relabels
		// and leaves isUpdateSummary as it was.
		case DIALOG_SUMMARY_CHOICE:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.alert_dialog_summary_choice)
					.setSingleChoiceItems(R.array.summary_choice,
							0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									if (whichButton == 0) {

										if (mSummaryDisplayType != SummaryDisplay.CALL) {
											isUpdateSummary = true;
										}
										mSummaryDisplayType = SummaryDisplay.CALL;
										changeToCallView();
									}
									if (whichButton == 1) {

										if (mSummaryDisplayType != SummaryDisplay.SMS) {
											isUpdateSummary = true;
										}
										mSummaryDisplayType = SummaryDisplay.SMS;
										changeToSMSView();
									}

									if (isUpdateSummary) {
										mDisplayType = Display.ALL;
										System.out.println("summarye search");
										search();
									}
									dialog.dismiss();
								}

							})
					.setNegativeButton(
							com.alsaria.calls.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked Cancel */
									dialog.dismiss();

								}
							}).create();

		// Fixed English disclaimer; unlike the other dialogs its title and text do not come from
		// string resources.
		case DIALOG_DISCLAIMER:
			AlertDialog disclaimbox = new AlertDialog.Builder(this)
					.setTitle("DISCLAIMER")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}

							})
					.setMessage(
							"\n A) 'My Call Duration' Application uses Google Translation Tools to translate text on this application. "
									+ "Google Translation Tools will allow you to grasp the general intent of the original content, "
									+ "but will not always produce a polished translation. The official text is the English version of 'My Call "
									+ "Duration' application. Any discrepancies or differences created in the translation are not binding and have "
									+ "no legal effect for compliance or enforcement purposes. If any questions arise concerning the accuracy of "
									+ "the information presented by the translated version of the application, please refer to the official English "
									+ "version of the application.\n"
									+ "'My Call Duration' application take no responsibility for accuracy. Because of language complexities, and the "
									+ "possibility of a number of different translations and interpretations of particular words and phrases, there are "
									+ "inherent limitations in translations. "
									+ "\n B) YOU EXPRESSLY UNDERSTAND AND AGREE THAT YOUR USE OF THE APPLICATION IS AT YOUR SOLE DISCRETION AND RISK AND "
									+ "THAT THE APPLICATION IS PROVIDED AS IS AND AS AVAILABLE WITHOUT WARRANTY OF ANY KIND. ")
					.create();
			return disclaimbox;

		}
		return null;
	}

	/**
	 * Restores a spinner to the date option cached under date_option_selected, parsing that string
	 * as the item position. The custom-range and day-of-month constants must therefore also be
	 * numeric positions. For those two options it also reloads mStartTime and mEndTime: the custom
	 * bounds from the cache, or the billing start for the cached day up to now. Nothing is
	 * selected when the cache holds nothing or only blank text.
	 */
	public void selectTimeSpinnerPosition(Spinner spinner) {

		try {
			Object obj;
			obj = CallDataCache.getInstance().get("date_option_selected", this);
			System.out.println("spinner selection " + obj);

			if (obj != null && obj.toString().trim().length() > 0) {
				if (Constants.CUSTOM_RANGE_SELETED.equalsIgnoreCase(obj
						.toString())) {
					Object start, end;
					start = CallDataCache.getInstance().get("custom_start_date",
							this);
					end = CallDataCache.getInstance()
							.get("custom_end_date", this);
					if (start != null && end != null) {
						mStartTime = Long.parseLong(start.toString());
						mEndTime = Long.parseLong(end.toString());
					}
					// The animate flag is passed only for the two special options; every other
					// position uses the one-argument setSelection.
					spinner.setSelection(Integer.parseInt(obj.toString()), true);
				} else if (Constants.DAY_OF_MONTH_SELETED.equalsIgnoreCase(obj
						.toString())) {
					Object obj1;
					obj1 = CallDataCache.getInstance().get("day_of_month", this);
					if (obj1 != null) {
						int day = Integer.parseInt(obj1.toString());
						mStartTime = Utils.getCurrentBillingDate(day);
						mEndTime = System.currentTimeMillis();
					}
					spinner.setSelection(Integer.parseInt(obj.toString()), true);
				} else
					spinner.setSelection(Integer.parseInt(obj.toString()));
			}

			closePopups();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	View date_month_dialog = null;

	/**
	 * Shows the day-of-month popup tinted with the theme colour, prefills the entry with the
	 * cached day, and wires the save button. Tapping the popup background hides it without saving.
	 */
	public void initDaySpinner() {
		date_month_dialog = findViewById(R.id.date_spin);
		View dd_pp = findViewById(R.id.dd_pp);
		date_month_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				date_month_dialog.setVisibility(View.GONE);

			}
		});
		int color = Utils.getBackDarkColor(this, settings.getTheme());
		dd_pp.setBackgroundColor(color);
		date_month_dialog.setVisibility(View.VISIBLE);
		View save_button = findViewById(R.id.save_button_day);
		// Builds 32 entries. Index 0 is the prompt and indices 1 to 31 hold the day numbers,
		// because count always equals i in this loop.
		String[] dayOptions = new String[32];
		int count = 0;
		for (int i = 0; i <= 31; i++) {
			dayOptions[0] = "Select Day";
			if (count > 0)
				dayOptions[count] = i + "";
			count++;
		}
		day_spinner = (EditText) findViewById(R.id.every_month_spinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text, dayOptions);

		Object obj1;
		obj1 = CallDataCache.getInstance().get("day_of_month", this);
		if (obj1 != null && obj1.toString().trim().length() > 0) {
			int day = Integer.parseInt(obj1.toString());
			day_spinner.setText(day + "");
		}
		save_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				date_month_dialog.setVisibility(View.GONE);
				// isDigitsOnly accepts empty text, and parseInt then throws. The catch leaves dd
				// at 0, as it also does for a number too large for an int, and the range check
				// below rejects both. For example "15" passes, is cached as the billing day, and
				// the range becomes the billing date for day 15 up to now.
				if (day_spinner.getText() != null
						&& TextUtils.isDigitsOnly(day_spinner.getText())) {
					int dd = 0;
					try {
						dd = Integer.parseInt(day_spinner.getText().toString());
					} catch (NumberFormatException nex) {

					}
					System.out.println("ddd " + dd);
					if (dd > 0 && dd < 32) {
						CallDataCache.getInstance().put("day_of_month",
								dd + "", CallBaseActivity.this);
						mStartTime = Utils.getCurrentBillingDate(dd);
						mEndTime = System.currentTimeMillis();
						updateStartDateDisplay();
						updateEndDateDisplay();
						System.out.println(" day spinner search");
						search();
					}
				}
			}
		});
	}

	/**
	 * Turns a spinner position into a range and runs search(). Position 6 is the day-of-month
	 * option and 7 the custom range. If that option was already the cached choice, its stored
	 * values are reused; otherwise its popup opens. Either way the option is recorded as selected.
	 * Other positions go to Utils.getWeekStartEndDate, whose array holds start then end. The
	 * displays and search run even when a popup has just opened, so that query uses the range held
	 * before the popup is saved.
	 */
	protected void setTimeSelection(int pos, Context context) {
		System.out.println("item selected " + pos);

		if (pos == 6) {

			Object oj = CallDataCache.getInstance().get(
					"date_option_selected", context);
			if (oj != null
					&& Constants.DAY_OF_MONTH_SELETED
							.equalsIgnoreCase(oj.toString())) {
				Object obj1;
				obj1 = CallDataCache.getInstance().get("day_of_month", context);
				if (obj1 != null && obj1.toString().trim().length() > 0) {
					int day = Integer.parseInt(obj1.toString());
					mStartTime = Utils.getCurrentBillingDate(day);
					mEndTime = System.currentTimeMillis();
				}
			} else {
				initDaySpinner();
			}

			CallDataCache.getInstance().put("date_option_selected",
					Constants.DAY_OF_MONTH_SELETED, context);

		} else if (pos == 7) {
			Object oj = CallDataCache.getInstance().get(
					"date_option_selected", context);
			if (oj != null
					&& Constants.CUSTOM_RANGE_SELETED
							.equalsIgnoreCase(oj.toString())) {
				Object start, end;
				start = CallDataCache.getInstance().get("custom_start_date",
						context);
				end = CallDataCache.getInstance().get("custom_end_date",
						context);
				if (start != null && end != null) {
					mStartTime = Long.parseLong(start.toString());
					mEndTime = Long.parseLong(end.toString());
				}
			} else {
				initCustomDate();
			}

			CallDataCache.getInstance().put("date_option_selected",
					Constants.CUSTOM_RANGE_SELETED, context);
		} else {
			long[] dateRange = Utils.getWeekStartEndDate(pos, context);
			mStartTime = dateRange[0];
			mEndTime = dateRange[1];
		}
		updateStartDateDisplay();
		updateEndDateDisplay();
		System.out.println(" update display search call");
		search();
	}

	/**
	 * Back first closes any open date popup and consumes the key; only when no popup is open does
	 * it reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("key code " + keyCode);
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (closePopups())
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the custom-range popup with buttons holding the current bounds. The buttons open the
	 * same managed pickers as the header labels, whose listeners update the fields and the button
	 * text at once. Save hides the popup and runs search() with whatever range the pickers left.
	 */
	public void initCustomDate() {
		date_pp = findViewById(R.id.date_pp);
		date_pp.setVisibility(View.VISIBLE);
		date_pp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				date_pp.setVisibility(View.GONE);

			}
		});
		View dd_pg = findViewById(R.id.dd_pg);
		int color = Utils.getBackDarkColor(this, settings.getTheme());
		dd_pg.setBackgroundColor(color);
		View save_button = findViewById(R.id.save_button);
		start_date_text = (Button) findViewById(R.id.start_date_text);
		start_date_text
				.setText(Utils.FORMAT_DATE_NO_TIME.format(mStartTime));
		start_date_text.setBackgroundColor(color);
		end_date_text = (Button) findViewById(R.id.end_date_text);
		end_date_text.setText(Utils.FORMAT_DATE_NO_TIME.format(mEndTime));
		end_date_text.setBackgroundColor(color);
		start_date_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG_ID);
			}
		});
		end_date_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(END_DATE_DIALOG_ID);
			}
		});
		save_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				date_pp.setVisibility(View.GONE);
				updateStartDateDisplay();
				updateEndDateDisplay();
				System.out.println(" save button search");
				search();
			}
		});

	}

	/**
	 * Set by initCustomDate and refreshed by the date display updates, which null-check them
	 * because the popup may never have been opened.
	 */
	Button start_date_text, end_date_text;
	View date_pp = null;

	/**
	 * Runs before every showing of a managed dialog, so reopening a picker starts from the current
	 * mStartTime or mEndTime even though onCreateDialog built it with older values.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(mStartTime);
		Calendar clend = Calendar.getInstance();
		clend.setTimeInMillis(mEndTime);
		switch (id) {
		case START_DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(cl.get(Calendar.YEAR),
					cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
			break;
		case END_DATE_DIALOG_ID:

			((DatePickerDialog) dialog).updateDate(clend.get(Calendar.YEAR),
					clend.get(Calendar.MONTH),
					clend.get(Calendar.DAY_OF_MONTH));
			break;
		}
	}

	/**
	 * If the start is after the end, the error dialog is shown and no text changes, though
	 * mStartTime keeps the new value. Otherwise the label and popup button show the start date,
	 * and the search container replaces the summary, tabs and list until the next search.
	 */
	public void updateStartDateDisplay() {

		if (mStartTime > mEndTime) {
			showDialog(DIALOG_DATE_ERROR);
		}

		else {

			if (mStartDate != null) {
				mStartDate
						.setText(Utils.FORMAT_DATE_NO_TIME.format(mStartTime));
			}

			if (mSeachContainer != null)
				mSeachContainer.setVisibility(View.VISIBLE);

			if (mSummaryContainer != null)
				mSummaryContainer.setVisibility(View.GONE);

			if (mTabContainer != null)
				mTabContainer.setVisibility(View.GONE);

			if (mListView != null)
				mListView.setVisibility(View.GONE);
			if (start_date_text != null)
				start_date_text.setText(Utils.FORMAT_DATE_NO_TIME
						.format(mStartTime));

		}
	}

	/**
	 * Same check and view switch as updateStartDateDisplay, applied to the end date.
	 */
	public void updateEndDateDisplay() {

		if (mStartTime > mEndTime) {
			showDialog(DIALOG_DATE_ERROR);
		}

		else {

			if (mEndDate != null) {
				mEndDate.setText(Utils.FORMAT_DATE_NO_TIME.format(mEndTime));
			}

			if (mSeachContainer != null)
				mSeachContainer.setVisibility(View.VISIBLE);

			if (mSummaryContainer != null)
				mSummaryContainer.setVisibility(View.GONE);

			if (mTabContainer != null)
				mTabContainer.setVisibility(View.GONE);

			if (mListView != null)
				mListView.setVisibility(View.GONE);
			if (end_date_text != null)
				end_date_text.setText(Utils.FORMAT_DATE_NO_TIME.format(mEndTime));

		}
	}

	/**
	 * Highlights the tab for mDisplayType with a white background and theme-dark text, and paints
	 * every other tab the inverse. Only one block runs because mDisplayType holds a single value;
	 * with a null mDisplayType no tab changes.
	 */
	protected void updateTabs() {
		if (mDisplayType == Display.ALL) {
			if (mAllTabText != null) {
				mAllTabText.setBackgroundColor(getResources().getColor(
						R.color.white_start));
				mAllTabText.setTextColor(Utils.getBackDarkColor(this,
						settings.getTheme()));
			}
			if (mInTabText != null) {
				mInTabText.setTextColor(getResources().getColor(
						R.color.white_start));
				mInTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
			}
			if (mOutTabText != null) {
				mOutTabText.setTextColor(getResources().getColor(
						R.color.white_start));
				mOutTabText.setBackgroundColor(Utils.getBackDarkColor(this,
						settings.getTheme()));
			}
			if (mMissTabText != null) {
				mMissTabText.setTextColor(getResources().getColor(
						R.color.white_start));
				mMissTabText.setBackgroundColor(Utils.getBackDarkColor(this,
						settings.getTheme()));
			}

		}

		if (mDisplayType == Display.IN) {
			if (mAllTabText != null) {
				mAllTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
				mAllTabText.setTextColor(getResources().getColor(
						R.color.white_start));
			}
			if (mInTabText != null) {
				mInTabText.setBackgroundColor(getResources().getColor(
						R.color.white_start));
				mInTabText.setTextColor(Utils.getBackDarkColor(this,
						settings.getTheme()));
			}
			if (mOutTabText != null) {
				mOutTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
				mOutTabText.setTextColor(getResources().getColor(
						R.color.white_start));
			}
			if (mMissTabText != null) {
				mMissTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
				mMissTabText.setTextColor(getResources().getColor(
						R.color.white_start));
			}
		}

		if (mDisplayType == Display.OUT) {
			if (mAllTabText != null) {
				mAllTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
				mAllTabText.setTextColor(getResources().getColor(
						R.color.white_start));
			}
			if (mInTabText != null) {
				mInTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
				mInTabText.setTextColor(getResources().getColor(
						R.color.white_start));
			}
			if (mOutTabText != null) {
				mOutTabText.setBackgroundColor(getResources().getColor(
						R.color.white_start));
				mOutTabText.setTextColor(Utils.getBackDarkColor(this,
						settings.getTheme()));
			}
			if (mMissTabText != null) {
				mMissTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
				mMissTabText.setTextColor(getResources().getColor(
						R.color.white_start));
			}
		}

		if (mDisplayType == Display.MISSED) {
			if (mAllTabText != null) {
				mAllTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
				mAllTabText.setTextColor(getResources().getColor(
						R.color.white_start));
			}
			if (mInTabText != null) {
				mInTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
				mInTabText.setTextColor(getResources().getColor(
						R.color.white_start));
			}
			if (mOutTabText != null) {
				mOutTabText
						.setBackgroundColor(Utils.getBackDarkColor(this,
								settings.getTheme()));
				mOutTabText.setTextColor(getResources().getColor(
						R.color.white_start));
			}
			if (mMissTabText != null) {
				mMissTabText.setBackgroundColor(getResources().getColor(
						R.color.white_start));
				mMissTabText.setTextColor(Utils.getBackDarkColor(this,
						settings.getTheme()));
			}
		}

	}

	/**
	 * Hides whichever of the custom-range and day-of-month popups is visible and reports whether
	 * it hid any, which lets onKeyDown consume Back.
	 */
	protected boolean closePopups() {
		boolean returnvalue = false;
		if (date_pp != null && date_pp.getVisibility() == View.VISIBLE) {
			date_pp.setVisibility(View.GONE);
			returnvalue = true;
		}
		if (date_month_dialog != null
				&& date_month_dialog.getVisibility() == View.VISIBLE) {
			date_month_dialog.setVisibility(View.GONE);
			returnvalue = true;
		}
		return returnvalue;
	}

	/**
	 * The banner is paused before the activity pauses and resumed after it resumes.
	 */
	@Override
	protected void onPause() {

		if (adViewSmartBanner != null) {
			adViewSmartBanner.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A custom-range popup left open is dismissed on return without saving.
		if (date_pp != null && date_pp.getVisibility() == View.VISIBLE) {
			date_pp.setVisibility(View.GONE);
		}

		if (adViewSmartBanner != null) {
			adViewSmartBanner.resume();
		}
	}

	/**
	 * Destroys the banner and drops the view references before the base teardown, so any code that
	 * runs later must cope with these fields being null.
	 */
	@Override
	public void onDestroy() {
		if (adViewSmartBanner != null) {
			adViewSmartBanner.destroy();
		}

		mTotalUsage = null;
		mTotalIncomingUsage = null;
		mTotalOutgoingUsage = null;
		mStartDate = null;

		mEndDate = null;
		mInCount = null;
		mOutCount = null;
		mMissedCount = null;
		mTotalCall = null;
		mImageView = null;
		mAllTabText = null;
		mInTabText = null;
		mOutTabText = null;
		mMissTabText = null;

		mCountLabelText = null;
		mDurationLabelText = null;

		mIncomingLabelText = null;

		mOutgoingLabelText = null;
		mMissedLabelText = null;

		mInTabLabelText = null;
		mOutTabLabelText = null;
		mMissedTabLabelText = null;

		mSearch = null;
		mSeachContainer = null;
		mLoadingScreen = null;
		mSummaryContainer = null;
		mListView = null;
		mNoDataText = null;
		callLogAsyncTask = null;

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

	}

	/**
	 * The summary menu item opens the call or SMS choice dialog; all other items go to the base
	 * activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_see_summary:
			showDialog(DIALOG_SUMMARY_CHOICE);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Hides the quick-contact view and starts a direct call to the number, using the prefix from
	 * the uri_call string. A null number only hides the view.
	 */
	protected void callChild(String number)
	{

		if (quickContactView != null) {
			quickContactView.setVisibility(View.GONE);
		}
		if (number != null) {

			Uri callUri = Uri.parse(getResources().getString(R.string.uri_call)
					+ number);
			if (callUri != null) {
				Intent intent = new Intent(Intent.ACTION_CALL, callUri);
				startActivity(intent);
			}
		}

	}

	/**
	 * Same as callChild, but opens a messaging screen through ACTION_SENDTO with the uri_text
	 * prefix.
	 */
	protected void smsChild(String number)
	{

		if (quickContactView != null) {
			quickContactView.setVisibility(View.GONE);
		}
		if (number != null) {
			Uri callUri = Uri
					.parse(getResources().getString(R.string.uri_text) + number);

			if (callUri != null) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, callUri);
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens the per-number details for the current range and summary type. The name and range
	 * extras are keyed by string resource values, so the receiving activity must read them with
	 * the same resources. A null number starts nothing.
	 */
	protected void startMyCallDetails(String number, String name,
			String photoUri, String sim) {

		if (number != null) {
			Intent intent = new Intent(this, MyCallDetailsActivity.class);
			intent.putExtra("PHOTO_URI", photoUri);
			intent.putExtra(getResources().getString(R.string.name), name);
			intent.putExtra(getResources().getString(R.string.start_date),
					mStartTime);
			intent.putExtra(getResources().getString(R.string.end_date),
					mEndTime);
			intent.putExtra("SUMMARY_DISPLAY", mSummaryDisplayType);

			intent.putExtra("number", number);
			intent.putExtra("sim", sim);

			startActivity(intent);
		}
	}

	/**
	 * updateTimerSpinner is called after a picker sets a date, and search() after every range, tab
	 * or summary change; populateViews and updateUsage are not called in this class.
	 */
	public abstract void updateTimerSpinner();

	public abstract void populateViews(DashboardVO result);

	public abstract void search();

	public abstract void updateUsage();

}
