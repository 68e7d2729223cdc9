package com.alsaria.calls.utils;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;

public interface ContactsQuery {

    // An identifier for the loader
    final static int QUERY_ID = 1;

    // A content URI for the Contacts table
    final static Uri CONTENT_URI = Contacts.CONTENT_URI;

    // The search/filter query Uri
    final static Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;

    // The selection clause for the CursorLoader query. The search criteria defined here
    // restrict results to contacts that have a display name and are linked to visible groups.
    @SuppressLint("InlinedApi")
    final static String SELECTION = buildSelection();

    private static String buildSelection() {
        final String DISPLAY_NAME = Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME;
        final StringBuilder selection = new StringBuilder();
        selection.append(DISPLAY_NAME);
        selection.append("<>''");
        selection.append(" AND ");
        selection.append(Contacts.IN_VISIBLE_GROUP);
        selection.append("=1");
        return selection.toString();
    }

    // The desired sort order for the returned Cursor. In Android 3.0 and later, the primary
    // sort key allows for localization. In earlier versions. use the display name as the sort
    // key.
    @SuppressLint("InlinedApi")
    final static String SORT_ORDER = Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY : Contacts.DISPLAY_NAME;

    // The projection for the CursorLoader query. This is a list of columns that the Contacts
    // Provider should return in the Cursor.
    @SuppressLint("InlinedApi")
    final static String[] PROJECTION = buildProjection();

    private static String[] buildProjection() {
        return new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                Phone.LOOKUP_KEY,
                Utils.hasHoneycomb() ? Phone.DISPLAY_NAME_PRIMARY : Phone.DISPLAY_NAME,
                Utils.hasHoneycomb() ? Photo.PHOTO_THUMBNAIL_URI : Photo._ID,
                SORT_ORDER,
        };
    }

    // The query column numbers which map to each value in the projection
    final static int ID = 0;
    final static int LOOKUP_KEY = 1;
    final static int DISPLAY_NAME = 2;
    final static int PHOTO_THUMBNAIL_DATA = 3;
    final static int SORT_KEY = 4;

    // The phone-number rows, one a number with its contact's columns, for suggestions that need the
    // number; the first four columns are those of PROJECTION, then the number.
    final static Uri PHONE_URI = Phone.CONTENT_URI;
    final static String[] PHONE_PROJECTION = {Phone.CONTACT_ID, Phone.LOOKUP_KEY, Phone.DISPLAY_NAME_PRIMARY,
            Phone.PHOTO_THUMBNAIL_URI, Phone.NUMBER};
    final static int PHONE_NUMBER = 4;
}
