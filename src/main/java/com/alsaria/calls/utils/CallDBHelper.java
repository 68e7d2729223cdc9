/*
 * Defines the schema of the local MyCallDB database and hands out one shared SQLiteOpenHelper for
 * it. onCreate builds the call_log table plus the call_group and call_filter tables. Every column
 * except the autoincrement _id is text, and each table has the spare columns ext1 to ext5.
 */
package com.alsaria.calls.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CallDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MyCallDB";
    public static final String DATABASE_TABLE = "call_log";
    
    public static final String GROUP_NAME = "group_name";
    public static final String MEMBER_NAME = "member_name";
    public static final String MEMBER_NUMBER = "member_number";
    public static final String MEMBER_ID = "_id";
    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";
    public static final String EXT3 = "ext3";
    public static final String EXT4 = "ext4";
    public static final String EXT5 = "ext5";
    
    public static final String FILTER_MEMBER_NAME = "filter_member_name";
    public static final String FILTER_MEMBER_NUMBER = "filter_member_number";
    public static final String FILTER_NAME = "filter_name";
    public static final String FILTER_MEMBER_ID = "_id";

    public static final String TABLE_GROUP = "call_group";
    public static final String TABLE_FILTER = "call_filter";

    
    /**
     * Holds the call log fields the datasource copies. Date and duration are written as strings,
     * and ext1 and ext2 hold the SIM column value and stdType.
     */
    public static final String CREATE_TABLE = "create table IF NOT EXISTS "+DATABASE_TABLE+"("+ "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + "name" + " text," + "numberlabel"
            + " text," + "numbertype" + " text," + "date" + " text," + "duration"
            + " text," + "number" + " text," + "type" + " text," + "new" + " text,"+EXT1+" text,"+EXT2+" text,"+EXT3+" text,"+EXT4+" text,"+EXT5+" text);";
                                                                 
    
    private static final String GROUP_CREATE_TABLE = "create table IF NOT EXISTS "+TABLE_GROUP+"("+MEMBER_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MEMBER_NAME + " TEXT, " + GROUP_NAME
            + " TEXT, " + MEMBER_NUMBER + " TEXT, " +EXT1+" text,"+EXT2+" text,"+EXT3+" text,"+EXT4+" text,"+EXT5+" text);";

    private static final String FILTER_CREATE_TABLE = "create table IF NOT EXISTS "
    + TABLE_FILTER + "(" + FILTER_MEMBER_ID
    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FILTER_MEMBER_NAME
    + " TEXT, " + FILTER_NAME
    + " TEXT, " + FILTER_MEMBER_NUMBER
    + " TEXT, " + EXT1 + " text," + EXT2 + " text,"
    + EXT3 + " text," + EXT4 + " text," + EXT5
    + " text);";


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * version.
     */
    public static final int DATABASE_VERSION = 2;
    private static CallDBHelper mInstance = null;

    Context context;

    /**
     * Creates the single instance on first use under the class lock. Only the application context
     * is kept, so the singleton does not keep alive the Activity that first asked for it.
     */
    public static synchronized CallDBHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new CallDBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private CallDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d("CallDBHelper", "onCreate");

        database.execSQL(CREATE_TABLE);
        database.execSQL(GROUP_CREATE_TABLE);
        database.execSQL(FILTER_CREATE_TABLE);
    }

    /**
     * Re-runs only the group and filter statements. IF NOT EXISTS leaves existing tables and their
     * rows untouched, and call_log is not changed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(GROUP_CREATE_TABLE);
        db.execSQL(FILTER_CREATE_TABLE);
    }


}
