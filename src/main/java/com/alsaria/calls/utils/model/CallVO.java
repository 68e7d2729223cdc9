/*
 * Holds one call-log entry together with per-number aggregate figures (counts, total durations,
 * longest and shortest calls) and supplies a multi-key comparator for sorting lists of these
 * entries. All fields are public and mutable, and the few getters and setters read and write them
 * directly. getComparator wraps the chosen SortParameter values in a private comparator, which
 * tries each key in turn and stops at the first key that separates two entries.
 */
package com.alsaria.calls.utils.model;

import android.graphics.Bitmap;

import java.util.Comparator;

public class CallVO implements Cloneable {

    /**
     * Codes kept in stdType, matching its "1", "2" and "0" values; these are static but not final,
     * so any code can reassign them.
     */
    public static String STD = "1";
    public static String LOCAL = "0";
    public static String ISD = "2";

	/**
	 * "-1" is the default until a real call log ID is set.
	 */
	public String callLogID = "-1";
	public String callNumber;
	public long callDate;
	public String callType;
	public String callNumberType;
    public String stdType = "0";//STD -- 1, ISD -- 2, LOCAL -- 0
	public boolean  isCallNew;
	public boolean isMissedCall;
	public boolean isOutCall;
	public boolean isInCall;

	public String callLabel;

	public int duration;
	public String cachName;
	public Bitmap photo;

	public boolean isLastInCall;
	public boolean isLastOutCall;
	public boolean isLastMissedCall;
	
	/**
	 * Boxed Long with -1 as the default, so ID is non-null unless it is set to null.
	 */
	public Long ID =  new Long(-1);
	
	public String lookupKey = "";
	public String photoUri = "";

    public  String callId = "0";

    /**
     * Aggregate figures for a number; the comparator's count, total and longest-call keys read
     * several of these ints.
     */
    public int minPulseCount;
    public long lastcallDate;
    public int lastduration;
    public String lastCallType;
    public int totalDuration;
    public int outCount;
    public int inCount;
    public int missCount;
    public int totalInDuration;
    public int totalOutDuration;
    /*
     * longest / shortest in / out call durations
     */
    public int longestInCall;
    public int shortestInCall;
    public int longestOutCall;
    public int shortestOutCall;


    /**
     * Zero means no date has been recorded for the matching longest or shortest call.
     */
    public long  longestInCallDate = 0;
    public long shortestInCallDate = 0;
    public long longestOutCallDate = 0;
    public long shortestOutCallDate = 0;


    public String getCachName() {
		return cachName;
	}

	public void setCachName(String cachName) {
		this.cachName = cachName;
	}
	
	public String getCallLogID() {
		return callLogID;
	}

