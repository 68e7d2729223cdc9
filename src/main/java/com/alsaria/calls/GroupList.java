/*
 * Shows the user's contact groups in a list and lets them create, open or delete a group, with the
 * theme colour applied to the action bar and create button. refreshList reads the group map from
 * the shared GroupDBController, adds four default groups when it is empty, and hands the names and
 * map to GroupsAdapter for display. Creating a group goes through a managed text-entry dialog,
 * deleting through a confirmation dialog, and both call refreshList afterwards. A delayed handler
 * message loads a full-screen ad, and analytics are reported around onStart and onStop.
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
import com.alsaria.calls.utils.GroupDBController;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.GroupMember;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class GroupList extends BaseActivity {
	Spinner groupHeaderSpinner;
	TextView groupTextView = null;
	/**
	 * Id shared by the create-group button's showDialog call and the case in onCreateDialog; both
	 * must use the same value or no dialog is built.
	 */
	private static final int DIALOG_TEXT_ENTRY = 7;
	/**
	 * Single database helper used by the activity and its adapter for reading, inserting and
	 * deleting groups.
	 */
	final GroupDBController dbcon = new GroupDBController();
	GroupsAdapter groupsAdapter = null;
	ActionBar bar = null;
	SettingData settings = null;
	
	Button create_group = null;

	/** Custom action bar view layout parameters. */
	private ActionBar.LayoutParams mCustomViewLayoutParams;
	/** Sim adapter for spinner. */
	protected SimAdapter mGroupHeaderAdapter;

	// Loads the full screen ad once the delayed message arrives.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only DISPLAY_ADD_REMAINING triggers work; any other message is ignored.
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
		super.onCreate(savedInstanceState);
		addScreenView(R.layout.group_list);
		
		settings = new SettingData(this);
	// The ad request waits ADD_DELAY_REMAINING after creation, and onDestroy removes this message
	// if it is still pending.
	if(mHandler!=null){
    	mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);
    }
		create_group = (Button) findViewById(R.id.create_group);
		create_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDialog(DIALOG_TEXT_ENTRY);

			}
		});

		final ListView lv = (ListView) findViewById(R.id.group_list);
		groupsAdapter = new GroupsAdapter(this);
		lv.setAdapter(groupsAdapter);

		
		bar = getSupportActionBar();

		final View spinner_container = getLayoutInflater().inflate(
				R.layout.action_spinner, null);
		groupHeaderSpinner = (Spinner) spinner_container
				.findViewById(R.id.sim_type_spinner);

		mCustomViewLayoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

		bar.setCustomView(spinner_container, mCustomViewLayoutParams);

		// XOR flips the DISPLAY_SHOW_CUSTOM bit of the current options, and the mask limits the
		// change to that bit, so a bar without a custom view gains one while other flags stay as
		// they are.
		int nextOptions = bar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM;
		int mask = ActionBar.DISPLAY_SHOW_CUSTOM;

		bar.setDisplayOptions(nextOptions, mask);
		// Same toggle for DISPLAY_USE_LOGO, read again after the first change so both flips build
		// on the current options.
		nextOptions = bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO;
		mask = ActionBar.DISPLAY_USE_LOGO;

		bar.setDisplayOptions(nextOptions, mask);

		// Initialize spinner adapter.
		mGroupHeaderAdapter = new SimAdapter(this, R.layout.spinner_text, null);

		groupHeaderSpinner.setAdapter(mGroupHeaderAdapter);

		groupHeaderSpinner.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));

		
		// The spinner holds one fixed entry and acts as the screen's title in the action bar.
		String[] items = { getResources().getString(R.string.phone_group) };
		mGroupHeaderAdapter.setData(items);

		
		MyCallApplication application = (MyCallApplication) getApplication();
		application.getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		 
		 
		Tracker t = ((MyCallApplication) getApplication()).getTracker(
				MyCallApplication.TrackerName.APP_TRACKER);
		 // Enable Advertising Features.
		 t.enableAdvertisingIdCollection(true);
		 
		 
		setAnalyticScreen(
				getResources().getString(R.string.label_drawer_group_settings),
				this);

		// Display the interstitial upon activity startup.
			if (interstitial != null &&  interstitial.isLoaded() ) {
				if(isFullScreenAdDisplay()){
				interstitial.show();
				}
		}
	}
	@Override
	protected void onStart() {
		// Activity start and stop are reported as a pair so analytics can measure time on this
		// screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	private void applyTheme() {
		// Reads the theme stored in settings each time, so a theme changed on another screen
		// appears when onResume calls this.
		int color = Utils.getBackDarkColor(this,settings.getTheme());
		create_group.setBackgroundColor(color);

		bar.setBackgroundDrawable(new ColorDrawable(color));
		
		
	}

	public void showAdd() {
		// Builds a fresh interstitial on every call and shows it from onAdLoaded under the same
		// loaded and display checks; a load failure is silently ignored.
		interstitial = new InterstitialAd(GroupList.this);

		// Add the AdListener
		interstitial.setAdUnitId(getResources().getString(R.string.admob_id));

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				System.out.println(" rece ad.." + interstitial);
				
				if (interstitial != null &&  interstitial.isLoaded() ) {
					if(isFullScreenAdDisplay()){
					interstitial.show();
					}
			}
				
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});

		AdRequest adRequest = Utils.createAdRequest();

		interstitial.loadAd(adRequest);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Theme, menu highlight and group list are refreshed on every resume, so changes made in
		// GroupEdit appear when the user returns.
		applyTheme();
		updateColor(R.id.group_settings);
		refreshList();
		
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Rebuilds the displayed list from the database each time, copying the map's keys into a new
	 * list, so row order follows the map's key iteration order.
	 */
	public void refreshList() {

		ArrayList<String> groupsDet = new ArrayList<String>();
		
		 HashMap<String, String> groups = dbcon.getGroupMap(this);
		Set<String> keyset = groups.keySet();
		Iterator<String> it = keyset.iterator();
		while (it.hasNext()) {
			String groupName = it.next();
			groupsDet.add(groupName);
		}
		// When no groups exist the four default groups are inserted, so deleting the last group
		// makes the defaults reappear on the next refresh.
		if (groupsDet == null || groupsDet.size() == 0) {

			dbcon.insertData(this, getResources().getString(
					R.string.default_group_friends), "", "");// friends
			dbcon.insertData(this, getResources().getString(
					R.string.default_group_clients), "", "");// clients
			dbcon.insertData(this, getResources().getString(
					R.string.default_group_coworkers), "", "");// co workers
			dbcon.insertData(this, getResources().getString(
					R.string.default_group_family), "", "");// family
			// The map is read again so the adapter receives the seeded groups together with their
			// values.
			groups = dbcon.getGroupMap(this);
			Set<String> defaultKeyset = groups.keySet();
		Iterator<String> defaultIt = defaultKeyset.iterator();
		while (defaultIt.hasNext()) {
			String groupName = defaultIt.next();
			groupsDet.add(groupName);
		}
		}

		groupsAdapter.addGroup(groupsDet,groups);
		groupsAdapter.notifyDataSetChanged();

	}

	/**
	 * Rows come from mGroups by position, and mGroupMap supplies each group's member-name text;
	 * addGroup replaces both together.
	 */
	public class GroupsAdapter extends BaseAdapter {

		private ArrayList<String> mGroups = new ArrayList<String>();
		HashMap<String,String> mGroupMap = new HashMap<String,String>();

		private LayoutInflater inflater = null;

		private Context mContext;

		public GroupsAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mContext = context;
		}

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {

			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			

			TextView member_count;
			TextView memberNames;
			TextView groupNameView;
			View remove;
			View photo;
		}

		/**
		 * Opens the group editor for the named group; row taps use this, while the add action
		 * passes an empty name.
		 */
		private void startGroupEdit(String groupname) {

			Intent intent = new Intent(GroupList.this, GroupEdit.class);
			intent.putExtra(Constants.GROUP_NAME, groupname);
			startActivity(intent);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v = convertView;
			// A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
			// reuses the holder.
			if (v == null) {
				holder = new ViewHolder();

				v = inflater.inflate(R.layout.group_member_list_item, null);

				holder.groupNameView = (TextView) v.findViewById(R.id.member_name);
				holder.photo = v.findViewById(R.id.photo);

				holder.memberNames = (TextView) v.findViewById(R.id.member_number);
				holder.remove = v.findViewById(R.id.remove_image);
				
				holder.member_count = (TextView) v.findViewById(R.id.member_count);
				v.setTag(holder);

			} else {

				holder = (ViewHolder) v.getTag();
			}
			
				
				holder.photo
				.setBackgroundResource(R.drawable.ic_action_group);

				// Listeners are set again on every getView call so a recycled row captures its
				// current position rather than the one it first showed; name, member text and
				// photo all open the same editor.
				holder.groupNameView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startGroupEdit(mGroups.get(position));

					}
				});
				
				holder.memberNames.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startGroupEdit(mGroups.get(position));
					}
				});
				
				holder.photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startGroupEdit(mGroups.get(position));
					}
				});
				holder.remove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// The group name is read from mGroups at click time, and deletion runs
						// only on the positive button; the negative button just closes the dialog.
						new AlertDialog.Builder(mContext)
								.setTitle("Delete?")
								.setMessage(
										"Delete group "
												+ mGroups.get(position)+ "?")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												dialog.dismiss();

												// After deleting, refreshList reloads from the
												// database, which also reseeds the defaults if no
												// group is left.
												dbcon.deleteGroup(mContext,
														mGroups.get(position));
												refreshList();
											}

										}).setNegativeButton(
										android.R.string.no, null).show();

					}
				});
				
				holder.groupNameView.setText(mGroups.get(position));

				
				holder.member_count.setVisibility(View.VISIBLE);
				
				// Member data is read from the database for each row bound; with three members the
				// count reads " ( 3 " followed by the people string and " )".
				ArrayList<GroupMember> group_details = dbcon.readGroupData(GroupList.this,holder.groupNameView.getText().toString());
				int total_count = group_details.size();
				holder.member_count.setText(" ( "+total_count+" "+getResources().getString(R.string.people)+" )");
				
				// A group whose map value is null or empty shows the add-member prompt instead of
				// member names.
				String memberNames =mGroupMap.get(mGroups.get(position));
				if(!TextUtils.isEmpty(memberNames)){
					holder.memberNames.setText(memberNames);
					
				}else{
					holder.memberNames.setText(getResources().getString(R.string.add_group_member));
					
				}
			return v;
		}
		
		
		/**
		 * Keeps the passed list and map as they are, without copying, so the caller's objects
		 * become the adapter's data.
		 */
		public void addGroup(ArrayList<String> groups,HashMap<String,String> groupMaps){
			System.out.println("group..."+groups.size());
			this.mGroups = groups;
			this.mGroupMap = groupMaps;
			notifyDataSetChanged();
		}

	}

	/**
	 * showDialog builds this dialog the first time the id is requested and reuses it afterwards;
	 * an unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TEXT_ENTRY:
			LayoutInflater factory = LayoutInflater.from(GroupList.this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_text_entry, null);
			final EditText groupName = ((EditText) textEntryView
					.findViewById(R.id.group_name_edit));

			dialog = new AlertDialog.Builder(GroupList.this)
					.setTitle(R.string.group_name)
					.setView(textEntryView)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Only a zero-length name is rejected; any other text, even
									// spaces, is inserted as a new group and the list is
									// refreshed.
									if (!TextUtils
											.isEmpty(groupName.getText())) {
										dbcon.insertData(GroupList.this,
												groupName.getText().toString(),
												"", "");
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
		
		// The menu inflated from R.menu.actions is shared, so sort, summary and share items are
		// hidden here; each lookup is null-checked in case the item is absent.
		MenuItem item = menu.findItem(R.id.action_sort);
		if (item != null) {
			item.setVisible(false);
		}
		item = menu.findItem(R.id.action_see_summary);
		if (item != null) {
			item.setVisible(false);
		}
		item = menu.findItem(R.id.action_show_hide_summary);
		if (item != null) {
			item.setVisible(false);
		}
		item = menu.findItem(R.id.action_share);
		if (item != null) {
			item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println(" item "+item);
		// Handle item selection
		switch (item.getItemId()) {
		// The add action opens the editor with an empty group name, unlike row taps, which pass an
		// existing name.
		case R.id.action_add:
			
			Intent intent = new Intent(GroupList.this, GroupEdit.class);
			intent.putExtra(Constants.GROUP_NAME, "");
			startActivity(intent);
			
			return true;

		
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
