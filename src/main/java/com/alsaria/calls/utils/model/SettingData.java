/*
 * Reads plan and display settings from the app's default SharedPreferences. Each getter reads the
 * stored value again on every call and falls back to a default when the key is missing.
 */
package com.alsaria.calls.utils.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alsaria.calls.MyCallSettings;

public class SettingData {

    /**
     * This stays null when the private no-argument constructor is used, so only the Context
     * constructor gives a usable instance.
     */
    SharedPreferences sharedPref = null;

    //private defualt constructor
    private SettingData() {

    }

    public SettingData(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getCallQuota() {
        // The quota is stored as a string, so it is trimmed and then parsed. A missing key gives
        // "0" and so 0, while non-numeric text makes parseInt throw a NumberFormatException.
        String callQuota = sharedPref.getString(MyCallSettings.KEY_PLAN_CALL_QUOTA, "0").trim();

        return Integer.parseInt(callQuota);

    }

    public String getTheme() {
        return sharedPref.getString(MyCallSettings.KEY_THEME, "Green").trim();
    }
    public int getSmsQuota() {
        // This follows the same rules as getCallQuota: a missing key gives 0, and unparsable text
        // throws.
        String smsQuota = sharedPref.getString(MyCallSettings.KEY_PLAN_SMS_QUOTA, "0").trim();
        return  Integer.parseInt(smsQuota);

    }


    public boolean isSettingEnabled() {


        return sharedPref.getBoolean(MyCallSettings.KEY_MY_PLAN_CHECK, false);

    }

    public String getDisplayFormat() {
        // A missing key gives an empty string, and unlike the quota getters the value is not
        // trimmed.
        return sharedPref.getString(MyCallSettings.KEY_DISPLAY_FORMAT, "");
    }

    public String getPulseRate() {
        return sharedPref.getString(MyCallSettings.KEY_PLAN_PULSE_RATE, "");
    }
}
