/*
 * An Android screen for editing the members of one named filter. The filter name comes from the
 * launching intent, its members are read through FilterDBController into a list, and the user can
 * add a member from an autocomplete box or remove one after confirming in a dialog. A spinner in
 * the action bar lists every stored filter name, and choosing one replaces filterName and reloads
 * the list, so add, refresh and spinner changes all work on the same shared field. A background
 * AsyncTask merges the call log with phone contacts to fill the autocomplete suggestions. A
 * delayed Handler message loads an interstitial ad.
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
import com.alsaria.calls.utils.FilterDBController;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.ContactVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.FilterMember;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class FilterEdit extends BaseActivity  {
	
	Button add_member;
	/**
	 * One controller instance serves every read, insert, delete and filter-name lookup on this
	 * screen.
	 */
	final FilterDBController dbcon = new FilterDBController();
	/**
	 * The filter currently being edited. It starts from the intent extra, the spinner listener
	 * overwrites it, and refreshList and the add button always use its current value.
	 */
	String filterName = null;
	FilterMemberAdapter filterMemberAdapter= null;
	private ActionBar.LayoutParams mCustomViewLayoutParams;
	ActionBar bar= null;
	Spinner simSpinner;
	/**
	 * Filter names in the key iteration order of the map from getFilterMap. Spinner positions
	 * index into this list, so it must stay in the same order as the array given to
	 * mSimAdapter.setData.
	 */
	ArrayList<String> filterArrayList = new ArrayList<String>();
	SettingData settings = null;
	/**
	 * Made visible in onCreate and again in onPreExecute; only onPostExecute of the search task
	 * hides it.
	 */
	public View mLoadingScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group);
		mLoadingScreen = findViewById(R.id.loading);
		System.out.println(" group edit create...");
		mLoadingScreen.setVisibility(View.VISIBLE);
		// mHandler answers this message by calling showAdd; onDestroy removes any message still
		// pending.
		if(mHandler!=null) {
			mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);
		}
		settings = new SettingData(this);
		filterName = getIntent().getStringExtra(Constants.FILTER_NAME);
		 add_member = (Button) findViewById(R.id.add_member);
		 ListView lv = (ListView)findViewById(R.id.member_list);
		 // Starts empty; CallSearchAsyncTask.onPostExecute fills it with "name\nnumber"
		 // suggestions.
		 arrayadapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line);
		 final AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.contact_select);
		 textView.setAdapter(arrayadapter);
		 ArrayList<FilterMember> members = dbcon.readFilterData(this, filterName);
		 filterMemberAdapter = new FilterMemberAdapter(this);
		 filterMemberAdapter.addFilterMember(members);
		 lv.setAdapter(filterMemberAdapter);
		 
		 
		 
		 add_member.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				
				
				// The keyboard is hidden before the typed text is read and stored.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				if (!TextUtils.isEmpty(textView.getText())) {
					String str = textView.getText().toString();
					// Suggestions have the form "name\nnumber", so the first line and the second
					// line become the two member values. For "Ann\n555" that is "Ann" and "555".
					// Free text with no newline, such as "555", gives "555" and an empty second
					// value.
					String[] contactStr = str.split("\n");
					dbcon.insertData(FilterEdit.this, filterName, contactStr[0], contactStr.length>1?contactStr[1]:"");
					textView.setText("");
					refreshList();
					hideKeyBoard();
				}
			}
		});
		 
		 
		 bar = getSupportActionBar();
			LayoutInflater inflater = getLayoutInflater();
			View customView = inflater.inflate(R.layout.action_spinner, null);
			simSpinner = (Spinner) customView.findViewById(R.id.sim_type_spinner);
			mCustomViewLayoutParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT);
			bar.setCustomView(customView, mCustomViewLayoutParams);
			int flag = ActionBar.DISPLAY_SHOW_CUSTOM;
			// XOR flips only the DISPLAY_SHOW_CUSTOM bit of the current options, and the mask
			// limits the change to that bit. If the bit was clear, 0 ^ flag = flag and the custom
			// spinner view is switched on.
			int modifier = bar.getDisplayOptions() ^ flag;
			bar.setDisplayOptions(modifier, flag);
			// The same toggle, applied to the DISPLAY_USE_LOGO bit.
			flag = ActionBar.DISPLAY_USE_LOGO;
			modifier = bar.getDisplayOptions() ^ flag;
			bar.setDisplayOptions(modifier, flag);
			bar.setBackgroundDrawable(new ColorDrawable(Utils.getBackDarkColor(this,settings.getTheme())));
			// Created with no data; setData below supplies the filter names after they are
			// collected.
			mSimAdapter =  new SimAdapter(this, R.layout.spinner_text,
					null);
			
			simSpinner.setAdapter(mSimAdapter);
			myOnItemSelectedListener mOnItemSelectedListener = new myOnItemSelectedListener(
					FilterEdit.this, mSimAdapter);
			simSpinner.setOnItemSelectedListener(mOnItemSelectedListener);


		 
		 // Rebuilds filterArrayList from the keys of the filter map and skips null keys.
		 HashMap<String, String> filterMap = dbcon.getFilterMap(this);
			filterArrayList.clear();
			int count = 1;
			String[] filterString = null;

			Iterator it = filterMap.keySet().iterator();
			while (it.hasNext()) {
				CharSequence charSequence = (CharSequence) it.next();
				if (charSequence != null) {
					filterArrayList.add(charSequence.toString());
					count++;
				}
			}
			// The spinner adapter takes an array, so the list is copied in the same order.
			filterString = new String[filterArrayList.size()];
			int index = 0;
			for (String st : filterArrayList) {
				filterString[index++] = st;
			}
		 // Selecting a position fires myOnItemSelectedListener, which sets filterName from
		 // filterArrayList and reloads the members.
		 simSpinner.setSelection(filterArrayList.indexOf(filterName));
		 mSimAdapter.setData(filterString);
		 // Loads suggestions off the UI thread; the loading view stays up until it finishes.
		 CallSearchAsyncTask callSearchAsyncTask = new CallSearchAsyncTask();
			callSearchAsyncTask.execute();
		 
			// Obtain the shared Tracker instance.
			MyCallApplication application = (MyCallApplication) getApplication();

			application.getTracker(
					MyCallApplication.TrackerName.APP_TRACKER);
			Tracker uatracker = ((MyCallApplication) getApplication())
					.getTracker(MyCallApplication.TrackerName.APP_TRACKER);
			// Turns on advertising-ID collection for the shared app tracker.
			uatracker.enableAdvertisingIdCollection(true);
			setAnalyticScreen("filter_edit", this);
			   
			    // Shows an interstitial only if one is already loaded and isFullScreenAdDisplay
			    // allows it.
			    if (interstitial != null && interstitial.isLoaded() && isFullScreenAdDisplay()) {
			      interstitial.show();
			    }
		 
	}

	@Override
	protected void onStart() {
		// Reports activity start and stop to Google Analytics so the screen's sessions are
		// tracked.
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
		getMenuInflater().inflate(R.menu.actions, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The shared actions menu is reused here, with the items that do not apply to this screen
		// hidden.
		MenuItem item=menu.findItem(R.id.action_sort);
			if (item != null) {
				item.setVisible(false);
			}
		MenuItem item1=menu.findItem(R.id.action_add);
			if (item1 != null) {
				item1.setVisible(false);
			}
			
		MenuItem item2=menu.findItem(R.id.action_see_summary);
			if (item2 != null) {
				item2.setVisible(false);
			}
		MenuItem item3=menu.findItem(R.id.action_show_hide_summary);
			if (item3 != null) {
				item3.setVisible(false);
			}
		MenuItem item4=menu.findItem(R.id.action_share);
			if (item4 != null) {
				item4.setVisible(false);
			}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = true;
		// action_add is consumed and does nothing; every other item goes to the superclass.
		switch (item.getItemId()) {
		
		case R.id.action_add:
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Re-reads every member of the current filter and replaces the adapter's list. It runs after
	 * an add, after a delete, on resume and on each spinner change.
	 */
	private void refreshList() {
		ArrayList<FilterMember> members = dbcon.readFilterData(this, filterName);
		filterMemberAdapter.addFilterMember(members);
	}
	
	protected void onResume() {
		super.onResume();
		updateColor(R.id.filter_settings);
		// Reloading on resume picks up changes made while the screen was paused.
		refreshList();
	};
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	@Override
	public void onSort(MenuItem item){
	}
	
	

	/**
	 * Backs the member ListView. addFilterMember replaces the whole list rather than appending to
	 * it.
	 */
	public class FilterMemberAdapter extends BaseAdapter {
		private ArrayList<FilterMember> mFilterMemberss = new ArrayList<FilterMember>();

		private LayoutInflater inflater = null;
        private Context mContext;

		public FilterMemberAdapter(Context c) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = c;
		}

		public int getCount() {
			return mFilterMemberss.size();
		}

		public Object getItem(int position) {
			return mFilterMemberss.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through a ViewHolder kept in the view tag. The remove listener is set
		 * again on every bind because a recycled row may now show a different position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			View vi = convertView;
			if (vi == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.group_member_list_item, null);

				holder.memberName = (TextView) vi
						.findViewById(R.id.member_name);
				holder.photo = vi.findViewById(R.id.photo);
				holder.memberNumber = (TextView) vi
						.findViewById(R.id.member_number);
				holder.remove= vi.findViewById(R.id.remove_image);
				
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			
			// The delete dialog looks up the member at this bind's position when it is confirmed.
			holder.remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					new AlertDialog.Builder(mContext)
									.setTitle("Delete?")
									.setMessage("Delete member "+mFilterMemberss.get(position).memberName+"?")
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton(android.R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													// continue with delete
													dialog.dismiss();
													
													// Deletes using the row's own filterName and
													// memberNumber, then refreshList reloads the members
													// for the field filterName.
													dbcon.deleteFilterMember(mContext, mFilterMemberss.get(position).filterName, mFilterMemberss.get(position).memberNumber);
													refreshList();
												}
											})
									.setNegativeButton(android.R.string.no, null).show();
				}
			});
			
			holder.memberName.setText(mFilterMemberss.get(position).memberName);
			holder.memberNumber.setText(mFilterMemberss.get(position).memberNumber);
			return vi;
		}

		/**
		 * Stores the given list reference as the data source, then notifyDataSetChanged makes the
		 * ListView redraw.
		 */
		public void addFilterMember(ArrayList<FilterMember> filters) {
			mFilterMemberss = filters;
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView memberName;
			TextView memberNumber;
			View photo;
			View remove;
		}
	}

	protected SimAdapter mSimAdapter;


	/**
	 * Keeps filterName in step with the spinner: on selection it reads the name at pos from
	 * filterArrayList and reloads the members.
	 */
	public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		Activity mLocalContext;
		SimAdapter mLocalAdapter;

		public myOnItemSelectedListener(Activity main, SimAdapter sim_adapter) {
			mLocalContext = main;
			mLocalAdapter = sim_adapter;
		}

		public void onItemSelected(AdapterView<?> parent, View v, int pos,long row) {
			// The size check keeps an empty filter list from being indexed.
			if ((filterArrayList.size()>0) && (filterArrayList.size()>=pos)) {
				filterName = filterArrayList.get(pos);
				refreshList();
				
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	/**
	 * Only DISPLAY_ADD_REMAINING is handled; any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISPLAY_ADD_REMAINING:
				showAdd();
				break;
			}
		};
	};
	
	
	ArrayAdapter<String> arrayadapter = null;

	/**
	 * Builds the autocomplete entries in the background. Each entry is "name\nnumber", duplicates
	 * are dropped, and they are handed to arrayadapter on the UI thread.
	 */
	private class CallSearchAsyncTask extends AsyncTask<Void, Void, Void> {
		DashboardVO dashboadCallVO;
		boolean canInclude = true;
        ArrayList<String> contactList = new ArrayList<String>();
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
			System.out.println(" do in call search..");
			
			// Fetches every call-log entry (Display.ALL) along with the top callers.
			dashboadCallVO = CallLogUtils.getCallDuration(FilterEdit.this, 0, 0, CallBaseActivity.Display.ALL, null, null, null, false, null, null, null, null);
				Uri uri = ContactsQuery.PHONE_URI;
				// Reads phone contacts with the projection, selection and sort order from
				// ContactsQuery.
				Cursor phones = FilterEdit.this.getContentResolver().query(
						uri, ContactsQuery.PHONE_PROJECTION,
						 ContactsQuery.SELECTION, null,
						 ContactsQuery.SORT_ORDER);
		      while (phones.moveToNext()) 
		      {
		    	  ContactVO contactVO = new ContactVO();
		    	  Long id = phones.getLong(ContactsQuery.ID);
				  String lookKey = phones.getString(ContactsQuery.LOOKUP_KEY);
				  String name = phones.getString(ContactsQuery.DISPLAY_NAME);
				  String photoUri = phones.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
				  contactVO.ID = id;
				  contactVO.lookupKey = lookKey;  
				  contactVO.name = name;
				  contactVO.photoUri = photoUri;
				  contactVO.phoneNumber = phones.getString(ContactsQuery.PHONE_NUMBER);
				  // Keyed by display name, so contacts that share a name overwrite each other and
				  // the last row in sort order wins.
				  contactNameMap.put(name, contactVO);
		      }
		      
		      if(dashboadCallVO !=null && dashboadCallVO.getCallLogs()!=null) {
					ArrayList<CallVO> callLogs = dashboadCallVO.getCallLogs();

					ArrayList<CallVO> topCallers = dashboadCallVO
							.getTopCallers();
					// A copy of the contact map. Names matched by a call-log entry are removed
					// from it, so what remains are contacts that never appear in the log.
					HashMap<String, ContactVO> newCloneMap = (HashMap<String, ContactVO>) contactNameMap.clone();
					for (CallVO callVO : callLogs) {

						ContactVO contactVO = contactNameMap.get(callVO.getCachName());

						// A matched call takes the contact's ID, lookup key and photo.
						if (contactVO != null && callVO.cachName.equalsIgnoreCase(contactVO.name)) {
							callVO.ID = contactVO.ID;
							callVO.lookupKey = contactVO.lookupKey;
							callVO.photoUri = contactVO.photoUri;
                            newCloneMap.remove(callVO.cachName);
						}
						// Added only when the number is not empty and the same text is not already
						// listed. Ten calls from "Ann" at "555" give one entry, "Ann\n555".
						String tmp = callVO.cachName+"\n"+callVO.callNumber;
						if(tmp!=null && !TextUtils.isEmpty(callVO.callNumber) && !contactList.contains(tmp)) {
							contactList.add(tmp);
						}
						}
					// Top callers get the same contact details but add no suggestions.
					for (CallVO callVO : topCallers) {

						ContactVO contactVO = contactNameMap.get(callVO.getCachName());

						if (contactVO != null && callVO.cachName.equalsIgnoreCase(contactVO.name)) {
							callVO.ID = contactVO.ID;
							callVO.lookupKey = contactVO.lookupKey;
							callVO.photoUri = contactVO.photoUri;
						}
						}
                        // Contacts with no call-log match are added to callLogs as CallVOs without
                        // a number, and their own name and phone number become suggestions.
                        // canInclude starts true.
                        if(newCloneMap.size()>0&& canInclude) {
                            Collection<ContactVO> collection = newCloneMap.values();
                            Iterator<ContactVO> iterator = collection.iterator();
                            while(iterator.hasNext()) {
                            	CallVO call = new CallVO();
                               ContactVO contEmpty = iterator.next();
                               call.cachName = contEmpty.name;
                               call.ID = contEmpty.ID;
                               call.lookupKey = contEmpty.lookupKey;
                               call.photoUri = contEmpty.photoUri;
                               callLogs.add(call);
                               String tmp = contEmpty.name+"\n"+contEmpty.phoneNumber;
                               if(tmp!=null && !TextUtils.isEmpty(contEmpty.phoneNumber) && !contactList.contains(tmp)) {
       							contactList.add(tmp);
       							
       						}
                            }
                            
                        }
		      }
		     
		      
		        try{
		        	// Any exception from closing the cursor is ignored.
		        	phones.close();
		        }catch(Exception e){}
		        
		        // The map is cleared once it is no longer needed; only contactList is read after
		        // this point.
		        contactNameMap.clear();
		        contactNameMap = null;
		        
				return null;
				

		}

		@Override
		protected void onPostExecute(Void result) {
			if (mLoadingScreen != null) {
				mLoadingScreen.setVisibility(View.GONE);
			}
			for(int i = 0; i<contactList.size(); i++)
			{
				String array_element = contactList.get(i);
				arrayadapter.add(array_element);
			}
			arrayadapter.notifyDataSetChanged();
			
		}

	}
	
	/**
	 * HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
	 */
	protected void hideKeyBoard() {

		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
			/**
			 * Creates a new interstitial, requests an ad, and shows it as soon as it loads. A
			 * failed load does nothing.
			 */
			public void showAdd() {
				    interstitial = new InterstitialAd(this);
				    interstitial.setAdUnitId(getResources().getString(R.string.admob_id));
				    interstitial.setAdListener(new AdListener() {
				    	
				      @Override
				      public void onAdLoaded() {
				    	  
				    	  System.out.println(" rece ad.."+interstitial);
				    	  if(interstitial != null && interstitial.isLoaded()) {
				        
				    	  interstitial.show();}
				      }

					@Override
					public void onAdFailedToLoad(int errorcode) {
						
					}
				    });
				  interstitial.loadAd(Utils.createAdRequest());
	}
}
