/*
 * An activity for viewing and editing the members of one named group stored through
 * GroupDBController. It takes the starting group name from the launching intent and lists that
 * group's members in a ListView through the inner adapter. New members are typed or picked in an
 * autocomplete field, whose "name\nnumber" suggestions come from a background task that merges
 * call-log entries with phone contacts. A spinner in the action bar lists every group name, and
 * picking one makes that group current. refreshList rereads the current group after each insert,
 * delete, spinner change and resume. A delayed handler message loads an interstitial ad.
 */
package com.alsaria.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.Constants;
import com.alsaria.calls.utils.ContactsQuery;
import com.alsaria.calls.utils.GroupDBController;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.ContactVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.GroupMember;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupEdit extends BaseActivity {
	/**
	 * One controller instance serves every group read, insert and delete made by the activity and
	 * its inner classes.
	 */
	final GroupDBController dbcon = new GroupDBController();
	/**
	 * The group being edited. It is set from the intent in onCreate and replaced when the spinner
	 * selection changes, so every refreshList reads whichever group is current at that moment.
	 */
	String groupName=null;
	GroupsMemberAdapter groupsMemberAdapter=null;
	 Button add_member;
	 ActionBar bar = null;
	 /**
	  * Group names in spinner order; a spinner position is used directly as an index into this
	  * list.
	  */
	 ArrayList<String> groupArrayList = new ArrayList<String>();
	 SettingData settings = null;
	 Spinner simSpinner;
	 public View mLoadingScreen;
	 /**
	  * Suggestion source for the autocomplete field. It stays empty until CallSearchAsyncTask
	  * finishes and appends its entries on the UI thread.
	  */
	 ArrayAdapter<String> arrayadapter=null;
	 protected SimAdapter mSimAdapter;
	 private ActionBar.LayoutParams mCustomViewLayoutParams;
		
	 // message DISPLAY_ADD_REMAINING triggers loading of the interstitial ad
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
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group);
		
		mLoadingScreen = findViewById(R.id.loading);
		System.out.println(" group edit create...");
		if (mHandler != null) {
			// The ad load is posted with a delay rather than run at once; onDestroy removes
			// pending messages so it cannot fire after the activity is gone.
			mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);
		}
		// The loading screen stays up until CallSearchAsyncTask.onPostExecute hides it.
		mLoadingScreen.setVisibility(View.VISIBLE);
		settings = new SettingData(this);
		groupName = getIntent().getStringExtra(Constants.GROUP_NAME);
		  add_member = (Button) findViewById(R.id.add_member);
		  final ListView lv = (ListView) findViewById(R.id.member_list);
		  
		  arrayadapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line);
		  final AutoCompleteTextView textView =(AutoCompleteTextView) findViewById(R.id.contact_select);
		  textView.setAdapter(arrayadapter);
		  // Initial member list for the group named in the intent; addGroupMember swaps in this
		  // list as a whole.
		  ArrayList<GroupMember> members = dbcon.readGroupData(this,groupName);
		  groupsMemberAdapter=new GroupsMemberAdapter(this);
		  groupsMemberAdapter.addGroupMember(members);
		  lv.setAdapter(groupsMemberAdapter);
		  add_member.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  
			      InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			    // Empty input is ignored, so nothing is inserted.
			    if(!TextUtils.isEmpty( textView.getText()))
			    {
			    	// entry text is "name\nnumber"
			    	String [] parts = textView.getText().toString().split("\n");
			    	System.out.println("a "+parts.length);
			    		// A suggestion picked from the list splits into name and number. Typed
			    		// text without a newline, such as "Home", stores name "Home" with an empty
			    		// number; any parts after the second are dropped.
			    		dbcon.insertData(GroupEdit.this, groupName, parts[0],parts.length>1?parts[1]:"");
			    		textView.setText("");
			    		// The list is reread from the database so the new member shows up.
			    		refreshList();
				    	hideKeyBoard();
			    	
			    }
				 
			  }
			});
		  
			bar = getSupportActionBar();
			View v = getLayoutInflater().inflate(R.layout.action_spinner, null);
			simSpinner = (Spinner) v
					.findViewById(R.id.sim_type_spinner);
			mCustomViewLayoutParams = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			bar.setCustomView(v, mCustomViewLayoutParams);
			// XOR flips the custom-view flag relative to the current options instead of setting it
			// outright; the next statement flips the logo flag the same way.
			bar.setDisplayOptions(bar.getDisplayOptions()
					^ ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setDisplayOptions(bar.getDisplayOptions()
					^ ActionBar.DISPLAY_USE_LOGO);
			bar.setBackgroundDrawable(
					  new ColorDrawable(Utils.getBackDarkColor(this,settings.getTheme())));
			
			myOnItemSelectedListener selectListener;
			mSimAdapter = new SimAdapter(this, R.layout.spinner_text, null);
			simSpinner.setAdapter(mSimAdapter);
			selectListener = new myOnItemSelectedListener(this, mSimAdapter);
			simSpinner.setOnItemSelectedListener(selectListener);
			
			// The keys of the group map become the spinner labels, with null keys skipped. HashMap
			// key order is not defined, so spinner order need not match the order the groups were
			// created in.
			final HashMap<String, String> groupMap = dbcon.getGroupMap(this);
			groupArrayList.clear();
			int i=1;
			for (String key : groupMap.keySet()) {
				if (key != null) {
					groupArrayList.add(key);
					i++;
				}
			}
			
			// The names are copied into an array because SimAdapter.setData takes one.
			String labels[] = new String[groupArrayList.size()];

			i = 0;
			for (String label : groupArrayList) {
				labels[i] = label;
				i++;
			}
			// Moves the spinner to the current group's position; indexOf gives -1 when groupName
			// is not among the keys.
			simSpinner.setSelection(groupArrayList.indexOf(groupName));
			mSimAdapter.setData(labels);
				
			// Suggestion building runs off the UI thread because it queries both the call log and
			// contacts.
			CallSearchAsyncTask callSearchAsyncTask = new CallSearchAsyncTask();
			callSearchAsyncTask.execute();
			MyCallApplication application = (MyCallApplication) getApplication();
			application.getTracker(MyCallApplication.TrackerName.APP_TRACKER);
				
			// Get tracker.
			Tracker t = ((MyCallApplication) getApplication()).
			    getTracker(MyCallApplication.TrackerName.APP_TRACKER);
			// Turns on advertising-id collection for the app tracker before the screen view is
			// reported.
			t.enableAdvertisingIdCollection(true);
			
			 setAnalyticScreen("GroupEdit",GroupEdit.this);
			
			
			
			// If the inherited interstitial is already loaded, it is shown now, but only when
			// isFullScreenAdDisplay allows it.
			if(interstitial!=null && interstitial.isLoaded())
			{
				if(isFullScreenAdDisplay())
				 interstitial.show();
			}
			 
	}
	
	@Override
	protected void onStart() {
	  	     // The start and stop reports bracket the time the screen is visible for Google
	  	     // Analytics.
	  	     GoogleAnalytics.getInstance(this).reportActivityStart(this);
	  	    super.onStart();
	  	    
	}

	@Override
	protected void onStop() {
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    super.onStop();
	    
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actions, menu);
		return true;
	}
	
	/**
	 * Hides the sort, add, summary and share actions from the shared menu resource; the null
	 * checks let that resource lack any of them.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		final MenuItem action_sort = menu.findItem(R.id.action_sort);
		MenuItem action_add = menu.findItem(R.id.action_add);
		MenuItem action_see_summary = menu.findItem(R.id.action_see_summary);
		MenuItem action_show_hide_summary = menu.findItem(R.id.action_show_hide_summary);
		MenuItem action_share = menu.findItem(R.id.action_share);
		
		if (action_sort != null) {
			action_sort.setVisible(false);
		}
		if (action_add != null) {
			action_add.setVisible(false);
		}
		if(action_see_summary!=null)
		{
			action_see_summary.setVisible(false);
		}
		if(action_show_hide_summary!=null)
		{
			action_show_hide_summary.setVisible(false);
		}
		
		if(action_share!=null)
		{
			action_share.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		
		boolean done = false;
		System.out.println(" item "+item);
		// The add action is consumed without doing anything; every other item is passed to
		// BaseActivity.
		switch (item.getItemId()) {
		case R.id.action_add:
			done = true;
			break;
			
			
		default:
			done = super.onOptionsItemSelected(item);
			break;
		}
		return done;
	}

	/**
	 * Spinner listener that switches the edited group.
	 */
	public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		SimAdapter mLocalAdapter;
		Activity mLocalContext;

		public myOnItemSelectedListener(Activity c, SimAdapter ad) {
			mLocalContext = c;
			mLocalAdapter = ad;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long row) {

			
			
			      // Selecting an entry makes that group current and reloads its members; nothing
			      // happens while the group list is empty.
			      if(groupArrayList.size()>0 && groupArrayList.size()>=pos)
			      {
			    	groupName =groupArrayList.get(pos);
			    	refreshList();
			    	
			    	
			      }
		}

		/**
		 * With nothing selected, the current group is kept.
		 */
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	/**
	 * Rereads the members of the current groupName from the database and hands the new list to the
	 * adapter, which replaces its old list and redraws.
	 */
	private void refreshList() {
		
		  final ArrayList<GroupMember> members = dbcon.readGroupData(GroupEdit.this,groupName);
		  groupsMemberAdapter.addGroupMember(members);
		
	}
