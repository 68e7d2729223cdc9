/*
 * Keeps named contact groups in the call_group table, each row pairing a group name with one
 * member's name and number, using the database from CallDBHelper.getInstance. insertData writes
 * rows, and deleteGroupMember and deleteGroup remove one member or a whole group. readGroupData,
 * getGroupNumbers and getGroupMap read the rows back as GroupMember objects, as bare numbers, or
 * as a map from group name to member list. Every call reopens the helper from the passed Context,
 * and nothing is held between calls.
 */
package com.alsaria.calls.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alsaria.calls.utils.model.GroupMember;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupDBController {
	/**
	 * Inserts without a duplicate check, so repeated calls for the same member leave several rows.
	 * The result of insert is ignored, so callers never learn of a failure.
	 */
	public void insertData (Context context, String groupname, String memberName, String memberNumber){


		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("member_name", memberName);
		cv.put("member_number", memberNumber);
		cv.put("group_name", groupname);

		database.insert("call_group", null, cv);
	}

	/**
	 * The selection needs both group name and number to match, so the same number stays in any
	 * other group. The result is true only if some row was deleted; exceptions are logged and
	 * yield false.
	 */
	public boolean deleteGroupMember(Context context, String groupname, String number) {

		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int result = 0;
		String selection = null;
		String[] selectionArgs = null;

		if (number != null) {
			selection = "group_name = ? and member_number = ?";
			selectionArgs = new String[]{String.valueOf(groupname), number};
		}
		try {

			result = db.delete("call_group", selection, selectionArgs);
			// Prints the deleted-row count and the selection to standard output.
			System.out.println( result+" selection "+selection);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("call log delete error ", "ERROR: " + ex);
		}

		return (result != 0);
	}

	/**
	 * Passing null leaves the selection null, which deletes every row of call_group and so every
	 * group.
	 */
	public boolean deleteGroup(Context context, String grpName) {

		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int result = 0;
		String selection = null;
		String[] selectionArgs = null;

		if (grpName != null) {
			selection = "group_name == ?";
			selectionArgs = new String[]{grpName};
		}
		try {

			result = db.delete("call_group", selection, selectionArgs);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("call log delete error ", "ERROR: " + ex);
		}

		return (result != 0);
	}
	/**
	 * Reads the members of one group, or of all groups when grpName is null, in the order the
	 * query returns them.
	 */
	public ArrayList<GroupMember> readGroupData(Context context, String grpName) {

		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();

		String selection = null;
		String[] selectionArgs = null;
		if (grpName != null) {
			selection = "group_name == ?";
			selectionArgs = new String[]{grpName};
		}

		String[] allColumns = {"_id", "member_name", "member_number", "group_name"};
		Cursor c = db.query("call_group", allColumns, selection, selectionArgs, null, null, null);

		while ((c != null) && (c.moveToNext())) {
			String name = c.getString(c.getColumnIndex("member_name"));
			String number = c.getString(c.getColumnIndex("member_number"));
			String group_name = c.getString(c.getColumnIndex("group_name"));
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number))
				continue; // the empty row a new list is created with is no member


			GroupMember groupMember = new GroupMember();
			groupMember.groupName = group_name;
			groupMember.memberName = name;
			groupMember.memberNumber = number;
			groupMembers.add(groupMember);


		}
		c.close();
		return groupMembers;
	}

	/**
	 * Adds one entry per row without skipping placeholders, so an empty or null number can appear
	 * in the result.
	 */
	public ArrayList<String> getGroupNumbers(Context context, String grpName) {

		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<String> groupMembers = new ArrayList<String>();

		String selection = null;
		String[] selectionArgs = null;
		if (grpName != null) {
			selection = "group_name == ?";
			selectionArgs = new String[]{grpName};
		}

		String[] allColumns = {"_id", "member_name", "member_number", "group_name"};
		Cursor c = db.query("call_group", allColumns, selection, selectionArgs, null, null, null);

		while ((c != null) && (c.moveToNext())) {
			String number = c.getString(c.getColumnIndex("member_number"));
			groupMembers.add(number);
		}

		c.close();
		return groupMembers;
	}

	/**
	 * Scans the whole table and builds a map from group name to member names; for example, rows
	 * (Family, Mum) and (Family, Dad) give Family -> "Mum , Dad". A group holding only a
	 * placeholder row still appears as a key.
	 */
	public HashMap<String, String> getGroupMap(Context context) {
		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] allColumns = {"_id", "member_name", "member_number", "group_name"};
		Cursor c = db.query("call_group", allColumns, null, null, null, null, null);

		while ((c != null) && (c.moveToNext())) {
			String name = c.getString(c.getColumnIndex("member_name"));
			String number = c.getString(c.getColumnIndex("member_number"));
			String group_name = c.getString(c.getColumnIndex("group_name"));
			System.out.println("group_name "+group_name);

			// join all member names of a group into one comma separated entry
			if(map.get(group_name) != null){
				String tmp = map.get(group_name);
				// If the stored text is empty, as after an empty placeholder name, the next name
				// replaces it, so the entry does not start with " , ".
				if(TextUtils.isEmpty(tmp))
					tmp = name;
				else
					tmp += " , " + name;
				map.put(group_name, tmp);
			}else{
				map.put(group_name, name);
			}

		}
		c.close();
		return map;
	}
}