	public void setCallLogID(String callLogID) {
		this.callLogID = callLogID;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public long getCallDate() {
		return callDate;
	}

	public void setCallDate(long callDate) {
		this.callDate = callDate;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public boolean isCallNew() {
		return isCallNew;
	}

	public void setCallNew(boolean isCallNew) {
		this.isCallNew = isCallNew;
	}

	public boolean isMissedCall() {
		return isMissedCall;
	}

	public void setMissedCall(boolean isMissedCall) {
		this.isMissedCall = isMissedCall;
	}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares the same photo Bitmap and Long ID
	 * objects as the source.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	@Override
	public String toString() {
		// Only the basic log fields appear here; stdType, the aggregates and the photo fields are
		// left out.
		return "CallVO [callLogID=" + callLogID + ", callNumber="
				+ callNumber + ", callDate=" + callDate + ", callType="
				+ callType + ", isCallNew=" + isCallNew + ", isMissedCall="
				+ isMissedCall + ", duration=" + duration + "]";
	}
	
	/**
	 * Keys ending in MAX and LONGEST, and the MAX_ counts, sort descending so the largest value
	 * comes first.
	 */
	public enum SortParameter {
		DURATION_ASCENDING, DURATION_DESCENDING, TOTAL_DURATION_ASCENDING, TOTAL_DURATION_DESCENDING,
        NAME_ASCENDING, TOTAL_IN_DURATION_MAX, TOTAL_OUT_DURATION_MAX, MAX_OUT_COUNT, MAX_IN_COUNT,
        LONGEST_OUT, LONGEST_IN, NAME_DESCENDING, DATE_ASCENDING, DATE_DESCENDING, MAX_MISS_COUNT
	}
	
	/**
	 * The order of the arguments sets priority. For example, with (TOTAL_DURATION_DESCENDING,
	 * NAME_ASCENDING), totals 120 and 90 give 90 - 120 = -30, so the 120 entry sorts first, and
	 * names are compared only when the totals are equal.
	 */
	public static Comparator<CallVO> getComparator(
			SortParameter... parameters) {
		return new PersonComparator(parameters);
	}

	private static class PersonComparator implements Comparator<CallVO> {

		private SortParameter[] parameters;

		private PersonComparator(SortParameter[] parameters) {
			this.parameters = parameters;
		}

		@Override
		public int compare(CallVO lhs, CallVO rhs) {
				// Each mode is checked in turn; a non-zero result returns at once, and a tie falls
				// through to the next mode.
				for (SortParameter mode : parameters) {
					int comFlag;
					switch (mode) {
					case DURATION_ASCENDING:
						comFlag = lhs.duration - rhs.duration; // ascending
						if (comFlag != 0) {
							return comFlag;
						}
						break;
					case DURATION_DESCENDING:
						comFlag = rhs.duration - lhs.duration; // descending
						if (comFlag != 0) {
							return comFlag;
						}
						break;
						
					case TOTAL_DURATION_ASCENDING:
						comFlag = lhs.totalDuration - rhs.totalDuration; // ascending
						if (comFlag != 0) {
							return comFlag;
						}
						break;
					case TOTAL_DURATION_DESCENDING:
						comFlag = rhs.totalDuration - lhs.totalDuration; // descending
						if (comFlag != 0) {
							return comFlag;
						}
						break;
						
					case NAME_ASCENDING:
						// Both cachName values must be non-null here, because String.compareTo on
						// a null receiver or a null argument throws a NullPointerException.
						comFlag = lhs.cachName.compareTo(rhs.cachName); // ascending
						if (comFlag != 0) {
							return comFlag;
						}
						break;

                        case TOTAL_IN_DURATION_MAX:
                            comFlag = rhs.totalInDuration - lhs.totalInDuration; // descending
                            if (comFlag != 0) {
                                return comFlag;
                            }
                            break;

                    case TOTAL_OUT_DURATION_MAX:
                        comFlag = rhs.totalOutDuration - lhs.totalOutDuration; // descending
                        if (comFlag != 0) {
                            return comFlag;
                        }
                        break;
                    case MAX_OUT_COUNT:
                        comFlag = rhs.outCount - lhs.outCount; // descending
                        if (comFlag != 0) {
                            return comFlag;
                        }
                        break;
                    case MAX_IN_COUNT:
                        comFlag = rhs.inCount - lhs.inCount; // descending
                        if (comFlag != 0) {
                        return comFlag;
                         }
                    break;
                    case MAX_MISS_COUNT:
                        comFlag = rhs.missCount - lhs.missCount; // descending
                        if (comFlag != 0) {
                            return comFlag;
                        }
                        break;

                    case LONGEST_OUT:
                        comFlag = rhs.longestOutCall - lhs.longestOutCall; // descending
                        if (comFlag != 0) {
                            return comFlag;
                        }
                        break;

                    case LONGEST_IN:
                        comFlag = rhs.longestInCall - lhs.longestInCall; // descending
                        if (comFlag != 0) {
                            return comFlag;
                        }
                        break;

                    case NAME_DESCENDING:
						comFlag = rhs.cachName.compareTo(lhs.cachName); // descending
						if (comFlag != 0) {
							return comFlag;
						}
						break;
                        case DATE_ASCENDING:
                            // callDate is a long, so Long.compare gives the sign without narrowing
                            // a difference into an int.
                            comFlag = Long.compare(lhs.callDate, rhs.callDate); // ascending
                            if (comFlag != 0) {
                                return comFlag;
                            }
                            break;

                            case DATE_DESCENDING:
                                comFlag = Long.compare(rhs.callDate, lhs.callDate); // descending
                                if (comFlag != 0) {
                                    return comFlag;
                                }
                                break;

					default:
						break;
					}
				}
			// All keys tied, or no parameters were given, so the two entries count as equal; a
			// stable sort such as Collections.sort then keeps their existing order.
			return 0;
		}
	}
	// end of compaator class
}