/**
 * Adapter over the current group's members. Each row shows a name and a number, plus a remove
 * control that asks for confirmation before deleting.
 */
public class GroupsMemberAdapter extends BaseAdapter {
		
		private ArrayList<GroupMember> mGroupMemberss = new ArrayList<GroupMember>();
		private LayoutInflater inflater=null;
		
		   private Context mContext;
		public GroupsMemberAdapter(Context c) {
			inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext=c;
			
		}

		public int getCount() {
			return mGroupMemberss.size();
		}

		public Object getItem(int position) {
			return mGroupMemberss.get(position);
		}

		/**
		 * The row position doubles as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is reused with its ViewHolder stored as the tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View vi = convertView;
	        ViewHolder viewHolder;
	        if(convertView==null){

	           viewHolder = new ViewHolder();
	           vi = inflater.inflate(R.layout.group_member_list_item, null);
	           viewHolder.memberName = (TextView)vi.findViewById(R.id.member_name); 
	           viewHolder.photo = vi.findViewById(R.id.photo);
	           viewHolder.memberNumber = (TextView)vi.findViewById(R.id.member_number);
	           viewHolder.remove = vi.findViewById(R.id.remove_image);
	           

	           vi.setTag(viewHolder);
	        }
	        else 
	            viewHolder = (ViewHolder)vi.getTag();

	       
	        
	        // The listener is set again on every bind because recycled rows get new positions; the
	        // captured position picks the member to delete.
	        viewHolder.remove.setOnClickListener(new View.OnClickListener() {
	    		
	    		public void onClick(View v) {
	    			new AlertDialog.Builder(mContext)
	    		    .setTitle("Delete?")
	    		    .setMessage("Delete member "+mGroupMemberss.get(position).memberName+"?")
	    		    .setIcon(android.R.drawable.ic_dialog_alert)
	    		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	    		        public void onClick(DialogInterface dialog, int whichButton) {
	    		        	dialog.dismiss();
	    		        	// Passes the member record's own group name and number to the
	    		        	// controller, then reloads the list so the row disappears.
	    		        	dbcon.deleteGroupMember(mContext,mGroupMemberss.get(position).groupName,mGroupMemberss.get(position).memberNumber);
	    		        	
	    		        	refreshList();
	    		        }})
	    		    .setNegativeButton(android.R.string.no, null).show();
	    		}
	    	});
	       
	        viewHolder.memberName.setText(mGroupMemberss.get(position).memberName);
	        viewHolder.memberNumber.setText(mGroupMemberss.get(position).memberNumber );
			return vi;
		}
		 class ViewHolder {
		        TextView memberName;
		        TextView memberNumber;
		        View photo;
		        View remove;
		    }
		
		/**
		 * Keeps the given list itself, not a copy, and notifies the ListView; each caller passes a
		 * freshly read list.
		 */
		public void addGroupMember(ArrayList<GroupMember> groups){
			System.out.println("group..."+groups.size());
			this.mGroupMemberss = groups;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Each call builds a new InterstitialAd that replaces whatever the inherited field held. The
	 * ad is shown as soon as it loads if isFullScreenAdDisplay allows it; load failures are
	 * ignored.
	 */
	public void showAdd()
	  {
		
		interstitial = new InterstitialAd(GroupEdit.this);
		 interstitial.setAdUnitId(getResources().getString(R.string.admob_id));
		 interstitial.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			    	System.out .println(" rece ad.."+interstitial);
			    	if(interstitial!=null && interstitial.isLoaded())
					{
						if(isFullScreenAdDisplay())
						 interstitial.show();
					}
			    }
			    @Override
			    public void onAdFailedToLoad(int errorCode) {
			    }
			 });

			interstitial.loadAd(Utils.createAdRequest());
	     
	  }
	/**
	 * Members are reloaded on every resume, so the list also reflects changes made while the
	 * activity was in the background.
	 */
	protected void onResume() {
		
		super.onResume();
		updateColor(R.id.group_settings);
		refreshList();
		}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
		// Drops the pending delayed ad message so showAdd never runs on a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		
	}
	@Override
	protected void hideKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(
		Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		InputMethodManager.HIDE_NOT_ALWAYS);
		}
	/**
	 * Background task that builds the autocomplete suggestions. Call-log entries come first,
	 * followed by contacts never seen in the log, each entry formatted as "name\nnumber".
	 */
	private class CallSearchAsyncTask extends AsyncTask<Void, Void, Void> {
		
		DashboardVO dashboadCallVO;
		/**
		 * Always true here, so contacts missing from the call log are always added as suggestions.
		 */
		boolean canInclude = true;
		ArrayList<String> contactList = new ArrayList<String>();
		/**
		 * Contacts keyed by display name. Rows that share a name overwrite one another, so the
		 * last cursor row for a name wins and supplies the single phone number kept.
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
		protected Void doInBackground(final Void... params) {
			System.out.println(" do in call search..");
			// Fetches call-log data for the ALL display; the returned object carries both the log
			// list and the top callers.
			dashboadCallVO = CallLogUtils.getCallDuration(GroupEdit.this, 0L, 0L, CallBaseActivity.Display.ALL, null,
					null, null, false, null, null, null,null);
			Uri contactUri = ContactsQuery.PHONE_URI;
			Cursor contactCursor = getContentResolver().query(contactUri, ContactsQuery.PHONE_PROJECTION, ContactsQuery.SELECTION, null, ContactsQuery.SORT_ORDER);
			// Each phone row from the contacts provider becomes a ContactVO holding id, lookup
			// key, name, photo and number.
			while (contactCursor.moveToNext()) {
				ContactVO contactVO = new ContactVO();
				Long id = contactCursor.getLong(ContactsQuery.ID);
				String lookKey = contactCursor.getString(ContactsQuery.LOOKUP_KEY);
				String name = contactCursor.getString(ContactsQuery.DISPLAY_NAME);
				String photoUri = contactCursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);

				contactVO.ID = id;
				contactVO.lookupKey = lookKey;
				contactVO.name = name;
				contactVO.photoUri = photoUri;
				contactVO.phoneNumber = contactCursor.getString(ContactsQuery.PHONE_NUMBER);
				contactNameMap.put(name, contactVO);
			}
			
			if(dashboadCallVO != null && dashboadCallVO.getCallLogs()!=null){
				ArrayList<CallVO> callLogs = dashboadCallVO.getCallLogs();
				ArrayList<CallVO> topCallers = dashboadCallVO.getTopCallers();
					ContactVO contactVO = null;
				 // A shallow copy of the name map. Contacts matched in the log are removed from
				 // it, leaving only contacts that were never called.
				 HashMap<String, ContactVO>   contactNotInLogMap = (HashMap<String, ContactVO>)contactNameMap.clone();
				 for (CallVO callVO : callLogs) {
						contactVO = contactNameMap.get(callVO.getCachName());
						// A call matches a contact when its cached name equals the contact name
						// ignoring case. The call then takes the contact's id, lookup key and
						// photo.
						if (contactVO != null && callVO.cachName.equalsIgnoreCase(contactVO.name)) {
							callVO.ID = contactVO.ID;
							callVO.lookupKey = contactVO.lookupKey;
							callVO.photoUri = contactVO.photoUri;
							contactNotInLogMap.remove(callVO.cachName);
						}
						
						 // Builds the same "name\nnumber" form that the add button splits; for
						 // example, name "Home" and number "5550100" give "Home\n5550100". Entries
						 // without a number and duplicates are skipped.
						 String tmp=callVO.cachName+"\n"+callVO.callNumber;
						 if(tmp!=null && !TextUtils.isEmpty(callVO.callNumber) && !contactList.contains(tmp)){ 
						        contactList.add(tmp);
						    }
				 }
				 // Top callers are enriched the same way, but they add no suggestions.
				 for (CallVO callVO : topCallers) {
						contactVO = contactNameMap.get(callVO.getCachName());
						if (contactVO != null && callVO.cachName.equalsIgnoreCase(contactVO.name)) {
							callVO.ID = contactVO.ID;
							callVO.lookupKey = contactVO.lookupKey;
							callVO.photoUri = contactVO.photoUri;
						}
				 }
					
				 // Contacts left unmatched are appended to callLogs as bare CallVO entries and,
				 // when they have a number, also become suggestions.
				 if(contactNotInLogMap.size()>0 && canInclude){
					CallVO callVO;
					for (ContactVO contactVOObj : contactNotInLogMap.values()) {
						callVO = new CallVO();
						callVO.cachName = contactVOObj.name;
						callVO.ID = contactVOObj.ID;
						callVO.lookupKey = contactVOObj.lookupKey;
						callVO.photoUri = contactVOObj.photoUri;
						callLogs.add(callVO);
						
						 String tmp=contactVOObj.name+"\n"+contactVOObj.phoneNumber;
						 if(tmp!=null && !TextUtils.isEmpty(contactVOObj.phoneNumber) && !contactList.contains(tmp)){ 
						        contactList.add(tmp);
						    }
					}
				}
 }
			
			
			// The cursor is closed inside a try, and any exception from close is ignored.
			try {
				contactCursor.close();
			} catch (Exception e) {

			}
			// The map is emptied and released once the matching is done.
			contactNameMap.clear();
			contactNameMap = null;
			return null;
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(final Void result) {
			// Runs on the UI thread, so it can hide the loading screen and append to the adapter
			// in collected order.
			if (mLoadingScreen != null) {
				mLoadingScreen.setVisibility(View.GONE);
			}
			for(int i=0;i<contactList.size();i++){
				String array_element = contactList.get(i);
				arrayadapter.add(array_element);
			}
			arrayadapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sorting has no effect on this screen.
	 */
	@Override
	public void onSort(MenuItem item) {
		
	}
}
