/*
 * Robolectric tests checking Utils' period ranges against ranges built here with Calendar, along
 * with billing-day and picked-date times, the dashboard's call counters and pulses, and the quota
 * strip. midnight and expectedRange supply the reference values. The period test repeats the week
 * checks under each first day of the week, set through the default locale, and restores the locale
 * in a finally block. The counting and quota tests seed calls with AppRun.phone and read
 * DashboardVO fields or the strip view's text and progress.
 */
package com.alsaria.calls.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.alsaria.calls.AppRun;
import com.alsaria.calls.CallBaseActivity.Display;
import com.alsaria.calls.DashboardActivity;
import com.alsaria.calls.R;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.DashboardVO;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the dashboard rests on: date ranges, counting, pulses and the quota percentage. */
@RunWith(RobolectricTestRunner.class)
public class RangeRulesTest {

	/**
	 * Moves back daysBack days and zeroes every time field. Calendar rolls the month and year when
	 * the days cross them.
	 */
	private static Calendar midnight(int daysBack) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysBack);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The calendar's own range of a time-spinner period (0 Today ... 5 Last Month; 6 and 7 as 5), in the default locale. */
	public static long[] expectedRange(int period) {
		// now is read once, and the open periods (0 Today, 2 This Week) end at it.
		long now = System.currentTimeMillis();
		Calendar start = midnight(0), end = midnight(0);
		// Days since the locale's week start. For a Wednesday (4) with a Monday start (2), (4 - 2
		// + 7) % 7 = 2. For a Sunday (1) with a Monday start, the + 7 keeps it non-negative: (1 -
		// 2 + 7) % 7 = 6.
		int intoWeek = (start.get(Calendar.DAY_OF_WEEK) - start.getFirstDayOfWeek() + 7) % 7;
		switch (period) {
		case 1:
			start.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case 2:
			start.add(Calendar.DAY_OF_MONTH, -intoWeek);
			return new long[] { start.getTimeInMillis(), now };
		case 3:
			// Last week runs from 7 days before this week's start up to this week's start. With
			// intoWeek 2, that is 9 to 2 days back.
			start.add(Calendar.DAY_OF_MONTH, -intoWeek - 7);
			end.add(Calendar.DAY_OF_MONTH, -intoWeek);
			break;
		case 4:
			// This month runs from the 1st to the next month's 1st. Setting the day before adding
			// the month avoids rolling past a short month.
			start.set(Calendar.DAY_OF_MONTH, 1);
			end.set(Calendar.DAY_OF_MONTH, 1);
			end.add(Calendar.MONTH, 1);
			break;
		case 5:
		case 6:
		case 7:
			start.set(Calendar.DAY_OF_MONTH, 1);
			start.add(Calendar.MONTH, -1);
			end.set(Calendar.DAY_OF_MONTH, 1);
			break;
		default:
			return new long[] { start.getTimeInMillis(), now };
		}
		// Closed periods end 1 ms before the next period's midnight.
		return new long[] { start.getTimeInMillis(), end.getTimeInMillis() - 1 };
	}

	private static void assertRange(String what, long[] expected, long[] actual) {
		// Starts must match exactly, while ends get a 5000 ms margin.
		assertEquals(what + " start", expected[0], actual[0]);
		// the open ends are "now": allow for the time between the two reads
		assertTrue(what + " end " + expected[1] + " " + actual[1], Math.abs(expected[1] - actual[1]) < 5000);
	}

	@Test
	public void periodsAreTheirCalendarRangesForEveryFirstDayOfTheWeek() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		// Each call also stores its period, as a string, under date_option_selected in
		// CallDataCache.
		for (int period = 0; period < 8; period++) {
			assertRange("period " + period, expectedRange(period), Utils.getWeekStartEndDate(period, context));
			assertEquals("" + period, CallDataCache.getInstance().get("date_option_selected", context));
		}
		// whatever the weekday, some locale's week starts later in the calendar week than today
		Locale locale = Locale.getDefault();
		try {
			for (String first : new String[] { "sun", "mon", "tue", "wed", "thu", "fri", "sat" }) {
				// The fw Unicode extension sets the first weekday. indexOf / 3 + 1 maps the name
				// to Calendar's value: for "tue", 6 / 3 + 1 = 3, which is Calendar.TUESDAY.
				Locale.setDefault(Locale.forLanguageTag("en-GB-u-fw-" + first));
				assertEquals(first, "sunmontuewedthufrisat".indexOf(first) / 3 + 1,
						Calendar.getInstance().getFirstDayOfWeek());
				assertRange("this week from " + first, expectedRange(2), Utils.getWeekStartEndDate(2, context));
				assertRange("last week from " + first, expectedRange(3), Utils.getWeekStartEndDate(3, context));
			}
		} finally {
			// The default locale is process-wide, so it is put back even when an assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void billingDayAndPickedDays() {
		Calendar today = midnight(0);
		int day = today.get(Calendar.DAY_OF_MONTH);
		// A billing day equal to today gives today's midnight, and day 1 gives this month's 1st.
		assertEquals(today.getTimeInMillis(), Utils.getCurrentBillingDate(day));
		Calendar first = midnight(0);
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(first.getTimeInMillis(), Utils.getCurrentBillingDate(1));
		// day + 1 is at most 28 here, a date every month has.
		if (day < 28) {
			// a day later in the month than today falls in the last month
			Calendar last = midnight(0);
			last.add(Calendar.MONTH, -1);
			last.set(Calendar.DAY_OF_MONTH, day + 1);
			assertEquals(last.getTimeInMillis(), Utils.getCurrentBillingDate(day + 1));
		}
		if (day < 31) {
			// a billing day that last month lacks falls on its last day, the day before this month's 1st
			Calendar lastEnd = midnight(day);
			// On the 10th, midnight(10) is the last day of the previous month at 00:00. On the
			// 31st the check is skipped, since day 31 is today.
			assertEquals(lastEnd.getTimeInMillis(), Utils.getCurrentBillingDate(31));
		}
		Calendar picked = midnight(0);
		// set(year, month, day) keeps the zeroed time fields. 2024 has a 29 February.
		picked.set(2024, Calendar.FEBRUARY, 29);
		// true gives the day's start, and false gives 23:58:00.000 on the same day.
		assertEquals(picked.getTimeInMillis(), Utils.getTime(2024, Calendar.FEBRUARY, 29, true));
		picked.set(Calendar.HOUR_OF_DAY, 23);
		picked.set(Calendar.MINUTE, 58);
		assertEquals(picked.getTimeInMillis(), Utils.getTime(2024, Calendar.FEBRUARY, 29, false));
	}

	@Test
	public void countsInOutMissedRejectedAndMinutePulses() throws Exception {
		// Yesterday holds 5550001 outgoing 1 s and 60 s; 5550002 outgoing 61 s, 121 s and 0 s; and
		// 5550003 incoming 59 s and 0 s plus a missed call. There is also a 500 s incoming call
		// from three days back.
		AppRun.phone("call|5550001||2|today-1 10:00|1|1", "call|5550001||2|today-1 10:01|60|1",
				"call|5550002||2|today-1 10:02|61|1", "call|5550002||2|today-1 10:03|121|2",
				"call|5550002||2|today-1 10:04|0|2", "call|5550003||1|today-1 10:05|59|2",
				"call|5550003||1|today-1 10:06|0|1", "call|5550003||3|today-1 10:07|0|1",
				"call|5550003||1|today-3 10:07|500|1");
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
		// The range covers only yesterday, so the 500 s call is left out and incoming totals 59.
		long start = midnight(1).getTimeInMillis(), end = midnight(0).getTimeInMillis() - 1;
		DashboardVO all = CallLogUtils.getCallDuration(dashboard, start, end, Display.ALL, null, null, null,
				false, null, null, null, null);
		// zero-length calls in or out count as rejected; each started minute out is a pulse: 1+1+2+3+0
		assertEquals("in 1 59 out 4 243 missed 1 rejected 2 pulses 7", counts(all));

		// a missed call not seen yet (new) is missed too; updating that one call leaves the others be
		for (CallVO call : all.getCallLogs()) {
			if (call.isMissedCall()) {
				call.setCallNew(true);
				// Each change is written through the datasource, so the second read sees it.
				new CallDBDatasource(dashboard).update(call);
			}
		}
		DashboardVO again = CallLogUtils.getCallDuration(dashboard, start, end, Display.ALL, null, null, null,
				false, null, null, null, null);
		assertEquals(counts(all), counts(again));
		for (CallVO call : again.getCallLogs())
			assertEquals(call.callNumber + " " + call.callDate, call.isMissedCall(), call.isCallNew());
	}

	/**
	 * Builds one string, so a failing assertion shows every counter at once.
	 */
	private static String counts(DashboardVO result) {
		return "in " + result.incomingCount + " " + result.totalIncomingDuration + " out " + result.outGoingCount + " "
				+ result.totalOutgoindDuration + " missed " + result.missedCount + " rejected " + result.rejectedCount
				+ " pulses " + result.totalMinutesPulseCount;
	}

	@Test
	public void quotaPercentageTruncatesPassesHundredAndBlanksWhenThePlanIsOff() throws Exception {
		AppRun.phone(new String[] { "call|5550001||2|today-1 10:00|130|1" });
		// Each case lists plan on, pulse seconds, quota, strip text and progress. At a 60 s pulse,
		// 130 s is 3 pulses, and 3 / 7 = 42.8 is truncated to 42. With quota 2 the text shows 150%
		// but the bar stops at 100. At a 1 s pulse, 130 / 1000 gives 13%. With the plan off, the
		// strip is blank at 0.
		String[][] cases = { { "true", "60", "7", "3/7 ( 42% quota usage)", "42" },
				{ "true", "60", "2", "3/2 ( 150% quota usage)", "100" },
				{ "true", "1", "1000", "130/1000 ( 13% quota usage)", "13" },
				{ "false", "60", "7", "", "0" } };
		for (String[] c : cases) {
			// The preferences are committed before the dashboard starts, so it reads them.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putBoolean("key_my_plan", Boolean.parseBoolean(c[0])).putString("key_plan_pulse_rate", c[1])
					.putString("key_plan_call_quota", c[2]).commit();
			DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
			dashboard.findViewById(R.id.close_tutorial_button).performClick();
			((android.widget.Spinner) ReflectionHelpers.getField(dashboard, "timeSpinner")).setSelection(1);
			AppRun.settle();
			Object strip = dashboard.findViewById(R.id.strip);
			assertEquals(c[3], ReflectionHelpers.getField(strip, "text"));
			assertEquals(c[4], "" + ((android.widget.ProgressBar) strip).getProgress());
		}
	}
}
