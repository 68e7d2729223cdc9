/*
 * Tests the STD/ISD/Local feature against nine calls made yesterday to three numbers. Tagging a
 * number rewrites the ext2 column of every call of that number. The summary and detail screens
 * then count each kind apart, measure outgoing use in pulses against stored limits, and keep
 * limit, pulse and period. startApp builds the state every test starts from, and tagIsdAndStd tags
 * two numbers through the settings screen. The helpers read back list rows, strip labels and raw
 * database values, while countsEachTypeApart calls CallLogUtils directly to check the sums the
 * screens show.
 */
package com.alsaria.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.alsaria.calls.utils.CallDBHelper;
import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.FilterDBController;
import com.alsaria.calls.utils.GroupDBController;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.DashboardVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** STD / ISD / Local: tagging numbers, the three summaries with limits and pulse, the details. */
@RunWith(RobolectricTestRunner.class)
public class StdJobsTest {

	/**
	 * One number per kind each is later tagged as; every call imports as Local until tagged.
	 */
	static final String LOCAL = "9876543210", ISD = "+447700900461", STD = "02225551234";

	/**
	 * Screens are opened from this dashboard, and it serves as the Context for database and cache
	 * calls.
	 */
	DashboardActivity dashboard;

	/**
	 * Yesterday's calls on both SIMs, of every type; the app starts, imports them as Local, and the
	 * user picks Yesterday, which the other screens then keep (any day, any time of day).
	 */
	@Before
	public void startApp() throws Exception {
		// LOCAL has incoming 245 s and 30 s, outgoing 61 s and a missed call; ISD has outgoing 610
		// s and a zero-second incoming; STD has outgoing 120 s, incoming 90 s and a zero-second
		// outgoing. A zero-second call that is not missed counts as rejected.
		AppRun.phone("contact|Asha Rao|" + LOCAL,
				"call|" + LOCAL + "|Asha Rao|1|today-1 00:05|245|1",
				"call|" + LOCAL + "|Asha Rao|2|today-1 00:07|61|2",
				"call|" + LOCAL + "|Asha Rao|3|today-1 00:08|0|1",
				"call|" + LOCAL + "|Asha Rao|1|today-1 00:09|30|1",
				"call|" + ISD + "||2|today-1 00:12|610|2",
				"call|" + ISD + "||1|today-1 00:13|0|1",
				"call|" + STD + "||2|today-1 00:14|120|1",
				"call|" + STD + "||1|today-1 00:15|90|2",
				"call|" + STD + "||2|today-1 00:16|0|2");
		dashboard = AppRun.start(DashboardActivity.class);
		View close = dashboard.findViewById(R.id.close_tutorial_button);
		if (close != null && close.getVisibility() == View.VISIBLE) {
			close.performClick();
			AppRun.settle();
		}
		((Spinner) dashboard.getSupportActionBar().getCustomView().findViewById(R.id.std_type_spinner)).setSelection(1);
		AppRun.settle();
	}

	@Test
	public void settingsTagEveryCallOfANumberAndKeepTheChoice() {
		STDSettings settings = AppRun.open(dashboard, R.id.std_settings, STDSettings.class);
		ListView list = (ListView) settings.findViewById(R.id.std_fiter_list);
		// The list has one row per number, not per call.
		assertEquals(3, list.getAdapter().getCount());
		View asha = row(list, LOCAL);
		assertTrue(AppRun.texts(asha), AppRun.texts(asha).startsWith("Asha Rao | " + LOCAL));
		assertTrue(((RadioButton) asha.findViewById(R.id.local)).isChecked());

		row(list, ISD).findViewById(R.id.isd).performClick();
		AppRun.settle();
		// ext2 holds the tag (0 Local, 1 STD, 2 ISD); only the clicked number's two calls change.
		assertEquals(Arrays.asList("2", "2"), typesInDb(ISD));
		assertEquals(Arrays.asList("0", "0", "0", "0"), typesInDb(LOCAL));
		settings.finish();

		// The reopened screen builds its list again, so the checked ISD radio shows the choice was
		// read back from storage.
		View again = row((ListView) AppRun.open(dashboard, R.id.std_settings, STDSettings.class).findViewById(R.id.std_fiter_list), ISD);
		assertTrue(((RadioButton) again.findViewById(R.id.isd)).isChecked());
		assertFalse(((RadioButton) again.findViewById(R.id.local)).isChecked());
	}

