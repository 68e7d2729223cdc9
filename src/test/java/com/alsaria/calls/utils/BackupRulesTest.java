/*
 * Robolectric tests of the backup screen's selection and XML output, of ranking the top missed and
 * outgoing callers, of checking the plan quota settings, and of the dashboard's quota strip. Each
 * screen test seeds the shared PHONE log through AppRun before any activity starts. The first test
 * then writes groups, filters and STD/ISD marks through the database controllers while the
 * dashboard is up, and only after that starts the backup screen. Spinner choices go through
 * AppRun.select, and results are read back from views, preferences, toasts or the file the backup
 * writes.
 */
package com.alsaria.calls.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.AppRun;
import com.alsaria.calls.BackupRestoreActivity;
import com.alsaria.calls.DashboardActivity;
import com.alsaria.calls.MoreJobsTest;
import com.alsaria.calls.MyCallSettings;
import com.alsaria.calls.R;
import com.alsaria.calls.ui.ProgressBarwithText;
import com.alsaria.calls.utils.model.CallVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class BackupRulesTest {

	/** Yesterday: Asha 2 calls, 5550003 3 (STD), 5550004 1 (STD), 5550006 4, 5550007 2 (ISD), Tom 1. */
	static final String[] PHONE = {
		"call|9876543210|Asha Rao|1|today-1 10:00|350|1",
		"call|9876543210|Asha Rao|2|today-1 10:10|350|2",
		"call|5550003||2|today-1 12:00|10|1",
		"call|5550003||2|today-1 12:10|10|1",
		"call|5550003||2|today-1 12:20|10|2",
		"call|5550004||2|today-1 13:00|400|2",
		"call|5550006||1|today-1 15:00|5|1",
		"call|5550006||1|today-1 15:10|5|1",
		"call|5550006||1|today-1 15:20|5|2",
		"call|5550006||3|today-1 15:30|0|2",
		"call|5550007||1|today-1 16:00|450|2",
		"call|5550007||5|today-1 16:10|0|1",
		"call|5550009|Tom & Jerry's|2|today-1 18:00|1000|1",
	};

	/**
	 * Checks the count label for each filter, group and STD-type combination, then checks the XML
	 * file that the start button writes for the full selection.
	 */
	@Test
	public void backupSelectionCombinesFilterGroupAndStdTypeAndWritesWellFormedXml() throws Exception {
		// The backup writes a file that the test parses afterwards, so external storage is
		// reported as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.phone(PHONE);
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
		// The "Work" group holds Asha and 5550003, and the "Junk" filter holds 5550003 and
		// 5550006. This makes 5550003 both grouped and filtered, which the {1, 1, 0, 2} case
		// relies on.
		new GroupDBController().insertData(dashboard, "Work", "Asha Rao", "9876543210");
		new GroupDBController().insertData(dashboard, "Work", "", "5550003");
		new FilterDBController().insertData(dashboard, "Junk", "", "5550003");
		new FilterDBController().insertData(dashboard, "Junk", "", "5550006");
		// Numbers left unmarked count as Local. For example, {0, 0, 3, 7} is Asha's 2 calls plus
		// 5550006's 4 plus Tom's 1.
		CallLogUtils.updateSTD_ISD_LOCAL(dashboard, "5550003", CallVO.STD);
		CallLogUtils.updateSTD_ISD_LOCAL(dashboard, "5550004", CallVO.STD);
		CallLogUtils.updateSTD_ISD_LOCAL(dashboard, "5550007", CallVO.ISD);
		BackupRestoreActivity backup = AppRun.start(BackupRestoreActivity.class);
		// Every seeded call is dated yesterday, so all expected counts rely on this action-bar
		// choice at index 1 taking in yesterday.
		AppRun.select((Spinner) backup.getSupportActionBar().getCustomView().findViewById(R.id.std_type_spinner), 1);
		Spinner filter = (Spinner) backup.findViewById(R.id.filter_spinner);
		Spinner group = (Spinner) backup.findViewById(R.id.group_spinner);
		Spinner std = (Spinner) backup.findViewById(R.id.std_spinner);
		TextView count = (TextView) backup.findViewById(R.id.logs_count);
		// {filter, group, std type (0 all, 1 STD, 2 ISD, 3 Local), calls}
		int[][] cases = { { 0, 0, 0, 13 }, { 1, 0, 0, 6 }, { 0, 1, 0, 5 }, { 0, 0, 1, 4 },
				{ 0, 0, 2, 2 }, { 0, 0, 3, 7 }, { 1, 0, 3, 3 }, { 1, 0, 1, 1 }, { 1, 1, 0, 2 },
				{ 0, 1, 1, 3 }, { 0, 0, 0, 13 } };
		// Index 1 of the filter and group spinners is "Junk" and "Work", and index 0 means no
		// restriction. Junk drops 5550003 (3 calls) and 5550006 (4 calls), so 13 - 7 = 6. Work
		// keeps Asha 2 + 5550003 3 = 5. Both together leave Asha's 2, because the filter removes
		// 5550003 even though it is grouped. The last case resets every spinner, so the backup
		// covers all 13 calls.
		for (int[] c : cases) {
			AppRun.select(filter, c[0]);
			AppRun.select(group, c[1]);
			AppRun.select(std, c[2]);
			// Arrays.toString(c) in the message names the case that failed.
			assertEquals(Arrays.toString(c), c[3] + " call logs", count.getText().toString());
		}

		// Once the backup finishes, the label holds the path of the written file, and that path is
		// parsed below.
		backup.findViewById(R.id.start).performClick();
		AppRun.settle();
		// The parser rejects an unescaped & or ', so Tom & Jerry's record also checks escaping in
		// the written XML.
		NodeList logs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(count.getText().toString())).getElementsByTagName("logs");
		// One logs element per call, so 13 here means the whole selection was written.
		assertEquals(13, logs.getLength());
		List<String> calls = new ArrayList<String>();
		for (int i = 0; i < logs.getLength(); i++) {
			Element log = (Element) logs.item(i);
			calls.add(log.getAttribute("Name") + "/" + log.getAttribute("CallTypeDesc") + "/"
					+ log.getAttribute("STDTypeDesc") + "/" + log.getAttribute("Duration"));
		}
		// Records come newest first: 0 is Tom at 18:00, 2 is 5550007 at 16:00, 3 is 5550006 at
		// 15:30, and 7 is 5550004 at 13:00. The PHONE type field reads back as 1 Incoming, 2
		// Outgoing and 3 Missed.
		assertEquals("Tom & Jerry's/Outgoing/LOCAL/1000", calls.get(0));
		assertEquals("5550007/Incoming/ISD/450", calls.get(2));
		assertEquals("5550006/Missed/LOCAL/0", calls.get(3));
		assertEquals("5550004/Outgoing/STD/400", calls.get(7));
	}

	/**
	 * Builds the call list by hand, so no activity or database is involved.
	 */
	@Test
	public void topMissedAndOutgoingCallersRankTheirCallsAndLeaveTheCallListAsItWas() {
		ArrayList<CallVO> calls = new ArrayList<CallVO>();
		// Missed calls come to 5550003 three times, 5550002 twice and 5550001 once. The ranking
		// must sort by count, not by order of first appearance.
		for (String number : new String[] { "5550002", "5550001", "5550003", "5550002", "5550003", "5550003" }) {
			CallVO missed = new CallVO();
			missed.callNumber = number;
			missed.setMissedCall(true);
			calls.add(missed);
		}
		// A single 60 s outgoing call for 5550001 feeds only getTopOutDuration and does not change
		// its missed count of 1.
		CallVO out = new CallVO();
		out.callNumber = "5550001";
		out.isOutCall = true;
		out.duration = 60;
		calls.add(out);
		// Running both rankings twice on the same list and getting the same result shows that no
		// counts carry over from the first run.
		for (int run = 0; run < 2; run++) {
			List<String> top = new ArrayList<String>();
			for (CallVO caller : Backup.getTopMissDuration(calls))
				top.add(caller.callNumber + " " + caller.missCount);
			assertEquals("[5550003 3, 5550002 2, 5550001 1]", top.toString());
			assertEquals(60, Backup.getTopOutDuration(calls).get(0).totalDuration);
		}
		// calls.get(2) is the first 5550003 missed call. Its missCount and out.outCount are still
		// 0, so the rankings tally onto other objects and not onto the inputs.
		assertEquals(0, calls.get(2).missCount + out.outCount);
	}

	@Test
	public void settingsRefuseQuotasThatAreNotWholeNumbers() throws Exception {
		AppRun.phone(PHONE);
		MyCallSettings settings = AppRun.start(MyCallSettings.class);
		// The plan check is clicked before any quota is entered.
		settings.findPreference(MyCallSettings.KEY_MY_PLAN_CHECK).performClick(settings.getPreferenceScreen());
		// Rejected inputs are letters, an inner space, empty text, a sign and a decimal point.
		String[] refused = { "12a", "5 0", "", "-5", "1.5" };
		for (String value : refused) {
			MoreJobsTest.enter(settings, MyCallSettings.KEY_PLAN_CALL_QUOTA, value);
			assertEquals(value + " is an invalid number", ShadowToast.getTextOfLatestToast());
			// A rejected value leaves the quota key unset, not stored as typed.
			assertNull(PreferenceManager.getDefaultSharedPreferences(settings)
					.getString(MyCallSettings.KEY_PLAN_CALL_QUOTA, null));
		}
		// The SMS quota goes through the same check and message.
		MoreJobsTest.enter(settings, MyCallSettings.KEY_PLAN_SMS_QUOTA, "x");
		assertEquals("x is an invalid number", ShadowToast.getTextOfLatestToast());
		// A whole number is stored exactly as typed, leading zero included.
		MoreJobsTest.enter(settings, MyCallSettings.KEY_PLAN_CALL_QUOTA, "0200");
		assertEquals("0200", PreferenceManager.getDefaultSharedPreferences(settings)
				.getString(MyCallSettings.KEY_PLAN_CALL_QUOTA, null));
	}

	@Test
	public void quotaStripFollowsBillingPlanAndPulseRate() throws Exception {
		AppRun.phone(PHONE);
		MyCallSettings settings = AppRun.start(MyCallSettings.class);
		// The plan check is clicked, the quota entered, then the check clicked again. The
		// dashboard started next shows empty strip text at progress 0.
		settings.findPreference(MyCallSettings.KEY_MY_PLAN_CHECK).performClick(settings.getPreferenceScreen());
		MoreJobsTest.enter(settings, MyCallSettings.KEY_PLAN_CALL_QUOTA, "2000");
		settings.findPreference(MyCallSettings.KEY_MY_PLAN_CHECK).performClick(settings.getPreferenceScreen());
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
		AppRun.select((Spinner) dashboard.getSupportActionBar().getCustomView().findViewById(R.id.std_type_spinner), 1);
		ProgressBarwithText strip = (ProgressBarwithText) dashboard.findViewById(R.id.strip);
		assertEquals("", ReflectionHelpers.getField(strip, "text")); // no billing plan
		assertEquals(0, strip.getProgress());

		settings.findPreference(MyCallSettings.KEY_MY_PLAN_CHECK).performClick(settings.getPreferenceScreen());
		// Choosing pulse index 1 makes the summary read "1 second per call".
		MoreJobsTest.choose(settings, MyCallSettings.KEY_PLAN_PULSE_RATE, 1); // per second
		assertEquals("1 second per call", String.valueOf(settings.findPreference(
				MyCallSettings.KEY_PLAN_PULSE_RATE).getSummary()));
		// A fresh dashboard is started so it reads the changed settings.
		dashboard = AppRun.start(DashboardActivity.class);
		AppRun.select((Spinner) dashboard.getSupportActionBar().getCustomView().findViewById(R.id.std_type_spinner), 1);
		strip = (ProgressBarwithText) dashboard.findViewById(R.id.strip);
		// outgoing seconds: 350 + 3 * 10 + 400 + 1000 = 1780 of 2000
		assertEquals("1780/2000 ( 89% quota usage)", ReflectionHelpers.getField(strip, "text"));
		// 1780 / 2000 = 0.89, shown as 89.
		assertEquals(89, strip.getProgress());
	}
}
