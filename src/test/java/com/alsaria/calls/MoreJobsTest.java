/*
 * Drives the app's secondary screens under Robolectric from the shared call log in PHONE. Each
 * test loads that log into the phone, starts the dashboard and opens its screen through a drawer
 * item with fromStart. It then works the screen as a user would: picking period and SIM in the
 * action-bar spinners, clicking options and filling preference dialogs. Results are checked
 * against values worked out from the fixture, read from flattened view text, started intents, the
 * written file and drawables. The settings helpers enter and choose are public and settle after
 * each dialog step.
 */
package com.alsaria.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.ui.ProgressBarwithText;
import com.alsaria.calls.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Robolectric runner supplies the Android framework, so activities, dialogs, preferences, the
 * package manager and external storage all run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	/**
	 * Yesterday's calls on both SIMs, one caller for each fact card: Asha talked most in all,
	 * 5550002 most out, 5550003 most outgoing calls, 5550005 most in, 5550006 most incoming calls,
	 * 5550007 the longest incoming and 5550004 the longest outgoing call; 5550008 only missed.
	 */
	static final String[] PHONE = {
		"contact|Asha Rao|9876543210",
		"call|9876543210|Asha Rao|1|today-1 10:00|350|1",
		"call|9876543210|Asha Rao|2|today-1 10:10|350|2",
		"call|5550002||2|today-1 11:00|260|1",
		"call|5550002||2|today-1 11:10|260|2",
		"call|5550003||2|today-1 12:00|10|1",
		"call|5550003||2|today-1 12:10|10|1",
		"call|5550003||2|today-1 12:20|10|2",
		"call|5550004||2|today-1 13:00|400|2",
		"call|5550005||1|today-1 14:00|300|1",
		"call|5550005||1|today-1 14:10|300|2",
		"call|5550006||1|today-1 15:00|5|1",
		"call|5550006||1|today-1 15:10|5|1",
		"call|5550006||1|today-1 15:20|5|2",
		"call|5550006||3|today-1 15:30|0|2",
		"call|5550007||1|today-1 16:00|450|2",
		"call|5550007||5|today-1 16:10|0|1",
		"call|5550008||3|today-1 17:00|0|1",
		"call|5550008||3|today-1 17:10|0|1",
		"call|5550008||3|today-1 17:20|0|1",
		"call|5550008||3|today-1 17:30|0|1",
	};

	/** Starts the app, then opens a screen as a user does from the drawer. */
	static <T extends Activity> T fromStart(int item, Class<T> screen) throws Exception {
		// Fixture lines read contact|name|number or call|number|name|type|time|seconds|SIM. Type 1
		// is incoming, 2 outgoing and 3 missed, as the cards bear out, and the last field is the
		// SIM, which is how the SIM 2 checks pick eight of the twenty calls.
		AppRun.phone(PHONE);
		// The dashboard has to be running first because every screen is reached from its drawer;
		// open returns the activity of the given class that the drawer item started.
		return AppRun.open(AppRun.start(DashboardActivity.class), item, screen);
	}

	/**
	 * The period and SIM spinners sit in the action bar's custom view, not in the content layout,
	 * so they must be looked up there.
	 */
	static Spinner barSpinner(BaseActivity screen, int id) {
		return (Spinner) screen.getSupportActionBar().getCustomView().findViewById(id);
	}

	/**
	 * Cards are compared as the one string AppRun.texts makes of the view; the expected strings
	 * below join a card's texts with " | ".
	 */
	static String card(Activity screen, int id) {
		return AppRun.texts(screen.findViewById(id));
	}

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing counts, so a dismissed one reads as an empty string
		// instead of leaving its old text for the next check.
		return dialog.isShowing() ? AppRun.texts(dialog.getWindow().getDecorView()) : "";
	}

	// settings dialogs, as a user fills them in (BackupRulesTest uses them too)
	public static void enter(PreferenceActivity settings, String key, String value) {
		EditTextPreference pref = (EditTextPreference) settings.findPreference(key);
		// The preference dialog exists only after the preference is clicked; the value is typed
		// into its field and the positive button commits it, after which the summary shows it.
		pref.performClick(settings.getPreferenceScreen());
		pref.getEditText().setText(value);
		((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
	}

	public static void choose(PreferenceActivity settings, String key, int item) {
		ListPreference pref = (ListPreference) settings.findPreference(key);
		pref.performClick(settings.getPreferenceScreen());
		// This settle lets the list dialog appear before its list is clicked; the click at
		// position item selects that entry, and the next settle lets the choice take effect.
		AppRun.settle();
		((AlertDialog) pref.getDialog()).getListView().performItemClick(null, item, item);
		AppRun.settle();
	}

	static String summary(PreferenceActivity settings, String key) {
		// String.valueOf turns a missing summary into the text "null" rather than throwing, so a
		// failed check still shows what was there.
		return String.valueOf(settings.findPreference(key).getSummary());
	}

	@Test
	public void amazingFactsNameTheTopCallerOfEachCardForPeriodAndSim() throws Exception {
		AmazingFactsActivity facts = fromStart(R.id.amazing_facts, AmazingFactsActivity.class);
		// Today: no call, so "no data" instead of the cards
		assertEquals(View.VISIBLE, facts.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, facts.findViewById(R.id.scroll_view).getVisibility());

		// Every fixture call is dated yesterday, so only this choice fills the cards.
		AppRun.select(barSpinner(facts, R.id.std_type_spinner), 1); // Yesterday
		assertEquals(View.GONE, facts.findViewById(R.id.no_data).getVisibility());
		// The contact 9876543210 has 350 s incoming on SIM 1 plus 350 s outgoing on SIM 2, which
		// is 700 s, shown as 00:11:40.
		assertEquals("You both Talked Most | Sum of Incoming + Outgoing Call Duration | Asha Rao | 9876543210"
				+ " | 00:11:40 | (In 00:05:50 + Out 00:05:50)", card(facts, R.id.both_most));
		// Two outgoing calls of 260 s give 520 s, 00:08:40, ahead of the contact's 350 s out.
		assertEquals("You Talked with him/her Most | Sum of outgoing call Duration | 5550002 | 5550002"
				+ " | 00:08:40 | ( Count  2)", card(facts, R.id.out_duration_most));
		assertEquals("You Called him/her most | Total outgoing call count | 5550003 | 5550003 | 3"
				+ " | (Out  00:00:30)", card(facts, R.id.out_count_most));
		assertEquals("He/She Talked with you Most | Sum of incoming call Duration | 5550005 | 5550005"
				+ " | 00:10:00 | ( Count  2)", card(facts, R.id.in_duration_most));
		// Three incoming 5 s calls make 00:00:15; 5550006's missed call adds neither to the count
		// nor to the time.
		assertEquals("He/She Called you Most | Total incoming call Count | 5550006 | 5550006 | 3"
				+ " | (In  00:00:15)", card(facts, R.id.in_count_most));
		assertEquals("Longest Incoming Call | 5550007 | 5550007 | 00:07:30 | "
				+ Utils.getSingleLineDate(AppRun.at(1, 16, 0)), card(facts, R.id.in_longest));
		assertEquals("Longest Outgoing Call | 5550004 | 5550004 | 00:06:40 | "
				+ Utils.getSingleLineDate(AppRun.at(1, 13, 0)), card(facts, R.id.out_longest));

		// The SIM spinner holds three entries, and index 2 reads "SIM 2".
		Spinner sim = barSpinner(facts, R.id.sim_type_spinner);
		assertEquals(3, sim.getCount());
		AppRun.select(sim, 2); // SIM 2: only 5550007 talked to you longer than 5550004's 400 s
		assertEquals("SIM 2", sim.getSelectedItem());
		// On SIM 2 the 450 s incoming call beats 5550004's 400 s out and the contact's 350 s out,
		// so 5550007 leads both the overall and the incoming card, with its outgoing part shown as
		// 00.
		assertTrue(card(facts, R.id.both_most), card(facts, R.id.both_most)
				.endsWith("5550007 | 5550007 | 00:07:30 | (In 00:07:30 + Out 00)"));
		assertTrue(card(facts, R.id.out_duration_most), card(facts, R.id.out_duration_most)
				.endsWith("5550004 | 5550004 | 00:06:40 | ( Count  1)"));
		assertTrue(card(facts, R.id.in_duration_most), card(facts, R.id.in_duration_most)
				.endsWith("5550007 | 5550007 | 00:07:30 | ( Count  1)"));
	}

	@Test
	public void backupWritesTheSelectedCallsAsXmlToExternalStorage() throws Exception {
		// The backup target is the external storage directory, so the shadow must report it
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BackupRestoreActivity backup = fromStart(R.id.backup, BackupRestoreActivity.class);
		TextView count = (TextView) backup.findViewById(R.id.logs_count);
		assertEquals("0 call logs", count.getText().toString()); // today
		AppRun.select(barSpinner(backup, R.id.std_type_spinner), 1); // yesterday: every call, all types
		// Twenty of the fixture's twenty-one lines are calls, and eight of them carry SIM 2.
		assertEquals("20 call logs", count.getText().toString());
		AppRun.select(barSpinner(backup, R.id.sim_type_spinner), 2);
		assertEquals("8 call logs", count.getText().toString());

		backup.findViewById(R.id.start).performClick(); // Backup and XML File are checked
		AppRun.settle();
		// A single-day period puts yesterday's date at both ends of the name; the time passed to
		// AppRun.at only has to fall on that day.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(AppRun.at(1, 12, 0));
		File file = new File(Environment.getExternalStorageDirectory(),
				"mycallduration/mylog/call_logs_" + day + "_TO_" + day + ".xml");
		// After a successful write, the count line shows the file's full path.
		assertEquals(file.getAbsolutePath(), count.getText().toString());
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Splitting on "<logs " gives one more piece than there are records, hence the minus one.
		assertEquals(8, xml.split("<logs ").length - 1);
		// The record of 5550007's 450 s incoming call carries STDType 0 and LOCAL, because calls
		// stay Local until tagged; the duration is written in raw seconds.
		assertTrue(xml, xml.contains("<logs CallDate=\"" + AppRun.at(1, 16, 0) + "\" Date=\""
				+ Utils.FORMAT_WITH_YEAR_TIME_FIRST.format(AppRun.at(1, 16, 0)) + "\" Name=\"5550007\""
				+ " PhonNumber=\"5550007\" Duration=\"450\" CallTypeDesc=\"Incoming\""
				+ " STDTypeDesc=\"LOCAL\" CallType=\"1\" STDType=\"0\" CallID=\"2\" />"));
		assertFalse(xml, xml.contains("CallID=\"1\""));

		file.delete();
		// mkdirs on a child path also creates a directory under the file's own name, so the second
		// backup cannot open the file, and the count line then starts with "Error! ".
		new File(file, "taken").mkdirs(); // a folder where the file goes: the write fails
		backup.findViewById(R.id.start).performClick();
		AppRun.settle();
		assertTrue(count.getText().toString(), count.getText().toString().startsWith("Error! "));

		// Choosing restore, XLS or the drive target only shows the under-development dialog.
		int[] others = { R.id.restore, R.id.xls_file, R.id.google_drive };
		for (int other : others) {
			((RadioButton) backup.findViewById(other)).setChecked(true);
			backup.findViewById(R.id.start).performClick();
			AppRun.settle();
			assertEquals("Backup/Restore Call | This feature is under development. Kindly wait for few"
					+ " more days. Thanks | OK", dialogText());
			// Dismissing keeps this dialog out of the next round's dialogText; Backup and XML File
			// are checked again so each round changes one choice from the working pair.
			ShadowDialog.getLatestDialog().dismiss();
			((RadioButton) backup.findViewById(R.id.backup)).setChecked(true);
			((RadioButton) backup.findViewById(R.id.xml_file)).setChecked(true);
		}
	}

	@Test
	public void settingsAreStoredAndChangeTheOtherScreens() throws Exception {
		MyCallSettings settings = fromStart(R.id.settings, MyCallSettings.class);
		// Clicking the plan check switches it on, as the ON summary below confirms.
		settings.findPreference(MyCallSettings.KEY_MY_PLAN_CHECK).performClick(settings.getPreferenceScreen());
		enter(settings, MyCallSettings.KEY_PLAN_CALL_QUOTA, "52");
		enter(settings, MyCallSettings.KEY_PLAN_SMS_QUOTA, "40");
		choose(settings, MyCallSettings.KEY_DISPLAY_FORMAT, 1); // minutes
		choose(settings, MyCallSettings.KEY_THEME, 4); // Grey
		assertEquals("ON", summary(settings, MyCallSettings.KEY_MY_PLAN_CHECK));
		assertEquals("52  minutes", summary(settings, MyCallSettings.KEY_PLAN_CALL_QUOTA));
		assertEquals("40", summary(settings, MyCallSettings.KEY_PLAN_SMS_QUOTA));
		// The pulse rate is not set here, so it keeps 60 seconds, which the billing summary
		// combines with the quota of 52.
		assertEquals("60 second per call", summary(settings, MyCallSettings.KEY_PLAN_PULSE_RATE));
		assertEquals("52  per month@60 Pulse Rate", summary(settings, MyCallSettings.KEY_BILLING_SETTINGS));
		assertEquals("minutes", summary(settings, MyCallSettings.KEY_DISPLAY_FORMAT));
		assertEquals("Grey", summary(settings, MyCallSettings.KEY_THEME));

		// A freshly started dashboard shows the stored quota, display format and theme applied
		// outside the settings screen.
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
		AppRun.select(barSpinner(dashboard, R.id.std_type_spinner), 1); // yesterday
		// per-minute pulses of the outgoing calls: 6 + 5 + 5 + 1 + 1 + 1 + 7 = 26 of 52
		ProgressBarwithText strip = (ProgressBarwithText) dashboard.findViewById(R.id.strip);
		// The strip keeps its label in a private text field, read by reflection; 26 of 52 is 50%,
		// which is also the progress value.
		assertEquals("26/52 ( 50% quota usage)", ReflectionHelpers.getField(strip, "text"));
		assertEquals(50, strip.getProgress());
		// The Grey theme gives the strip its grey drawable, identified by the resource it was
		// created from.
		assertEquals(R.drawable.progress_horizontal_grey,
				shadowOf(strip.getProgressDrawable()).getCreatedFromResId());
		List<String> rows = AppRun.rows((ListView) dashboard.findViewById(R.id.list));
		// With the minutes format, 350 s reads 5:50 m on the top row.
		assertTrue(rows.get(0), rows.get(0).contains("Asha Rao | 9876543210 | 5:50 m"));
		int grey = dashboard.getResources().getColor(R.color.grey);
		View bar = dashboard.getWindow().getDecorView()
				.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		// The action bar container's background and the home text both take the theme's grey.
		assertEquals(grey, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
		assertEquals(grey, ((TextView) dashboard.findViewById(R.id.home_text)).getCurrentTextColor());
	}

	@Test
	public void moreOptionsHandOnEachItem() throws Exception {
		MoreOptionsActivity more = fromStart(R.id.more, MoreOptionsActivity.class);
		// getNextStartedActivity removes the intent it returns, so each round sees only the intent
		// its own click started.
		String store = "market://details?id=";
		Object[][] links = { { R.id.rate, store + "com.alsaria.calls" },
				{ R.id.more_apps, "market://store/search?q=alsaria" },
				{ R.id.ad_free_version, store + "com.alsaria.calls.pro" },
				{ R.id.dialer, store + "com.aaaju.dialer" }, { R.id.pitara, store + "com.alsaria.pit" },
				{ R.id.album, store + "com.alsaria.album" } };
		for (Object[] link : links) {
			more.findViewById((Integer) link[0]).performClick();
			// Each link must start a VIEW intent whose data is exactly its store URI.
			Intent view = shadowOf(more).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link[1], view.getDataString());
		}
		// Each row holds the view id, the expected subject, and the start of the body, or null
		// where no body text is sent.
		Object[][] mails = { { R.id.feedback, "'My Call Duration' Feedback", null },
				{ R.id.req_new_feature, "'My Call Duration' New Feature Request", null },
				{ R.id.ask_queries, "'My Call Duration' Queries", null },
				{ R.id.contact_us, "'My Call Duration' Feedback", "'My Call Duration' I love this application" },
				{ R.id.language_translation, "'My Call Duration' Translation", "Language name = " } };
		for (Object[] mail : mails) {
			more.findViewById((Integer) mail[0]).performClick();
			Intent chooser = shadowOf(more).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Send email...", chooser.getStringExtra(Intent.EXTRA_TITLE));
			// Mail goes out as a chooser wrapping a SEND intent, so the checks below read the
			// inner intent from EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("plain/text", send.getType());
			assertEquals("[support@mail.example]", Arrays.toString(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
			assertEquals(mail[1], send.getStringExtra(Intent.EXTRA_SUBJECT));
			String text = send.getStringExtra(Intent.EXTRA_TEXT);
			if (mail[2] == null)
				assertNull(text);
			else
				assertTrue(text, text.startsWith((String) mail[2]));
		}
		more.findViewById(R.id.disclaimer).performClick();
		AppRun.settle();
		// The disclaimer dialog is checked only at its start and end, since its body is long.
		assertTrue(dialogText(), dialogText().startsWith("DISCLAIMER | A) 'My Call Duration' Application"));
		assertTrue(dialogText(), dialogText().endsWith("WITHOUT WARRANTY OF ANY KIND. | OK"));
		ShadowDialog.getLatestDialog().dismiss();

		// with no store app, a store link falls back to its web page
		shadowOf(more.getApplication()).checkActivities(true);
		String web = "http://play.google.com/store/apps/details?id=com.alsaria.calls";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "web.browser";
		browser.activityInfo.name = "web.browser.Main";
		shadowOf(more.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		more.findViewById(R.id.rate).performClick();
		assertEquals(web, shadowOf(more).getNextStartedActivity().getDataString());
	}

	@Test
	public void pinAndRenameSimOpenWithHeaderAndUnderDevelopmentDialog() throws Exception {
		MoreOptionsActivity more = fromStart(R.id.more, MoreOptionsActivity.class);
		// Both screens show their title in the action bar and open the under-development dialog as
		// soon as they start.
		PINActivity pin = AppRun.open(more, R.id.pin, PINActivity.class);
		assertEquals("Password(PIN) Lock", AppRun.texts(pin.getSupportActionBar().getCustomView()));
		assertEquals("Password(PIN) | This feature is under development. Kindly wait for few more days."
				+ " Thanks | OK", dialogText());

		RenameSIMActivity rename = AppRun.open(more, R.id.rename_sim, RenameSIMActivity.class);
		assertEquals("Rename SIM", AppRun.texts(rename.getSupportActionBar().getCustomView()));
		assertEquals("Rename SIM | This feature is under development. Kindly wait for few more days."
				+ " Thanks | OK", dialogText());
	}
}
