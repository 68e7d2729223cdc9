/*
 * Collects call and SMS statistics for the date range between startDate and endDate. Counts,
 * durations and pulse counts are kept as overall totals and are also split into STD, ISD and LOCAL
 * groups, alongside lists of CallVO and SMSVO entries. The constructor creates every list, so the
 * getters return non-null lists until a setter is passed null. setTopCallers copies into its
 * existing list, while the other list setters replace the stored reference.
 */
package com.alsaria.calls.utils.model;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardVO {
	public HashMap<String, String> simMap = new HashMap<String, String>();

	public int incomingCount;
	public int outGoingCount;
	public int missedCount;
	public long totalIncomingDuration;
	public long totalOutgoindDuration;
	
	/*STD */
	public int incomingSTDCount;
	public int outGoingSTDCount;
	public int missedSTDCount;
	public long totalIncomingSTDDuration;
	public long totalOutgoindSTDDuration;
	
	/*ISD */
	public int incomingISDCount;
	public int outGoingISDCount;
	public int missedISDCount;
	public long totalIncomingISDDuration;
	public long totalOutgoindISDDuration;
	
	/*LOCAL */
	public int incomingLOCALCount;
	public int outGoingLOCALCount;
	public int missedLOCALCount;
	public long totalIncomingLOCALDuration;
	public long totalOutgoindLOCALDuration;
	public int totalMinutesPulseCount;

	public int totalSTDMinutesPulseCount;

	public int totalISDMinutesPulseCount;

	public int totalLOCALMinutesPulseCount;
	
	public int rejectedCount;
	public int rejectedSTDCount;
	public int rejectedISDCount;
	public int rejectedLOCALCount;

	/**
	 * Date Range
	 */
	public long startDate;
	public long endDate;

	public int totalSMSSentCount;


    /**
     * Package-private, so outside the package they are reached only through the getters and
     * setters below.
     */
    ArrayList<CallVO> topCallers = null;
    ArrayList<CallVO> orgtopCallers = null;

    ArrayList<CallVO> callLogs = null;
    ArrayList<CallVO> orgcallLogs = null;

    public ArrayList<SMSVO> smsLogs = null;
    public ArrayList<SMSVO> topSMSs = null;

    public String[] phoneNumbers = null;

    public StringBuffer callBackXML = null;


    public DashboardVO() {

        topCallers = new ArrayList<CallVO>();
        orgtopCallers = new ArrayList<CallVO>();

        callLogs = new ArrayList<CallVO>();
        orgcallLogs = new ArrayList<CallVO>();

        smsLogs = new ArrayList<SMSVO>();

        topSMSs = new ArrayList<SMSVO>();

        phoneNumbers = null;


    }


    public ArrayList<CallVO> getTopCallers() {
        return topCallers;
    }

    /**
     * This copies the elements into the existing list, so a list obtained earlier from
     * getTopCallers sees the new contents; passing null makes addAll throw a NullPointerException.
     */
    public void setTopCallers(ArrayList<CallVO> list) {

        if (topCallers == null) {
            topCallers = new ArrayList<CallVO>();
        }

        topCallers.clear();

        topCallers.addAll(list);
    }
    public ArrayList<CallVO> getOrgCallers() {
        return orgtopCallers;
    }

    /**
     * This stores the caller's list itself, so later changes to that list show through
     * getOrgCallers.
     */
    public void setOrgTopCallers(ArrayList<CallVO> list) {
        orgtopCallers = list;
    }


    public ArrayList<CallVO> getCallLogs() {
        return callLogs;
    }

    public ArrayList<CallVO> getOrgCallLogs() {
        return orgcallLogs;
    }

    /**
     * Allocates a fresh array of size null slots, keeps it as phoneNumbers and returns the same
     * array, so the caller fills the array this object holds; a negative size throws
     * NegativeArraySizeException.
     */
    public String[] createPhoneNumberStrings(int size) {
        phoneNumbers = new String[size];
        return  phoneNumbers;

    }

    public void setOrgCallLogs(ArrayList<CallVO> list) {
        orgcallLogs = list;
    }
    public void setCallLogs(ArrayList<CallVO> list) {
        callLogs = list;
    }

}
