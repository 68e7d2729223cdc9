/*
 * Reads call history from the app's own call_log SQLite table, reached through CallDBHelper, and
 * turns it into DashboardVO results. getCallDuration filters the rows by date window, phonebook
 * lists, ISD/STD/LOCAL type, SIM and display type, and sums counts, durations and minute pulses
 * per category. It also hands the kept calls to getTopDuration, which merges them into one entry
 * per number. backUpCall applies the same filters and writes each kept call as an XML element.
 * deleteCallLog and updateSTD_ISD_LOCAL change rows by number, and the delete also goes to the
 * system call log provider.
 */
package com.alsaria.calls.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.alsaria.calls.CallBaseActivity;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.DashboardVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * CallLogUtils is used for query Call logs form DB.
 */
public class CallLogUtils {
	/**
	 * Distinct numbers and names from the last unfiltered getCallDuration run, kept for
	 * autocomplete; being static, each such run replaces it for every caller, and its order
	 * follows HashSet iteration, so it is not sorted.
	 */
	public static String[] phoneNumber;

	public CallLogUtils() {

	}

	/**
	 * this method is to filter out the call information according to the
	 * provide information
	 * 
	 * @param context
	 *            of Activity calling this method
	 * @param startTime
	 *            start date for the call log information
	 * @param endTime
	 *            end date for the call log information
	 * @param displayType
	 *            (incoming/outgoing/missed/all)
	 * @param name
	 *            of the caller
	 * @param number
	 *            of the caller
	 * @param nameNumberMap
	 *            map to store the caller's name and Number
	 * @param isTop50CallerOnly
	 *            to stop after the first 50 calls within the date range
	 * @return DashboardVO which is the data stream containing all filtered call
	 *         information
	 */
	public static DashboardVO getCallDuration(Activity context, long startTime,
			long endTime, CallBaseActivity.Display displayType, String name,
			String number, HashMap nameNumberMap, boolean isTop50CallerOnly,
			String sim, String stdType, ArrayList<String> filterPhonebook,
			ArrayList<String> groupPhonebook) {
		// Reads all rows newest first and tests each one against the date window and the filters.
		// Each kept row is counted once, in its call type branch, and also in its ISD, STD or
		// LOCAL bucket when ext2 matches one of them. The totals are copied into dashboardVO only
		// after the loop has finished.
		DashboardVO dashboardVO = new DashboardVO();

		// The counters form four groups: overall, ISD, STD and LOCAL. A call whose ext2 matches
		// none of the three types only adds to the overall group.
		long incomingDuration = 0;

		long outGoingDuration = 0;

		int minutesPulse = 0;

		int incomingCount = 0;

		int outGoingCount = 0;

		int missedCount = 0;

		int rejectedCount = 0;

		long ISDDuration = 0;

		long ISDOutGoingDuration = 0;

		int minutesISDPulse = 0;

		int ISDIncomingCount = 0;

		int ISDOutGoingCount = 0;

		int ISDMissedCount = 0;

		int ISDRejectedCount = 0;

		long STDDuration = 0;

		long STDOutGoingDuration = 0;

		int minutesSTDPulse = 0;

		int STDIncomingCount = 0;

		int STDOutGoingCount = 0;

		int STDMissedCount = 0;

		int STDRejectedCount = 0;

		long LOCALDuration = 0;

		long LOCALOutGoingDuration = 0;

		int minutesLOCALPulse = 0;

		int LOCALIncomingCount = 0;

		int LOCALOutGoingCount = 0;

		int LOCALMissedCount = 0;

		int LOCALRejectedCount = 0;

		// index counts rows inside the date window, whether or not the filters keep them; it
		// drives both the lastDate capture and the 50-row cut-off.
		int index = 0;
		long firstDate = 0;
		long lastDate = 0;
		ArrayList<CallVO> callVOs = new ArrayList<CallVO>();
		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		CallVO callVO = null;
		// Ordering by date DESC means the first row in the window is the newest, which is what the
		// firstDate and lastDate bookkeeping below depends on.
		String whereStr = null, orderBy = "date";
		String[] whereArgs = null;
		HashSet<String> hashPhoneNumber = new HashSet<String>();
		// A filter is applied only when both name and number are given. A row matches when its
		// name equals name, or when its number or its name equals number.
		if (name != null && number != null) {
			whereStr = "name == ?" + " or " + "number" + " == ?" + " or "
					+ "name" + " == ?";
			whereArgs = new String[] { name, number, number };
		}
		try {
			if (whereStr == null) // no filter and show All Call logs
				cur = db.rawQuery("select * from call_log order by " + orderBy
						+ " DESC", null);

			else {
				cur = db.rawQuery("select * from call_log where " + whereStr
						+ " order by " + orderBy + " DESC", whereArgs);

			}

			// A null cursor skips the loop, so the result keeps empty lists and zero totals.
			while (cur != null && cur.moveToNext()) {
				callVO = new CallVO();
				String ID = cur.getString(cur.getColumnIndex("_id"));
				String callNumber = cur.getString(cur.getColumnIndex("number"));
				Long date = cur.getLong(cur.getColumnIndex("date"));
				String callType = cur.getString(cur.getColumnIndex("type"));
				String _callLabel = cur.getString(cur
						.getColumnIndex("numberlabel"));
				String _callNumberType = cur.getString(cur
						.getColumnIndex("numbertype"));
				String isNew = cur.getString(cur.getColumnIndex("new"));
				int callDuration = cur.getInt(cur.getColumnIndex("duration"));
				String cachName = cur.getString(cur.getColumnIndex("name"));
				String callid = cur.getString(cur.getColumnIndex("ext1"));
				String _callST_ISDType = cur.getString(cur
						.getColumnIndex("ext2"));
				// Every row read is recorded here, including rows outside the window or removed by
				// the filters, so simMap lists every SIM id seen before any break.
				dashboardVO.simMap.put(callid, callid);
				// Empty type and new values become "-1" so that Integer.parseInt below does not
				// throw. A type of -1 matches no branch, so such a row is never added. Any other
				// non-numeric text still throws; the outer catch then logs it and the totals are
				// never assigned.
				if (callType == null || callType.trim().length() == 0)
					callType = "-1";
				if (isNew == null || isNew.trim().length() == 0)
					isNew = "-1";
				// Collected before the date check, so autocomplete suggestions cover all rows
				// read, not just those in range.
				if (callNumber != null && callNumber.trim().length() > 0)
					hashPhoneNumber.add(callNumber);
				if (cachName != null && cachName.trim().length() > 0)
					hashPhoneNumber.add(cachName);
				// Both times 0 means no window. Otherwise the bounds are inclusive, so startTime 0
				// with a nonzero endTime keeps everything up to endTime.
				if ((((startTime == 0 && endTime == 0) || (startTime <= date && endTime >= date)))) {

					// The first in-range row is the newest and sets lastDate; firstDate is
					// overwritten on every in-range row, so it ends as the oldest one read.
					if (index == 0) {
						lastDate = date;
					}
					index++;
					firstDate = date;
					// Unnamed calls fall back to the number, so the map and the display always
					// have a label, unless the number is null too.
					if (cachName == null)
						cachName = callNumber;
					// Filled before the filters run, so it also holds callers whose calls are
					// excluded below.
					if (nameNumberMap != null)
						nameNumberMap.put(callNumber, cachName);

					callVO.setCallDate(date);
					callVO.setCallLogID(ID);
					// Only a value greater than 0 marks the call as new; the "-1" default reads as
					// not new.
					callVO.setCallNew(Integer.parseInt(isNew) > 0 ? true : false);
					callVO.setCallNumber(callNumber);
					callVO.callNumberType = _callNumberType;
					callVO.setCallType(callType);
					callVO.callLabel = _callLabel;
					callVO.callId = callid;
					callVO.stdType = _callST_ISDType;
					callVO.setCachName(cachName);
					boolean isIncluded = true;

					// filterPhonebook works as an exclusion list: a call whose number is in it is
					// dropped. An empty list excludes nothing.
					if (filterPhonebook != null && filterPhonebook.size() > 0) {
						if (!filterPhonebook.contains(callNumber))
							isIncluded = true;
						else
							isIncluded = false;
					}
					// groupPhonebook works as an inclusion list: when it is non-empty, only
					// numbers in it remain.
					if (isIncluded && groupPhonebook != null
							&& groupPhonebook.size() > 0) {
						if (groupPhonebook.contains(callNumber))
							isIncluded = true;
						else
							isIncluded = false;
					}
					// The comparison ignores case, and a row with null ext2 never matches a
					// non-null stdType.
					if (isIncluded && stdType != null) { // NULL
						// for
						// All
						// Else
						// will
						// check
						// as
						// per
						// request
						if (stdType.equalsIgnoreCase(_callST_ISDType))
							isIncluded = true;
						else
							isIncluded = false;
					}

					// A sim of null or "0" keeps calls from every SIM; any other value must equal
					// ext1, ignoring case. This check runs even if an earlier check already
					// excluded the row.
					if (sim != null && !"0".equalsIgnoreCase(sim)) {
						if (!sim.equalsIgnoreCase(callid))
							isIncluded = false;
					}

					if (isIncluded) {
						// A kept row enters at most one branch, chosen by its call type; ALL lets
						// every branch through. For example, with displayType IN a missed call is
						// skipped and not added to callVOs.
						if (((CallBaseActivity.Display.MISSED == displayType) || (CallBaseActivity.Display.ALL == displayType))
								&& Integer.parseInt(callType) == CallLog.Calls.MISSED_TYPE) {
							callVO.setMissedCall(true);
							// Bucket matching here is case-sensitive. Missed calls add only to
							// counts, never to durations.
							if (CallVO.ISD.equals(_callST_ISDType))
								ISDMissedCount++;
							else if (CallVO.STD.equals(_callST_ISDType))
								STDMissedCount++;
							else if (CallVO.LOCAL.equals(_callST_ISDType))
								LOCALMissedCount++;

							missedCount++;
							callVOs.add(callVO);
						} else if (((CallBaseActivity.Display.IN == displayType) || (CallBaseActivity.Display.ALL == displayType))
								&& Integer.parseInt(callType) == CallLog.Calls.INCOMING_TYPE) {

							// The duration is added even when it is 0, which has no effect on the
							// sum; the split between answered and rejected happens below.
							incomingDuration = incomingDuration + callDuration;
							callVO.duration = callDuration;
							callVO.isInCall = true;
							// An incoming call with duration 0 counts as rejected in its bucket
							// rather than as incoming.
							if (CallVO.ISD.equals(_callST_ISDType)) {
								if (callDuration > 0) {
									ISDDuration = ISDDuration + callDuration;
									ISDIncomingCount++;
								} else {
									ISDRejectedCount++;
								}
							} else if (CallVO.STD.equals(_callST_ISDType)) {
								if (callDuration > 0) {
									STDDuration = STDDuration + callDuration;
									STDIncomingCount++;
								} else {
									STDRejectedCount++;
								}
							} else if (CallVO.LOCAL.equals(_callST_ISDType)) {
								if (callDuration > 0) {
									LOCALDuration = LOCALDuration + callDuration;
									LOCALIncomingCount++;
								} else {
									LOCALRejectedCount++;
								}
							}

							// rejectedCount is shared by incoming and outgoing calls with zero
							// duration.
							if (callDuration > 0) {
								incomingCount++;
							} else {
								rejectedCount++;
							}
							callVOs.add(callVO);
						} else if (((CallBaseActivity.Display.OUT == displayType) || (CallBaseActivity.Display.ALL == displayType))
								&& Integer.parseInt(callType) == CallLog.Calls.OUTGOING_TYPE) {

							outGoingDuration = outGoingDuration + callDuration;

							callVO.duration = callDuration;
							// Worked example: 61 s gives 61/60 = 1 plus remainder 1, so 2 pulses;
							// 120 s gives exactly 2; 0 s gives 0 pulses.
							int secondsPerPulse = 60;
							// every started minute counts as one pulse
							int remainder = (callDuration % secondsPerPulse) != 0 ? 1
									: 0;
							callVO.minPulseCount = (callDuration / secondsPerPulse) + remainder;
							minutesPulse = minutesPulse + callVO.minPulseCount;
							// Pulses are added to the bucket whatever the duration, while a
							// zero-duration outgoing call counts as rejected instead of outgoing.
							if (CallVO.ISD.equals(_callST_ISDType)) {
								if (callDuration > 0) {
									ISDOutGoingDuration = ISDOutGoingDuration
											+ callDuration;
									ISDOutGoingCount++;
								} else {
									ISDRejectedCount++;
								}
								minutesISDPulse = minutesISDPulse
										+ callVO.minPulseCount;
							} else if (CallVO.STD.equals(_callST_ISDType)) {
								if (callDuration > 0) {
									STDOutGoingDuration = STDOutGoingDuration
											+ callDuration;
									STDOutGoingCount++;
								} else {
									STDRejectedCount++;
								}
								minutesSTDPulse = minutesSTDPulse
										+ callVO.minPulseCount;
							} else if (CallVO.LOCAL.equals(_callST_ISDType)) {
								minutesLOCALPulse = minutesLOCALPulse
										+ callVO.minPulseCount;
								if (callDuration > 0) {
									LOCALOutGoingDuration = LOCALOutGoingDuration
											+ callDuration;
									LOCALOutGoingCount++;
								} else {
									LOCALRejectedCount++;
								}
							}

							if (callDuration > 0) {
								outGoingCount++;
							} else {
								rejectedCount++;
							}
							callVO.isOutCall = true;
							callVOs.add(callVO);
						}
					}
				}
				// Checked after each row, so the loop stops right after the 50th in-range row,
				// even if the filters dropped some of those 50.
				if (isTop50CallerOnly && index == 50)

					break;

			}

			// phoneNumber is rebuilt only when no name or number filter was used, so filtered
			// queries leave the previous suggestions in place.
			if ((number == null && name == null)) {
				try {
					phoneNumber = new String[hashPhoneNumber.size()];
					int indexs = 0;

					for (String ph : hashPhoneNumber) {
						phoneNumber[indexs] = ph;
						indexs++;
					}
				} catch (Exception e) {
					System.out
							.println(" error in phone array for autocomplete setting");
				}
			}
			// The org copies are shallow ArrayList clones: the lists are separate, but they hold
			// the same CallVO objects.
			dashboardVO.setCallLogs(callVOs);
			dashboardVO.setOrgCallLogs((ArrayList<CallVO>) callVOs.clone());
			// getTopDuration changes the CallVO objects it receives, so after this call the
			// entries in callLogs also carry the merged per-caller totals.
			dashboardVO.setTopCallers(getTopDuration(callVOs));
			dashboardVO.setOrgTopCallers((ArrayList<CallVO>) dashboardVO
					.getTopCallers().clone());
			// A zero bound is replaced by the oldest or newest in-range date actually seen, and by
			// 0 when no row was in range.
			if (startTime == 0) {
				dashboardVO.startDate = firstDate;
			} else {
				dashboardVO.startDate = startTime;
			}
			if (endTime == 0) {
				dashboardVO.endDate = lastDate;
			} else {
				dashboardVO.endDate = endTime;
			}
			dashboardVO.totalIncomingDuration = incomingDuration;
			dashboardVO.totalOutgoindDuration = outGoingDuration;
			dashboardVO.totalMinutesPulseCount = minutesPulse;
			dashboardVO.incomingCount = incomingCount;
			dashboardVO.outGoingCount = outGoingCount;
			dashboardVO.missedCount = missedCount;
			dashboardVO.rejectedCount = rejectedCount;

			dashboardVO.totalIncomingISDDuration = ISDDuration;
			dashboardVO.totalOutgoindISDDuration = ISDOutGoingDuration;
			dashboardVO.totalISDMinutesPulseCount = minutesISDPulse;
			dashboardVO.incomingISDCount = ISDIncomingCount;
			dashboardVO.outGoingISDCount = ISDOutGoingCount;
			dashboardVO.missedISDCount = ISDMissedCount;
			dashboardVO.rejectedISDCount = ISDRejectedCount;

			dashboardVO.totalIncomingSTDDuration = STDDuration;
			dashboardVO.totalOutgoindSTDDuration = STDOutGoingDuration;
			dashboardVO.totalSTDMinutesPulseCount = minutesSTDPulse;
			dashboardVO.incomingSTDCount = STDIncomingCount;
			dashboardVO.outGoingSTDCount = STDOutGoingCount;
			dashboardVO.missedSTDCount = STDMissedCount;
			dashboardVO.rejectedSTDCount = STDRejectedCount;

			dashboardVO.totalIncomingLOCALDuration = LOCALDuration;
			dashboardVO.totalOutgoindLOCALDuration = LOCALOutGoingDuration;
			dashboardVO.totalLOCALMinutesPulseCount = minutesLOCALPulse;
			dashboardVO.incomingLOCALCount = LOCALIncomingCount;
			dashboardVO.outGoingLOCALCount = LOCALOutGoingCount;
			dashboardVO.missedLOCALCount = LOCALMissedCount;
			dashboardVO.rejectedLOCALCount = LOCALRejectedCount;

		} catch (Exception exception) {
			exception.printStackTrace();
			Log.e("CallLogUtils", "ERROR: " + exception);
		} finally {
			// The cursor is closed even after an error; an exception from close is ignored so it
			// cannot hide the result.
			if (cur != null) {
				 try {
				 cur.close();
				 } catch (Exception ignore) {
				 }
			}
		}
		return dashboardVO;

	}

