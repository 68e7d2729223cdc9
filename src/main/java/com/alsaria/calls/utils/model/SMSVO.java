/*
 * Holds one SMS log entry plus aggregate counts and a duration, with a natural order that puts the
 * newest smsDate first.
 */
package com.alsaria.calls.utils.model;

import android.graphics.Bitmap;

public class SMSVO implements Comparable<SMSVO>,Cloneable {

    public String smsLogID;

    public String smsNumber;
    public long smsDate;
    public String smsType;
    public String smsText = "";

    public boolean isOutSMS;
    public boolean isInSMS;

    public String cachName;
    public Bitmap photo;

    public int outCount;
    public int inCount;
    public int missCount;

    public long totalDuration;

    public Long ID = new Long(-1);

    public String lookupKey = "";
    public String photoUri = "";


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy, so the clone shares its photo Bitmap and Long ID with the source.
        return super.clone();
    }

    @Override
    public String toString() {
        return "SMSVo [smsLogID=" + smsLogID + ", smsNumber=" + smsNumber
                + ", smsDate=" + smsDate + ", smsType=" + smsType
                + "]";
    }


    @Override
    public int compareTo(SMSVO another) {
        // A null argument returns 0. Otherwise, for example, a date of 200 against 100 gives -1,
        // so larger dates sort earlier.
        int result = 0;

        if (another == null) {
            return result;
        }

        if (this.smsDate > another.smsDate) {
            result = -1;
        } else if (this.smsDate == another.smsDate) {
            result = 0;
        } else if (this.smsDate < another.smsDate) {
            result = 1;
        }

        return result;
    }

}
