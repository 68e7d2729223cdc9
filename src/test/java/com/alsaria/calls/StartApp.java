/*
 * Runs the app once as a launcher would and reports what the dashboard shows. It fills the phone
 * from the file named by the phone.data property, closes the first-start tutorial if it shows, and
 * prints the period, summary and top callers. It then saves a PNG of the window to the screenshot
 * path. Native graphics mode and a fixed 360×640 dp screen let the window render to real pixels.
 */
package com.alsaria.calls;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the launcher screen on the stand-in phone filled from the file named
 * by -Dphone.data; prints what the dashboard shows and writes a screenshot to -Dscreenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Dphone.data, the bundled sample file under stubs is used.
		AppRun.phone(System.getProperty("phone.data", "stubs/phone/sample-phone.txt"));
		DashboardActivity dashboard = AppRun.start(DashboardActivity.class);
		View close = dashboard.findViewById(R.id.close_tutorial_button);
		// The tutorial covers the dashboard only on first start, so it is closed before anything
		// is read.
		if (close != null && close.getVisibility() == View.VISIBLE) {
			System.out.println("First start: the tutorial shows; closing it.");
			close.performClick();
			AppRun.settle();
		}
		System.out.println("Period: " + ((TextView) dashboard.findViewById(R.id.start_date)).getText()
				+ " - " + ((TextView) dashboard.findViewById(R.id.end_date)).getText());
		System.out.println("Summary: " + AppRun.texts(dashboard.findViewById(R.id.summary_table)));
		System.out.println("Top callers:");
		for (String row : AppRun.rows((ListView) dashboard.findViewById(R.id.list)))
			System.out.println("  " + row);

		View window = dashboard.getWindow().getDecorView().getRootView();
		// The bitmap takes the root view's laid-out size; PNG is lossless, so the quality of 100
		// has no effect, and try-with-resources closes the stream even if compress throws.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(shot));
		String file = System.getProperty("screenshot", "target/dashboard.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
