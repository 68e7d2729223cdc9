/*
 * Settings screen for the call plan: preferences are inflated from XML, and four numeric entries
 * share numberCheckListener, which rejects any value that is not a non-empty run of digits and
 * shows a toast. initSetting() rebuilds every summary from the stored values, combining pulse rate
 * and call quota into readable text. Between onResume and onPause the activity listens for
 * preference changes; each change first sets one raw summary, then calls initSetting() again.
 */
package com.alsaria.calls;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class MyCallSettings extends PreferenceActivity 
  implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Keys must match those in call_preferences; the casts to ListPreference below also depend on
   * the XML types.
   */
  public static String KEY_MY_PLAN_CHECK = "key_my_plan";
  public static String KEY_BILLING_SETTINGS = "pref_key_billing_settings";
  public static String KEY_PLAN_SMS_QUOTA = "key_plan_sms_quota";
  public static String KEY_PLAN_PULSE_RATE = "key_plan_pulse_rate";
  public static String KEY_DISPLAY_CALL_RATE = "key_display_call_rate";
  public static String KEY_PLAN_CALL_QUOTA = "key_plan_call_quota";
  public static String KEY_DISPLAY_FORMAT = "key_display_format";
  public static String KEY_THEME = "key_theme";
  
  Preference smsQuotaPref = null;
  Preference myPlanCheck = null;
  ListPreference pulseRate = null;
  ListPreference themePref = null;
  Preference callQuota = null;
  ListPreference displayFormat = null;
  Preference billingSettings = null;

  
  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.call_preferences);
    myPlanCheck = findPreference(KEY_MY_PLAN_CHECK);
    billingSettings = findPreference(KEY_BILLING_SETTINGS);
    // The listener must be attached before the user edits, and initSetting() runs last because it
    // dereferences every field assigned here.
    billingSettings.setOnPreferenceChangeListener(numberCheckListener);
    pulseRate = (ListPreference)findPreference(KEY_PLAN_PULSE_RATE);
    pulseRate.setOnPreferenceChangeListener(numberCheckListener);
    themePref = (ListPreference)findPreference(KEY_THEME);
    smsQuotaPref = findPreference(KEY_PLAN_SMS_QUOTA);
    smsQuotaPref.setOnPreferenceChangeListener(numberCheckListener);
    displayFormat = (ListPreference)findPreference(KEY_DISPLAY_FORMAT);
    callQuota = findPreference(KEY_PLAN_CALL_QUOTA);
    callQuota.setOnPreferenceChangeListener(numberCheckListener);
    initSetting();
  }
  
  
  @SuppressWarnings("deprecation")
  private void initSetting() {
    SharedPreferences settings =   myPlanCheck.getSharedPreferences();
    boolean myPlanChck = settings.getBoolean(KEY_MY_PLAN_CHECK, false);
    String pulseRateValue = pulseRate.getValue();
    String pulseQuota = " Monthly CALL quota";
    // The pulse value picks the quota unit: "1" gives seconds, any other integer gives minutes.
    // For example, pulse "60" gives the summary "60 second per call" and the unit "  minutes".
    // Integer.parseInt throws if the stored value is not an integer.
    if (pulseRateValue != null && !pulseRateValue.equals("")) {
      pulseRate.setSummary(pulseRateValue + " second per call");
      if (Integer.parseInt(pulseRateValue.trim()) == 1) {
    	  pulseQuota = " seconds";
      } else {
    	  pulseQuota = "  minutes";
      }
    }
    
    String themeValue = themePref.getValue();
    if (themeValue != null && !themeValue.equals("")) {
      themePref.setSummary(themeValue);
    }
    
    settings = callQuota.getSharedPreferences();
    String quotaValue = settings.getString(KEY_PLAN_CALL_QUOTA, "");
    // For example, quota "300" with pulse "60" gives "300  minutes"; with no quota stored the
    // summary shows only the unit.
    if (!quotaValue.equals("")) {
    	callQuota.setSummary(quotaValue + pulseQuota);
    } else {
    	callQuota.setSummary(pulseQuota);
    }
    SharedPreferences smsSetting = smsQuotaPref.getSharedPreferences();
    String smsQuota = smsSetting.getString(KEY_PLAN_SMS_QUOTA, "0");
    // "0" is both the default and the stored "no quota" value, and either case shows the
    // descriptive resource text instead of a number.
    if (smsQuota.equals("0"))
      smsQuotaPref.setSummary(R.string.sms_quota_summary);
    else
      smsQuotaPref.setSummary(smsQuota);
    
    String displayFormatValue = displayFormat.getValue();
    if (displayFormatValue != null && !displayFormatValue.equals("")) {
      displayFormat.setSummary(displayFormatValue);
    }
    
    if (myPlanChck) {
      myPlanCheck.setSummary(R.string.pref_billing_plan_status_on);
      // The combined summary needs a non-zero, non-empty quota and a pulse value; quota "300" and
      // pulse "60" give "300  per month@60 " followed by the pulse_rate string.
      if (!"0".equals(quotaValue) && !quotaValue.equals("") && pulseRateValue != null) {
        billingSettings.setSummary(quotaValue + " "  + 
        		" per month@"+ pulseRateValue + " " 
        + this.getResources().getString(R.string.pulse_rate));
      } else 
        billingSettings.setSummary(this.getResources().
          getString(R.string.pref_billing_plan_screen));
    } else {
      myPlanCheck.setSummary(R.string.pref_billing_plan_status);
    }
  }
  @Override
  protected void onResume() {
    super.onResume();
    // Set up a listener whenever a key changes
    getPreferenceScreen().getSharedPreferences()
      .registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stop listening for key changes
    getPreferenceScreen().getSharedPreferences()
      .unregisterOnSharedPreferenceChangeListener(this);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    // Each branch writes the raw stored value, but initSetting() below overwrites most of these
    // with formatted text, so only the display summary for keys it doesn't format keeps the raw
    // value.
    if (key.equals(KEY_DISPLAY_FORMAT)) {
      displayFormat.setSummary(sharedPreferences.getString(key,""));
    } else if (key.equals(KEY_PLAN_PULSE_RATE)) {
      pulseRate.setSummary(sharedPreferences.getString(key,""));
    } else if (key.equals(KEY_THEME)) {
      themePref.setSummary(sharedPreferences.getString(key,""));
    } else if (key.equals(KEY_PLAN_CALL_QUOTA)) {
      callQuota.setSummary(sharedPreferences.getString(key,""));
    } else if (key.equals(KEY_PLAN_SMS_QUOTA)) {
      smsQuotaPref.setSummary(sharedPreferences.getString(key,""));
    } else if (key.equals(KEY_MY_PLAN_CHECK)) {
      boolean myPlanChck = sharedPreferences.getBoolean(key, false);
      if (myPlanChck)
        myPlanCheck.setSummary(R.string.pref_billing_plan_status_on);
      else 
        myPlanCheck.setSummary(R.string.pref_billing_plan_status);
    }
    initSetting();
  }
  
  /**
   * True only for a non-empty all-digit string, e.g. "30"; "3 0", "-5", "1.5" and null all fail,
   * and the \S* test adds nothing beyond \d*.
   */
  private boolean numberCheck(Object newValue) {
    if (newValue != null) {
      String value = newValue.toString();
      if (value.matches("\\S*") && !value.equals("") && value.matches("\\d*"))
        return true;
      else 
        return false;
    } 
    return false;
  }
  
  Preference.OnPreferenceChangeListener numberCheckListener = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      boolean result = numberCheck (newValue);
      if (!result) {
        Toast.makeText(MyCallSettings.this,
            newValue + " " 
            + getResources().getString(R.string.is_an_invalid_number),
            Toast.LENGTH_LONG).show();
      }
      // Returning false makes the Preference framework discard the new value, so invalid input is
      // never stored.
      return result;
    }
  };
}
