/*
 * Checks that the dashboard lists each imported caller once, with its calls summed.
 */
package com.alsaria.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	@Test
	public void showsImportedCallersWithTheirTotals() throws Exception {
		AppRun.phone("contact|Asha Rao|9876543210",
				"call|9876543210|Asha Rao|1|today 00:00|245|1",
				"call|9876543210|Asha Rao|2|today 00:00|60|2",
				"call|+447700900461||2|today 00:00|610|2");
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);

		List<String> rows = AppRun.rows((ListView) dashboard.findViewById(R.id.list));
		assertEquals(2, rows.size());
		// The unsaved number's single 610 s call shows as 00:10:10 and its row comes first, ahead
		// of the contact's 305 s.
		assertTrue(rows.get(0), rows.get(0).contains("+447700900461 | 00:10:10"));
		assertTrue(rows.get(1), rows.get(1).contains("Asha Rao | 9876543210"));
		// The contact's 245 s incoming call and 60 s outgoing call, on different SIMs, add up to
		// 00:05:05, with one call in each direction.
		assertTrue(rows.get(1), rows.get(1).contains("Total Duration | 00:05:05 | In | 1 | Out | 1"));
	}
}
