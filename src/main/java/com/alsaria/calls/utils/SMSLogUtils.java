/*
 * Reads text messages from the Android SMS content provider and summarises them for a dashboard.
 * getSMSLog picks the inbox, sent or root URI from the display type, optionally limits rows to one
 * address and a time window, and collects received and sent messages into SMSVO objects while
 * counting each kind. It passes the list to getTopSMS, which merges messages per number into
 * counted entries, and stores everything in a DashboardVO. deleteSMSLog removes one message
 * identified by address, type and exact date.
 */
package com.alsaria.calls.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alsaria.calls.CallBaseActivity;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SMSVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class SMSLogUtils {
	private static String inbox = "content://sms/inbox";
	private static String sent = "content://sms/sent";
	private static String all = "content://sms";
	
	public static int SMS_IN = 1;
	public static int SMS_SENT = 2;

	public static DashboardVO getSMSLog(Context context, long startTime, long endTime,  CallBaseActivity.Display displayType, String number) {
		System.out.println("sms log..."+number);
		// The inbox is the default, so a display type other than IN, OUT or ALL reads only
		// received messages.
		Uri uri = Uri.parse(inbox);

		if(CallBaseActivity.Display.IN == displayType){
			uri = Uri.parse(inbox);
		}

		if(CallBaseActivity.Display.OUT == displayType){
			uri = Uri.parse(sent);
		}


		DashboardVO dashboardVO = new DashboardVO();
		long startDate = 0, endDate = 0;

		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		int inCount = 0, outCount = 0, missedCount = 0;
		ArrayList<SMSVO> smsLogs = new ArrayList<SMSVO>();

		if(number != null) {
			selection = "address == ?";
			selectionArgs = new String[]{number};
		}

		Cursor cursor = null;
		try {
			if(CallBaseActivity.Display.ALL == displayType){
				uri = Uri.parse(all);
			}
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, "date DESC");

			int count = 0;
			while (cursor != null && cursor.moveToNext()) {
				SMSVO smsVO = new SMSVO();


				String body = cursor.getString(cursor.getColumnIndex("body"));
				String smsNumber = cursor.getString(cursor.getColumnIndex("address"));

				Long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
				String smsType = cursor.getString(cursor.getColumnIndex("type"));


				// with a time range given, skip messages outside of it
				if (!(startTime == 0 && endTime == 0)) {
					if (!(startTime <= smsDate && endTime >= smsDate))
						continue;
				}


				// rows come newest first: the first match is the end date, the last one the start date
				if (count == 0) {
					endDate = smsDate;

				}
				// Dates are taken before the type check, so a matching message of another type,
				// such as a draft, still moves the start and end dates without being listed.
				count++;
				startDate = smsDate;




				smsVO.smsDate	= smsDate;
				smsVO.cachName = smsNumber;
				smsVO.smsType = smsType;
				smsVO.smsNumber = smsNumber;
				smsVO.smsText = body;



				// Type 1 is a received message and 2 a sent one in the provider's type column, and
				// other types are dropped. A null or non-numeric type makes parseInt throw, which
				// ends the loop in the catch and returns a DashboardVO with none of the fields
				// below set.
				if (SMS_IN == Integer.parseInt(smsType)) {
					smsVO.isInSMS = true;
					inCount++;
					smsLogs.add(smsVO);
        		} else if (SMS_SENT == Integer.parseInt(smsType)) {
					outCount++;
					smsVO.isOutSMS = true;
					smsLogs.add(smsVO);
				}
			}


			dashboardVO.smsLogs = smsLogs;
			// A bound the caller gave is reported as is. A zero bound is replaced by the oldest or
			// newest matching message date.
			if(startTime == 0)
				dashboardVO.startDate = (startDate);
			else
				dashboardVO.startDate  = (startTime);

			if(endTime == 0)
				dashboardVO.endDate = (endDate);
			else
				dashboardVO.endDate = (endTime);

			dashboardVO.topSMSs = (getTopSMS(smsLogs));

			dashboardVO.incomingCount = (inCount);
			dashboardVO.outGoingCount = (outCount);
			dashboardVO.missedCount = (missedCount);
			dashboardVO.totalSMSSentCount = (outCount);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("CallLogUtils", "ERROR: " + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return dashboardVO;
	}

	/**
	 * The first message for each number becomes that number's summary object, and its own inCount
	 * or outCount is raised, so the input objects change and counts add to what they already held.
	 * With getSMSLog's newest-first list, messages A in, A out and B in give A with in 1 and out
	 * 1, and B with in 1. The result is ordered by SMSVO's compareTo.
	 */
	public static ArrayList<SMSVO> getTopSMS(ArrayList<SMSVO> smsVOs) {

		ArrayList<SMSVO> topSMSs = new ArrayList<SMSVO>();
		HashMap<String, SMSVO> map = new HashMap<String, SMSVO>();



		for (SMSVO smsVO : smsVOs) {
			SMSVO tempVO = map.get(smsVO.smsNumber);
			if (tempVO == null) {
				if (smsVO.isInSMS)
					smsVO.inCount++;
				if (smsVO.isOutSMS)
					smsVO.outCount++;

				map.put(smsVO.smsNumber, smsVO);
			} else {
				if (smsVO.isInSMS)
					tempVO.inCount++;
				if (smsVO.isOutSMS)

					tempVO.outCount++;
			}

		}

		Set<String> set = map.keySet();
		for (String string : set) {
			topSMSs.add(map.get(string));
		}

		Collections.sort(topSMSs);
		return topSMSs;
	}
	
	public static boolean deleteSMSLog(Context context, long smsTime, String number, int inOut) {

		if(smsTime == 0 || number == null || "".equals(number))
			return false;

		Uri uri = Uri.parse(all);
		int result = 0;
		String selection = null;
		String[] selectionArgs = null;
		if (number != null) {
			// The date must equal the stored value to the millisecond and the type must equal
			// inOut, so only that one message of the address is removed. True means some row was
			// deleted; an exception from the provider is logged and gives false.
			selection = "address == ? and type=" + inOut  + " and date=" + smsTime ;
			selectionArgs = new String[]{number};
		}
		try {

			result = context.getContentResolver().delete(uri, selection, selectionArgs);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("smslog delete error ", "ERROR: " + ex);
		}

		return (result != 0);

	}
}
