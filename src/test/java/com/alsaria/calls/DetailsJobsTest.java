/*
 * Drives the dashboard, the caller details screen and the call log details screen under
 * Robolectric against the calls, messages and contact in PHONE, then checks their lists, counters,
 * quick cards and the call and SMS providers. Each test starts with dashboard(), which loads PHONE
 * through AppRun.phone and starts DashboardActivity. Further screens are reached by clicking a
 * dashboard row or drawer entry and starting the intent the dashboard recorded as its next started
 * activity. The helpers turn list rows into strings split on " | ", so most assertions compare
 * single fields. Some tests call CallLogUtils and SMSLogUtils directly to check matching and
 * deletion apart from the screens.
 */
package com.alsaria.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.CallBaseActivity.Display;
import com.alsaria.calls.utils.CallDBHelper;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.ContactsQuery;
import com.alsaria.calls.utils.FilterDBController;
import com.alsaria.calls.utils.GroupDBController;
import com.alsaria.calls.utils.SMSLogUtils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.DashboardVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** Caller details and call log details, run from the dashboard on stand-in phone data. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {

	/**
	 * Only ASHA has a contact, so rows for UK and BOB show the number where a name would be. As
	 * the assertions read it, a PHONE call entry is call|number|name|type|time|seconds|SIM: types
	 * 1, 2 and 3 show the in, out and miss icons, and 245 seconds show as 00:04:05.
	 */
	static final String ASHA = "9876543210", UK = "+447700900461", BOB = "5550001";
	// Asha has one call today and four yesterday; the others call only yesterday. Spinner
	// position 1 of the period spinner is Yesterday, which holds "today-1" times on every day.
	static final String[] PHONE = { "contact|Asha Rao|" + ASHA,
			"call|" + ASHA + "|Asha Rao|1|today 00:00|245|1",
			"call|" + ASHA + "|Asha Rao|1|today-1 09:00|30|1",
			"call|" + ASHA + "|Asha Rao|2|today-1 10:00|60|2",
			"call|" + ASHA + "|Asha Rao|3|today-1 11:00|0|1",
			"call|" + ASHA + "|Asha Rao|1|today-1 13:00|200|2",
			"call|" + UK + "||2|today-1 12:00|610|2",
			"call|" + BOB + "||1|today-1 08:00|100|1",
			"call|" + ASHA + "|Asha Rao|1|today-3 09:00|999|1",
			"sms|" + ASHA + "|inbox|today 00:00|hello",
			"sms|" + ASHA + "|sent|today 00:00|hi back",
			"sms|" + BOB + "|inbox|today 00:00|not Asha" };

	/**
	 * Caller details for ASHA open on today's single 245-second call, then the test narrows by
	 * period, SIM and tab and re-sorts, reading the duration field of each row.
	 */
	@Test
	public void callerDetailsListNarrowAndSort() throws Exception {
		DashboardActivity dashboard = dashboard();
		MyCallDetailsActivity details = openFromDashboardRow(dashboard, "Asha Rao");
		assertEquals("Asha Rao", text(details, R.id.name_text_view));
		assertEquals(1, rows(details).size());
		// startsWith is enough here because the row goes on with the call's date, which depends on
		// the day the test runs.
		assertTrue(rows(details).get(0), rows(details).get(0).startsWith(ASHA + " | 00:04:05"));

		AppRun.select(details.timeSpinner, 1);
		// Yesterday's four ASHA calls list longest first: 200, 60, 30 and 0 seconds, the 0-second
		// missed call shown as "00".
		assertEquals(Arrays.asList("00:03:20", "00:01:00", "00:00:30", "00"), column(details, 1));
		// Usage adds the three answered calls, 200 + 60 + 30 = 290 s = 00:04:50; the missed call
		// counts only toward miss and total.
		assertEquals("2 | 1 | 1 | 4 | 00:04:50", text(details, R.id.in_count) + " | " + text(details, R.id.out_count)
				+ " | " + text(details, R.id.miss_count) + " | " + text(details, R.id.total_count) + " | "
				+ text(details, R.id.total_usage_text));

		AppRun.select(details.simSpinner, 2); // SIM 2: the calls made on the second SIM
		// Of yesterday's ASHA calls, just the 10:00 outgoing (60 s) and 13:00 incoming (200 s)
		// ones carry SIM 2.
		assertEquals(Arrays.asList("00:03:20", "00:01:00"), column(details, 1));
		// Going back to all SIMs first means the missed tab filters all four calls and keeps just
		// the 11:00 one.
		AppRun.select(details.simSpinner, 0);
		details.findViewById(R.id.missed_tab).performClick();
		AppRun.settle();
		assertEquals(Arrays.asList("00"), column(details, 1));
		// The sort checks below expect all four calls, so the all tab must be restored.
		details.findViewById(R.id.all_tab).performClick();
		AppRun.settle();

		// Ascending date gives 09:00, 10:00, 11:00, 13:00, that is 30, 60, 0 and 200 seconds.
		details.onSort(new RoboMenuItem(R.id.action_sort_date_asc));
		assertEquals(Arrays.asList("00:00:30", "00:01:00", "00", "00:03:20"), column(details, 1));
		details.onSort(new RoboMenuItem(R.id.action_sort_duration_asc));
		assertEquals(Arrays.asList("00", "00:00:30", "00:01:00", "00:03:20"), column(details, 1));

		// The period stays at Yesterday; UK has no contact name, so the header shows the number
		// and the list its one 610-second call.
		AppRun.select(details.number_spinner, UK);
		assertEquals(UK, text(details, R.id.name_text_view));
		assertEquals(Arrays.asList(UK + " | 00:10:10 | " + when(1, 12, 0)), rows(details));
	}

	/**
	 * Opened from the drawer, the screen has no row to pick the caller, so the spinner's first
	 * entry decides it.
	 */
	@Test
	public void drawerCallDetailsAndSmsSummary() throws Exception {
		DashboardActivity dashboard = dashboard();
		dashboard.findViewById(R.id.call_details).performClick();
		MyCallDetailsActivity details = AppRun.start(MyCallDetailsActivity.class,
				shadowOf(dashboard).getNextStartedActivity());
		String shown = (String) details.number_spinner.getSelectedItem();
		assertTrue(shown, Arrays.asList(ASHA, "Asha Rao").contains(shown)); // the spinner's first entry
		// The screen opens on today's period: only the 00:00 call is listed, none of yesterday's.
		assertEquals(Arrays.asList(ASHA + " | 00:04:05 | " + when(0, 0, 0)), rows(details));

		// After item 1 of the summary dialog, the dashboard's rows open the details screen over
		// messages rather than calls.
		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_see_summary));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		AppRun.settle();
		MyCallDetailsActivity sms = openFromDashboardRow(dashboard, ASHA);
		// The two bodies are compared after sorting since their order is not checked; BOB's
		// message stays out, and the inbox and sent messages count as 1 in and 1 out.
		List<String> bodies = column(sms, 0);
		assertEquals(Arrays.asList("hello", "hi back"), sorted(bodies));
		assertEquals("1 | 1", text(sms, R.id.in_count) + " | " + text(sms, R.id.out_count));
	}

	/**
	 * Deletes on the caller screen must reach the call log provider, the app's own call_log table
	 * and the dashboard list.
	 */
	@Test
	public void callerDetailsDeletes() throws Exception {
		DashboardActivity dashboard = dashboard();
		MyCallDetailsActivity details = openFromDashboardRow(dashboard, "Asha Rao");
		removeRow(details, 0); // today's only call; the dashboard hears of it
		assertEquals(0, rows(details).size());
		assertEquals(0, AppRun.rows((ListView) dashboard.findViewById(R.id.list)).size());
		// One of the eight calls is gone; the 7 left include yesterday's and the today-3 call.
		assertEquals(7, count(details, "content://call_log/calls", null));

		AppRun.select(details.timeSpinner, 1);
		// The delete icon removes every call the current view lists, yesterday's four ASHA calls,
		// hence 4 in the prompt.
		details.findViewById(R.id.delete_image).performClick();
		assertEquals(" Delete 4 logs?", confirm());
		assertEquals(0, rows(details).size());
		// The logs_count label carries the same prompt text, now recomputed for an empty list.
		assertEquals(" Delete 0 logs?", text(details, R.id.logs_count));
		assertEquals("0", text(details, R.id.total_count));
		String[] asha = { ASHA };
		assertEquals(1, count(details, "content://call_log/calls", asha)); // three days ago, not listed
		// The app's call_log table drops the same rows, keeping the today-3 call just as the
		// provider does.
		assertEquals(1, CallDBHelper.getInstance(details).getReadableDatabase()
				.rawQuery("select * from call_log where number = ?", asha).getCount());
		CallLogDetailActivity log = drawerCallLog(dashboard);
		// Yesterday's call log is left with the UK and BOB calls only.
		assertEquals(Arrays.asList(UK, BOB), column(log, 1));

		dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_see_summary));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		AppRun.settle();
		MyCallDetailsActivity sms = openFromDashboardRow(dashboard, ASHA);
		// Bodies are read before deleting so the check holds whichever message is listed first.
		List<String> bodies = column(sms, 0);
		removeRow(sms, 0);
		assertEquals(bodies.subList(1, 2), column(sms, 0));
		assertEquals(2, count(sms, "content://sms", null));
		removeRow(sms, 0);
		assertEquals(0, rows(sms).size());
		// bodies reads the whole provider, so BOB's remaining message shows only ASHA's were
		// removed.
		assertEquals(Arrays.asList("not Asha"), bodies(sms));
	}

	/**
	 * Wraps the contacts provider so every cursor returned for a ContactsQuery.PROJECTION query
	 * can be checked as closed once the details screen has opened.
	 */
	@Test
	public void callerDetailsCloseTheContactsCursor() throws Exception {
		DashboardActivity dashboard = dashboard();
		// The existing provider is taken before the wrapper replaces it, so the wrapped queries
		// still read the loaded contact.
		final ContentProvider contacts = dashboard.getContentResolver()
				.acquireContentProviderClient("com.android.contacts").getLocalContentProvider();
		final List<Cursor> read = new ArrayList<Cursor>(); // the contact lists the screens read
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				Cursor c = contacts.query(uri, columns, where, args, order);
				// An identity test: only queries passing that very array are recorded, not an
				// equal copy.
				if (columns == ContactsQuery.PROJECTION)
					read.add(c);
				return c;
			}
			// Only query delegates; the other operations return empty answers.
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		openFromDashboardRow(dashboard, "Asha Rao");
		// An empty list would let the loop pass with nothing checked, so at least one matching
		// query must have happened.
		assertFalse(read.isEmpty());
		for (Cursor c : read)
			assertTrue(c.isClosed());
	}

	/**
	 * Yesterday's incoming calls give longest 200 s at 13:00 and shortest 30 s at 09:00, so the
	 * 0-second missed call is not taken as shortest incoming; the one outgoing 60 s call at 10:00
	 * is both longest and shortest outgoing.
	 */
	@Test
	public void quickCardShowsLongestAndShortestCalls() throws Exception {
		MyCallDetailsActivity details = openFromDashboardRow(dashboard(), "Asha Rao");
		AppRun.select(details.timeSpinner, 1);
		details.findViewById(R.id.my_image).performClick();
		View card = details.findViewById(R.id.quick_contact);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(ASHA, ((TextView) card.findViewById(R.id.phone)).getText().toString());
		assertEquals(Arrays.asList("00:03:20", when(1, 13, 0), "00:00:30", when(1, 9, 0), "00:01:00", when(1, 10, 0),
				"00:01:00", when(1, 10, 0)), texts(card, R.id.longest_in_duration, R.id.long_in_date,
				R.id.shortest_in_duration, R.id.short_in_date, R.id.longest_out_duration, R.id.long_out_date,
				R.id.shortest_out_duration, R.id.short_out_date));
	}

	@Test
	public void callLogQuickCardShowsShortestIncomingDate() throws Exception {
		CallLogDetailActivity log = drawerCallLog(dashboard());
		// Fills the call log's quick card for ASHA from the top callers, then checks each duration
		// against its own call's date: 30 s with 09:00 and 200 s with 13:00.
		for (CallVO caller : log.dashboadCallVO.getTopCallers())
			if (ASHA.equals(caller.callNumber))
				log.populateQuickContact(caller);
		assertEquals(Arrays.asList("00:00:30", when(1, 9, 0), "00:03:20", when(1, 13, 0)),
				texts(log.quickContactView, R.id.shortest_in_duration, R.id.short_in_date, R.id.longest_in_duration,
						R.id.long_in_date));
	}

	@Test
	public void callLogDetailsListNarrowAndSort() throws Exception {
		DashboardActivity dashboard = dashboard();
		// ASHA is put in the Work filter and the Family group so each spinner has an entry at
		// position 1.
		new FilterDBController().insertData(dashboard, "Work", "Asha Rao", ASHA);
		new GroupDBController().insertData(dashboard, "Family", "Asha Rao", ASHA);
		CallLogDetailActivity log = drawerCallLog(dashboard);
		List<String> rows = rows(log);
		// Six calls yesterday, newest first: ASHA 13:00, UK 12:00, ASHA 11:00 missed, ASHA 10:00,
		// ASHA 09:00, BOB 08:00; ASHA's rows lead with the initial "A", UK's repeats the number
		// instead.
		assertEquals(6, rows.size());
		assertEquals(UK + " | " + UK + " | 00:10:10 | " + when(1, 12, 0), rows.get(1));
		assertEquals("A | Asha Rao | " + ASHA + " | 00 | " + when(1, 11, 0), rows.get(2));
		ListView list = (ListView) log.findViewById(R.id.list);
		// The first three rows are incoming, outgoing and missed in that order, so their icons
		// must come from those drawables.
		int[] icons = { R.drawable.in, R.drawable.out, R.drawable.miss };
		for (int i = 0; i < 3; i++) {
			ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.call_type);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		AppRun.select(log.simSpinner, 2);
		// SIM 2 keeps ASHA 13:00, UK 12:00 and ASHA 10:00.
		assertEquals(Arrays.asList(ASHA, UK, ASHA), column(log, 1));
		AppRun.select(log.simSpinner, 0);
		AppRun.select(log.filterSpinner, 1); // Work filters Asha out
		assertEquals(Arrays.asList(UK, BOB), column(log, 1));
		AppRun.select(log.filterSpinner, 0);
		AppRun.select(log.groupSpinner, 1); // Family keeps Asha only
		assertEquals(4, column(log, 1).size());
		assertFalse(column(log, 1).contains(UK));
		AppRun.select(log.groupSpinner, 0);
		AppRun.select(log.stdSpinner, 3); // imported calls are Local
		assertEquals(6, rows(log).size());
		// Durations ascending over all six: 0, 30, 60, 100, 200 and 610 seconds.
		log.onSort(new RoboMenuItem(R.id.action_sort_duration_asc));
		assertEquals(Arrays.asList("00", "00:00:30", "00:01:00", "00:01:40", "00:03:20", "00:10:10"),
				column(log, 2));
		AppRun.select(log.stdSpinner, 2); // no ISD call
		assertEquals(0, rows(log).size());
		assertEquals(View.VISIBLE, log.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void callLogRecycledRowShowsNoEarlierInitial() throws Exception {
		// Two calls, newest first: position 1 is the earlier ASHA call with its "A" initial.
		// Rebinding that view as position 0 must hide the initial and show the image rather than
		// keep the earlier letter.
		AppRun.phone("call|" + ASHA + "|Asha Rao|1|today-1 10:00|100|1", "call|5550002|J|1|today-1 11:00|40|1");
		ListView list = (ListView) drawerCallLog(AppRun.start(DashboardActivity.class)).findViewById(R.id.list);
		View row = list.getAdapter().getView(1, null, list); // Asha, the earlier call
		assertEquals("A", ((TextView) row.findViewById(R.id.initial_title)).getText().toString());
		list.getAdapter().getView(0, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.initial_title).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_image).getVisibility());
	}

	@Test
	public void callLogDetailsDeletes() throws Exception {
		DashboardActivity dashboard = dashboard();
		CallLogDetailActivity log = drawerCallLog(dashboard);
		// The top row is ASHA's 13:00 call, on SIM 2.
		removeRow(log, 0); // Asha's 13:00 call
		assertEquals(5, rows(log).size());
		// SIM 1 then lists ASHA 11:00, ASHA 09:00 and BOB 08:00, the three the bulk delete
		// removes; the SIM 2 calls UK 12:00 and ASHA 10:00 remain, and the provider goes from 8 to
		// 4.
		AppRun.select(log.simSpinner, 1);
		log.findViewById(R.id.delete_image).performClick();
		assertEquals(" Delete 3 logs?", confirm());
		AppRun.select(log.simSpinner, 0);
		assertEquals(Arrays.asList(UK, ASHA), column(log, 1));
		assertEquals(4, count(log, "content://call_log/calls", null));
	}

	@Test
	public void callLogRowOpensCallerDetails() throws Exception {
		CallLogDetailActivity log = drawerCallLog(dashboard());
		ListView list = (ListView) log.findViewById(R.id.list);
		// Row 1 is UK's 12:00 call; the caller screen it starts still lists that call, so it opens
		// on the same period.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		MyCallDetailsActivity details = AppRun.start(MyCallDetailsActivity.class,
				shadowOf(log).getNextStartedActivity());
		assertEquals(UK, text(details, R.id.name_text_view));
		assertEquals(Arrays.asList(UK + " | 00:10:10 | " + when(1, 12, 0)), rows(details));
	}

	@Test
	public void nameNumberMatchFilterGroupSimAndType() throws Exception {
		DashboardActivity a = dashboard();
		// From the first millisecond of yesterday to the one before today starts.
		long[] y = { AppRun.at(1, 0, 0), AppRun.at(0, 0, 0) - 1 };
		// the number spinner hands a name or a number as both name and number
		assertEquals(4, calls(a, y, "Asha Rao", "Asha Rao", null, null, null, null).size());
		assertEquals(4, calls(a, y, ASHA, ASHA, null, null, null, null).size());
		assertEquals(4, calls(a, y, "Asha Rao", ASHA, null, null, null, null).size());
		assertEquals(1, calls(a, y, UK, UK, null, null, null, null).size());
		assertEquals(6, calls(a, y, null, null, null, null, null, null).size());
		ArrayList<String> asha = new ArrayList<String>(Arrays.asList(ASHA)), none = new ArrayList<String>();
		// A filter list removes its numbers, 6 minus ASHA's 4 leaves 2, while an empty list
		// removes none; a group list keeps only its numbers, and both together leave nothing.
		assertEquals(2, calls(a, y, null, null, null, null, asha, null).size());
		assertEquals(6, calls(a, y, null, null, null, null, none, null).size());
		assertEquals(4, calls(a, y, null, null, null, null, null, asha).size());
		assertEquals(0, calls(a, y, null, null, null, null, asha, asha).size());
		// SIM "2" keeps ASHA 10:00 and 13:00 and UK; "0" applies no SIM narrowing.
		assertEquals(3, calls(a, y, null, null, "2", null, null, null).size());
		assertEquals(6, calls(a, y, null, null, "0", null, null, null).size());
		assertEquals(6, calls(a, y, null, null, null, CallVO.LOCAL, null, null).size());
		assertEquals(0, calls(a, y, null, null, null, CallVO.STD, null, null).size());
		// Display.IN keeps the three incoming calls, 30 + 200 + 100 = 330 seconds, leaving out the
		// missed one.
		DashboardVO vo = CallLogUtils.getCallDuration(a, y[0], y[1], Display.IN, null, null, null, false, null, null,
				null, null);
		assertEquals(3, vo.getCallLogs().size());
		assertEquals(330, vo.totalIncomingDuration);
	}

	@Test
	public void deleteRemovesOnlyTheMatchingCallOrMessage() throws Exception {
		DashboardActivity a = dashboard();
		long missed = AppRun.at(1, 11, 0);
		// A call goes only when time, number and type all match; each false case changes one of
		// them and leaves all 8.
		assertFalse(CallLogUtils.deleteCallLog(a, missed, ASHA, 1)); // wrong type
		assertFalse(CallLogUtils.deleteCallLog(a, missed, UK, 3)); // wrong number
		assertFalse(CallLogUtils.deleteCallLog(a, 0, ASHA, 3));
		assertFalse(CallLogUtils.deleteCallLog(a, missed, "", 3));
		assertEquals(8, count(a, "content://call_log/calls", null));
		assertTrue(CallLogUtils.deleteCallLog(a, missed, ASHA, 3));
		assertEquals(7, count(a, "content://call_log/calls", null));
		assertEquals(7, CallDBHelper.getInstance(a).getReadableDatabase().rawQuery("select * from call_log", null)
				.getCount());

		long today = AppRun.at(0, 0, 0);
		// Type 3 and a null number both miss; SMS_SENT with ASHA at today's time removes the sent
		// reply only, leaving the two inbox bodies in body order.
		assertFalse(SMSLogUtils.deleteSMSLog(a, today, ASHA, 3));
		assertFalse(SMSLogUtils.deleteSMSLog(a, today, null, 1));
		assertTrue(SMSLogUtils.deleteSMSLog(a, today, ASHA, SMSLogUtils.SMS_SENT));
		assertEquals(Arrays.asList("hello", "not Asha"), bodies(a));
	}

	// helpers

	static List<String> sorted(List<String> list) {
		List<String> sorted = new ArrayList<String>(list);
		Collections.sort(sorted);
		return sorted;
	}

	static DashboardActivity dashboard() throws Exception {
		// PHONE is loaded before the dashboard starts, so its first screen already reads the data.
		AppRun.phone(PHONE);
		return AppRun.start(DashboardActivity.class);
	}

	static MyCallDetailsActivity openFromDashboardRow(DashboardActivity dashboard, String who) {
		ListView list = (ListView) dashboard.findViewById(R.id.list);
		List<String> rows = AppRun.rows(list);
		// Matches by substring and clicks the first matching row, then starts the intent that
		// click recorded; with no match the error lists every row.
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(who)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return AppRun.start(MyCallDetailsActivity.class, shadowOf(dashboard).getNextStartedActivity());
			}
		throw new AssertionError(who + " not in " + rows);
	}

	static CallLogDetailActivity drawerCallLog(DashboardActivity dashboard) {
		dashboard.findViewById(R.id.call_log_details).performClick();
		CallLogDetailActivity log = AppRun.start(CallLogDetailActivity.class,
				shadowOf(dashboard).getNextStartedActivity());
		// Position 1 is Yesterday, the day most PHONE calls fall on.
		AppRun.select(log.timeSpinner, 1);
		return log;
	}

	static void removeRow(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		list.getAdapter().getView(position, null, list).findViewById(R.id.remove_image).performClick();
		// Each remove icon asks first; confirm accepts and lets the resulting work run before the
		// checks.
		confirm();
	}

	static String confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt text is kept so callers can check the count it names.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		return message;
	}

	static List<String> rows(Activity screen) {
		return AppRun.rows((ListView) screen.findViewById(R.id.list));
	}

	/** One field of every row, fields counted from the row's first text. */
	static List<String> column(Activity screen, int field) {
		List<String> column = new ArrayList<String>();
		for (String row : rows(screen)) {
			// A leading single capital initial such as "A | " is dropped first, so field 0 is the
			// first real text with or without an initial; in "A | name | number | 00 | date" field
			// 1 is the number.
			String[] fields = row.replaceFirst("^[A-Z] \\| ", "").split(" \\| ");
			column.add(fields[field]);
		}
		return column;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static List<String> texts(View parent, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(((TextView) parent.findViewById(id)).getText().toString());
		return texts;
	}

	static int count(Activity a, String uri, String[] number) {
		// With number null no selection applies and every row of the URI counts.
		Cursor c = a.getContentResolver().query(Uri.parse(uri), null, number == null ? null : "number = ?", number,
				null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static List<String> bodies(Activity a) {
		List<String> bodies = new ArrayList<String>();
		// Sorted by body so expected lists can be written in a fixed order.
		Cursor c = a.getContentResolver().query(Uri.parse("content://sms"), null, null, null, "body");
		while (c.moveToNext())
			bodies.add(c.getString(c.getColumnIndex("body")));
		c.close();
		return bodies;
	}

	static ArrayList<CallVO> calls(Activity a, long[] range, String name, String number, String sim, String std,
			ArrayList<String> filter, ArrayList<String> group) {
		// Display.ALL with the given name, number, SIM, STD type, filter and group; the remaining
		// arguments stay null or false.
		return CallLogUtils.getCallDuration(a, range[0], range[1], Display.ALL, name, number, null, false, sim, std,
				filter, group).getCallLogs();
	}

	/** The date as the rows and the quick card write it. */
	static String when(int daysBack, int hour, int minute) {
		// Default locale and 12-hour clock, so when(1, 13, 0) prints yesterday with 01:00 PM.
		return new SimpleDateFormat("E, dd MMM hh:mm a").format(AppRun.at(daysBack, hour, minute));
	}
}
