/*
 * Static helpers that format timestamps and call durations, reformat a phone number into dash and
 * space layouts, look up a contact's photo by number and round its corners, map color names or
 * indices to app resources, and compute [start, end] millisecond ranges for date filters. The
 * photo lookup calls both number formatters, so one query can match the number in any of three
 * layouts, and it passes the decoded image through getRoundedCornerBitmap. getWeekStartEndDate
 * stores the chosen filter in CallDataCache before it returns the range, and it builds each range
 * with the private Calendar helpers near the end. The DateFormat constants are shared statics that
 * the date-formatting methods reuse.
 */
package com.alsaria.calls.utils;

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
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alsaria.calls.R;
import com.google.android.gms.ads.AdRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Holds no instance state; the only shared values are the constants declared below.
 */
public class Utils {

	/**
	 * Constants
	 */
	public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
	/**
	 * Inserted by getFormattedPhoneNumber at FIRST_SEPARATOR_INDEX and then at
	 * LAST_SEPARATOR_INDEX.
	 */
	public static final char SEPARATOR = '-';
	/**
	 * Inserted by getFormattedPhoneNumberForDB at the _FOR_DB indices, giving the space-separated
	 * layout that the contact query also tries.
	 */
	public static final char TABLET_PHONE_NUMBER_SEPERATOR = ' ';
	/**
	 * Both positions are counted in the buffer as it is being changed: the second insert runs
	 * after the first, so index 7 falls three characters after the first dash.
	 */
	private static final int FIRST_SEPARATOR_INDEX = 3;
	private static final int LAST_SEPARATOR_INDEX = 7;
	/**
	 * One higher than the dash positions, so the space-separated groups start one character later
	 * than in the dash layout.
	 */
	private static final int FIRST_SEPERATOR_INDEX_FOR_DB = 4;
	private static final int LAST_SEPERATOR_INDEX_FOR_DB = 8;
	/**
	 * Puts a blank line between the date and the time; day and month names follow the default
	 * locale.
	 */
	private static final DateFormat FORMAT_WITHOUT_YEAR_TIME_FIRST = new SimpleDateFormat(
			"E, dd MMM\n\nhh:mm a");

	/**
	 * Date on one line and time on the next, used by getQuickContactDate.
	 */
	private static final DateFormat FORMAT_WITHOUT_YEAR_TWO_LINE_TIME_FIRST = new SimpleDateFormat("E, dd MMM\nhh:mm a");

	/**
	 * Public so other classes can format a full timestamp that includes the year.
	 */
	public static final DateFormat FORMAT_WITH_YEAR_TIME_FIRST = new SimpleDateFormat(
			"E, dd MMM yyyy hh:mm a");

	private static final DateFormat FORMAT_WITHOUT_YEAR_TIME_FIRST_SINGLE_LINE = new SimpleDateFormat(
			"E, dd MMM hh:mm a");

	/**
	 * Day, short month and two-digit year, with no time part.
	 */
	public static final DateFormat FORMAT_DATE_NO_TIME = new SimpleDateFormat(
			"dd MMM, yy");

	/**
	 * Copies in chunks of 1024 bytes until read returns -1. Any exception from reading or writing
	 * ends the copy and is thrown on as a RuntimeException, so a partial copy never passes for a
	 * full one. Neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];
			while (true) {
				int count = is.read(bytes, 0, 1024);
				if (count == -1) {
					return;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A zero timestamp gives an empty string instead of the epoch. Any other value is formatted in
	 * the default time zone with the single-line pattern.
	 */
	public static String getDate(long miliseconds) {
		return (miliseconds == 0) ? "" : FORMAT_WITHOUT_YEAR_TIME_FIRST_SINGLE_LINE
				.format(new Date(miliseconds));
	}

