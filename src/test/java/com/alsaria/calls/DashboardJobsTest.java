/*
 * Drives DashboardActivity end to end through AppRun. Each test loads call, contact and SMS
 * records into the phone, starts the screen, works its controls as a user does, and then reads
 * back the shown text, the started intents or the app's call_log table. The open helper closes the
 * tutorial when it is showing and selects a period, and numbers, text and summary turn the list
 * and header views into strings that can be compared. Most tests use the yesterday records in
 * CALLS, and their expected totals are worked out beside the assertions. AppRun.phone must run
 * before each start, because it clears the app's process-wide database helper and caches.
 */
package com.alsaria.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsaria.calls.utils.CallDBHelper;
import com.alsaria.calls.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The dashboard's jobs (issue 3), each run from the start on stand-in phone data. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

	/** Yesterday is a whole day on any day, so these calls are in range whenever the test runs. */
	static final String[] CALLS = { "contact|Asha Rao|9876543210",
			"call|9876543210|Asha Rao|1|today-1 10:00|100|1",
			"call|9876543210|Asha Rao|1|today-1 11:00|40|1",
			"call|9876543210|Asha Rao|2|today-1 12:00|300|1",
			"call|9876543210|Asha Rao|2|today-1 13:00|20|1",
			"call|+447700900461||2|today-1 14:00|61|2",
			"call|+447700900461||1|today-1 15:00|0|2",
			"call|9123456780||3|today-1 16:00|0|2",
			"call|9123456780||2|today-1 17:00|0|2",
			"sms|9876543210|inbox|today-1 09:00|hi",
			"sms|9876543210|sent|today-1 09:05|hello",
			"sms|+447700900461|sent|today-1 09:10|yo" };

	/**
	 * Starts the dashboard, dismisses the tutorial when it is visible, then selects the
	 * timeSpinner position; settle lets the search that the selection posts finish before the
	 * caller reads the list.
	 */
	private static DashboardActivity open(int period) {
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
		if (vis(dashboard, R.id.close_tutorial_button) == View.VISIBLE)
			click(dashboard, R.id.close_tutorial_button);
		dashboard.timeSpinner.setSelection(period);
		AppRun.settle();
		return dashboard;
	}

	/**
	 * Collects the number shown in each list row into a sorted set, so that comparisons do not
	 * depend on list order. A row with no number of six or more digits (optionally led by a plus)
	 * between " | " separators fails the test.
	 */
	private static Set<String> numbers(DashboardActivity dashboard) {
		Set<String> numbers = new TreeSet<String>();
		for (String row : AppRun.rows(dashboard.mListView)) {
			Matcher m = Pattern.compile("\\| (\\+?\\d{6,}) \\|").matcher(row);
			assertTrue(row, m.find());
			numbers.add(m.group(1));
		}
		return numbers;
	}

	private static int vis(android.app.Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	/**
	 * Each click is followed by settle, so the handlers and searches it posts have run before the
	 * next assertion.
	 */
	private static void click(android.app.Activity screen, int id) {
		screen.findViewById(id).performClick();
		AppRun.settle();
	}

	private static String text(DashboardActivity dashboard, int id) {
		return AppRun.texts(dashboard.findViewById(id));
	}

	private static String summary(DashboardActivity dashboard) {
		return text(dashboard, R.id.summary_table);
	}

	/**
	 * Takes the latest dialog as the open date picker, sets it to the calendar day of time, and
	 * presses its positive button. Only year, month and day are passed, so the time of day is
	 * dropped.
	 */
	private static void pickDate(long time) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
	}

	/**
	 * Formats a time the way the header dates are compared here, as a day without time.
	 */
	private static String day(long time) {
		return Utils.FORMAT_DATE_NO_TIME.format(time);
	}

	@Test
	public void firstStartShowsTheTutorialOnce() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
		// After settle the splash is gone and the tutorial covers the screen with three pages,
		// while the action bar stays hidden.
		assertEquals(View.GONE, vis(dashboard, R.id.splash));
		assertEquals(View.VISIBLE, vis(dashboard, R.id.background_layout));
		assertEquals(View.VISIBLE, vis(dashboard, R.id.tutorial_view));
		assertEquals(3, ((android.support.v4.view.ViewPager) dashboard
				.findViewById(R.id.tutorial_image_swither)).getAdapter().getCount());
		assertFalse(dashboard.getSupportActionBar().isShowing());
		click(dashboard, R.id.close_tutorial_button);
		assertEquals(View.GONE, vis(dashboard, R.id.tutorial_view));
		assertTrue(dashboard.getSupportActionBar().isShowing());

		// A second start within the same test, with the preferences kept, skips the tutorial and
		// hides its close button.
		DashboardActivity again = AppRun.start(DashboardActivity.class);
		assertEquals(View.GONE, vis(again, R.id.tutorial_view));
		assertEquals(View.GONE, vis(again, R.id.close_tutorial_button));
		assertTrue(again.getSupportActionBar().isShowing());
	}

	@Test
	public void importCopiesEachCallOnceAndLaterCallsOnTheNextVisit() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = open(1);
		// The app copies the phone's call log into its own call_log table: CALLS holds eight call
		// records, so there are eight rows, and the sms lines add none.
		Cursor rows = CallDBHelper.getInstance(dashboard).getReadableDatabase()
				.rawQuery("select number from call_log", null);
		assertEquals(8, rows.getCount());
		rows.close();

		// a call made since: the phone's log now holds it too
		List<String> log = new ArrayList<String>(Arrays.asList(CALLS));
		log.add("call|5550100||2|today-1 18:00|30|1");
		// Loading the phone again clears the process-wide state, and the second visit must leave
		// nine rows, each call present once.
		AppRun.phone(log.toArray(new String[0]));
		DashboardActivity next = open(1);
		rows = CallDBHelper.getInstance(next).getReadableDatabase()
				.rawQuery("select number from call_log", null);
		assertEquals(9, rows.getCount());
		rows.close();
		// The new call is from yesterday, so the Yesterday list shows it as well.
		assertTrue(numbers(next).toString(), numbers(next).contains("5550100"));
	}

	/** One outgoing call a day from a number of its own, 64 days back; each period lists exactly its days. */
	@Test
	public void eachPeriodShowsExactlyItsCalls() throws Exception {
		List<String> data = new ArrayList<String>();
		long[] when = new long[65];
		for (int d = 0; d < 65; d++) {
			// Call d is at 23:30 d days back, and call 0 is at the first instant of today, so a
			// range off by a day gains or loses one number; the 7-digit numbers match the pattern
			// in numbers().
			data.add("call|" + (5550000 + d) + "||2|today-" + d + (d == 0 ? " 00:00" : " 23:30") + "|" + (d + 1) + "|1");
			when[d] = d == 0 ? AppRun.at(0, 0, 0) : AppRun.at(d, 23, 30);
		}
		AppRun.phone(data.toArray(new String[0]));
		DashboardActivity dashboard = open(0);
		for (int period = 0; period < 6; period++) {
			dashboard.timeSpinner.setSelection(period);
			AppRun.settle();
			// The expected set is every call whose time lies within the returned bounds, both ends
			// included.
			long[] range = com.alsaria.calls.utils.RangeRulesTest.expectedRange(period);
			Set<String> expected = new TreeSet<String>();
			for (int d = 0; d < 65; d++)
				if (when[d] >= range[0] && when[d] <= range[1])
					expected.add("" + (5550000 + d));
			assertEquals("period " + period, expected, numbers(dashboard));
			// total_count counts calls, which here equals the number of listed numbers, since each
			// number has one call.
			assertEquals("period " + period, "" + expected.size(), text(dashboard, R.id.total_count));
			// The header must show the first and last days of the range.
			assertEquals(day(range[0]) + " " + day(range[1]),
					text(dashboard, R.id.start_date) + " " + text(dashboard, R.id.end_date));
		}
	}

	@Test
	public void dayOfMonthAndMyRangePopupsAndHeaderPickers() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = open(1);
		// Day of Month: Save counts from that day of this month (the 1st is never after today)
		dashboard.timeSpinner.setSelection(6);
		AppRun.settle();
		assertEquals(View.VISIBLE, vis(dashboard, R.id.date_spin));
		((TextView) dashboard.findViewById(R.id.every_month_spinner)).setText("1");
		click(dashboard, R.id.save_button_day);
		assertEquals(View.GONE, vis(dashboard, R.id.date_spin));
		// day() drops the time of day, so first can keep the current time and still name the 1st.
		assertEquals(day(AppRun.at(0, 0, 0)), text(dashboard, R.id.end_date));
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(day(first.getTimeInMillis()), text(dashboard, R.id.start_date));

		// My Range: the popup's buttons open date pickers; Save shows that range
		dashboard.timeSpinner.setSelection(7);
		AppRun.settle();
		assertEquals(View.VISIBLE, vis(dashboard, R.id.date_pp));
		long from = AppRun.at(1, 0, 0);
		click(dashboard, R.id.start_date_text);
		// The start and end are both picked as yesterday, so the range is one day, and the start
		// button's label takes the picked date.
		pickDate(from);
		click(dashboard, R.id.end_date_text);
		pickDate(from);
		assertEquals(day(from), text(dashboard, R.id.start_date_text));
		click(dashboard, R.id.save_button);
		assertEquals(View.GONE, vis(dashboard, R.id.date_pp));
		assertEquals(day(from) + " " + day(from),
				text(dashboard, R.id.start_date) + " " + text(dashboard, R.id.end_date));
		// All three CALLS numbers have records from yesterday.
		assertEquals(new TreeSet<String>(Arrays.asList("+447700900461", "9123456780", "9876543210")),
				numbers(dashboard));

		// header start date two days back: Click to Search shows the wider range
		click(dashboard, R.id.start_date);
		pickDate(AppRun.at(2, 0, 0));
		// Changing a header date does not search at once: the list hides and the search container
		// shows until search is pressed.
		assertEquals(View.VISIBLE, vis(dashboard, R.id.searcg_container));
		assertEquals(View.GONE, dashboard.mListView.getVisibility());
		click(dashboard, R.id.search);
		assertEquals(View.VISIBLE, dashboard.mListView.getVisibility());
		assertEquals(day(AppRun.at(2, 0, 0)), text(dashboard, R.id.start_date));
		// The eight CALLS call records are all from yesterday, so the wider start adds none.
		assertEquals("8", text(dashboard, R.id.total_count));

		// a start after the end: the error dialog
		click(dashboard, R.id.start_date);
		// at(-2, ...) is two days ahead, after the end date, so the date_error alert shows instead
		// of a search.
		pickDate(AppRun.at(-2, 0, 0));
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof AlertDialog && error.isShowing());
		assertEquals(dashboard.getString(R.string.date_error),
				shadowOf((AlertDialog) error).getMessage().toString());

		// the chosen period is chosen on the next visit
		DashboardActivity next = AppRun.start(DashboardActivity.class);
		// The dashboard reopens on the last chosen period, My Range at position 7.
		assertEquals(7, next.timeSpinner.getSelectedItemPosition());
		assertEquals("My Range", AppRun.texts(next.timeSpinner.getSelectedView()));
		DashboardActivity yesterday = open(1);
		// After choosing Yesterday, a new start restores that period with its start date and the
		// same total.
		DashboardActivity third = AppRun.start(DashboardActivity.class);
		assertEquals("Yesterday", AppRun.texts(third.timeSpinner.getSelectedView()));
		assertEquals(day(AppRun.at(1, 0, 0)), text(third, R.id.start_date));
		assertEquals(text(yesterday, R.id.total_count), text(third, R.id.total_count));
	}

	@Test
	public void simSpinnerShowsEachSimsCalls() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = open(1);
		// The spinner holds All plus one entry for each SIM in the records; CALLS uses SIMs 1 and
		// 2, so three entries.
		assertEquals(3, dashboard.simSpinner.getCount());
		assertEquals("All", dashboard.simSpinner.getItemAtPosition(0));
		for (int position = 1; position < 3; position++) {
			dashboard.simSpinner.setSelection(position);
			AppRun.settle();
			// simKyMap turns a label into its SIM id, so the check does not rely on label order:
			// SIM 1 carries only the contact's calls, and SIM 2 carries the other two numbers.
			String sim = dashboard.simKyMap.get(dashboard.simSpinner.getItemAtPosition(position));
			assertEquals("1".equals(sim) ? "[9876543210]" : "[+447700900461, 9123456780]",
					numbers(dashboard).toString());
		}
		// All brings back all three numbers.
		dashboard.simSpinner.setSelection(0);
		AppRun.settle();
		assertEquals(3, numbers(dashboard).size());
	}

	@Test
	public void tabsListOnlyTheirCalls() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = open(1);
		click(dashboard, R.id.in_tab);
		// The In tab lists the numbers with a type-1 record, including +447700900461, whose only
		// one lasted 0 seconds.
		assertEquals("[+447700900461, 9876543210]", numbers(dashboard).toString());
		click(dashboard, R.id.out_tab);
		// The Out tab lists every number with a type-2 record; 9123456780's lasted 0 seconds.
		assertEquals("[+447700900461, 9123456780, 9876543210]", numbers(dashboard).toString());
		click(dashboard, R.id.missed_tab);
		// Only 9123456780 has a type-3 record, and its row ends with a missed count of 1.
		assertEquals("[9123456780]", numbers(dashboard).toString());
		assertTrue(AppRun.rows(dashboard.mListView).get(0).endsWith("Missed | 1"));
		click(dashboard, R.id.all_tab);
		assertEquals(3, numbers(dashboard).size());
	}

	@Test
	public void sortMenuReordersAndTheOrderOutlivesASearch() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = open(1);
		// A MenuBuilder filled by the activity's own onCreateOptionsMenu lets each sort item be
		// triggered by its id.
		MenuBuilder menu = new MenuBuilder(dashboard);
		dashboard.onCreateOptionsMenu(menu);
		// Each entry is a menu id name followed by the expected first three rows. The duration
		// totals are 460 s for the contact, 61 s and 0 s for the others. Alphabetical order goes
		// by the shown title, where + sorts before digits and digits before the contact's name.
		// The date orders are the same by first or by last call, since the contact's calls fall
		// from 10:00 to 13:00, +447700900461's at 14:00 and 15:00, and 9123456780's at 16:00 and
		// 17:00.
		String[][] orders = { { "action_sort_duration_desc", "9876543210", "+447700900461", "9123456780" },
				{ "action_sort_duration_asc", "9123456780", "+447700900461", "9876543210" },
				{ "action_sort_alpha_asc", "+447700900461", "9123456780", "Asha Rao" },
				{ "action_sort_alpha_desc", "Asha Rao", "9123456780", "+447700900461" },
				{ "action_sort_date_desc", "9123456780", "+447700900461", "9876543210" },
				{ "action_sort_date_asc", "9876543210", "+447700900461", "9123456780" } };
		for (String[] order : orders) {
			int id = dashboard.getResources().getIdentifier(order[0], "id", dashboard.getPackageName());
			// performIdentifierAction returns true only when an item with that id handled the
			// action.
			assertTrue(menu.performIdentifierAction(id, 0));
			List<String> rows = AppRun.rows(dashboard.mListView);
			for (int i = 0; i < 3; i++)
				assertTrue(order[0] + " " + rows, rows.get(i).contains(order[i + 1]));
		}
		// The In tab runs a new search, and the date-ascending order must survive it: the contact
		// (10:00) comes before +447700900461 (15:00).
		click(dashboard, R.id.in_tab);
		List<String> rows = AppRun.rows(dashboard.mListView);
		assertTrue(rows.toString(), rows.get(0).contains("9876543210") && rows.get(1).contains("+447700900461"));
	}

	@Test
	public void summaryShowsTotalsHidesAndShowsQuotaUsage() throws Exception {
		AppRun.phone(CALLS);
		// These settings ask for seconds display and a plan with a call quota of 10 at a 60-second
		// pulse; commit writes them before the dashboard reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_display_format", "seconds").putBoolean("key_my_plan", true)
				.putString("key_plan_call_quota", "10").putString("key_plan_pulse_rate", "60").commit();
		DashboardActivity dashboard = open(1);
		// Incoming is 100 + 40 = 140 s and outgoing is 300 + 20 + 61 = 381 s, while the two
		// 0-second records count as Rejected and not in their direction; the total is 8 calls and
		// 521 s.
		assertEquals("Count | Duration | Incoming | 2 | 140 s | Outgoing | 3 | 381 s | Missed | 1"
				+ " | Rejected | 2 | Total | 8 | 521 s", summary(dashboard));
		// pulses: 300 s -> 5, 20 s -> 1, 61 s -> 2, 0 s -> 0
		View strip = dashboard.findViewById(R.id.strip);
		// Only outgoing calls use the quota: 5 + 1 + 2 = 8 pulses of 10 is 80%, which is also the
		// bar's progress; the string is read from the view's text field.
		assertEquals("8/10 ( 80% quota usage)", ReflectionHelpers.getField(strip, "text"));
		assertEquals(80, dashboard.mProgressBarwithText.getProgress());

		// Tapping the strip hides the summary table, and the menu item shows it again.
		strip.performClick();
		assertEquals(View.GONE, vis(dashboard, R.id.summary_table));
		shadowOf(dashboard).clickMenuItem(R.id.action_show_hide_summary);
		assertEquals(View.VISIBLE, vis(dashboard, R.id.summary_table));
	}

	@Test
	public void seeSummarySwitchesToSmsAndBack() throws Exception {
		AppRun.phone(CALLS);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("key_my_plan", true).putString("key_plan_sms_quota", "4")
				.putString("key_plan_pulse_rate", "60").commit();
		DashboardActivity dashboard = open(1);
		// The summary choice dialog's item 1 switches the screen to SMS, with an SMS quota of 4.
		shadowOf(dashboard).clickMenuItem(R.id.action_see_summary);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(1);
		AppRun.settle();
		// One inbox message and two sent give a total of 3, and the Rejected cell shows no number.
		assertEquals("Count | Received | 1 | Sent | 2 | Rejected | Total | 3", summary(dashboard));
		List<String> rows = AppRun.rows(dashboard.mListView);
		// The SMS list has one row for each of the two numbers with messages.
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), rows.toString().contains("9876543210 | Received | 1 | Sent | 1"));
		// Sent messages use the SMS quota: 2 of 4 is 50%.
		assertEquals("2/4 ( 50% quota usage)", ReflectionHelpers.getField(dashboard.findViewById(R.id.strip), "text"));

		shadowOf(dashboard).clickMenuItem(R.id.action_see_summary);
		// Item 0 switches back to calls, with the call summary and all three numbers.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppRun.settle();
		assertTrue(summary(dashboard), summary(dashboard).startsWith("Count | Duration | Incoming | 2 |"));
		assertEquals(3, numbers(dashboard).size());
	}

	@Test
	public void rotationKeepsTheOpenDrawer() throws Exception {
		AppRun.phone(CALLS);
		ActivityController<DashboardActivity> run = Robolectric.buildActivity(DashboardActivity.class).setup();
		AppRun.settle();
		// The home button opens the drawer; recreate rebuilds the activity as a rotation does, and
		// the drawer must still be open afterwards.
		shadowOf(run.get()).clickMenuItem(android.R.id.home);
		run.recreate();
		AppRun.settle();
		assertTrue(((DrawerLayout) run.get().findViewById(R.id.login_drawer_layout)).isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void recycledRowShowsNoEarlierInitial() throws Exception {
		AppRun.phone("contact|Asha Rao|9876543210", "call|9876543210|Asha Rao|1|today-1 10:00|100|1",
				"contact|J|5550002", "call|5550002|J|1|today-1 11:00|40|1");
		ListView list = open(1).mListView;
		View row = list.getAdapter().getView(0, null, list); // Asha, the longest
		assertEquals("A", AppRun.texts(row.findViewById(R.id.initial_title)));
		// Binding row 1 into row 0's view as convertView must clear row 0's initial: the initial
		// is hidden and the image is shown.
		list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.initial_title).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_image).getVisibility());
	}

	@Test
	public void quickContactCardShowsStatsStoresTypeAndHandsOn() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = open(1);
		ListView list = dashboard.mListView;
		int asha = 0;
		// The contact's row is found by name, whatever the sort order.
		while (!AppRun.rows(list).get(asha).contains("Asha Rao"))
			asha++;
		// Tapping a row's thumbnail opens the quick contact card over the list.
		list.getAdapter().getView(asha, null, list).findViewById(R.id.thumbnail).performClick();
		View card = dashboard.findViewById(R.id.quick_contact);
		assertEquals(View.VISIBLE, card.getVisibility());
		// Yesterday's incoming calls (100 s at 10:00, 40 s at 11:00) and outgoing calls (300 s at
		// 12:00, 20 s at 13:00) give the longest and shortest of each with their times, a 460 s
		// total shown as 00:07:40, and two calls each way.
		String[][] shown = { { "title", "Asha Rao" }, { "phone", "9876543210" },
				{ "longest_in_duration", "00:01:40" }, { "long_in_date", Utils.getSingleLineDate(AppRun.at(1, 10, 0)) },
				{ "shortest_in_duration", "00:00:40" }, { "short_in_date", Utils.getSingleLineDate(AppRun.at(1, 11, 0)) },
				{ "longest_out_duration", "00:05:00" }, { "long_out_date", Utils.getSingleLineDate(AppRun.at(1, 12, 0)) },
				{ "shortest_out_duration", "00:00:20" }, { "short_out_date", Utils.getSingleLineDate(AppRun.at(1, 13, 0)) },
				{ "total_duration", "00:07:40" }, { "in_count", "2" }, { "out_count", "2" } };
		for (String[] field : shown) {
			int id = dashboard.getResources().getIdentifier(field[0], "id", dashboard.getPackageName());
			assertEquals(field[0], field[1], AppRun.texts(card.findViewById(id)));
		}
		assertTrue(AppRun.texts(card), AppRun.texts(card).endsWith(" | Call | SMS")); // the buttons' words, last

		// Choosing the isd radio stores 2 in ext2 on that number's call_log rows, and on no other
		// number's.
		click(dashboard, R.id.isd_radio);
		Cursor types = CallDBHelper.getInstance(dashboard).getReadableDatabase()
				.rawQuery("select distinct number, ext2 from call_log where ext2 = '2'", null);
		assertEquals(1, types.getCount());
		types.moveToFirst();
		assertEquals("9876543210", types.getString(0));
		types.close();

		// Call starts ACTION_CALL with a tel: uri and closes the card; SMS and details then hand
		// the same number on.
		click(dashboard, R.id.contact_call);
		Intent call = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:9876543210", call.getAction() + " " + call.getData());
		assertEquals(View.GONE, card.getVisibility());
		click(dashboard, R.id.contact_sms);
		Intent sms = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:9876543210", sms.getAction() + " " + sms.getData());
		click(dashboard, R.id.contact_details);
		Intent details = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(MyCallDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("9876543210", details.getStringExtra("number"));

		// the stored type shows again on the next visit's card
		DashboardActivity next = open(1);
		// The card in a new dashboard reads the stored type back and checks the isd radio.
		next.mListView.getAdapter().getView(asha, null, next.mListView).findViewById(R.id.thumbnail).performClick();
		assertTrue(((RadioButton) next.findViewById(R.id.isd_radio)).isChecked());
	}

	@Test
	public void rowOpensCallerDetailsForItsNumberAndPeriod() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = open(1);
		ListView list = dashboard.mListView;
		View row = list.getAdapter().getView(0, null, list);
		// The number shown in the first row is the one the details screen must receive.
		String number = AppRun.texts(row.findViewById(R.id.phone));
		list.performItemClick(row, 0, 0);
		Intent details = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(MyCallDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(number, details.getStringExtra("number"));
		// The period is passed in extras keyed by the start_date and end_date strings, from
		// yesterday 00:00:00.000 to 23:59:59.999.
		assertEquals(AppRun.at(1, 0, 0), details.getLongExtra(dashboard.getString(R.string.start_date), 0));
		assertEquals(AppRun.at(1, 23, 59) + 59999, details.getLongExtra(dashboard.getString(R.string.end_date), 0));
	}

	@Test
	public void drawerOpensEachScreenAndShareOffersTheInstallText() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = open(1);
		shadowOf(dashboard).clickMenuItem(android.R.id.home);
		// the drawer slides in as the screen is drawn
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(320, 470,
				android.graphics.Bitmap.Config.ARGB_8888);
		// Three frames with settle between them let the drawer finish opening.
		for (int frame = 0; frame < 3; frame++) {
			AppRun.settle();
			dashboard.getWindow().getDecorView().draw(new android.graphics.Canvas(screen));
		}
		assertTrue(((DrawerLayout) dashboard.findViewById(R.id.login_drawer_layout)).isDrawerOpen(GravityCompat.START));
		// Each drawer entry is paired with the screen it must start, and resolveActivity checks
		// that the package manager can resolve that screen.
		Object[][] items = { { R.id.home_text, DashboardActivity.class }, { R.id.call_details, MyCallDetailsActivity.class },
				{ R.id.call_log_details, CallLogDetailActivity.class }, { R.id.amazing_facts, AmazingFactsActivity.class },
				{ R.id.group_settings, GroupList.class }, { R.id.filter_settings, FilterList.class },
				{ R.id.group_details, GroupDetailsActivity.class }, { R.id.std_settings, STDSettings.class },
				{ R.id.std_summary, STDSummaryActivity.class }, { R.id.std_details, STDDetailActivity.class },
				{ R.id.backup, BackupRestoreActivity.class }, { R.id.settings, MyCallSettings.class },
				{ R.id.more, MoreOptionsActivity.class } };
		for (Object[] item : items) {
			dashboard.findViewById((Integer) item[0]).performClick();
			Intent intent = shadowOf(dashboard).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
			assertNotNull(intent.resolveActivity(dashboard.getPackageManager()));
		}

		// The share action's intent is kept by the support library's ActivityChooserModel for the
		// default share history file and is read here by reflection.
		Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"),
				"get", ReflectionHelpers.ClassParameter.from(android.content.Context.class, dashboard),
				ReflectionHelpers.ClassParameter.from(String.class,
						android.support.v7.widget.ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the install line with the app's store link.
		assertEquals("Install this app https://play.google.com/store/apps/details?id=com.alsaria.calls",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void adsAreAskedForAndNoAdBreaksNothing() throws Exception {
		AppRun.phone(CALLS);
		DashboardActivity dashboard = open(1);
		// No interstitial exists right after the start.
		assertEquals(null, dashboard.interstitial);
		// the interstitial is asked for 40 s after the start
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(40));
		assertNotNull(dashboard.interstitial);
		// After the field is cleared, changing the SIM must ask for a new interstitial.
		dashboard.interstitial = null;
		dashboard.simSpinner.setSelection(1);
		AppRun.settle();
		assertNotNull(dashboard.interstitial);
		// Tapping full_ad_screen must neither finish the activity nor hide the list.
		click(dashboard, R.id.full_ad_screen);
		assertFalse(dashboard.isFinishing());
		assertEquals(View.VISIBLE, dashboard.mListView.getVisibility());
	}
}
