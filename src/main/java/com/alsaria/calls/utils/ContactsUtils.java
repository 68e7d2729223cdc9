/*
 * Reads the device contacts provider to list contacts with a name and one phone number, and to
 * look up a contact's photo, name or email from a phone number. Photo and name lookups try to
 * match the number in three shapes with one OR query: as given, with dashes from
 * getFormattedPhoneNumber, and with spaces from getFormattedPhoneNumberForDB. Both formatters
 * insert a separator at two fixed positions unless one is already there, so a formatted number
 * passes through unchanged. getRoundedCornerBitmap turns a decoded photo into a square bitmap with
 * rounded corners before it is returned.
 */
package com.alsaria.calls.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.alsaria.calls.utils.model.ContactVO;

import java.util.ArrayList;

/**
 * Contains common utility methods for contacts and dialer
 */
 public class ContactsUtils {
	public static final String PHONE_NUMBER = "phone_number";
	public static final String NAME = "name";

	private static final String TAG = ContactsUtils.class.getSimpleName();
	/**
	 * Dash positions for getFormattedPhoneNumber: "5551234567" gets '-' at index 3 and then at
	 * index 7 of the lengthened text, giving "555-123-4567".
	 */
	private static final int FIRST_SEPERATOR_INDEX = 3;
	private static final int LAST_SEPERATOR_INDEX = 7;
	/**
	 * Space positions for getFormattedPhoneNumberForDB: "5551234567" gets ' ' at index 4, giving
	 * "5551 234567", then at index 8, giving "5551 234 567".
	 */
	private static final int FIRST_SEPERATOR_INDEX_FOR_DB = 4;
	private static final int LAST_SEPERATOR_INDEX_FOR_DB = 8;
	/**
	 * Used by getValidNumber both as the minimum length before prefixes are stripped and as the
	 * exact length required afterwards.
	 */
	private static final int MIN_PHONE_NUMBER_LENGTH = 10;
	public static final char SEPERATOR = '-';
	public static final char SEPERATOR_PLUS = '+';
	public static final char TABLET_PHONE_NUMBER_SEPERATOR = ' ';
	/**
	 * In the shown code these 96-pixel sizes serve only as a size test on decoded photos in
	 * getBitmapFromPhoneBook.
	 */
	public static final int IMAGE_WIDTH = 96;
	public static final int IMAGE_HEIGHT = 96;

	 /**
	  * Returns one ContactVO per contact row that has a phone number, in the order the provider
	  * returns them. Each gets its display name and at most one number, and an empty list comes
	  * back when no contact matches.
	  */
	 public static ArrayList<ContactVO> getContactNamesNumbers(final Context context){
	        ArrayList<ContactVO> contactsList = new ArrayList<ContactVO>();

	        ContentResolver cr = context.getContentResolver();

	        // HAS_PHONE_NUMBER is compared as the text '1', so only contacts the provider flags as
	        // having at least one number are read.
	        final String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'";
	        final Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
	        final String[] PROJECTION = new String[] { ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Contacts.HAS_PHONE_NUMBER };

	        final Uri PHONE_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	        final String[] PHONES_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
	        // Sorting phone rows by IS_SUPER_PRIMARY descending puts the contact's default number
	        // first, so that row is the one taken below.
	        final String PHONE_ORDER = ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY +" DESC";

	        final Cursor cur = cr.query(CONTACT_URI,PROJECTION, SELECTION, null, null);

	        if (cur.getCount() > 0) {
	            while (cur.moveToNext()) {
	                final String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	                final String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	                final ContactVO contactVO = new ContactVO();
	                contactVO.name = name;

	                // Under the selection above every row carries HAS_PHONE_NUMBER of 1, so this
	                // parse yields 1 and the per-contact queries run for each row.
	                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
	                    final String PHONE_SELECTION = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
	                    final Cursor pCur = cr.query(PHONE_CONTENT_URI, PHONES_PROJECTION, PHONE_SELECTION,new String[] { contactId }, PHONE_ORDER);

	                    // the first number read wins; numbers are ordered by super-primary flag
	                    if (pCur.moveToNext()) {
	                        final String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                        // phoneNumber is set only when a phone row exists; otherwise it is
	                        // left as the new ContactVO has it.
	                        contactVO.phoneNumber = phone;
	                    }

	                    pCur.close();
//	                    emails
	                    final Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,
	                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

	                    while (emailCur.moveToNext()) {
	                        final String email = emailCur.getString(
	                                emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
	                        final String emailType = emailCur.getString(
	                                emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA2));
	                    }

	                    emailCur.close();

	                    final String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	                    final String[] noteWhereParams = new String[]{contactId,
	                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
	                    final Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, noteWhereParams, null);
	                    if (noteCur.moveToFirst()) {
	                        final String note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
	                    }
	                    noteCur.close();
	                    final String[] addrWhereParams = new String[]{contactId,
	                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
	                    final Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, null, null, null, null);
	                    while(addrCur.moveToNext()) {
		                    final String Box = addrCur.getString(addrCur.
		                            getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
		                    final String Street = addrCur.getString(addrCur.
		                            getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
		                    final String city = addrCur.getString(addrCur.
		                            getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
		                    final String state = addrCur.getString(addrCur.
		                            getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
		                    final String postcode = addrCur.getString(addrCur.
		                            getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
		                    final String country = addrCur.getString(addrCur.
		                            getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
		                    final String Addrttype = addrCur.getString(addrCur.
		                            getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
	                    }
	                    addrCur.close();
	                    final String[] imWhereParams = new String[]{contactId,
	                            ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
	                    final Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, imWhereParams, null);
	                    if (imCur.moveToFirst()) {
	                        final String imName = imCur.getString(imCur.
	                                getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
	                        final String imType = imCur.getString(imCur.
	                                getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
	                    }
	                    imCur.close();
	                    final String[] orgWhereParams = new String[]{contactId,
	                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
	                    final Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, orgWhereParams, null);
	                    if (orgCur.moveToFirst()) {
	                        final String orgName = orgCur.getString(orgCur.
	                                getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
	                        final String orgTitle = orgCur.getString(orgCur.
	                                getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
	                    }
	                    orgCur.close();
	                }
	                // The contact is added whether or not a number was found, so callers must
	                // handle a ContactVO without a phone number.
	                contactsList.add(contactVO);
	            }
	        }
	        // The outer cursor is closed only after every per-contact cursor, each closed in its
	        // own step above.
	        cur.close();
	        return contactsList;
	    }
	/**
	 * Strips separators and the leading +1 / + / 1 prefix so that a
	 * 10 digit number remains. Return null if it is not a valid number
	 * 
	 * @param number
	 *            Original input number.
	 * @return 10 digit number, null if number is not valid.
	 */
	private static String getValidNumber(String number) {
		// Worked example: "+1 (555) 123-4567" is stripped to "+15551234567", which is 12
		// characters and so at least 10. Every "+1" is then removed, leaving "5551234567". That
		// does not start with 1 and has exactly 10 characters, so it is returned. By contrast,
		// "+445551234567" only loses the '+', leaves 12 digits and yields null.
		boolean isValid = false;
		String formattedNumber = PhoneNumberUtils.stripSeparators(number);
		// validating number
		if (null != formattedNumber && formattedNumber.length() >= MIN_PHONE_NUMBER_LENGTH) {
			// number should have area code included !(plus is part of area
			// code)
			if (formattedNumber.contains("+")) {
				// in case of US number having +1
				if (formattedNumber.contains("+1"))
					formattedNumber = formattedNumber.replace("+1", "");
				else
					formattedNumber = formattedNumber.replace("+", "");
			}
			// in case of US number starting with 1 prefix
			if (formattedNumber.startsWith("1")) {
				// Drops a single leading 1, so "15551234567" becomes the 10-digit "5551234567". A
				// 10-digit input that begins with 1 drops to 9 digits and is rejected below.
				formattedNumber = formattedNumber.substring(1);
			}
			// for US number
			if (formattedNumber.length() == MIN_PHONE_NUMBER_LENGTH) {
				// Only an exact 10-digit result counts as valid; shorter and longer numbers both
				// end as null.
				isValid = true;
			}
		}
		// Every rejected path, whether too short before stripping or the wrong length after it,
		// returns null instead of a partly stripped string.
		if (!isValid)
			formattedNumber = null;
		return formattedNumber;
	}

	/**
	 * Returns contact's image for phone-book
	 * 
	 * @param context
	 * @param number
	 * @return
	 */
	public static Bitmap getBitmapFromPhoneBook(final Context context, final String number) {
		// The raw number plus its dash and space forms let one query match a number however it was
		// stored, for example "5551234567", "555-123-4567" or "5551 234 567".
		String formattedNumber = getFormattedPhoneNumber(number);
		String formattedNumberNew = getFormattedPhoneNumberForDB(number);
		Bitmap photo = null;
		Bitmap pic = null;
		
		final String[] projection = { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.PHOTO_ID };
		final Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				projection, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR "
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR "
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
				new String[] { String.valueOf(number), formattedNumber, formattedNumberNew },
				null);
		// Only the first matching data row is used, even if several contacts share the number.
		if (cursor != null && cursor.moveToFirst()) {
			final int photoID = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID));
			if (photoID != -1) {
				// The photo row is reached by appending PHOTO_ID to the Data URI and then reading
				// that row's Photo.PHOTO blob, which is the only column requested and hence index
				// 0.
				final Uri photo_uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoID);
				final Cursor c = context.getContentResolver().query(photo_uri,
						new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
				
				try {
					if (c.moveToFirst()) {
						final byte[] data = c.getBlob(0);
						if (data != null) {
							 // decodeByteArray returns null for bytes it cannot decode, which
							 // leaves pic null and skips the rounding step.
							 pic = BitmapFactory.decodeByteArray(data, 0, data.length);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Closing in finally releases the photo cursor even when reading or decoding
					// throws, since the exception is only printed.
					c.close();
				}
				if(pic!=null){
					
					// Rounds with a 12-pixel corner radius into a new bitmap, so photo does not
					// share pixels with pic.
					photo = getRoundedCornerBitmap(pic, 12);
					if (pic.getWidth() > IMAGE_WIDTH || pic.getHeight() > IMAGE_HEIGHT) {
						photo = getRoundedCornerBitmap(pic, 12);
					}
					// pic is recycled once its pixels have been drawn into photo, so pic must not
					// be used after this line.
					pic.recycle();
				}
			} else {
				Log.d("ContactUtils", "getBitmapFromPhoneBook Error in getting contact id ");
			}
		} else {
			Log.d("ContactUtils", "getBitmapFromPhoneBook Error in retrieving db");
		}
		if (cursor != null)
			cursor.close();

		// Returns null when no row matches, when the photo id is -1, or when there is no decodable
		// photo.
		return photo;
	}

	/**
	 * This method formats the phone number to suite local phone number DB by
	 * adding seperator
	 * 
	 * @param phoneNumber
	 * @return Phone number with space separators
	 */
	public static String getFormattedPhoneNumberForDB(String phoneNumber) {
		// Trims the input, then inserts spaces at indexes 4 and 8 only where the text is long
		// enough and no space is already there. An input of four characters or fewer comes back
		// trimmed but unchanged, and null or empty input gives "".
		StringBuffer phone = null;
		if (!TextUtils.isEmpty(phoneNumber)) {
			phone = new StringBuffer(phoneNumber.trim());
			if (phone.length() > FIRST_SEPERATOR_INDEX_FOR_DB && phone.charAt(FIRST_SEPERATOR_INDEX_FOR_DB) != TABLET_PHONE_NUMBER_SEPERATOR)
				phone.insert(FIRST_SEPERATOR_INDEX_FOR_DB, " ");
			if (phone.length() > LAST_SEPERATOR_INDEX_FOR_DB && phone.charAt(LAST_SEPERATOR_INDEX_FOR_DB) != TABLET_PHONE_NUMBER_SEPERATOR)
				phone.insert(LAST_SEPERATOR_INDEX_FOR_DB, " ");
		}
		if (null == phone)
			phone = new StringBuffer();
		return phone.toString();
	}
	
	/**
	 * Returns contact name for phone-book
	 * 
	 * @param context
	 * @param number
	 * @return
	 */
	String getNameFromPhoneBook(final Context context, String number) {
		// Not static, so an instance is needed. It uses the same three-form match as
		// getBitmapFromPhoneBook and returns the display name of the first matching row, or null.
		String formattedNumber = getFormattedPhoneNumber(number);
		String formattedNumberNew = getFormattedPhoneNumberForDB(number);
		final String projection[] = { ContactsContract.Data.DISPLAY_NAME };
		final Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				projection, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR "
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR "
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
				new String[] { String.valueOf(number), formattedNumber, formattedNumberNew },
				null);
		String name = null;
		if (cursor != null && cursor.moveToFirst()) {
			final int nameIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			name = cursor.getString(nameIndex);
		} else {
			Log.d(TAG, "getNameFromPhoneBook Name not found in DB");
		}
		if (cursor != null)
			cursor.close();

		return name;
	}
	
	/**
	 * Finds the contact through the PhoneLookup filter URI with the number URL-encoded, then
	 * returns one email for that contact, or null if it has none.
	 */
	public static String getEmailFromPhoneBook(Context context, String contactNumber) {
        String mEmailAddressPhonebook = null;
        String contactIdFromNumber = null;

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contactNumber));
        String[] projection = {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            // When several contacts match, the loop leaves the _ID of the last row read.
            while (cursor.moveToNext()) {
                contactIdFromNumber = cursor.getString(cursor.getColumnIndexOrThrow(
                        ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }

        // If no contact matched, contactIdFromNumber is null and String.valueOf turns it into the
        // text "null" as the selection argument.
        Cursor emailCur = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Email.DATA,
                        ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[] {String.valueOf(contactIdFromNumber)}, null);

        // prefer the super-primary address, otherwise the first one
        if (emailCur != null && emailCur.getCount() > 0) {
            int emailCount = emailCur.getCount();
            emailCur.moveToFirst();
            // The first address is kept as the fallback before the loop looks for a super-primary
            // one.
            mEmailAddressPhonebook = emailCur.getString(0);

            // Worked example: with rows (a, not primary) and (b, primary), row 0 fails the test,
            // the cursor moves on, row 1 passes, and the result is b. The loop runs at most
            // getCount times, so it never reads past the last row.
            for (int i = 0; i < emailCount; i++) {
                if (emailCur.getInt(2) != 0) {
                    mEmailAddressPhonebook = emailCur.getString(0);
                    break;
                }
                emailCur.moveToNext();
            }
        }
        if (emailCur != null) {
            emailCur.close();
        }

        return mEmailAddressPhonebook;
    }

	/**
	 * This method formats the phone number to suite phone number on 10 digit
	 * without area code
	 * 
	 * @param phoneNumber
	 * @return Phone number suitable for display
	 */
	public static String getFormattedPhoneNumber(String phoneNumber) {
		// Trims the input, then inserts '-' at indexes 3 and 7 unless a dash is already there, so
		// "555-123-4567" is returned unchanged. Null or empty input gives "".
		StringBuffer phone = null;
		if (!TextUtils.isEmpty(phoneNumber)) {
			phone = new StringBuffer(phoneNumber.trim());
			if (phone.length() > FIRST_SEPERATOR_INDEX && phone.charAt(FIRST_SEPERATOR_INDEX) != SEPERATOR)
				phone.insert(FIRST_SEPERATOR_INDEX, "-");
			if (phone.length() > LAST_SEPERATOR_INDEX && phone.charAt(LAST_SEPERATOR_INDEX) != SEPERATOR)
				phone.insert(LAST_SEPERATOR_INDEX, "-");
		}
		if (null == phone)
			phone = new StringBuffer();
		return phone.toString();
	}

	/**
	 * This method returns round bitmap of original bitmap
	 * 
	 * @param bitmap
	 * @param roundPx
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// Draws the bitmap into a new square whose side is the larger dimension, for example 120
		// by 120 for an 80 by 120 input. The corners are cut with radius roundPx, and the caller
		// keeps ownership of the input bitmap.
		final int height = bitmap.getHeight();
		final int width = bitmap.getWidth();
		final int length = width >= height ? width : height;
		final Bitmap output = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, length, length);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clearing to fully transparent makes everything outside the rounded mask stay transparent
		// after compositing.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		// draw the rounded mask, then paint the bitmap only inside it
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the opaque mask was just drawn, so the mask's gray
		// colour is replaced by the photo and the corners stay clear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
