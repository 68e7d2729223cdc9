// Stand-in for the device's call log, SMS and contacts providers (authorities "call_log", "sms"
// and "com.android.contacts"), backed by an in-memory SQLite database. For Robolectric tests only.
package standin.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class StandInPhoneProvider extends ContentProvider {
	static final String AUTHORITIES = "call_log;sms;com.android.contacts";

	private static final int CALLS = 1;
	private static final int SMS = 2;
	private static final int SMS_INBOX = 3;
	private static final int SMS_SENT = 4;
	private static final int CONTACTS = 5;
	private static final int PHONES = 6;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("call_log", "calls", CALLS);
		MATCHER.addURI("sms", null, SMS);
		MATCHER.addURI("sms", "inbox", SMS_INBOX);
		MATCHER.addURI("sms", "sent", SMS_SENT);
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// android.provider.CallLog.Calls columns; sim_id is the first SIM column
		// CallDBDatasource.getSimIdColumn looks for
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT,"
				+ " numberlabel TEXT, numbertype INTEGER, sim_id INTEGER)");
		// type 1 inbox, 2 sent (android.provider.Telephony.TextBasedSmsColumns)
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,"
				+ " body TEXT, date INTEGER, type INTEGER)");
		// android.provider.ContactsContract.Contacts columns
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
				+ " display_name TEXT, photo_thumb_uri TEXT, sort_key TEXT,"
				+ " in_visible_group INTEGER, has_phone_number INTEGER)");
		// ContactsContract.CommonDataKinds.Phone rows: a number (data1) with its contact's columns
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " lookup TEXT, display_name TEXT, photo_thumb_uri TEXT, sort_key TEXT,"
				+ " in_visible_group INTEGER, has_phone_number INTEGER, data1 TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CALLS:
			return "calls";
		case SMS:
		case SMS_INBOX:
		case SMS_SENT:
			return "sms";
		case CONTACTS:
			return "contacts";
		case PHONES:
			return "phones";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	// content://sms/inbox and content://sms/sent see only their own message type
	private static String where(Uri uri, String selection) {
		String type = null;
		switch (MATCHER.match(uri)) {
		case SMS_INBOX:
			type = "type=1";
			break;
		case SMS_SENT:
			type = "type=2";
			break;
		}
		if (type == null)
			return selection;
		if (TextUtils.isEmpty(selection))
			return type;
		return type + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws in this stub, whereas the real call log, SMS and contacts providers
		// accept updates.
		throw new UnsupportedOperationException("The stand-in phone is read and delete only");
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, whereas the real providers return a MIME type for the URIs
		// they recognise.
		return null;
	}
}
