/*
 * Reads the device call log into CallVO objects and ranks the callers by phone number. getCallLogs
 * builds the flat list. Each getTop method walks such a list and keeps one cloned CallVO per
 * number in a HashMap, which accumulates total duration and the miss, in and out counts. It then
 * copies the map values into a list and sorts it with a comparator from CallVO. getCallLogs sets
 * only the missed flag, so the isInCall and isOutCall flags the aggregators filter on must be set
 * on entries before they are passed in.
 */
package com.alsaria.calls.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alsaria.calls.R;
import com.alsaria.calls.utils.model.CallVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class Backup {

	
	/**
	 * Queries the system call log provider in its default sort order and maps each row to a
	 * CallVO. Any exception stops the loop and is logged, for example a null cursor or a TYPE
	 * value that is not numeric. The caller then gets the rows built so far rather than an error,
	 * and the finally block still closes the cursor.
	 */
	public static ArrayList<CallVO> getCallLogs(Context context) {
	    ArrayList<CallVO> callLogs = new ArrayList<CallVO>();
	    Cursor cursor = null;

	    try {
	        cursor = context.getContentResolver().query(
	                Uri.parse("content://call_log/calls"), null, null, null,
	                android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
	        while (cursor.moveToNext()) {
	            CallVO callVO = new CallVO();
	            String callLogID = cursor.getString(cursor
	                    .getColumnIndex(android.provider.CallLog.Calls._ID));
	            String callNumber = cursor.getString(cursor
	                    .getColumnIndex(android.provider.CallLog.Calls.NUMBER));
	            String callDate = cursor.getString(cursor
	                    .getColumnIndex(android.provider.CallLog.Calls.DATE));
	            String callType = cursor.getString(cursor
	                    .getColumnIndex(android.provider.CallLog.Calls.TYPE));
	            String isCallNew = cursor.getString(cursor
	                    .getColumnIndex(android.provider.CallLog.Calls.NEW));
	            int calldur = cursor.getInt(cursor
	            		.getColumnIndex(android.provider.CallLog.Calls.DURATION));
	            final String cache_name = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
	            String cachName = cache_name;
	            // A number with no cached contact name gets the unknown_number string resource
	            // instead of null.
	            if (cache_name == null) {
	            	cachName = context.getString(R.string.unknown_number);
	            }

	            // Blank TYPE and NEW values become "-1" so the parseInt calls below do not throw.
	            // -1 matches no missed type and is not greater than zero, so such a row counts as
	            // neither missed nor new.
	            if (callType == null || callType.trim().length() == 0) {
	            	callType = "-1";
	            }
	            if (isCallNew == null || isCallNew.trim().length() == 0) {
	            	isCallNew = "-1";
	            }
	            if((Integer.parseInt(callType) == android.provider.CallLog.Calls.MISSED_TYPE)){
	                  Log.v("CallLogUtils", "Missed Call Found: "+callNumber);
	                  callVO.setMissedCall(true);
	            }

	            // A missing DATE becomes 0 instead of reaching Long.parseLong with null.
	            callVO.setCallDate(callDate == null ? 0 : Long.parseLong(callDate));
	            callVO.setCallLogID(callLogID);
	            callVO.setCallNew(Integer.parseInt(isCallNew)>0 ? true : false);
	            callVO.setCallNumber(callNumber);
	            callVO.setCallType(callType);
	            callVO.duration = calldur;
	            callVO.setCachName(cachName);
	            
	            callLogs.add(callVO);
	        }
	    } catch (Exception e) {
	        Log.e("CallLogUtils", "ERROR: " + e);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return callLogs;
	}
	
	/**
	 * Builds one aggregate per distinct number from entries with isInCall set, and skips all other
	 * entries. Example: in calls from one number lasting 30, 45 and 0 seconds give one entry with
	 * totalDuration 75 and inCount 3, provided the first entry's clone started with zero totals.
	 */
	public static ArrayList<CallVO> getTopInDuration(ArrayList<CallVO> inCalls) {
		ArrayList<CallVO> topInCallers = new ArrayList<CallVO>();
		HashMap <String, CallVO> tops = new HashMap<String, CallVO>();
		
		Iterator<CallVO> iterator = inCalls.iterator();
		while (iterator.hasNext()) {
			CallVO callVO = iterator.next();
			
			CallVO tempVO = tops.get(callVO.getCallNumber());
			// On the first in call for a number, its clone becomes the accumulator and the map
			// holds the clone. The continue then skips the accumulation step below for this entry.
			if (tempVO == null && callVO.isInCall) {
				CallVO vo = null;
				try {
					vo = (CallVO) callVO.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				
				vo.totalDuration+=vo.duration;
				
				if (vo.isMissedCall())
					vo.missCount++;
				
				if (vo.isInCall)
					vo.inCount++;
				
				if (vo.isOutCall)
					vo.outCount++;
				
				tops.put(callVO.getCallNumber(), vo);
				
				continue;
			}
			
			// Later in calls for a number already in the map add to its accumulator. inCount
			// always rises here; missCount and outCount rise only when those flags are also set.
			if (callVO.isInCall) {
				tempVO.totalDuration+=callVO.duration;
				
				if (callVO.isMissedCall()) {
					tempVO.missCount++;
				}
				
				if (callVO.isInCall) {
					tempVO.inCount++;
				}
				
				if (callVO.isOutCall) {
					tempVO.outCount++;
				}
				
			}
			
		}
		
		
		// HashMap iteration order is unspecified and Collections.sort is stable, so numbers that
		// compare equal keep this arbitrary order.
		Iterator<String> desiredIterator = tops.keySet().iterator();
		while (desiredIterator.hasNext()) {
			String key = desiredIterator.next();
			
			topInCallers.add(tops.get(key));
			
		}
		
		Comparator<CallVO> cp =  CallVO.getComparator(CallVO.SortParameter.TOTAL_DURATION_DESCENDING);
		Collections.sort(topInCallers, cp);
		
		return topInCallers;
	}
	
	
	/**
	 * Same aggregation as getTopInDuration, filtered on isOutCall. Here the loop variable itself
	 * is replaced by its clone before the counters are added.
	 */
	public static ArrayList<CallVO> getTopOutDuration(ArrayList<CallVO> callVOs) {
		ArrayList<CallVO> topOutCallers = new ArrayList<CallVO>();
		HashMap <String, CallVO> tops = new HashMap<String, CallVO>();
		
		Iterator<CallVO> iterator = callVOs.iterator();
		while (iterator.hasNext()) {
			CallVO callVO = iterator.next();
			
			CallVO tempVO = tops.get(callVO.getCallNumber());
			if (tempVO == null && callVO.isOutCall) {
				try {
					callVO = (CallVO) callVO.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				callVO.totalDuration+=callVO.duration;
				
				if (callVO.isMissedCall())
					callVO.missCount++;
				
				if (callVO.isInCall)
					callVO.inCount++;
				
				if (callVO.isOutCall)
					callVO.outCount++;
				
				tops.put(callVO.getCallNumber(), callVO);
				
				continue;
			}
			
			if (callVO.isOutCall) {
				tempVO.totalDuration+=callVO.duration;
				
				if (callVO.isMissedCall()) {
					tempVO.missCount++;
				}
				
				if (callVO.isInCall) {
					tempVO.inCount++;
				}
				
				if (callVO.isOutCall) {
					tempVO.outCount++;
				}
				
			}
			
		}
		
		
		Iterator<String> desiredIterator = tops.keySet().iterator();
		while (desiredIterator.hasNext()) {
			String key = desiredIterator.next();
			
			topOutCallers.add(tops.get(key));
			
		}
		
		Comparator<CallVO> cp =  CallVO.getComparator(CallVO.SortParameter.TOTAL_DURATION_DESCENDING);
		Collections.sort(topOutCallers, cp);
		
		return topOutCallers;
	}
	
	/**
	 * Same aggregation, filtered on isMissedCall. Each result's missCount counts that number's
	 * missed entries, and the list is ordered with the MAX_MISS_COUNT comparator rather than by
	 * duration.
	 */
	public static ArrayList<CallVO> getTopMissDuration(ArrayList<CallVO> callVOs) {
		ArrayList<CallVO> topMissCallers = new ArrayList<CallVO>();
		HashMap <String, CallVO> tops = new HashMap<String, CallVO>();
		
		Iterator<CallVO> iterator = callVOs.iterator();
		while (iterator.hasNext()) {
			CallVO callVO = iterator.next();
			
			CallVO tempVO = tops.get(callVO.getCallNumber());
			if (tempVO == null && callVO.isMissedCall()) {
				try {
					callVO = (CallVO) callVO.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				callVO.totalDuration+=callVO.duration;
				
				if (callVO.isMissedCall())
					callVO.missCount++;
				
				if (callVO.isInCall)
					callVO.inCount++;
				
				if (callVO.isOutCall)
					callVO.outCount++;
				
				tops.put(callVO.getCallNumber(), callVO);
				
				continue;
			}
			
			if (callVO.isMissedCall()) {
				tempVO.totalDuration+=callVO.duration;
				
				if (callVO.isMissedCall()) {
					tempVO.missCount++;
				}
				
				if (callVO.isInCall) {
					tempVO.inCount++;
				}
				
				if (callVO.isOutCall) {
					tempVO.outCount++;
				}
				
			}
			
		}
		
		
		Iterator<String> desiredIterator = tops.keySet().iterator();
		while (desiredIterator.hasNext()) {
			String key = desiredIterator.next();
			
			topMissCallers.add(tops.get(key));
			
		}
		
		Comparator<CallVO> cp =  CallVO.getComparator(CallVO.SortParameter.MAX_MISS_COUNT);
		Collections.sort(topMissCallers, cp);
		
		return topMissCallers;
	}
	
	/**
	 * Adds one to each counter whose flag is set on the same object, so an entry that is both
	 * missed and incoming raises both missCount and inCount.
	 */
	public static void updateCallCount(CallVO callVO) {
		if (callVO.isMissedCall())
			callVO.missCount++;
		
		if (callVO.isInCall)
			callVO.inCount++;
		
		if (callVO.isOutCall)
			callVO.outCount++;
	}
	
	/**
	 * Orders CallVO objects by ascending totalDuration. It is an inner class, so creating one
	 * needs a Backup instance.
	 */
	class DurationCompartor implements Comparator<CallVO> {
		public int compare(CallVO left, CallVO right) {
			// A null on either side is reported as equal rather than throwing.
			if (left == null || right == null)
				return 0;
			
			return left.totalDuration < right.totalDuration ? -1 :
				left.totalDuration == right.totalDuration ? 0 :
					left.totalDuration > right.totalDuration ? 1 : 0; 
		}
	}

}
