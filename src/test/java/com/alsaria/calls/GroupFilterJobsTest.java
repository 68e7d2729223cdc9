/*
 * Exercises the group and filter screens: their lists, create and delete dialogs, member editors,
 * and how a group or filter narrows the group details, call log and STD details screens. Each test
 * loads PHONE or PHONE_AND_CARA through AppRun.phone, starts DashboardActivity and opens the
 * screen under test from it, so every screen reads the same calls and contacts. Groups and filters
 * are set up through the editors or directly with GroupDBController and FilterDBController. The
 * helpers find rows by their leading text, answer the latest dialog and fill the editor's
 * suggestion field.
 */
package com.alsaria.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.utils.FilterDBController;
import com.alsaria.calls.utils.GroupDBController;
import com.alsaria.calls.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupFilterJobsTest {

	/**
	 * Only ASHA and BEN have contacts in PHONE; UK appears only in a call, and CARA only as a
	 * contact in PHONE_AND_CARA.
	 */
	static final String ASHA = "9876543210", BEN = "9123456789", UK = "+447700900461", CARA = "9000000001";

	/** Yesterday, Asha: in 4:05 and 0:30, out 1:00 (SIM 1); Ben: out 2:05 yesterday, 5:00 today (SIM 2); UK: out 10:10. */
	static final String[] PHONE = { "contact|Asha Rao|" + ASHA, "contact|Ben Cole|" + BEN,
			"call|" + ASHA + "|Asha Rao|1|today-1 10:00|245|1",
			"call|" + ASHA + "|Asha Rao|1|today-1 10:03|30|1",
			"call|" + ASHA + "|Asha Rao|2|today-1 10:02|60|1",
			"call|" + BEN + "|Ben Cole|2|today-1 10:01|125|2",
			"call|" + BEN + "|Ben Cole|2|today 00:00|300|2",
			"call|" + UK + "||2|today-1 10:04|610|1" };

	/** PHONE and Cara, a contact with no call. */
	static final String[] PHONE_AND_CARA = Stream.concat(Arrays.stream(PHONE), Stream.of("contact|Cara Dsouza|" + CARA))
			.toArray(String[]::new);

	/** The row of a list whose text starts with the given text. */
	private static View row(ListView list, String start) {
		// A fresh view is built for the first row starting with the text, so clicks land on a view
		// bound to that row; a miss fails with every row listed.
		List<String> rows = AppRun.rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(start))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError(start + " not in " + rows);
	}

	private static void confirm(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		AppRun.settle();
	}

	/** The suggestions of the editor's entry field. */
	private static List<Object> offered(Activity editor) {
		// Reads every adapter item of the field; contact entries are a name, a newline and a
		// number.
		ListAdapter adapter = ((AutoCompleteTextView) editor.findViewById(R.id.contact_select)).getAdapter();
		List<Object> offered = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			offered.add(adapter.getItem(i));
		return offered;
	}

	/** Types a suggestion into the editor's entry field as the user picks it, and taps Add Member. */
	private static void addMember(Activity editor, String suggestion) {
		AutoCompleteTextView entry = (AutoCompleteTextView) editor.findViewById(R.id.contact_select);
		// The entry is made the activity's current focus before its text is set, as after the user
		// types in it.
		shadowOf(editor).setCurrentFocus(entry);
		// Checking the offer first limits the test to choices the drop-down really shows.
		assertTrue(suggestion, offered(editor).contains(suggestion));
		entry.setText(suggestion);
		editor.findViewById(R.id.add_member).performClick();
	}

	private static String openedEditor(Activity list, ListView rows, String name) {
		// Returns the short class name and extras of the intent a tap on the row's name started,
		// for a one-line comparison.
		row(rows, name).findViewById(R.id.member_name).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		return next.getComponent().getShortClassName() + " " + next.getExtras();
	}

	@Test
	public void groupSettingsListsCreatesOpensAndDeletesGroups() throws Exception {
		AppRun.phone(PHONE);
		GroupList groups = AppRun.open(AppRun.start(DashboardActivity.class), R.id.group_settings, GroupList.class);
		ListView list = (ListView) groups.findViewById(R.id.group_list);
		List<String> rows = AppRun.rows(list);
		// Four default groups, all empty.
		assertEquals(4, rows.size());
		for (String name : new String[] { "Friends", "Family", "Clients", "Coworker" })
			assertTrue(rows.toString(), rows.contains(name + " | ( 0 People ) | Click here to Add Group Member"));

		// Of the two names, only "Team" becomes a row, so an empty name is not stored.
		for (String name : new String[] { "Team", "" }) {
			groups.findViewById(R.id.create_group).performClick();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.group_name_edit)).setText(name);
			confirm(AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals(5, AppRun.rows(list).size());
		row(list, "Team").findViewById(R.id.remove_image).performClick();
		// Declining keeps Team; accepting below removes both its row and its stored numbers.
		confirm(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(AppRun.rows(list).contains("Team | ( 0 People ) | Click here to Add Group Member"));
		assertEquals(".GroupEdit Bundle[{group_name=Team}]", openedEditor(groups, list, "Team"));

		row(list, "Team").findViewById(R.id.remove_image).performClick();
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, AppRun.rows(list).size());
		assertEquals(0, new GroupDBController().getGroupNumbers(groups, "Team").size());

		// left within 30 seconds: no ad loads later for the closed screen
		ActivityController<GroupList> shortVisit = Robolectric.buildActivity(GroupList.class).setup();
		shortVisit.pause().stop().destroy();
		// idleFor moves the main looper clock forward and runs every task due in that time, so a
		// delayed load posted at setup would have run by the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertNull(shortVisit.get().interstitial);
	}

	@Test
	public void groupEditorAddsAndRemovesMembersAndSwitchesGroup() throws Exception {
		AppRun.phone(PHONE_AND_CARA);
		GroupList groups = AppRun.open(AppRun.start(DashboardActivity.class), R.id.group_settings, GroupList.class);
		ListView list = (ListView) groups.findViewById(R.id.group_list);
		row(list, "Friends").findViewById(R.id.member_name).performClick();
		GroupEdit editor = AppRun.start(GroupEdit.class, shadowOf(groups).getNextStartedActivity());
		ListView members = (ListView) editor.findViewById(R.id.member_list);
		// Friends starts empty, yet every contact is offered, CARA included though CARA has no
		// call.
		assertEquals(0, members.getAdapter().getCount());
		assertTrue(offered(editor).toString(), offered(editor).contains("Cara Dsouza\n" + CARA));

		addMember(editor, "Asha Rao\n" + ASHA);
		addMember(editor, "Ben Cole\n" + BEN);
		// A number without a contact is offered as the number twice, and its row repeats it.
		addMember(editor, UK + "\n" + UK);
		assertEquals(Arrays.asList("Asha Rao | " + ASHA, "Ben Cole | " + BEN, UK + " | " + UK), AppRun.rows(members));
		row(members, "Ben Cole").findViewById(R.id.remove_image).performClick();
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Asha Rao | " + ASHA, UK + " | " + UK), AppRun.rows(members));
		// Stored numbers keep the order added after an empty first entry, matching the empty name
		// and number the later tests insert to create a group; removing BEN leaves ASHA and UK.
		assertEquals(Arrays.asList("", ASHA, UK), new GroupDBController().getGroupNumbers(editor, "Friends"));

		// In the editor simSpinner picks the group being edited: Family has no member, and
		// switching back reloads Friends' two.
		AppRun.select(editor.simSpinner, "Family");
		assertEquals(0, members.getAdapter().getCount());
		AppRun.select(editor.simSpinner, "Friends");
		assertEquals(2, members.getAdapter().getCount());
		// refreshList rereads the groups, and the row now names both members, UK by its number.
		groups.refreshList();
		assertTrue(AppRun.rows(list).contains("Friends | ( 2 People ) | Asha Rao , " + UK));
	}

	@Test
	public void filterScreensListCreateOpenAndEditFilters() throws Exception {
		AppRun.phone(PHONE_AND_CARA);
		FilterList filters = AppRun.open(AppRun.start(DashboardActivity.class), R.id.filter_settings, FilterList.class);
		ListView list = (ListView) filters.findViewById(R.id.group_list);
		List<String> rows = AppRun.rows(list);
		// Two default filters, both empty; creating Work makes three.
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), rows.contains("International Calls | ( 0 People ) | Click here to Add Group Member"));
		assertTrue(rows.toString(), rows.contains("Toll Free | ( 0 People ) | Click here to Add Group Member"));
		filters.findViewById(R.id.create_group).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.group_name_edit)).setText("Work");
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, AppRun.rows(list).size());

		// The add menu item starts FilterEdit; reading that intent here leaves the next one to
		// come from the tap on Work.
		shadowOf(filters).clickMenuItem(R.id.action_add);
		assertEquals(FilterEdit.class.getName(), shadowOf(filters).getNextStartedActivity().getComponent().getClassName());
		assertEquals(".FilterEdit Bundle[{filter_name=Work}]", openedEditor(filters, list, "Work"));
		row(list, "Toll Free").findViewById(R.id.member_name).performClick();
		FilterEdit editor = AppRun.start(FilterEdit.class, shadowOf(filters).getNextStartedActivity());
		ListView members = (ListView) editor.findViewById(R.id.member_list);
		assertTrue(offered(editor).toString(), offered(editor).contains("Cara Dsouza\n" + CARA));
		// Same flow as the group editor: UK and BEN go into Toll Free, BEN is removed, and Work
		// shows none of them.
		addMember(editor, UK + "\n" + UK);
		addMember(editor, "Ben Cole\n" + BEN);
		row(members, "Ben Cole").findViewById(R.id.remove_image).performClick();
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(UK + " | " + UK), AppRun.rows(members));
		AppRun.select(editor.simSpinner, "Work");
		assertEquals(0, members.getAdapter().getCount());
		filters.refreshList();
		assertTrue(AppRun.rows(list).contains("Toll Free | ( 1 People ) | " + UK));
	}

	@Test
	public void groupDetailsNarrowsByGroupFilterPeriodAndSim() throws Exception {
		AppRun.phone(PHONE);
		// A 20-minute quota at a 60-second pulse makes the strip the used outgoing minutes as a
		// percentage of 20.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("key_my_plan", true).putString("key_plan_call_quota", "20")
				.putString("key_plan_pulse_rate", "60").commit();
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
		AppRun.select(dashboard.timeSpinner, "Yesterday"); // every screen opens with it
		new GroupDBController().insertData(dashboard, "Team", "", "");
		new GroupDBController().insertData(dashboard, "Team", "Asha Rao", ASHA);
		new FilterDBController().insertData(dashboard, "Toll Free", UK, UK);
		GroupDetailsActivity details = AppRun.open(dashboard, R.id.group_details, GroupDetailsActivity.class);
		ListView list = (ListView) details.findViewById(R.id.list);
		ProgressBar strip = (ProgressBar) details.findViewById(R.id.strip);
		assertEquals(3, list.getAdapter().getCount());
		// Each outgoing call rounds up to whole 60 s pulses, 125 s to 3 and 610 s to 11, while the
		// incoming 245 s and 30 s calls add nothing.
		assertEquals(75, strip.getProgress()); // 1 + 3 + 11 started minutes out of 20

		// Team holds only ASHA: one row, with two incoming calls, 245 + 30 = 275 s = 00:04:35, and
		// one 60 s outgoing call.
		AppRun.select((Spinner) details.findViewById(R.id.group_spinner), "Team");
		List<String> rows = AppRun.rows(list);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Asha Rao | " + ASHA));
		String summary = AppRun.texts(details.findViewById(R.id.summary_table));
		assertTrue(summary, summary.contains("Incoming | 2 | 00:04:35 | Outgoing | 1 | 00:01:00"));
		assertEquals(5, strip.getProgress()); // 1 of 20
		// Tapping the thumbnail fills the quick card, whose shortest incoming call is the 30 s one
		// at 10:03.
		row(list, "A").findViewById(R.id.thumbnail).performClick();
		assertEquals(Utils.getSingleLineDate(AppRun.at(1, 10, 3)),
				((TextView) details.findViewById(R.id.short_in_date)).getText().toString());
		// Clicking the row starts caller details with ASHA's number as the "number" extra.
		list.performItemClick(row(list, "A"), 0, 0);
		Intent callerDetails = shadowOf(details).getNextStartedActivity();
		assertEquals(MyCallDetailsActivity.class.getName(), callerDetails.getComponent().getClassName());
		assertEquals(ASHA, callerDetails.getStringExtra("number"));

		// Group is the spinner entry for no group; Toll Free then drops UK, leaving ASHA and BEN.
		AppRun.select((Spinner) details.findViewById(R.id.group_spinner), "Group");
		AppRun.select((Spinner) details.findViewById(R.id.filter_spinner), "Toll Free");
		rows = AppRun.rows(list);
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), !rows.toString().contains(UK));
		// SIM 2 leaves only BEN's 125 s call.
		AppRun.select(details.simSpinner, "SIM 2");
		rows = AppRun.rows(list);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Total Duration | 00:02:05"));
		// Today keeps SIM 2, so BEN's 300 s call from today is the single row.
		AppRun.select(details.timeSpinner, "Today");
		rows = AppRun.rows(list);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Ben Cole | " + BEN + " | 00:05:00"));
	}

	@Test
	public void groupAndFilterNarrowCallLogAndStdDetails() throws Exception {
		AppRun.phone(PHONE);
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
		AppRun.select(dashboard.timeSpinner, "Yesterday"); // every screen opens with it
		new GroupDBController().insertData(dashboard, "Team", "", "");
		new GroupDBController().insertData(dashboard, "Team", "Ben Cole", BEN);
		new FilterDBController().insertData(dashboard, "Toll Free", UK, UK);

		CallLogDetailActivity callLog = AppRun.open(dashboard, R.id.call_log_details, CallLogDetailActivity.class);
		ListView list = (ListView) callLog.findViewById(R.id.list);
		// Five calls yesterday: three for ASHA, one each for BEN and UK.
		assertEquals(5, list.getAdapter().getCount());
		AppRun.select((Spinner) callLog.findViewById(R.id.group_spinner), "Team");
		// rowStarts cuts off the date so the single Team row can be compared whole.
		assertEquals(Arrays.asList("B | Ben Cole | " + BEN + " | 00:02:05"), rowStarts(AppRun.rows(list)));
		AppRun.select((Spinner) callLog.findViewById(R.id.group_spinner), "Group");
		AppRun.select((Spinner) callLog.findViewById(R.id.filter_spinner), "Toll Free");
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(!AppRun.rows(list).toString().contains(UK));

		STDDetailActivity std = AppRun.open(dashboard, R.id.std_details, STDDetailActivity.class);
		list = (ListView) std.findViewById(R.id.list);
		// Three rows for yesterday's three numbers, narrowed by filter and then by group as on the
		// other screens.
		assertEquals(3, list.getAdapter().getCount());
		AppRun.select((Spinner) std.findViewById(R.id.filter_spinner), "Toll Free");
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(!AppRun.rows(list).toString().contains(UK));
		// Toll Free stays chosen while Team narrows further to BEN.
		AppRun.select((Spinner) std.findViewById(R.id.group_spinner), "Team");
		List<String> rows = AppRun.rows(list);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Ben Cole | " + BEN));
	}

	/** Rows up to their date, which depends on the day the test runs. */
	private static List<String> rowStarts(List<String> rows) {
		// Cuts each row in place at the first " | " followed by a three-letter day and a comma,
		// where the date starts, and returns the same list.
		for (int i = 0; i < rows.size(); i++)
			rows.set(i, rows.get(i).replaceAll(" \\| [A-Z][a-z][a-z], .*", ""));
		return rows;
	}
}