	/**
	 * API used for exporting Call Logs data.
	 * 
	 * @param startTime
	 *            from date
	 * @param endTime
	 *            to date
	 * @param displayType
	 *            not used by this export
	 * @param name
	 *            of caller
	 * @param number
	 *            of caller
	 * @param nameNumberMap
	 *            not used by this export
	 * @param isTop50CallerOnly
	 *            not used by this export
	 */
	public static DashboardVO backUpCall(Activity context, long startTime,
			long endTime, CallBaseActivity.Display displayType, String name,
			String number, HashMap nameNumberMap, boolean isTop50CallerOnly,
			String sim, String stdType, ArrayList<String> filterPhonebook,
			ArrayList<String> groupPhonebook) {
		// Uses the same query, window and date bookkeeping as getCallDuration, but builds XML
		// instead of totals.
		long firstDate = 0;
		long lastDate = 0;

		// The XML is built in a StringBuffer and stored on the result as callBackXML only when the
		// whole loop succeeds.
		StringBuffer buffer = new StringBuffer();
		buffer
				.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		buffer.append("<MyCallLogs>");
		DashboardVO dashboardVO = new DashboardVO();

		ArrayList<CallVO> callVOs = new ArrayList<CallVO>();

		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = null;
		CallVO callVO = null;
		String whereStr = null, orderBy = "date";
		String[] whereArgs = null;
		HashSet<String> hashPhoneNumber = new HashSet<String>();
		// Same rule as getCallDuration: a filter applies only when both name and number are
		// non-null.
		if (name != null && number != null) {
			whereStr = "name == ?" + " or " + "number" + " == ?" + " or "
					+ "name" + " == ?";
			whereArgs = new String[] { name, number, number };
		}
		try {
			if (whereStr == null) // no filter and show All Call logs
				cur = db.rawQuery("select * from call_log order by " + orderBy
						+ " DESC", null);

			else {
				cur = db.rawQuery("select * from call_log where " + whereStr
						+ " order by " + orderBy + " DESC", whereArgs);

			}
			// This loop has no 50-row cut-off; index here only serves the lastDate capture.
			int index = 0;
			while (cur != null && cur.moveToNext()) {
				callVO = new CallVO();
				String ID = cur.getString(cur.getColumnIndex("_id"));
				String callNumber = cur.getString(cur.getColumnIndex("number"));
				Long date = cur.getLong(cur.getColumnIndex("date"));
				String callType = cur.getString(cur.getColumnIndex("type"));
				String _callLabel = cur.getString(cur
						.getColumnIndex("numberlabel"));
				String _callNumberType = cur.getString(cur
						.getColumnIndex("numbertype"));
				String isNew = cur.getString(cur.getColumnIndex("new"));
				int callDuration = cur.getInt(cur.getColumnIndex("duration"));
				String cachName = cur.getString(cur.getColumnIndex("name"));
				String callid = cur.getString(cur.getColumnIndex("ext1"));
				String _callST_ISDType = cur.getString(cur
						.getColumnIndex("ext2"));
				// As in getCallDuration, every row read adds to simMap and to hashPhoneNumber, but
				// this method never copies hashPhoneNumber into phoneNumber.
				dashboardVO.simMap.put(callid, callid);
				if (callNumber != null && callNumber.trim().length() > 0)
					hashPhoneNumber.add(callNumber);
				if (cachName != null && cachName.trim().length() > 0)
					hashPhoneNumber.add(cachName);
				if (callType == null || callType.trim().length() == 0)
					callType = "-1";
				if (isNew == null || isNew.trim().length() == 0)
					isNew = "-1";
				// The window rules match getCallDuration: both times 0 keeps everything, and the
				// bounds are inclusive.
				if ((((startTime == 0 && endTime == 0) || (startTime <= date && endTime >= date)))) {

					if (index == 0) {
						lastDate = date;
					}
					index++;
					firstDate = date;
					if (cachName == null)
						cachName = callNumber;

					callVO.setCallDate(date);
					callVO.setCallLogID(ID);
					callVO.setCallNew(Integer.parseInt(isNew) > 0 ? true : false);
					callVO.setCallNumber(callNumber);
					callVO.callNumberType = _callNumberType;
					callVO.setCallType(callType);
					callVO.callLabel = _callLabel;
					callVO.callId = callid;
					callVO.stdType = _callST_ISDType;
					// The duration is set for every call type here, including missed calls.
					callVO.duration = callDuration;
					callVO.setCachName(cachName);

					boolean isIncluded = true;

					// Any non-null list acts as an exclusion list; an empty one keeps everything.
					if (filterPhonebook != null) {
						if (!filterPhonebook.contains(callNumber))
							isIncluded = true;
						else
							isIncluded = false;
					}
					if (isIncluded && groupPhonebook != null && groupPhonebook.size() > 0) {
						if (groupPhonebook.contains(callNumber))
							isIncluded = true;
						else
							isIncluded = false;
					}
					// Kept calls are exported whatever their type, since displayType is not
					// checked here.
					if (isIncluded && stdType != null) { // NULL for All
																// Else will
																// check as per
																// request
						if (stdType.equalsIgnoreCase(_callST_ISDType))
							isIncluded = true;
						else
							isIncluded = false;
					}
					if (sim != null && !"0".equalsIgnoreCase(sim)) {
						if (!sim.equalsIgnoreCase(callid))
							isIncluded = false;
					}

					// An unknown type keeps the "Incoming" label, and an unmatched ext2 keeps
					// "Local". A matched LOCAL gives the upper-case "LOCAL", so the two spellings
					// tell matched rows from unmatched ones.
					if (isIncluded) {
						String typeCall = "Incoming";
						String STD_ISDType = "Local";
						if (Integer.parseInt(callVO.callType) == CallLog.Calls.OUTGOING_TYPE) {
							typeCall = "Outgoing";
						} else if (Integer.parseInt(callVO.callType) == CallLog.Calls.INCOMING_TYPE) {
							typeCall = "Incoming";
						} else if (Integer.parseInt(callVO.callType) == CallLog.Calls.MISSED_TYPE) {
							typeCall = "Missed";
						}
						// Matching here ignores case, unlike the bucket checks in getCallDuration.
						if (CallVO.ISD.equalsIgnoreCase(callVO.stdType)) {
							STD_ISDType = "ISD";
						} else if (CallVO.STD.equalsIgnoreCase(callVO.stdType)) {
							STD_ISDType = "STD";
						} else if (CallVO.LOCAL
								.equalsIgnoreCase(callVO.stdType)) {
							STD_ISDType = "LOCAL";
						}
						// Only Name and PhonNumber are escaped; the other attributes are numbers,
						// fixed labels or raw column values written as they are. A null value is
						// written as the text null by string concatenation.
						buffer.append("<logs")
								.append(" CallDate=\"" + callVO.callDate + "\"")
								.append(" Date=\""
										+ Utils.FORMAT_WITH_YEAR_TIME_FIRST
												.format(callVO.callDate) + "\"")
								.append(" Name=\"" + escapeXml(callVO.cachName) + "\"")
								.append(" PhonNumber=\"" + escapeXml(callVO.callNumber)
										+ "\"")
								.append(" Duration=\"" + callVO.duration + "\"")
								.append(" CallTypeDesc=\"" + typeCall + "\"")
								.append(" STDTypeDesc=\"" + STD_ISDType + "\"")
								.append(" CallType=\"" + callVO.callType + "\"")
								.append(" STDType=\"" + callVO.stdType + "\"")
								.append(" CallID=\"" + callVO.callId + "\"")
								.append(" />");
						callVOs.add(callVO);
					}
				}
			}

			// Without this closing tag the document is incomplete; if an exception occurs earlier,
			// this line and the callBackXML assignment are skipped.
			buffer.append("</MyCallLogs>");
			dashboardVO.setCallLogs(callVOs);
			if (startTime == 0) {
				dashboardVO.startDate = firstDate;
			} else {
				dashboardVO.startDate = startTime;
			}
			if (endTime == 0) {
				dashboardVO.endDate = lastDate;
			} else {
				dashboardVO.endDate = endTime;
			}
			// The buffer is stored as it is, so the caller receives the StringBuffer itself.
			dashboardVO.callBackXML = buffer;

		} catch (Exception exception) {
			exception.printStackTrace();
			Log.e("CallLogUtils", "ERROR: " + exception);
		} finally {
			if (cur != null) {
				 try {
				 cur.close();
				 } catch (Exception ignore) {
				 }
			}
		}
		return dashboardVO;

	}

