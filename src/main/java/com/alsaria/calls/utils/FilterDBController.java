/*
 * Stores named filter lists as rows of the call_filter table, one row per member holding the
 * filter name, member name and member number, through the database from CallDBHelper.getInstance.
 * insertData adds rows, and the two delete methods remove them either by filter name plus number
 * or by filter name alone. The three readers query the same table: readFilterData builds
 * FilterMember objects, getFilterNumbers returns only the numbers, and getFilterMap joins member
 * names per filter across the whole table. No fields are kept, so each call works on the table
 * through the given Context.
 */
package com.alsaria.calls.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alsaria.calls.utils.model.FilterMember;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterDBController {
	/**
	 * Appends one row without checking for an identical member, so adding the same number twice
	 * leaves two rows. The row id returned by insert is discarded, so a failed insert is not
	 * reported to the caller.
	 */
	public void insertData (Context context, String filtername, String memberName, String memberNumber){


		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("filter_member_name", memberName);
		cv.put("filter_member_number", memberNumber);
		cv.put("filter_name", filtername);

		database.insert("call_filter", null, cv);
	}

	/**
	 * Returns true only when at least one row was removed; a thrown exception is logged and also
	 * gives false. String.valueOf turns a null filtername into the text "null", which then matches
	 * only a filter stored under that literal name.
	 */
	public boolean deleteFilterMember(Context context, String filtername, String number) {

		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int result = 0;
		String selection = null;
		String[] selectionArgs = null;

		if (number != null) {
			selection = "filter_name = ? and filter_member_number = ?";
			selectionArgs = new String[]{String.valueOf(filtername), number};
		}
		try {

			result = db.delete("call_filter", selection, selectionArgs);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("call log delete error ", "ERROR: " + ex);
		}

		return (result != 0);
	}

	/**
	 * With a null grpName the selection stays null, and SQLiteDatabase.delete then removes every
	 * row of call_filter, so every filter goes at once.
	 */
	public boolean deleteFilter(Context context, String grpName) {

		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int result = 0;
		String selection = null;
		String[] selectionArgs = null;

		if (grpName != null) {
			selection = "filter_name == ?";
			selectionArgs = new String[]{grpName};
		}
		try {

			result = db.delete("call_filter", selection, selectionArgs);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("call log delete error ", "ERROR: " + ex);
		}

		return (result != 0);
	}
	public ArrayList<FilterMember> readFilterData(Context context, String fltrName) {

		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<FilterMember> filterMembers = new ArrayList<>();

		String selection = null;
		String[] selectionArgs = null;
		// A null fltrName leaves the selection null, so members of all filters are read.
		if (fltrName != null) {
			selection = "filter_name == ?";
			selectionArgs = new String[]{fltrName};
		}

		String[] allColumns = {"_id", "filter_member_name", "filter_member_number", "filter_name"};
		Cursor c = db.query("call_filter", allColumns, selection, selectionArgs, null, null, null);

		while ((c != null) && (c.moveToNext())) {
			String name = c.getString(c.getColumnIndex("filter_member_name"));
			String number = c.getString(c.getColumnIndex("filter_member_number"));
			String filter_name = c.getString(c.getColumnIndex("filter_name"));
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number))
				continue; // the empty row a new list is created with is no member


			FilterMember filterMember = new FilterMember();
			filterMember.filterName = filter_name;
			filterMember.memberName = name;
			filterMember.memberNumber = number;
			filterMembers.add(filterMember);


		}
		c.close();
		return filterMembers;
	}

	/**
	 * Unlike readFilterData, no row is skipped here, so the number of a placeholder row also lands
	 * in the list, and it can be empty or null.
	 */
	public ArrayList<String> getFilterNumbers(Context context, String fltrName) {

		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<String> filterMembers = new ArrayList<String>();

		String selection = null;
		String[] selectionArgs = null;
		if (fltrName != null) {
			selection = "filter_name == ?";
			selectionArgs = new String[]{fltrName};
		}

		String[] allColumns = {"_id", "filter_member_name", "filter_member_number", "filter_name"};
		Cursor c = db.query("call_filter", allColumns, selection, selectionArgs, null, null, null);

		while ((c != null) && (c.moveToNext())) {
			String number = c.getString(c.getColumnIndex("filter_member_number"));
			filterMembers.add(number);
		}

		c.close();
		return filterMembers;
	}

	/**
	 * Maps each filter name to its members' names; for example, rows (Work, Ann) and (Work, Bob)
	 * give Work -> "Ann , Bob". A filter whose only row is an empty placeholder still appears as a
	 * key, with a null or empty value.
	 */
	public HashMap<String, String> getFilterMap(Context context) {
		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] allColumns = {"_id", "filter_member_name", "filter_member_number", "filter_name"};
		Cursor c = db.query("call_filter", allColumns, null, null, null, null, null);

		while ((c != null) && (c.moveToNext())) {
			String name = c.getString(c.getColumnIndex("filter_member_name"));
			String number = c.getString(c.getColumnIndex("filter_member_number"));
			String filter_name = c.getString(c.getColumnIndex("filter_name"));

			// join all member names of a filter into one comma separated entry
			if(map.get(filter_name) != null){
				String tmp = map.get(filter_name);
				// An empty placeholder name stored first is replaced instead of joined, so the
				// entry never starts with the separator. A null one never reaches here, because
				// get returns null and the else branch overwrites it.
				if(TextUtils.isEmpty(tmp))
					tmp = name;
				else
					tmp += " , " + name;
				map.put(filter_name, tmp);
			}else{
				map.put(filter_name, name);
			}

		}
		c.close();
		return map;
	}
}
