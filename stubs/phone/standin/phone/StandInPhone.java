// Stand-in for the phone's own data: registers StandInPhoneProvider with Robolectric for the
// call log, SMS and contacts authorities and fills it from a text file. For Robolectric tests only.
//
// File format, one record a line, fields split by '|', blank lines and lines starting with '#'
// skipped:
//   call|number|name|type|when|duration_seconds|sim     type: 1 in, 2 out, 3 missed, 5 rejected;
//                                                       name may be empty; sim: 1 or 2
//   sms|address|inbox or sent|when|body                 body is the rest of the line
//   contact|name|number
// when: "yyyy-MM-dd HH:mm", "today-N HH:mm" (N days before today, "today HH:mm" for today) or
// "month-N/D HH:mm" (day D of the month N months back, D clamped to that month's length).
// Times are in the default time zone.
package standin.phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class StandInPhone {
	private final StandInPhoneProvider provider;
	private int contactCount;

	private StandInPhone(StandInPhoneProvider provider) {
		this.provider = provider;
	}

	/**
	 * Registers a new, empty stand-in provider for "call_log", "sms" and "com.android.contacts"
	 * (replacing any earlier one) and loads the records of the given file into it.
	 */
	public static void install(String dataFilePath) throws IOException {
		StandInPhone phone = new StandInPhone(Robolectric.setupContentProvider(
				StandInPhoneProvider.class, StandInPhoneProvider.AUTHORITIES));
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(dataFilePath), "UTF-8"));
		try {
			String line;
			int lineNo = 0;
			while ((line = reader.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				try {
					phone.load(line);
				} catch (RuntimeException e) {
					throw new IOException(dataFilePath + ":" + lineNo + ": " + e.getMessage(), e);
				}
			}
		} finally {
			reader.close();
		}
	}

	private void load(String line) {
		String[] f = line.split("\\|", -1);
		ContentValues values = new ContentValues();
		if ("call".equals(f[0]) && f.length == 7) {
			values.put("number", f[1]);
			values.put("name", f[2].length() == 0 ? null : f[2]);
			// a named caller is cached as a mobile number (Phone.TYPE_MOBILE), otherwise 0
			values.put("numbertype", f[2].length() == 0 ? 0 : 2);
			values.putNull("numberlabel");
			values.put("type", Integer.parseInt(f[3]));
			values.put("date", parseWhen(f[4]));
			values.put("duration", Long.parseLong(f[5]));
			values.put("new", 0);
			values.put("sim_id", Integer.parseInt(f[6]));
			provider.insert(Uri.parse("content://call_log/calls"), values);
		} else if ("sms".equals(f[0]) && f.length >= 5) {
			String[] s = line.split("\\|", 5);
			values.put("address", s[1]);
			if ("inbox".equals(s[2]))
				values.put("type", 1);
			else if ("sent".equals(s[2]))
				values.put("type", 2);
			else
				throw new IllegalArgumentException("sms box must be inbox or sent: " + s[2]);
			values.put("date", parseWhen(s[3]));
			values.put("body", s[4]);
			provider.insert(Uri.parse("content://sms"), values);
		} else if ("contact".equals(f[0]) && f.length == 3) {
			contactCount++;
			values.put("lookup", "standin" + contactCount);
			values.put("display_name", f[1]);
			values.put("sort_key", f[1]);
			values.putNull("photo_thumb_uri");
			values.put("in_visible_group", 1);
			values.put("has_phone_number", f[2].length() == 0 ? 0 : 1);
			Uri contact = provider.insert(Uri.parse("content://com.android.contacts/contacts"), values);
			if (f[2].length() > 0) {
				values.put("contact_id", ContentUris.parseId(contact));
				values.put("data1", f[2]);
				provider.insert(Uri.parse("content://com.android.contacts/data/phones"), values);
			}
		} else {
			throw new IllegalArgumentException("bad record: " + line);
		}
	}

	private static long parseWhen(String when) {
		String[] parts = when.trim().split("\\s+");
		if (parts.length != 2)
			throw new IllegalArgumentException("bad time: " + when);
		Calendar c = Calendar.getInstance();
		if (parts[0].startsWith("today-")) {
			c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(parts[0].substring(6)));
		} else if (parts[0].startsWith("month-")) {
			String[] md = parts[0].substring(6).split("/");
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -Integer.parseInt(md[0]));
			c.set(Calendar.DAY_OF_MONTH,
					Math.min(Integer.parseInt(md[1]), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		} else if (!parts[0].equals("today")) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(parts[0] + " " + parts[1])
						.getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("bad time: " + when);
			}
		}
		String[] hm = parts[1].split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