	/**
	 * Same zero rule as getDate, with the date and the time on separate lines.
	 */
	public static String getQuickContactDate(long miliseconds) {
		return (miliseconds == 0) ? "" : FORMAT_WITHOUT_YEAR_TWO_LINE_TIME_FIRST
				.format(new Date(miliseconds));
	}

	/**
	 * Gives the same output as getDate for every input.
	 */
	public static String getSingleLineDate(long miliseconds) {
		return (miliseconds == 0) ? "" : FORMAT_WITHOUT_YEAR_TIME_FIRST_SINGLE_LINE
				.format(new Date(miliseconds));
	}
	
	/**
	 * totalDuration is in seconds. Zero returns "00" whatever the format. The minutes format gives
	 * unpadded minutes:seconds, so 125 gives "2:5 m". The seconds format gives "125 s". Any other
	 * format, including null, gives zero-padded hh:mm:ss.
	 */
	public static String getDurationText(long totalDuration,String displayFormat) {
		long exDuration;
		String separator = ":";
		String s;
		if(totalDuration == 0) {
			return "00";
		} else {
			if(Constants.DISPLAY_FORMAT_MINUTES.equalsIgnoreCase(displayFormat)) {
				if( ((float)totalDuration)/60 != 0 ) {
					return totalDuration/60 + separator + (totalDuration - ((totalDuration/60)*60)) + " m";
				}
				return totalDuration/60 + " m";
			}
			
			if(Constants.DISPLAY_FORMAT_SECONDS.equalsIgnoreCase(displayFormat)) {
				return totalDuration + " s";
			}
			
			// Branch for an hour or more, traced for 3725: exDuration = 1, minHour = (3725 - 3600)
			// / 60 = 2, sec = 3725 - 3600 - 120 = 5, giving "01:02:05". Hour counts above 99 are
			// printed with all their digits.
			if((totalDuration/3600) > 0) {
				exDuration = totalDuration/3600;
				long minHour = (totalDuration - ((exDuration*60)*60))/60;
				long sec = totalDuration - ((exDuration*60)*60) - (minHour*60);
				// Writing 0 + "" + x turns a value under 10 into a string with a leading zero;
				// larger values are appended as plain longs.
				s = (exDuration < 10 ? 0+""+exDuration : exDuration) + separator
						+ (minHour < 10 ? 0 + "" + minHour : minHour) + separator
						+ (sec < 10 ? 0 + "" + sec : sec);
			} else if ((totalDuration/60) > 0) {
				// Branch for under an hour, traced for 125: exDuration = 2 minutes and minHour = 5
				// seconds, giving "00:02:05", with the hours field fixed at "00".
				exDuration = totalDuration/60;
				long minHour = totalDuration - (exDuration*60);
				s = "00" + separator
						+ (exDuration < 10 ? 0 + "" + exDuration : exDuration) + separator
						+ (minHour < 10 ? 0 + "" + minHour : minHour);
			} else {
				// Branch for under a minute: 7 gives "00:00:07".
				s = "00:00:"
						+ (totalDuration < 10 ? 0 + "" + totalDuration : totalDuration);
			}
		}
		return s;
	}

	/**
	 * Returns a new square ARGB_8888 bitmap whose side is the larger of the source's two
	 * dimensions. An opaque rounded rectangle is drawn first as a mask. With SRC_IN, the source
	 * then keeps its pixels only where the mask was drawn, so the corners outside the radius
	 * become transparent. The input bitmap is neither changed nor recycled here.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundedRadius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size=0;
		if (height >= width) {
			size = height;
		} else {
			size = width;
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, size, size);
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the new canvas to full transparency, so every pixel outside the mask stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		// Only this color's alpha matters to the SRC_IN step; any opaque color would give the same
		// mask.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundedRadius, roundedRadius, paint);
		// Must be set after the mask is drawn, because the transfer mode applies to the next draw,
		// which is the source bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Returns a rounded-corner copy of the photo for the first contact data row whose number
	 * matches, or null when nothing matches or no photo can be decoded. The number is tried in
	 * three layouts in a single query: as given, dash-formatted and space-formatted. The match
	 * therefore succeeds whichever of those layouts the number was saved in.
	 */
	public static Bitmap getBitmapFromPhoneBook1(Context context, String phoneNumber) {

		String newPhno = getFormattedPhoneNumber(phoneNumber);
		String newPhnoDB = getFormattedPhoneNumberForDB(phoneNumber);
		Bitmap photo = null;
		Bitmap contactBitmap = null;
		int contactIDNum = -1;

		int photoID = -1;

		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID
		};

