/*
 * Keeps a local SQLite copy of the system call log and writes edited calls back to it through the
 * shared CallDBHelper singleton. insert copies only provider rows newer than the newest stored
 * date, so repeated runs are incremental, and the first run on an empty table copies everything.
 * getLastEntry reads that same newest date, and update rewrites one stored row from a CallVO. The
 * db field is fetched again from the helper at the start of each method.
 */
package com.alsaria.calls.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.alsaria.calls.DashboardActivity;
import com.alsaria.calls.utils.model.CallVO;

public class CallDBDatasource {

    // Database fields
    private SQLiteDatabase db;
    /**
     * Process-wide helper, so closing it affects every datasource that shares it.
     */
    private CallDBHelper dbHelper;
    Context context;

    public CallDBDatasource(Context context) {
        this.context = context;
        dbHelper = CallDBHelper.getInstance(context);
    }
    

    

    /**
     * Returns the date of the first row when the local table is ordered by date descending, or
     * null when the table is empty. The date column is text, so the ordering compares the values
     * as text.
     */
    public Long getLastEntry() throws SQLException {
        Long lastDate = null;
        db = dbHelper.getWritableDatabase();
        String selectQuery = "select * from call_log order by date DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor != null) {
            if (cursor.moveToNext()) {
                lastDate = cursor.getLong(cursor.getColumnIndex("date"));
                
                
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" error in phone array for autocomplete setting");
        } finally {
            if (cursor != null) {
            cursor.close();
            }
        }
        return lastDate;
    }
    
    /**
     * Closes the shared helper and with it the open database; a later getWritableDatabase call
     * reopens it.
     */
    public void close() {
        dbHelper.close();
        Log.d("CallDBDatasource", "close()");
    }
    

    

 /**
  * Copies new provider rows into the local call_log table. It sets isSettingUpdated on the
  * activity when at least one insert succeeds.
  */
 public void insert(DashboardActivity dashboardActivity) {
	 
        Cursor cursor = null;

        db = dbHelper.getWritableDatabase();
        Long mLastDate = null;
        String selectQuery = "select * from call_log order by date DESC";
        Cursor datecursor = db.rawQuery(selectQuery, null);
        try {
            if (datecursor != null) {
            if (datecursor.moveToNext()) {
                mLastDate = datecursor.getLong(datecursor.getColumnIndex("date"));
                
           
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" error in phone array for autocomplete setting");
        } 
        
        
        String selectStatement = null;
        // With no stored rows the selection stays null, so the provider query returns the whole
        // call log. Otherwise only newer rows are read; for example, a stored maximum of 1000
        // gives the selection "date > 1000".
        if (mLastDate!= null) {
            selectStatement = "date > " + mLastDate;
        } else {
        	System.out.println(" date is null..");
        }
        try {

            cursor = context.getContentResolver().query(
                    Uri.parse("content://call_log/calls"), null, selectStatement, null,
                    android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
            while (cursor != null && cursor.moveToNext()) {
                String callNumber = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                Long callDate = cursor.getLong(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE));
                String callType = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
                String callNumberLabel = cursor.getString(cursor
                        .getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL));
                String callNumberType = cursor.getString(cursor
                        .getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE));
                String isCallNew = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NEW));
                long calldur = cursor.getLong(cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION));
                final String cache_name = cursor.getString(cursor
                        .getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
                // The first SIM column name that getSimIdColumn finds is read. When the cursor has
                // none of them, "0" is stored in ext1.
                int column = getSimIdColumn(cursor);
                String callid = "0";
                if (column >= 0) {
                    callid = cursor.getString(column);
                }
                ContentValues values = new ContentValues();
                values.put("name", cache_name);
                values.put("numberlabel", callNumberLabel);
                values.put("numbertype", callNumberType);
                values.put("date", "" + callDate);
                values.put("duration", "" + calldur);
                values.put("number", callNumber);
                values.put("type", callType);
                values.put("new", isCallNew);
                values.put(CallDBHelper.EXT1, callid);
                // ext2 starts as "0"; update later writes the CallVO stdType into this column.
                values.put(CallDBHelper.EXT2, "0");
                

                long id = db.insert(CallDBHelper.DATABASE_TABLE, "", values);
                // db.insert returns -1 on failure, so only a stored row sets the flag.
                if (id > 0) {
                	dashboardActivity.isSettingUpdated = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" error in phone array for autocomplete setting");
        } finally {
            // Both cursors and the helper are closed here, and any error while closing is ignored.
            // This also closes the database opened at the start of the method.
            try {
                if (cursor != null)
                    cursor.close();
                if (datecursor != null)
                    datecursor.close();

                dbHelper.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Tries the listed column names in order and returns the index of the first one the cursor
     * has, or -1 when none is present.
     */
    public static int getSimIdColumn(Cursor c) {
        int simIdColumn = -1;
        String[] simIdColumns = new String[] {
                "sim_id", "simid",
                "sub_id", "simId",
                "sim_sn", "simsn", "simSn"
        };
        for (String col : simIdColumns) {
            simIdColumn = c.getColumnIndex(col);
            if (simIdColumn >= 0)
                return simIdColumn;
        }
        return -1;
    }

    /**
     * Overwrites each copied column of the row whose _id equals call.callLogID. If no row matches,
     * nothing changes and no error is raised. isCallNew is stored as "1" or "0", ext1 takes callId
     * and ext2 takes stdType.
     */
    public void update(CallVO call) {
    	
        ContentValues values = new ContentValues();
        
        values.put("name", call.cachName);
        values.put("numberlabel", call.callLabel);
        values.put("numbertype", call.callNumberType);
        values.put("date", "" + call.callDate);
        values.put("duration", "" + call.duration);
        values.put("number", call.callNumber);
        values.put("type", call.callType);
        values.put("new", (call.isCallNew ? "1" : "0"));
        values.put(CallDBHelper.EXT1, call.callId);
        values.put(CallDBHelper.EXT2, call.stdType);

        db = dbHelper.getWritableDatabase();
        db.update(CallDBHelper.DATABASE_TABLE, values, "_id = ?", new String[] { call.callLogID });
        Log.d("CallDBDatasource", "values updated");
    }
    
}
