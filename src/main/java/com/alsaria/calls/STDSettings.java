/*
 * Shows the top callers from the call log and lets the user mark each number as STD, ISD or local.
 * onResume and the action-bar spinner both call refreshList, which runs CallSearchAsyncTask to
 * load call data and match callers to contacts by display name, then hands the top callers to
 * STDSettingAdapter. Checking a radio button in a row saves the new type through CallLogUtils,
 * updates that row's CallVO and shows the loading overlay; mHandler hides the overlay two seconds
 * later. mHandler also starts an interstitial ad when the delayed DISPLAY_ADD_REMAINING message
 * queued in onCreate arrives.
 */
package com.alsaria.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.ContactsQuery;
import com.alsaria.calls.utils.GroupDBController;
import com.alsaria.calls.utils.ImageLoader;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.ContactVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class STDSettings extends BaseActivity {

	/**
	 * Dialog id that onCreateDialog answers with the group-name text entry dialog.
	 */
	private static final int DIALOG_TEXT_ENTRY = 7;

	Button add_member;
	/**
	 * Written on the worker thread in doInBackground and read on the UI thread in onPostExecute,
	 * so it always holds the latest finished query.
	 */
	DashboardVO dashboadCallVO;

	private ActionBar.LayoutParams mCustomViewLayoutParams;

	/**
	 * Overlay made visible while a query or a type update runs, and hidden by onPostExecute or by
	 * the SWITCH_VISIBILITY message.
	 */
	public View mLoadingScreen;

	protected SimAdapter mSimAdapter;

	Spinner simSpinner;
	final GroupDBController dbcon = new GroupDBController();
	String groupName = null;
	TextView groupTextView = null;
	STDSettingAdapter stdSettingsAdapter = null;
	CallSearchAsyncTask mCallSearchAsyncTask = null;
	ActionBar bar = null;

	/**
	 * Labels for the spinner; onCreate fills it with a single prompt entry, so spinner position 0
	 * maps to index 0.
	 */
	ArrayList<String> arrayList = new ArrayList<String>();
	SettingData settings = null;

	/**
	 * create the mNumberNameMap to replace the names of stored numbers.
	 */
	public HashMap<String, String> mNumberNameMap = new HashMap<String, String>();
	/**
	 * Never assigned in this class, so it keeps its default of 0 and each query starts from time
	 * 0.
	 */
	long mStartTime;
	/**
	 * Message code that tells mHandler to hide mLoadingScreen.
	 */
	public final int SWITCH_VISIBILITY = 12;

	/**
	 * Built while the activity is constructed, so it runs on the main thread and may touch views;
	 * unknown message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SWITCH_VISIBILITY:
				if (mLoadingScreen != null) {
					mLoadingScreen.setVisibility(View.GONE);
					System.out.println("gone..");
				}
				break;
			case DISPLAY_ADD_REMAINING:
				showAdd();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Upper bound for the query; refreshList resets it to the current time before each run.
	 */
	long mEndTime = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addScreenView(R.layout.std_settings);
		mLoadingScreen = findViewById(R.id.loading);
		final TextView progress_text = (TextView) mLoadingScreen
				.findViewById(R.id.progress_text);
		// The loading layout may lack a progress label, so the text is set only when the view
		// exists.
		if (progress_text != null) {
			progress_text.setText(R.string.message_dialog_loading_data);
		}
		settings = new SettingData(this);
		ListView lv = (ListView) findViewById(R.id.std_fiter_list);
		stdSettingsAdapter = new STDSettingAdapter(this);
		lv.setAdapter(stdSettingsAdapter);
		// Queues the ad message with the inherited delay; onDestroy removes it if the screen
		// closes first.
		if (mHandler != null) {

			mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);
		}

		bar = getSupportActionBar();

		final View spinner_container = getLayoutInflater().inflate(
				R.layout.action_spinner, null);
		simSpinner = (Spinner) spinner_container.findViewById(R.id.sim_type_spinner);

		mCustomViewLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		bar.setCustomView(spinner_container, mCustomViewLayoutParams);
		// The options argument is the current flags with the custom-view bit flipped, and the mask
		// limits the change to that bit, so this toggles it: off becomes on and on becomes off.
		// The next call does the same for the logo bit.
		bar.setDisplayOptions(bar.getDisplayOptions()
				^ ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayOptions(bar.getDisplayOptions()
				^ ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO);
		bar.setBackgroundDrawable(new ColorDrawable(Utils.getBackDarkColor(
				STDSettings.this, settings.getTheme())));
		// Created with no data; setData below supplies the spinner labels.
		mSimAdapter = new SimAdapter(this, R.layout.spinner_text, null);
		simSpinner.setAdapter(mSimAdapter);
		simSpinner.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		final myOnItemSelectedListener spinnerListener = new myOnItemSelectedListener(
				this, mSimAdapter);
		simSpinner.setOnItemSelectedListener(spinnerListener);

		dbcon.getGroupMap(this);
		arrayList.clear();
		arrayList.add("Select your contact catagory");
		// Copies the labels into the array form setData takes; with the one prompt entry this is a
		// one-element array.
		final String[] chars = new String[arrayList.size()];
		int i = 0;
		for (final String group : arrayList) {
			chars[i] = group;
			i++;
		}

		mSimAdapter.setData(chars);
		((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER);

		// Advertising-id collection is turned on for the app tracker before the screen name is
		// reported.
		Tracker tracker = ((MyCallApplication) getApplication()).getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		tracker.enableAdvertisingIdCollection(true);
		setAnalyticScreen(getResources().getString(R.string.label_drawer_std_isd_local_settings), this);

	}

	@Override
	protected void onStart() {
		// Paired with reportActivityStop in onStop so analytics sees when the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	/**
	 * Maps a spinner position to a label in arrayList and reloads the list for it.
	 */
	public class myOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public myOnItemSelectedListener(Activity context, SimAdapter adapter) {
			mLocalContext = context;
			mLocalAdapter = adapter;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (arrayList.size() > 0 && arrayList.size() >= position) {
				// Every selection, including a repeat of the same one, starts a new background
				// query.
				groupName = arrayList.get(position);
				refreshList();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// do nothing
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actions, menu);
		return true;
	}

	/**
	 * Hides the shared action-menu items that have no use on this screen, then lets the base class
	 * finish preparing the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem action_sort = menu.findItem(R.id.action_sort);
		if (action_sort != null) {
			action_sort.setVisible(false);
		}
		final MenuItem action_add = menu.findItem(R.id.action_add);
		if (action_add != null) {
			action_add.setVisible(false);
		}

		final MenuItem action_see_summary = menu
				.findItem(R.id.action_see_summary);
		if (action_see_summary != null) {
			action_see_summary.setVisible(false);
		}

		final MenuItem action_show_hide_summary = menu
				.findItem(R.id.action_show_hide_summary);
		if (action_show_hide_summary != null) {
			action_show_hide_summary.setVisible(false);
		}

		final MenuItem action_share = menu.findItem(R.id.action_share);
		if (action_share != null) {
			action_share.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		System.out.println(" item " + item);
		boolean ret = true;
		switch (item.getItemId()) {
		// The add action is consumed here with no effect; every other item goes to the base class.
		case R.id.action_add:
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Sorting does nothing on this screen.
	 */
	@Override
	public void onSort(MenuItem item) {
		
	}

	

	private class CallSearchAsyncTask extends AsyncTask<Void, Void, Void> {

		boolean canInclude = true;
		/**
		 * Keyed by contact display name, so two contacts with the same name leave only the one
		 * read last from the cursor.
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
		protected Void doInBackground(Void... params) {
			// Passes the time window fields and mNumberNameMap; the result may be null, which the
			// check below allows for.
			dashboadCallVO = CallLogUtils.getCallDuration(STDSettings.this, mStartTime, mEndTime, CallBaseActivity.Display.ALL, null, null, mNumberNameMap, false, "0", null, null, null);
			final Uri contentUri = ContactsQuery.CONTENT_URI;
			// Reads every contact row the query returns so call entries can be given a contact id,
			// lookup key and thumbnail.
			final Cursor cursor = getContentResolver().query(contentUri, ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null, ContactsQuery.SORT_ORDER);
			while (cursor.moveToNext()) {
				final ContactVO contactVO = new ContactVO();
				final Long id = cursor.getLong(ContactsQuery.ID);
				final String lookKey = cursor.getString(ContactsQuery.LOOKUP_KEY);
				final String name = cursor.getString(ContactsQuery.DISPLAY_NAME);
				final String photoUri = cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
				contactVO.ID = id;
				contactVO.lookupKey = lookKey;
				contactVO.name = name;
				contactVO.photoUri = photoUri;
				contactNameMap.put(name, contactVO);
			}
			if (dashboadCallVO != null && dashboadCallVO.getCallLogs() != null) {
				final ArrayList<CallVO> callLogs = dashboadCallVO.getCallLogs();
				final ArrayList<CallVO> topCallers = dashboadCallVO.getTopCallers();
				
				
				for (CallVO callVO : callLogs) {
					final ContactVO contactVO = contactNameMap.get(callVO.getCachName());
					// Copies contact details onto the call entry only when the cached call name
					// finds a contact, so calls from unknown names keep whatever values they had.
					if (contactVO != null && callVO.cachName.equalsIgnoreCase(contactVO.name)) {
						callVO.ID = contactVO.ID;
						callVO.lookupKey = contactVO.lookupKey;
						callVO.photoUri = contactVO.photoUri;
					}
				}
				
				// The same matching for the top callers, which are the entries the list shows.
				for (CallVO callVO : topCallers) {
					final ContactVO contactVO = contactNameMap.get(callVO.getCachName());
					if (contactVO != null && callVO.cachName.equalsIgnoreCase(contactVO.name)) {
						callVO.ID = contactVO.ID;
						callVO.lookupKey = contactVO.lookupKey;
						callVO.photoUri = contactVO.photoUri;
					}
				}
				
				
			}

			// Closed only after both loops; any exception from close is ignored.
			try {
				cursor.close();
			} catch (Exception e) {

			}
			// Clears and drops the map so a finished task keeps no contact data.
			contactNameMap.clear();
			contactNameMap = null;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so it can hide the overlay and update the adapter directly.
			if (mLoadingScreen != null) {
				mLoadingScreen.setVisibility(View.GONE);
			}
			stdSettingsAdapter.setList(dashboadCallVO.getTopCallers());
		}

	}

	public class STDSettingAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by setList; the adapter shows the list it is given without copying
		 * it.
		 */
		private ArrayList<CallVO> mSTDMemberss = new ArrayList<CallVO>();
		private LayoutInflater inflater = null;
		private ImageLoader mImageLoader;

		public STDSettingAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// processBitmap receives the string passed to loadImage, a contact thumbnail URI, and
			// loads it at the loader's image size.
			mImageLoader = new ImageLoader(STDSettings.this, getListPreferredItemHeight()) {
				@Override
				protected Bitmap processBitmap(Object data) {
					return loadContactPhotoThumbnail((String) data,
							getImageSize());
				}
			};

			// Set a placeholder loading image for the image loader
			mImageLoader.setLoadingImage(R.drawable.ic_contact_picture_holo_light);
			mImageLoader.addImageCache(getSupportFragmentManager(), 0.1f);

		}

		public int getCount() {
			return mSTDMemberss.size();
		}

		public Object getItem(int position) {
			return mSTDMemberss.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through ViewHolder; listeners and tags are set again on every bind because
		 * a recycled row may hold another caller.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				vi = inflater.inflate(R.layout.std_filter_list_item, null);
				viewHolder.memberName = (TextView) vi.findViewById(R.id.name);
				viewHolder.thumb_image = (ImageView) vi.findViewById(R.id.thumb_image);
				viewHolder.memberNumber = (TextView) vi.findViewById(R.id.ph_number);
				viewHolder.stdRadio = (RadioButton) vi.findViewById(R.id.std);
				viewHolder.isdRadio = (RadioButton) vi.findViewById(R.id.isd);
				viewHolder.localRadio = (RadioButton) vi.findViewById(R.id.local);
				vi.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) vi.getTag();
			}
			// Each listener reads the CallVO from its own button's tag, so it acts on whichever
			// caller the row is bound to when the click happens.
			viewHolder.localRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					final CallVO vo =(CallVO) buttonView.getTag();
					// Acts only when the button becomes checked and the type actually changes.
					// Binding calls setChecked after the tags are set, so a row whose stdType is
					// already LOCAL fires this with a matching type and nothing is saved.
					if (isChecked && vo != null && !vo.stdType.equalsIgnoreCase(CallVO.LOCAL)) {
						if(mLoadingScreen!= null){
							mLoadingScreen.setVisibility(View.VISIBLE);
							System.out.println("visible..");
						}
						System.out.println(vo.callNumber + "  "
								+ vo.stdType + " vo.stdType " + CallVO.LOCAL);
						// Saves the change first, then updates the in-memory CallVO so a later
						// rebind shows the new choice without a fresh query.
						CallLogUtils.updateSTD_ISD_LOCAL(STDSettings.this, vo.callNumber, CallVO.LOCAL);
						vo.stdType =CallVO.LOCAL;
						// The overlay is hidden after a fixed 2000 ms, not when the update
						// finishes.
						mHandler.sendEmptyMessageDelayed(SWITCH_VISIBILITY, 2000);
					}
				}
			});
			viewHolder.stdRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					final CallVO vo =(CallVO) buttonView.getTag();
					if (isChecked && vo != null && !vo.stdType.equalsIgnoreCase(CallVO.STD)) {
						if(mLoadingScreen!= null){
							mLoadingScreen.setVisibility(View.VISIBLE);
							System.out.println("visible..");
						}
						System.out.println(vo.callNumber + "  "
								+ vo.stdType + " vo.stdType " + CallVO.STD);
						CallLogUtils.updateSTD_ISD_LOCAL(STDSettings.this, vo.callNumber, CallVO.STD);
						vo.stdType =CallVO.STD;
						mHandler.sendEmptyMessageDelayed(SWITCH_VISIBILITY, 2000);
					}
				}
			});
			viewHolder.isdRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					final CallVO vo =(CallVO) buttonView.getTag();
					if (isChecked && vo != null && !vo.stdType.equalsIgnoreCase(CallVO.ISD)) {
						System.out.println(vo.callNumber + "  "
								+ vo.stdType + " vo.stdType " + CallVO.ISD);
						if(mLoadingScreen!= null){
							mLoadingScreen.setVisibility(View.VISIBLE);
							System.out.println("visible..");
						}
						CallLogUtils.updateSTD_ISD_LOCAL(STDSettings.this, vo.callNumber, CallVO.ISD);
						vo.stdType =CallVO.ISD;
						mHandler.sendEmptyMessageDelayed(SWITCH_VISIBILITY, 2000);
					}
				}
			});
			// Binds the caller at this position; a missing photo URI is passed to the image loader
			// as is.
			final CallVO callVO = mSTDMemberss.get(pos);
			mImageLoader.loadImage(callVO.photoUri, viewHolder.thumb_image);
			viewHolder.memberName.setText(callVO.cachName);
			viewHolder.memberNumber.setText(callVO.callNumber);
			viewHolder.stdRadio.setTag(callVO);
			viewHolder.isdRadio.setTag(callVO);
			viewHolder.localRadio.setTag(callVO);
			// When stdType is null the three radios keep whatever state the row already had.
			if (callVO.stdType != null) {
				viewHolder.stdRadio.setChecked(callVO.stdType.equalsIgnoreCase(CallVO.STD));
				viewHolder.isdRadio.setChecked(callVO.stdType.equalsIgnoreCase(CallVO.ISD));
				viewHolder.localRadio.setChecked(callVO.stdType.equalsIgnoreCase(CallVO.LOCAL));
			}
			return vi;
		}

		public void setList(final ArrayList<CallVO> stdNumbers) {
			// Logs the size, so a null list is not accepted here.
			System.out.println("stdNumbers..." + stdNumbers.size());
			mSTDMemberss = stdNumbers;
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView memberName;
			ImageView thumb_image;
			TextView memberNumber;
			RadioButton stdRadio, isdRadio, localRadio;
		}

	}

	/**
	 * A fresh task is needed each time because an AsyncTask instance can execute only once.
	 */
	private void refreshList() {
		mEndTime = System.currentTimeMillis();
		mCallSearchAsyncTask = new CallSearchAsyncTask();
		mCallSearchAsyncTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume so changes made elsewhere appear when the user comes back.
		updateColor(R.id.std_settings);
		refreshList();
	}

	public void showAdd() {
		// The ad is shown only once it has loaded and isFullScreenAdDisplay allows it; a failed
		// load is ignored.
		interstitial = new InterstitialAd(STDSettings.this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_id));
		interstitial.setAdListener(new AdListener() {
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

	@Override
	protected void onDestroy() {
		// Drops pending hide and ad messages so they cannot run against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TEXT_ENTRY:
			final LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
			// This local EditText shadows the groupName field; the OK button copies its text into
			// groupTextView.
			final EditText groupName = (EditText) textEntryView.findViewById(R.id.group_name_edit);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.group_name)
					.setView(textEntryView)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									groupTextView.setText(groupName.getText().toString());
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

	@Override
	protected void hideKeyBoard() {
		final InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Passes a null window token when nothing has focus.
		inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null: getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