	/**
	 * Escapes a value for use inside an XML attribute; null is kept as null.
	 */
	private static String escapeXml(String value) {
		// A null result still ends up as the text null when the caller concatenates it into an
		// attribute.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Merges the calls into one entry per number, summing up the counts and
	 * durations of that caller.
	 * 
	 * @param callVOs
	 *            the calls to merge
	 * @return one entry per caller, in no particular order
	 */
	public static ArrayList<CallVO> getTopDuration(ArrayList<CallVO> callVOs) {
		// The first CallVO seen for each number becomes that caller's aggregate; later calls with
		// the same number only add to it. A null number is a valid HashMap key, so all calls
		// without a number merge into one entry.
		ArrayList<CallVO> topCallers = new ArrayList<CallVO>();
		HashMap<String, CallVO> topCallersHashMap = new HashMap<String, CallVO>();
		CallVO tempVO = null;

		for (CallVO callVO : callVOs) {
			// Applied to every call before merging, but only the first call per number is kept as
			// the aggregate. With the input sorted newest first, the last* fields therefore
			// describe each caller's most recent call.
			if (callVO.lastcallDate < callVO.callDate) {
				callVO.lastcallDate = callVO.callDate;
				callVO.lastduration = callVO.duration;
				callVO.isLastMissedCall = callVO.isMissedCall();
				callVO.isLastInCall = callVO.isInCall;
				callVO.isLastOutCall = callVO.isOutCall;
			}

			// Keys are compared exactly, so the same number written in two formats gives two
			// entries.
			tempVO = topCallersHashMap.get(callVO.getCallNumber());
			if (tempVO == null) {
				// The totals are added to the call's own fields instead of being reset first, so
				// calling this again on the same list adds them a second time.
				callVO.totalDuration = callVO.totalDuration + callVO.duration;
				if (callVO.isMissedCall()) {
					callVO.missCount = callVO.missCount + 1;
				}
				if (callVO.isInCall) {
					callVO.inCount = callVO.inCount + 1;
					callVO.totalInDuration = callVO.totalInDuration
							+ callVO.duration;
				}
				if (callVO.isOutCall) {
					callVO.outCount = callVO.outCount + 1;
					callVO.totalOutDuration = callVO.totalOutDuration
							+ callVO.duration;
				}
				if (callVO.duration > callVO.longestOutCall && callVO.isOutCall) {
					callVO.longestOutCall = callVO.duration;
					callVO.longestOutCallDate = callVO.callDate;
				}
				if (callVO.duration > callVO.longestInCall && callVO.isInCall) {
					callVO.longestInCall = callVO.duration;
					callVO.longestInCallDate = callVO.callDate;
				}
				// A shortest value of 0 means not set yet, and zero-duration calls are skipped.
				// For example, incoming calls of 30, 0 and 12 s give a shortest of 12.
				if ((callVO.shortestInCall == 0 || callVO.shortestInCall > callVO.duration)
						&& callVO.isInCall && callVO.duration > 0) {
					callVO.shortestInCall = callVO.duration;
					callVO.shortestInCallDate = callVO.callDate;
				}
				if ((callVO.shortestOutCall == 0 || callVO.shortestOutCall > callVO.duration)
						&& callVO.isOutCall && callVO.duration > 0) {
					callVO.shortestOutCall = callVO.duration;
					callVO.shortestOutCallDate = callVO.callDate;
				}
				// Stored only after the first call's own values have been counted, so that call
				// appears once in its totals.
				topCallersHashMap.put(callVO.getCallNumber(), callVO);
			} else {
				// The same rules as the first-call branch, applied to the stored aggregate;
				// longest uses a strict greater-than, so the earliest-processed call keeps the
				// date when two are equally long.
				tempVO.totalDuration = tempVO.totalDuration + callVO.duration;
				if (callVO.isMissedCall()) {
					tempVO.missCount = tempVO.missCount + 1;
				}
				if (callVO.isInCall) {
					tempVO.inCount = tempVO.inCount + 1;
					tempVO.totalInDuration = tempVO.totalInDuration
							+ callVO.duration;
				}
				if (callVO.isOutCall) {
					tempVO.outCount = tempVO.outCount + 1;
					tempVO.totalOutDuration = tempVO.totalOutDuration
							+ callVO.duration;
				}
				if (callVO.duration > tempVO.longestOutCall
						&& callVO.isOutCall) {
					tempVO.longestOutCall = callVO.duration;
					tempVO.longestOutCallDate = callVO.callDate;
				}
				if (callVO.duration > tempVO.longestInCall && callVO.isInCall) {
					tempVO.longestInCall = callVO.duration;
					tempVO.longestInCallDate = callVO.callDate;
				}
				if ((tempVO.shortestInCall == 0 || tempVO.shortestInCall > callVO.duration)
						&& callVO.isInCall && callVO.duration > 0) {
					tempVO.shortestInCall = callVO.duration;
					tempVO.shortestInCallDate = callVO.callDate;
				}
				if ((tempVO.shortestOutCall == 0 || tempVO.shortestOutCall > callVO.duration)
						&& callVO.isOutCall && callVO.duration > 0) {
					tempVO.shortestOutCall = callVO.duration;
					tempVO.shortestOutCallDate = callVO.callDate;
				}
			}
		}

		// The output order follows HashMap iteration; callers that need a ranking must sort the
		// result themselves.
		Set<String> keys = topCallersHashMap.keySet();
		for (String string : keys) {
			topCallers.add(topCallersHashMap.get(string));
		}
		return (topCallers);

	}

	/**
	 * this method is used to delete the info of a specific call
	 * 
	 * @param context
	 *            Activity requesting this action
	 * @param callDate
	 *            - the date of call to delete
	 * @param callNumber
	 *            - the number of corresponding call
	 * @param callType
	 *            - the type of the call(incoming, outgoing or missed call
	 * @return the flag specifying if the call was deleted(true-success)
	 *         (false-failure)
	 */

	public static boolean deleteCallLog(Context context, long callDate,
			String callNumber, int callType) {
		// The result reflects only the system call log delete; the count from the app's own table
		// is printed but does not affect the return value.
		boolean isDeleted = false;

		// The system call log provider URI; deleting through it needs the call log write
		// permission.
		Uri mCallUri = Uri.parse("content://call_log/calls");
		CallDBHelper dbHelper = CallDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String[] selectionArgs = null;
		int deletedCount = 0;
		// A call is identified by exact date, number and type, so nothing is done for a zero date
		// or an empty or null number.
		if (callDate != 0 && callNumber != null && !"".equals(callNumber)) {
			String whereClause = null;
			if (callNumber != null) {
				// date and type are numeric and written straight into the clause, while the number
				// is bound as an argument. The same clause is used for both tables, since their
				// column names are the same.
				whereClause = "date" + " == " + callDate + " and "
						+ "number" + " == ? and " + "type"
						+ " == " + callType;
				selectionArgs = new String[] { callNumber };
			}
			try {
				// The provider delete runs first; if it throws, the local delete below is skipped
				// and the method returns false.
				deletedCount = context.getContentResolver().delete(mCallUri,
						whereClause, selectionArgs);
				// Removes the matching rows from the app's table so the dashboard no longer shows
				// the call.
				long result = db.delete("call_log", whereClause, selectionArgs);
				System.out.println(deletedCount + " from native --- "
						+ "call deleted from local app: " + result);
			} catch (Exception exception) {
				exception.printStackTrace();
				Log.e("call log delete error ", "ERROR: " + exception);

			}
			// true when the provider removed at least one row.
			if (deletedCount != 0) {
				isDeleted = true;
			}
		}
		return isDeleted;
	}

	/**
	 * this method is to update the info of the calls with the number provided.
	 * 
	 * @param context
	 *            activity requesting this operation
	 * @param callNumber
	 *            - the number of the corresponding call
	 * @param callStdType
	 *            - the ISD/STD/LOCAL type that needs to be updated
	 * @return the flag specifying if the update is done(true-success)
	 *         (false-failure)
	 */
	public static boolean updateSTD_ISD_LOCAL(Context context,
			String callNumber, String callStdType) {
		// Changes every stored call with this number, not a single call, so one reclassification
		// applies to the caller's whole history.
		boolean isUpdated = false;
		try {
			CallDBHelper dbHelper = CallDBHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// The string concatenation turns a null type into the text "null", which then matches
			// none of the ISD, STD or LOCAL constants.
			values.put("ext2", "" + callStdType);
			String whereClause = "number=?";
			String[] whereArgs = { callNumber };
			int result = db
					.update("call_log", values, whereClause, whereArgs);
			// false when no row has this number or when the update throws; the exception is
			// printed, not rethrown.
			if (result != 0) {

				isUpdated = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();

		}
		return isUpdated;
	}
}