		// Queries the Data table. The three ? placeholders take the raw, dash and space forms in
		// that order, and only the first row returned is read.
		Cursor lookup = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				projection,
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?"
						+ " OR "
						+ ContactsContract.CommonDataKinds.Phone.NUMBER
						+ " = ?"
						+ " OR "
						+ ContactsContract.CommonDataKinds.Phone.NUMBER
						+ " = ?",
				new String[] { String.valueOf(phoneNumber), newPhno, newPhnoDB },
				null);

		if (lookup != null && lookup.moveToFirst()) {
			int idColumnIndex = lookup
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			contactIDNum = lookup.getInt(idColumnIndex);

			idColumnIndex = lookup
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
			photoID = lookup.getInt(idColumnIndex);

			// The ID read above is appended to the Contacts URI to open a photo stream. When no
			// stream comes back, the photo is read from the PHOTO blob of the Data row named by
			// PHOTO_ID instead.
			if (contactIDNum != -1) {
				Uri contactURI = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, contactIDNum);
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(), contactURI);
				if (input == null) {
					if (photoID != -1) {
						Uri cu = ContentUris
								.withAppendedId(
										ContactsContract.Data.CONTENT_URI,
										photoID);
						Cursor cursor = context.getContentResolver().query(
								cu,
								new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
								null, null, null);
						// A decoding failure is printed and leaves contactBitmap null. The finally
						// block closes the photo cursor whether or not decoding worked.
						try {
							if (cursor.moveToFirst()) {
								byte[] data = cursor.getBlob(0);
								if (data != null) {
									contactBitmap = BitmapFactory
											.decodeByteArray(data, 0,
													data.length);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cursor.close();
						}
					}
				} else {
					contactBitmap = BitmapFactory.decodeStream(input);
					try {
						input.close();
					} catch (Exception e) {
					}
				}

				// The rounded copy is a separate bitmap, so the decoded source can be recycled at
				// once. photo stays null when decoding produced nothing.
				if (contactBitmap != null) {
					// Corner radius, in pixels of the output bitmap.
					float roundedRadius = 12.0f;
					photo = getRoundedCornerBitmap(contactBitmap, roundedRadius);
					if ((contactBitmap.getWidth() > 60)
							|| (contactBitmap.getHeight() > 60)) {
						photo = getRoundedCornerBitmap(contactBitmap,
								roundedRadius);
					}
					contactBitmap.recycle();
				}
			}
		}
		// Runs on every path, including when no row matched, so the lookup cursor is always
		// released.
		if (lookup != null) {
			lookup.close();
		}
		return photo;
	}

	/**
	 * Inserts '-' at index 3 and then at index 7 of the trimmed number, each time only when the
	 * buffer is long enough and that position is not already a dash. Traced: "1234567890" becomes
	 * "123-4567890" and then "123-456-7890". Input that is already formatted comes back unchanged.
	 * Three characters or fewer come back trimmed only. Null or empty input gives an empty string.
	 */
	public static String getFormattedPhoneNumber(String phoneNumber) {
		StringBuffer phoneNumberBuffer = null;
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneNumberBuffer = new StringBuffer(phoneNumber.trim());
			if ((phoneNumberBuffer.length() > FIRST_SEPARATOR_INDEX)
					&& (phoneNumberBuffer.charAt(FIRST_SEPARATOR_INDEX) != SEPARATOR)) {
				phoneNumberBuffer.insert(FIRST_SEPARATOR_INDEX, SEPARATOR);
			}
			if ((phoneNumberBuffer.length() > LAST_SEPARATOR_INDEX)
					&& (phoneNumberBuffer.charAt(LAST_SEPARATOR_INDEX) != SEPARATOR)) {
				phoneNumberBuffer.insert(LAST_SEPARATOR_INDEX, SEPARATOR);
			}
		}

		if (phoneNumberBuffer == null) {
			phoneNumberBuffer = new StringBuffer();
		}

		return phoneNumberBuffer.toString();
	}

	/**
	 * Follows the same steps with a space at index 4 and then at index 8. Traced: "+1234567890"
	 * becomes "+123 4567890" and then "+123 456 7890". Null or empty input gives an empty string.
	 */
	public static String getFormattedPhoneNumberForDB(String phoneNumber) {
		StringBuffer phoneNumberBuffer = null;
		if (!TextUtils.isEmpty(phoneNumber)) {

			phoneNumberBuffer = new StringBuffer(phoneNumber.trim());

			if ((phoneNumberBuffer.length() > FIRST_SEPERATOR_INDEX_FOR_DB)
					&& (phoneNumberBuffer.charAt(FIRST_SEPERATOR_INDEX_FOR_DB) != TABLET_PHONE_NUMBER_SEPERATOR)) {
				phoneNumberBuffer.insert(FIRST_SEPERATOR_INDEX_FOR_DB,
						TABLET_PHONE_NUMBER_SEPERATOR);
			}
			if ((phoneNumberBuffer.length() > LAST_SEPERATOR_INDEX_FOR_DB)
					&& (phoneNumberBuffer.charAt(LAST_SEPERATOR_INDEX_FOR_DB) != TABLET_PHONE_NUMBER_SEPERATOR)) {
				phoneNumberBuffer.insert(LAST_SEPERATOR_INDEX_FOR_DB,
						TABLET_PHONE_NUMBER_SEPERATOR);
			}
		}

		if (phoneNumberBuffer == null) {
			phoneNumberBuffer = new StringBuffer();
		}

		return phoneNumberBuffer.toString();
	}

	/**
	 * Builds a local-time timestamp from a year, a zero-based month (as Calendar numbers months)
	 * and a day. When start is true the time is 00:00:00.000; otherwise it is 23:58:00.000 of that
	 * day. The calendar starts at the current instant and is lenient, so a day past the month's
	 * end rolls into the next month.
	 */
	public static long getTime(int year, int month, int day, boolean start) {
		Calendar mbCal = new GregorianCalendar();
		mbCal.set(Calendar.YEAR, year);
		mbCal.set(Calendar.MONTH, month);
		mbCal.set(Calendar.DAY_OF_MONTH, day);

		if (start) {
			mbCal.set(Calendar.HOUR_OF_DAY, 0);
			mbCal.set(Calendar.MINUTE, 0);

		} else {
			mbCal.set(Calendar.HOUR_OF_DAY, 23);
			mbCal.set(Calendar.MINUTE, 58);

		}
		mbCal.set(Calendar.SECOND, 0);
		mbCal.set(Calendar.MILLISECOND, 0);

		return mbCal.getTimeInMillis();
	}

	/**
	 * Returns midnight of the most recent billing day on or before today. If billDay comes later
	 * in the month than today, that day falls in the previous month. Traced with today the 10th:
	 * billDay 15 gives the 15th of last month, while billDay 5 or 10 gives that day of this month.
	 * A billDay that last month lacks gives its last day: billDay 31 on 10 June gives 31 May, and
	 * on 10 March gives the last day of February.
	 */
	public static long getCurrentBillingDate(int billDay) {
		GregorianCalendar calendar = new GregorianCalendar();
		// calendar holds the current time and supplies the year, month and day of month; mbCal is
		// the calendar that gets adjusted and returned.
		calendar.setTimeInMillis(System.currentTimeMillis());
		Calendar mbCal = new GregorianCalendar();
		mbCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		mbCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		mbCal.set(Calendar.DAY_OF_MONTH, billDay);
		mbCal.set(Calendar.HOUR_OF_DAY, 0);
		mbCal.set(Calendar.MINUTE, 0);
		mbCal.set(Calendar.SECOND, 0);
		mbCal.set(Calendar.MILLISECOND, 0);

		int currDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// When billDay equals today it stays in this month, so the billing day itself already
		// belongs to the current period.
		if (billDay > currDayOfMonth) {
			mbCal.set(Calendar.DAY_OF_MONTH, 1);
			mbCal.add(Calendar.MONTH, -1);
			mbCal.set(Calendar.DAY_OF_MONTH, Math.min(billDay, mbCal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}

		return mbCal.getTime().getTime();
	}

	/**
	 * Compares the name without regard to case against a fixed list and returns that resource
	 * color. Null or any name not on the list falls through to R.color.dark_back.
	 */
	public static int getBackDarkColor(Context context, String backColor) {
		if ("Grey".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.grey);
		} else if ("Green".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.green_dark);
		} else if ("Blue".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.blue_dark);
		} else if ("Gold".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.gold_dark);
		} else if ("Black".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.black_dark);
		} else if ("Orange".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.orange_dark);
		} else if ("Pink".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.pink_dark);
		} else if ("Purple".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.purple_dark);
		} else if ("Red".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.red_dark);
		} else if ("Deep Purple".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.deep_purple);
		} else if ("Indigo".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.indigo);
		} else if ("Light Blue".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.light_blue);
		} else if ("Cyan".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.cyan);
		} else if ("Teal".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.teal);
		} else if ("Light Green".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.green_light);
		} else if ("Lime".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.lime);
		} else if ("Yellow".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.yellow);
		} else if ("Amber".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.amber);
		} else if ("Deep Orange".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.deep_orange);
		} else if ("Brown".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.brown);
		} else if ("Blue Grey".equalsIgnoreCase(backColor)) {
			return context.getResources().getColor(R.color.blue_grey);
		} 
				
		return context.getResources().getColor(R.color.dark_back);
	}

	/**
	 * Maps an index to a color resource, with each color listed under up to four indices. The
	 * branches are tested in order, so the first one that names an index decides its color. Any
	 * index not listed, including negative ones, gives R.color.green_dark.
	 */
	public static int getBackColor(Context context, int index) {
		if (index == 0 || index == 21 || index == 31 || index == 41) {
			return context.getResources().getColor(R.color.grey);
		} else if (index == 1 || index == 22 || index == 32 || index == 42) {
			return context.getResources().getColor(R.color.green_dark);
		} else if (index == 2 || index == 23 || index == 33 || index == 43) {
			return context.getResources().getColor(R.color.blue_dark);
		} else if (index == 3 || index == 24 || index == 34 || index == 44) {
			return context.getResources().getColor(R.color.red_dark);
		} else if (index == 4 || index == 25 || index == 35 || index == 45) {
			return context.getResources().getColor(R.color.green_light);
		} else if (index == 5 || index == 26 || index == 36 || index == 46) {
			return context.getResources().getColor(R.color.orange_dark);
		} else if (index == 6 || index == 27 || index == 37 || index == 47) {
			return context.getResources().getColor(R.color.pink_dark);
		} else if (index == 7 || index == 28 || index == 38 || index == 48) {
			return context.getResources().getColor(R.color.purple_dark);
		} else if (index == 8 || index == 29 || index == 39 || index == 49) {
			return context.getResources().getColor(R.color.red_dark);
		} else if (index == 9 || index == 30 || index == 40 || index == 72) {
			return context.getResources().getColor(R.color.deep_purple);
		} else if (index == 10 || index == 51 || index == 61 || index == 73) {
			return context.getResources().getColor(R.color.indigo);
		} else if (index == 11 || index == 52 || index == 62 || index == 74) {
			return context.getResources().getColor(R.color.light_blue);
		} else if (index == 12 || index == 53 || index == 63 || index == 75) {
			return context.getResources().getColor(R.color.cyan);
		} else if (index == 13 || index == 54 || index == 64 || index == 76) {
			return context.getResources().getColor(R.color.teal);
		} else if (index == 14 || index == 55 || index == 65 || index == 77) {
			return context.getResources().getColor(R.color.green_light);
		} else if (index == 15 || index == 56 || index == 66 || index == 78) {
			return context.getResources().getColor(R.color.lime);
		} else if (index == 16 || index == 57 || index == 67 || index == 79) {
			return context.getResources().getColor(R.color.yellow);
		} else if (index == 17 || index == 58 || index == 68 || index == 92) {
			return context.getResources().getColor(R.color.amber);
		} else if (index == 18 || index == 59 || index == 69 || index == 93) {
			return context.getResources().getColor(R.color.deep_orange);
		} else if (index == 19 || index == 72 || index == 70 || index == 82) {
			return context.getResources().getColor(R.color.brown);
		} else if (index == 20 || index == 81 || index == 91 || index == 83) {
			return context.getResources().getColor(R.color.blue_grey);
		} else {
			return context.getResources().getColor(R.color.green_dark);
		}
	}

	/**
	 * Returns a progress-bar drawable for a color name, compared without regard to case. Gold and
	 * Deep Orange share one drawable, as do Grey and Black. Null or a name not on the list gives
	 * progress_horizontal_holo_dark.
	 */
	public static Drawable getBackProgressColor(Context context,
			String backColor) {
		if ("Grey".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_grey);
		} else if ("Green".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_green);
		} else if ("Blue".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_blue);
		} else if ("Gold".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_deep_orange);
		} else if ("Black".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_grey);
		} else if ("Orange".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_orange);
		} else if ("Pink".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_pink);
		} else if ("Purple".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_purple);
		} else if ("Red".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_red);
		} else if ("Deep Purple".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_deep_purple);
		} else if ("Indigo".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_indigo);
		} else if ("Light Blue".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_light_blue);
		} else if ("Cyan".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_light_cyan);
		} else if ("Teal".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_teal);
		} else if ("Light Green".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_light_green);
		} else if ("Lime".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_lime);
		} else if ("Yellow".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_yellow);
		} else if ("Amber".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_amber);
		} else if ("Deep Orange".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_deep_orange);
		} else if ("Brown".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_brown);
		} else if ("Blue Grey".equalsIgnoreCase(backColor)) {
			return context.getResources().getDrawable(
					R.drawable.progress_horizontal_blue_grey);
		} 
		
		return context.getResources().getDrawable(
				R.drawable.progress_horizontal_holo_dark);
	}

	/**
	 * Returns {start, end} in milliseconds for a filter index from 0 to 7. As a side effect it
	 * stores the matching selection constant in CallDataCache under "date_option_selected". Any
	 * other index leaves both values at 0 and stores nothing. All times use the default time zone.
	 */
	public static long[] getWeekStartEndDate(int index, Context context) {
		long s[] = new long[2];
		Date date = new Date();

		System.out.println("DATE range " + index);
		switch (index) {
		case 0:

			CallDataCache.getInstance().put("date_option_selected",
					Constants.TODAY_SELETED, context);

			// Today: the start is midnight of the current day and the end is the Date taken when
			// the method began.
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(System.currentTimeMillis());
			Calendar mbCal = new GregorianCalendar();
			mbCal.set(Calendar.HOUR_OF_DAY, 0);
			mbCal.set(Calendar.MINUTE, 0);
			mbCal.set(Calendar.SECOND, 0);
			mbCal.set(Calendar.MILLISECOND, 0);
			s[0] = mbCal.getTimeInMillis();
			s[1] = date.getTime();

			break;
		case 1:
			CallDataCache.getInstance().put("date_option_selected",
					Constants.YESTERDAY_SELETED, context);

			// Yesterday: both calendars step back one day, then are set to 00:00:00.000 and
			// 23:59:59.999. On the 1st, setting DATE to 0 is read by the lenient calendar as the
			// last day of the previous month.
			Calendar calendarSTa = getCalendarForNow();
			calendarSTa.set(Calendar.DATE, calendarSTa.get(Calendar.DATE) - 1);
			setTimeToBeginningOfDay(calendarSTa);
			s[0] = calendarSTa.getTimeInMillis();

			Calendar calendarETa = getCalendarForNow();
			calendarETa.set(Calendar.DATE, calendarETa.get(Calendar.DATE) - 1);
			setTimeToEndofDay(calendarETa);
			s[1] = calendarETa.getTimeInMillis();

			break;
		case 2:

			CallDataCache.getInstance().put("date_option_selected",
					Constants.THIS_WEEK_SELETED, context);
			// This week: steps back by the days since the locale's first day of the week, 0 to 6.
			// Traced for a Wednesday (4) with Sunday first (1): the start moves back 3 days to
			// Sunday at midnight, and the end is now; with Saturday first (7), a Friday moves back 6.
			Calendar ct = Calendar.getInstance();
			ct.setTime(date);
			ct.add(Calendar.DAY_OF_MONTH, -(ct.get(Calendar.DAY_OF_WEEK) - ct
					.getFirstDayOfWeek() + 7) % 7);
			ct.set(Calendar.HOUR_OF_DAY, 0);
			ct.set(Calendar.MINUTE, 0);
			ct.set(Calendar.SECOND, 0);
			ct.set(Calendar.MILLISECOND, 0);
			s[0] = ct.getTime().getTime();
			s[1] = date.getTime();
			break;
		case 3:
			CallDataCache.getInstance().put("date_option_selected",
					Constants.LAST_WEEK_SELETED, context);

			// Last week: the same offset plus 7 more days gives the start, at midnight. The end is
			// the start day plus 6, at the end of that day. Traced for a Wednesday with Sunday
			// first: the start moves back 10 days to the previous week's Sunday, and the end falls
			// on the Saturday after it.
			Calendar c = Calendar.getInstance();
			c.setTime(date);

			int staringday = (c.get(Calendar.DAY_OF_WEEK) - c
					.getFirstDayOfWeek() + 7) % 7;
			int enddate = 0;
			c.add(Calendar.DAY_OF_MONTH, (-staringday - 7));
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			Date start = c.getTime();
			Calendar cend = Calendar.getInstance();
			cend.setTime(date);
			cend.add(Calendar.DAY_OF_MONTH, (-staringday) - 7);
			enddate = 6;
			cend.add(Calendar.DAY_OF_MONTH, (enddate));
			setTimeToEndofDay(cend);
			Date end = cend.getTime();

			s[0] = start.getTime();
			s[1] = end.getTime();

			break;
		case 4:

			CallDataCache.getInstance().put("date_option_selected",
					Constants.THIS_MONTH_SELETED, context);
			// This month: from the 1st at 00:00:00.000 to the month's actual last day at
			// 23:59:59.999, so a 30-day month ends on the 30th.
			Calendar calendarST = getCalendarForNow();
			calendarST.set(Calendar.DATE, calendarST
					.getActualMinimum(Calendar.DATE));
			setTimeToBeginningOfDay(calendarST);
			s[0] = calendarST.getTimeInMillis();

			Calendar calendarED = getCalendarForNow();
			calendarED.set(Calendar.DATE, calendarED
					.getActualMaximum(Calendar.DATE));
			setTimeToEndofDay(calendarED);
			s[1] = calendarED.getTimeInMillis();

			break;
		case 5:
			CallDataCache.getInstance().put("date_option_selected",
					Constants.LAST_MONTH_SELETED, context);

			// Last month: the start is set to the 1st and then moved back one month. The end is
			// moved back one month and then set to that month's last day, so a 30-day month is
			// followed back to the 31st of the month before.
			Calendar calendarST2 = getCalendarForNow();
			calendarST2.set(Calendar.DATE, calendarST2
					.getActualMinimum(Calendar.DATE));
			calendarST2.add(Calendar.MONTH, -1);
			setTimeToBeginningOfDay(calendarST2);

			s[0] = calendarST2.getTimeInMillis();

			Calendar calendarED2 = getCalendarForNow();
			calendarED2.add(Calendar.MONTH, -1);
			calendarED2.set(Calendar.DATE, calendarED2
					.getActualMaximum(Calendar.DATE));
			setTimeToEndofDay(calendarED2);
			s[1] = calendarED2.getTimeInMillis();

			break;
		case 6:
			CallDataCache.getInstance().put("date_option_selected",
					Constants.DAY_OF_MONTH_SELETED, context);
			// Produces the same range as case 5; only the stored selection constant differs.
			Calendar calendarST3 = getCalendarForNow();
			calendarST3.set(Calendar.DATE, calendarST3
					.getActualMinimum(Calendar.DATE));
			calendarST3.add(Calendar.MONTH, -1);
			setTimeToBeginningOfDay(calendarST3);

			s[0] = calendarST3.getTimeInMillis();

			Calendar calendarED3 = getCalendarForNow();
			calendarED3.add(Calendar.MONTH, -1);
			calendarED3.set(Calendar.DATE, calendarED3
					.getActualMaximum(Calendar.DATE));
			setTimeToEndofDay(calendarED3);
			s[1] = calendarED3.getTimeInMillis();

			break;
		case 7:

			CallDataCache.getInstance().put("date_option_selected",
					Constants.CUSTOM_RANGE_SELETED, context);

			// Produces the same range as case 5 as well, and stores the custom-range constant.
			Calendar calendarST4 = getCalendarForNow();
			calendarST4.set(Calendar.DATE, calendarST4
					.getActualMinimum(Calendar.DATE));

			calendarST4.add(Calendar.MONTH, -1);
			setTimeToBeginningOfDay(calendarST4);

			s[0] = calendarST4.getTimeInMillis();

			Calendar calendarED4 = getCalendarForNow();

			calendarED4.add(Calendar.MONTH, -1);

			calendarED4.set(Calendar.DATE, calendarED4
					.getActualMaximum(Calendar.DATE));

			setTimeToEndofDay(calendarED4);
			s[1] = calendarED4.getTimeInMillis();

			break;

		}
		return s;

	}

	/**
	 * Returns a new calendar set to the current instant, using the default time zone and locale.
	 */
	private static Calendar getCalendarForNow() {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(new Date());
		return calendar;
	}

	/**
	 * Changes only the time fields; the date stays as it was.
	 */
	private static void setTimeToBeginningOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Sets the last millisecond of the day, so the range includes every instant of that day.
	 */
	private static void setTimeToEndofDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}

	/**
	 * @return true if the device supports Gingerbread
	 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * @return true if the device supports Honeycomb
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return true if the device supports Honeycomb MR1
	 */
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * @return true if the device supports Ice Cream Sandwich
	 */
	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Builds an ad request that marks the emulator as a test device, so an emulator receives test
	 * ads while real devices send ordinary requests.
	 */
	public static AdRequest createAdRequest() {
		return new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();
	}

	/**
	 * Returns true when an active network exists and is either connected or still connecting.
	 * getActiveNetworkInfo returns null when no network is active, and that case gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}
}