	@Test
	public void summaryShowsTheTypesAgainstLimitAndPulseAndKeepsThem() {
		tagIsdAndStd();
		STDSummaryActivity summary = AppRun.open(dashboard, R.id.std_summary, STDSummaryActivity.class);
		// Local: incoming 245 + 30 = 275 s (00:04:35), outgoing 61 s and one missed call; four
		// calls total 336 s, 00:05:36.
		assertEquals("Incoming | 2 | 00:04:35 | Outgoing | 1 | 00:01:01 | Missed | 1 | Rejected | 0 | Total | 4 | 00:05:36",
				text(summary, R.id.local_summary_table));
		// The zero-second outgoing STD call counts as Rejected, not Outgoing, so STD has 210 s
		// over three calls.
		assertEquals("Incoming | 1 | 00:01:30 | Outgoing | 1 | 00:02:00 | Missed | 0 | Rejected | 1 | Total | 3 | 00:03:30",
				text(summary, R.id.std_summary_table));
		assertEquals("Incoming | 0 | 00 | Outgoing | 1 | 00:10:10 | Missed | 0 | Rejected | 1 | Total | 2 | 00:10:10",
				text(summary, R.id.isd_summary_table));
		// The pulse defaults to 60 seconds per call, and with no ISD limit set the strip has no
		// label and progress 0.
		assertEquals("60 sec/call", text(summary, R.id.pulse_type));
		assertEquals(" @0", strip(summary, R.id.isd_strip));

		Spinner sims = (Spinner) summary.getSupportActionBar().getCustomView().findViewById(R.id.sim_type_spinner);
		// The zero-second ISD call was on SIM 1, so on SIM 2 only the 610 s outgoing call remains.
		AppRun.select(sims, "SIM 2");
		assertEquals("Incoming | 0 | 00 | Outgoing | 1 | 00:10:10 | Missed | 0 | Rejected | 0 | Total | 1 | 00:10:10",
				text(summary, R.id.isd_summary_table));
		sims.setSelection(0);
		Spinner period = (Spinner) summary.getSupportActionBar().getCustomView().findViewById(R.id.std_type_spinner);
		period.setSelection(0); // Today: none of yesterday's calls
		AppRun.settle();
		assertEquals("Incoming | 0 | 00 | Outgoing | 0 | 00 | Missed | 0 | Rejected | 0 | Total | 0 | 00",
				text(summary, R.id.isd_summary_table));
		// An empty period shows the no-data view next to zeroed tables.
		assertEquals(View.VISIBLE, summary.findViewById(R.id.no_data).getVisibility());
		period.setSelection(1);
		AppRun.settle();
		assertEquals(View.GONE, summary.findViewById(R.id.no_data).getVisibility());

		enterLimit(summary, R.id.isd_limit, "10");
		// 610 s in 60 s pulses is ceil(610 / 60) = 11 pulses, 110% of 10; the bar's progress stops
		// at 100.
		assertEquals("11/10 ( 110% quota usage) @100", strip(summary, R.id.isd_strip));
		summary.findViewById(R.id.pulse_type).performClick();
		AlertDialog pulse = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RadioButton) pulse.findViewById(R.id.per_second)).setChecked(true);
		answer(pulse);
		assertEquals("1 sec/call", text(summary, R.id.pulse_type));
		// Per-second pulses count the 610 s as 610, which is 6100%.
		assertEquals("610/10 ( 6100% quota usage) @100", strip(summary, R.id.isd_strip));

		// Clicking a strip hides its table, and clicking it again shows the table.
		summary.findViewById(R.id.isd_strip).performClick();
		assertEquals(View.GONE, summary.findViewById(R.id.isd_summary_table).getVisibility());
		summary.findViewById(R.id.isd_strip).performClick();
		assertEquals(View.VISIBLE, summary.findViewById(R.id.isd_summary_table).getVisibility());

		summary.finish();
		AppRun.settle();

		// A new summary screen reads the limit and pulse back from storage.
		STDSummaryActivity next = AppRun.open(dashboard, R.id.std_summary, STDSummaryActivity.class);
		assertEquals("10", text(next, R.id.isd_limit));
		assertEquals("1 sec/call", text(next, R.id.pulse_type));
		assertEquals("610/10 ( 6100% quota usage) @100", strip(next, R.id.isd_strip));
	}

	@Test
	public void detailsNarrowByTypeGroupAndFilterWithQuickCard() {
		tagIsdAndStd();
		// The cache values, the group and the filter are stored before the detail screen opens.
		CallDataCache.getInstance().put(CallDataCache.KEY_ISD_LIMIT, "10", dashboard);
		CallDataCache.getInstance().put(CallDataCache.KEY_STD_PULSE_RATE, "60", dashboard);
		new GroupDBController().insertData(dashboard, "Family", "Asha Rao", LOCAL);
		new FilterDBController().insertData(dashboard, "Work", "", STD);
		STDDetailActivity details = AppRun.open(dashboard, R.id.std_details, STDDetailActivity.class);
		ListView list = (ListView) details.findViewById(R.id.list);
		// Unfiltered, the list shows all three numbers.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(" @0", strip(details, R.id.strip));

		Spinner type = (Spinner) details.findViewById(R.id.std_spinner);
		// Index 2 of the type spinner is ISD, leaving that one row, whose 11 pulses against the
		// limit of 10 read 110%.
		type.setSelection(2); // ISD
		AppRun.settle();
		assertTrue(text(details, R.id.summary_table), text(details, R.id.summary_table).endsWith(
				"Incoming | 0 | 00 | Outgoing | 1 | 00:10:10 | Missed | 0 | Rejected | 1 | Total | 2 | 00:10:10"));
		assertEquals("11/10 ( 110% quota usage) @100", strip(details, R.id.strip));
		assertEquals(1, list.getAdapter().getCount());
		type.setSelection(0);
		Spinner sims = (Spinner) details.getSupportActionBar().getCustomView().findViewById(R.id.sim_type_spinner);
		AppRun.select(sims, "SIM 2");
		// All kinds on SIM 2: LOCAL's 61 s out, ISD's 610 s out, STD's 90 s in and its zero-second
		// out, giving out 671 s (00:11:11) and 761 s in total (00:12:41).
		assertTrue(text(details, R.id.summary_table), text(details, R.id.summary_table).endsWith(
				"Incoming | 1 | 00:01:30 | Outgoing | 2 | 00:11:11 | Missed | 0 | Rejected | 1 | Total | 4 | 00:12:41"));
		sims.setSelection(0);

		Spinner group = (Spinner) details.findViewById(R.id.group_spinner);
		// The Family group holds only LOCAL.
		group.setSelection(1); // Family
		AppRun.settle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(AppRun.rows(list).get(0).contains("Asha Rao | " + LOCAL));
		group.setSelection(0);
		((Spinner) details.findViewById(R.id.filter_spinner)).setSelection(1); // Work leaves STD out
		AppRun.settle();
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(AppRun.rows(list).toString().contains(STD));

		// The thumbnail opens that number's quick card: the shortest incoming call is 30 s at
		// 00:09, and the longest (245 s) came at 00:05.
		row(list, LOCAL).findViewById(R.id.thumbnail).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.quick_contact).getVisibility());
		assertEquals("00:00:30", text(details, R.id.shortest_in_duration));
		assertEquals(Utils.getSingleLineDate(AppRun.at(1, 0, 9)), text(details, R.id.short_in_date));
		assertEquals(Utils.getSingleLineDate(AppRun.at(1, 0, 5)), text(details, R.id.long_in_date));
		// The card's ISD radio retags all four LOCAL calls at once.
		details.findViewById(R.id.isd_radio).performClick();
		assertEquals(Arrays.asList("2", "2", "2", "2"), typesInDb(LOCAL));
		// Contact details starts MyCallDetailsActivity, and clicking the card itself hides it
		// again.
		details.findViewById(R.id.contact_details).performClick();
		Intent callerDetails = shadowOf(details).getNextStartedActivity();
		assertEquals(MyCallDetailsActivity.class.getName(), callerDetails.getComponent().getClassName());
		details.findViewById(R.id.quick_contact).performClick();
		assertEquals(View.GONE, details.findViewById(R.id.quick_contact).getVisibility());

		// A row click passes that row's number in the "number" extra.
		list.performItemClick(row(list, ISD), 0, 0);
		Intent rowDetails = shadowOf(details).getNextStartedActivity();
		assertEquals(MyCallDetailsActivity.class.getName(), rowDetails.getComponent().getClassName());
		assertEquals(ISD, rowDetails.getCharSequenceExtra("number").toString());
	}

	@Test
	public void countsEachTypeApart() {
		CallLogUtils.updateSTD_ISD_LOCAL(dashboard, ISD, CallVO.ISD);
		CallLogUtils.updateSTD_ISD_LOCAL(dashboard, STD, CallVO.STD);
		// With SIM "0" and no kind given, all nine calls on both SIMs are summed.
		DashboardVO all = CallLogUtils.getCallDuration(dashboard, 0, 0, CallBaseActivity.Display.ALL, null, null,
				null, false, "0", null, null, null);
		// in, out, missed, rejected (no duration), in seconds, out seconds, pulses (each begun minute)
		assertEquals("2 1 1 0 275 61 2", counts(all.incomingLOCALCount, all.outGoingLOCALCount, all.missedLOCALCount,
				all.rejectedLOCALCount, all.totalIncomingLOCALDuration, all.totalOutgoindLOCALDuration,
				all.totalLOCALMinutesPulseCount));
		// Pulses come only from outgoing time: STD's 120 s gives 2 and LOCAL's 61 s also gives 2.
		assertEquals("1 1 0 1 90 120 2", counts(all.incomingSTDCount, all.outGoingSTDCount, all.missedSTDCount,
				all.rejectedSTDCount, all.totalIncomingSTDDuration, all.totalOutgoindSTDDuration,
				all.totalSTDMinutesPulseCount));
		assertEquals("0 1 0 1 0 610 11", counts(all.incomingISDCount, all.outGoingISDCount, all.missedISDCount,
				all.rejectedISDCount, all.totalIncomingISDDuration, all.totalOutgoindISDDuration,
				all.totalISDMinutesPulseCount));
		// The totals add up the three kinds: pulses 2 + 2 + 11 = 15, and the two rejected calls
		// are STD's and ISD's zero-second calls.
		assertEquals("3 3 1 2 15", counts(all.incomingCount, all.outGoingCount, all.missedCount, all.rejectedCount,
				all.totalMinutesPulseCount));

		DashboardVO isd = CallLogUtils.getCallDuration(dashboard, 0, 0, CallBaseActivity.Display.ALL, null, null,
				null, false, "0", CallVO.ISD, null, null);
		// Passing CallVO.ISD keeps only the two ISD calls, with the same sums as the ISD fields
		// above.
		assertEquals("0 1 0 1 11 2", counts(isd.incomingCount, isd.outGoingCount, isd.missedCount, isd.rejectedCount,
				isd.totalMinutesPulseCount, isd.getCallLogs().size()));
		DashboardVO sim2Out = CallLogUtils.getCallDuration(dashboard, 0, 0, CallBaseActivity.Display.OUT, null, null,
				null, false, "2", null, null, null);
		// OUT on SIM 2 keeps three calls: LOCAL's 61 s, ISD's 610 s and STD's zero-second call,
		// which counts as rejected rather than outgoing.
		assertEquals("1 1 1 0 1 3", counts(sim2Out.outGoingLOCALCount, sim2Out.outGoingISDCount,
				sim2Out.rejectedSTDCount, sim2Out.outGoingSTDCount, sim2Out.rejectedCount, sim2Out.getCallLogs().size()));
	}

	@Test
	public void limitPercentagePerPulseRate() {
		tagIsdAndStd();
		CallDataCache.getInstance().put(CallDataCache.KEY_LOCAL_LIMIT, "4", dashboard);
		CallDataCache.getInstance().put(CallDataCache.KEY_STD_LIMIT, "3", dashboard);
		// An empty ISD limit means no limit.
		CallDataCache.getInstance().put(CallDataCache.KEY_ISD_LIMIT, "", dashboard);
		CallDataCache.getInstance().put(CallDataCache.KEY_STD_PULSE_RATE, "60", dashboard);
		STDSummaryActivity summary = AppRun.open(dashboard, R.id.std_summary, STDSummaryActivity.class);
		// LOCAL's 61 s outgoing is 2 pulses, 2/4 = 50%; STD's 120 s is 2 pulses, and 2/3 shows 66,
		// so the percentage is cut rather than rounded.
		assertEquals("2/4 ( 50% quota usage) @50", strip(summary, R.id.local_strip));
		assertEquals("2/3 ( 66% quota usage) @66", strip(summary, R.id.std_strip));
		assertEquals(" @0", strip(summary, R.id.isd_strip)); // no limit, no usage shown
		summary.finish();
		AppRun.settle();

		CallDataCache.getInstance().put(CallDataCache.KEY_LOCAL_LIMIT, "244", dashboard);
		// A pulse of 1 counts seconds for Local and STD alike: 61/244 = 25%, and 120/3 = 4000%
		// with the bar held at 100.
		CallDataCache.getInstance().put(CallDataCache.KEY_STD_PULSE_RATE, "1", dashboard);
		summary = AppRun.open(dashboard, R.id.std_summary, STDSummaryActivity.class);
		assertEquals("61/244 ( 25% quota usage) @25", strip(summary, R.id.local_strip));
		assertEquals("120/3 ( 4000% quota usage) @100", strip(summary, R.id.std_strip));
		summary.finish();
		AppRun.settle();

		STDDetailActivity details = AppRun.open(dashboard, R.id.std_details, STDDetailActivity.class);
		((Spinner) details.findViewById(R.id.std_spinner)).setSelection(3); // Local, per second
		AppRun.settle();
		assertEquals("61/244 ( 25% quota usage) @25", strip(details, R.id.strip));
		((Spinner) details.findViewById(R.id.std_spinner)).setSelection(2); // ISD has no limit
		AppRun.settle();
		assertEquals(" @0", strip(details, R.id.strip));
	}

	@Test
	public void updateStdIsdLocalRetagsOnlyThatNumber() {
		// The call returns true once the number's calls are retagged; every call of that number
		// changes while other numbers keep their tags.
		assertTrue(CallLogUtils.updateSTD_ISD_LOCAL(dashboard, STD, CallVO.ISD));
		assertEquals(Arrays.asList("2", "2", "2"), typesInDb(STD));
		assertTrue(CallLogUtils.updateSTD_ISD_LOCAL(dashboard, STD, CallVO.STD));
		assertEquals(Arrays.asList("1", "1", "1"), typesInDb(STD));
		assertEquals(Arrays.asList("0", "0"), typesInDb(ISD));
		// An unknown number has no rows, so nothing changes and the call returns false.
		assertFalse(CallLogUtils.updateSTD_ISD_LOCAL(dashboard, "5550000", CallVO.STD));
		assertTrue(typesInDb("5550000").isEmpty());
	}

	// ---- helpers

	/** Tags the ISD and the STD number on the settings screen. */
	void tagIsdAndStd() {
		STDSettings settings = AppRun.open(dashboard, R.id.std_settings, STDSettings.class);
		ListView list = (ListView) settings.findViewById(R.id.std_fiter_list);
		row(list, ISD).findViewById(R.id.isd).performClick();
		row(list, STD).findViewById(R.id.std).performClick();
		AppRun.settle();
		settings.finish();
		AppRun.settle();
	}

	/** The shown row of a list that holds the number. */
	static View row(ListView list, String number) {
		// A ListView creates no child views until it is measured and laid out; the 4000 px height
		// lets every row of these short lists exist, since only created children are searched.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppRun.texts(list.getChildAt(i)).contains(number))
				return list.getChildAt(i);
		// The failure message lists the rows that were shown.
		throw new AssertionError(number + " not in " + AppRun.rows(list));
	}

	/**
	 * Returns one ext2 tag per call of the number, in database order, or an empty list when there
	 * are none.
	 */
	List<String> typesInDb(String number) {
		List<String> types = new ArrayList<String>();
		Cursor c = CallDBHelper.getInstance(dashboard).getReadableDatabase()
				.rawQuery("select ext2 from call_log where number = ?", new String[] { number });
		while (c.moveToNext())
			types.add(c.getString(0));
		c.close();
		return types;
	}

	static String text(Activity a, int id) {
		return AppRun.texts(a.findViewById(id));
	}

	/** What a usage strip reads: its text and its progress. */
	static String strip(Activity a, int id) {
		ProgressBar bar = (ProgressBar) a.findViewById(id);
		// The bar keeps its label in a private text field, read by reflection; " @0" means no
		// label and no progress.
		return ReflectionHelpers.getField(bar, "text") + " @" + bar.getProgress();
	}

	static void enterLimit(Activity a, int button, String limit) {
		// The limit dialog is the latest one shown after the click; its count field takes the text
		// and the positive button saves it.
		a.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.count_edit)).setText(limit);
		answer(dialog);
	}

	static void answer(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling lets the saved choice update the screen before it is read.
		AppRun.settle();
	}

	/**
	 * Joins numbers with single spaces so a row of sums can be compared as one string.
	 */
	static String counts(long... values) {
		StringBuilder s = new StringBuilder();
		for (long v : values)
			s.append(s.length() > 0 ? " " : "").append(v);
		return s.toString();
	}
}
