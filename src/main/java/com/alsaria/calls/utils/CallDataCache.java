/*
 * Stores small settings values by key in one of two places: a static in-memory map or the app's
 * private SharedPreferences file. populateCacheRegion fixes which keys go to disk, and any key not
 * listed there falls back to memory. put and get choose the store through getCacheRegion, and disk
 * values pass through SerilizerUtil as strings. getInstance must run first so that the map and the
 * region table exist.
 */
package com.alsaria.calls.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CallDataCache {
	public static final String KEY_DATE_OPTION_SELECTED = "date_option_selected";
	public static final String KEY_DAY_OF_MONTH = "day_of_month";
	public static final String KEY_CUSTOM_START_DATE = "custom_start_date";
	public static final String KEY_CUSTOM_END_DATE = "custom_end_date";
	public static final String KEY_LOCAL_LIMIT = "local_limit";
	public static final String KEY_ISD_LIMIT = "isd_limit";
	public static final String KEY_STD_LIMIT = "std_limit";
	public static final String KEY_STD_PULSE_RATE = "std_pulse_rate";
	public static final String KEY_FIRST_DIALOG_TIME_LAUNCH = "first_time_dialog_launch";
	public static final String KEY_FIRST_TIME_LAUNCH = "first_time_launch";
	public static final String KEY_DISPLAY_ADD = "display_add";
	
	public static int CACHE_REGION_MEMORY = 1;
	public static int CACHE_REGION_DISK = 2;
	
	String MYCALL_SHARED_PREFERENCES = "MYCALL_SHARED_PREFERENCES";
	
	private static CallDataCache cache = null;
	
	/**
	 * Store for the memory region; clearCache empties only this map.
	 */
	private static Map<String, Object> cacheMap = null;
	
	private Map<String, Integer> cacheRegion = new HashMap<String, Integer>();
	
	private CallDataCache() {
		
	}
	
	/**
	 * Creates the singleton and fills its region table on first call, and creates the memory map
	 * if it is still null.
	 */
	public static CallDataCache getInstance() {
		if (cache == null) {
			cache = new CallDataCache();
			cache.populateCacheRegion();
		}
		
		if (cacheMap == null) {
			cacheMap = new HashMap<String, Object>();
		}
		
		return cache;
	}
	
	void populateCacheRegion() {
		cacheRegion.put(KEY_DATE_OPTION_SELECTED, CACHE_REGION_DISK);
		cacheRegion.put(KEY_DAY_OF_MONTH, CACHE_REGION_DISK);
		cacheRegion.put(KEY_FIRST_DIALOG_TIME_LAUNCH, CACHE_REGION_DISK);
		cacheRegion.put(KEY_CUSTOM_END_DATE, CACHE_REGION_DISK);
		cacheRegion.put(KEY_CUSTOM_START_DATE, CACHE_REGION_DISK);
		cacheRegion.put(KEY_ISD_LIMIT, CACHE_REGION_DISK);
		cacheRegion.put(KEY_LOCAL_LIMIT, CACHE_REGION_DISK);
		cacheRegion.put(KEY_STD_LIMIT, CACHE_REGION_DISK);
		cacheRegion.put(KEY_STD_PULSE_RATE, CACHE_REGION_DISK);
		cacheRegion.put(KEY_FIRST_TIME_LAUNCH, CACHE_REGION_DISK);
		cacheRegion.put(KEY_DISPLAY_ADD, CACHE_REGION_DISK);
	}

	 /**
	  * Values in the disk region stay in SharedPreferences.
	  */
	 public void clearCache(Context context) {
		 if (cacheMap != null)
			 cacheMap.clear();
	 }
	 
	 
	    /**
	     * For disk keys the context must be an Activity, because it is cast before
	     * getSharedPreferences. If serialization throws, the error is printed and commit runs with
	     * nothing staged, so the stored value stays as it was.
	     */
	    public void put(String key, Serializable dataToCache, Context context) {
	        if (cacheMap != null && getCacheRegion(key) == CACHE_REGION_MEMORY) {
	        	cacheMap.put(key, dataToCache);
	        }
	        if (getCacheRegion(key) == CACHE_REGION_DISK ) {
	            SharedPreferences myPrefs = ((Activity) context).getSharedPreferences(
	            		MYCALL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	            SharedPreferences.Editor prefsEditor = myPrefs.edit();
	            try {
					prefsEditor.putString(key, SerilizerUtil.serialize(dataToCache, key, context));
				} catch (IOException e) {
					e.printStackTrace();
				}
	           prefsEditor.commit();
	        }
	    }

	    /**
	     * Returns null for an absent memory key. For a disk key with nothing stored, getString
	     * yields null and that null goes to SerilizerUtil.deserialize. An IOException there also
	     * leaves the result null.
	     */
	    public Object get(String key, Context context) {
	        Object obj = null;
	        if (getCacheRegion(key) == CACHE_REGION_MEMORY) {
	            obj = cacheMap.get(key);
	        } else if (getCacheRegion(key) == CACHE_REGION_DISK) {
	            SharedPreferences myPrefs = ((Activity) context).getSharedPreferences(
	            		MYCALL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	            try {
					obj = SerilizerUtil.deserialize(myPrefs.getString(key, null), key, context);
					return obj;
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        return obj;
	    }
	    

	    
	/**
	 * Example: KEY_ISD_LIMIT maps to CACHE_REGION_DISK, while an unlisted key such as "foo"
	 * returns CACHE_REGION_MEMORY.
	 */
	private int getCacheRegion(String key) {
		Integer cacheReg = null;
		if ((cacheReg = cacheRegion.get(key)) == null) {
			return CACHE_REGION_MEMORY;
		}
		return cacheReg;
	}
	 
}
