/*
 * Robolectric tests of the group and filter tables, and of how CallLogUtils.getCallDuration
 * applies group and filter number lists. Every test runs with CallDBHelper's static instance
 * cleared before and after. The controller tests insert rows through GroupDBController and
 * FilterDBController, then read them back as member lists, number lists and name-joined maps. The
 * last test seeds five calls through AppRun and calls getCallDuration with different sim,
 * STD-type, filter and group arguments.
 */
package com.alsaria.calls.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsaria.calls.AppRun;
import com.alsaria.calls.CallBaseActivity;
import com.alsaria.calls.DashboardActivity;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.FilterMember;
import com.alsaria.calls.utils.model.GroupMember;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupFilterRulesTest {

	/**
	 * UK carries a + prefix, so it sorts ahead of the two ten-digit numbers in the TreeSet output.
	 */
	static final String ASHA = "9876543210", BEN = "9123456789", UK = "+447700900461";

	/** The app keeps one database helper for the process; each test starts and leaves it unset. */
	@Before
	@After
	public void freshDatabase() throws Exception {
		Field instance = CallDBHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// The field is static, so set takes a null target.
		instance.set(null, null);
	}

	@Test
	public void groupReadsSkipTheEmptyRowAndDeletesHitOneGroup() {
		Context context = RuntimeEnvironment.getApplication();
		GroupDBController groups = new GroupDBController();
		// Each group gets a row with empty name and number. readGroupData leaves it out, while
		// getGroupNumbers lists its "" first.
		groups.insertData(context, "Team", "", "");
		groups.insertData(context, "Team", "Asha Rao", ASHA);
		groups.insertData(context, "Team", "Ben Cole", BEN);
		groups.insertData(context, "Home", "", "");
		groups.insertData(context, "Home", "Asha Rao", ASHA);

		ArrayList<GroupMember> team = groups.readGroupData(context, "Team");
		assertEquals(2, team.size());
		assertEquals("Asha Rao", team.get(0).memberName);
		assertEquals(BEN, team.get(1).memberNumber);
		assertEquals("Team", team.get(1).groupName);
		// A null name reads every group: Team's 2 plus Home's 1 makes 3, with no empty rows
		// counted.
		assertEquals(3, groups.readGroupData(context, null).size());
		assertEquals(Arrays.asList("", ASHA, BEN), groups.getGroupNumbers(context, "Team"));
		HashMap<String, String> map = groups.getGroupMap(context);
		// One key per group, with member names joined by " , " and the empty row left out.
		assertEquals(2, map.size());
		assertEquals("Asha Rao , Ben Cole", map.get("Team"));

		assertTrue(groups.deleteGroupMember(context, "Team", ASHA));
		// UK was never in Team, so nothing is deleted. Deleting ASHA from Team leaves Home's ASHA
		// row in place.
		assertFalse(groups.deleteGroupMember(context, "Team", UK));
		assertEquals(Arrays.asList("", BEN), groups.getGroupNumbers(context, "Team"));
		assertEquals(Arrays.asList("", ASHA), groups.getGroupNumbers(context, "Home"));

		assertTrue(groups.deleteGroup(context, "Team"));
		// The second delete finds no rows. The group's empty row goes with it, so Team's number
		// list becomes empty.
		assertFalse(groups.deleteGroup(context, "Team"));
		assertEquals(0, groups.getGroupNumbers(context, "Team").size());
		assertEquals("Asha Rao", groups.getGroupMap(context).get("Home"));
	}

	@Test
	public void filterReadsSkipTheEmptyRowAndDeletesHitOneFilter() {
		Context context = RuntimeEnvironment.getApplication();
		FilterDBController filters = new FilterDBController();
		filters.insertData(context, "Toll Free", "", "");
		// UK is stored as its own name, so memberName reads back as the number.
		filters.insertData(context, "Toll Free", UK, UK);
		filters.insertData(context, "Toll Free", "Ben Cole", BEN);
		// Work gets no empty row, so its number list is just [BEN]. Removing Ben from Toll Free
		// leaves Work's Ben row.
		filters.insertData(context, "Work", "Ben Cole", BEN);

		ArrayList<FilterMember> tollFree = filters.readFilterData(context, "Toll Free");
		assertEquals(2, tollFree.size());
		assertEquals(UK, tollFree.get(0).memberName);
		assertEquals("Toll Free", tollFree.get(1).filterName);
		assertEquals(Arrays.asList("", UK, BEN), filters.getFilterNumbers(context, "Toll Free"));
		assertEquals(UK + " , Ben Cole", filters.getFilterMap(context).get("Toll Free"));

		assertTrue(filters.deleteFilterMember(context, "Toll Free", BEN));
		assertFalse(filters.deleteFilterMember(context, "Toll Free", ASHA));
		assertEquals(Arrays.asList("", UK), filters.getFilterNumbers(context, "Toll Free"));
		assertTrue(filters.deleteFilter(context, "Toll Free"));
		assertFalse(filters.deleteFilter(context, "Toll Free"));
		assertEquals(Arrays.asList(BEN), filters.getFilterNumbers(context, "Work"));
	}

	/**
	 * Only sim, STD type, filter and group vary. With start and end both 0, all five seeded calls,
	 * dated from three days back to yesterday, come back, so 0, 0 sets no date limit here.
	 */
	private static DashboardVO calls(DashboardActivity app, String sim, String std, ArrayList<String> filter,
			ArrayList<String> group) {
		return CallLogUtils.getCallDuration(app, 0, 0, CallBaseActivity.Display.ALL, null, null, null, false, sim,
				std, filter, group);
	}

	private static ArrayList<String> list(String... numbers) {
		return new ArrayList<String>(Arrays.asList(numbers));
	}

	/**
	 * Gives the call count followed by the sorted distinct numbers, so one string shows both how
	 * many calls passed and whose.
	 */
	private static String numbers(DashboardVO result) {
		TreeSet<String> numbers = new TreeSet<String>();
		for (CallVO call : result.getCallLogs())
			numbers.add(call.callNumber);
		return result.getCallLogs().size() + " " + numbers;
	}

	@Test
	public void callDurationKeepsGroupNumbersAndDropsFilterNumbers() throws Exception {
		// The fourth field is the type (1 incoming, 2 outgoing, 3 missed) and the sixth is
		// seconds. The last field is what the sim argument matches: Asha 1, Ben 2, UK 1.
		AppRun.phone("call|" + ASHA + "|Asha Rao|1|today-3 10:00|245|1",
				"call|" + ASHA + "|Asha Rao|2|today-2 10:00|60|1",
				"call|" + BEN + "|Ben Cole|2|today-2 11:00|125|2",
				"call|" + BEN + "|Ben Cole|3|today-1 11:00|0|2",
				"call|" + UK + "||2|today-1 12:00|610|1");
		DashboardActivity app = AppRun.start(DashboardActivity.class);

		DashboardVO all = calls(app, null, null, null, null);
		assertEquals("5 [" + UK + ", " + BEN + ", " + ASHA + "]", numbers(all));
		// Sim "0" with empty lists restricts nothing, the same as nulls. backUpCall with the same
		// arguments returns the same calls.
		assertEquals(numbers(all), numbers(calls(app, "0", null, list(), list())));
		assertEquals(numbers(all), numbers(CallLogUtils.backUpCall(app, 0, 0, CallBaseActivity.Display.ALL, null,
				null, null, false, "0", null, list(), list())));

		// The "" entry matches no call, so only UK's call is dropped. Outgoing is Asha's 60 +
		// Ben's 125 = 185, and the one missed call is Ben's.
		DashboardVO filtered = calls(app, null, null, list("", UK), null);
		assertEquals("4 [" + BEN + ", " + ASHA + "]", numbers(filtered));
		assertEquals(185, filtered.totalOutgoindDuration);
		assertEquals(1, filtered.missedCount);

		// A group keeps only its numbers: Asha's 2 calls, with the single incoming one lasting 245
		// s. A group list holding only "" keeps nothing, unlike a null or empty list.
		DashboardVO grouped = calls(app, null, null, null, list("", ASHA));
		assertEquals("2 [" + ASHA + "]", numbers(grouped));
		assertEquals(1, grouped.incomingCount);
		assertEquals(245, grouped.totalIncomingDuration);
		assertEquals("0 []", numbers(calls(app, null, null, null, list(""))));

		// A filter beats a group: Asha is in both lists and is dropped.
		assertEquals("2 [" + BEN + "]", numbers(calls(app, null, null, list(ASHA), list(ASHA, BEN))));
		// Sim "2" leaves only Ben, since Asha's and UK's calls carry 1 and UK is also filtered.
		assertEquals("2 [" + BEN + "]", numbers(calls(app, "2", null, list(UK), list(ASHA, BEN, UK))));
		// No number is marked STD or ISD, so Asha's calls count as LOCAL and none as ISD.
		assertEquals("2 [" + ASHA + "]", numbers(calls(app, null, CallVO.LOCAL, null, list(ASHA))));
		assertEquals("0 []", numbers(calls(app, null, CallVO.ISD, null, list(ASHA))));
	}
}
