package com.alsaria.calls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.alsaria.calls.utils.CallDBHelper;
import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.CallLogUtils;

import standin.phone.StandInPhone;

/** Runs the app as a phone does, on stand-in phone data; shared by the start command and the tests. */
public class AppRun {

	/** Fills the stand-in phone from a data file (format: stubs/phone/StandInPhone.java). */
	public static void phone(String dataFile) throws IOException {
		// the app keeps its database helper and memory cache for the life of the process: each run
		// is a new phone with a new process
		ReflectionHelpers.setStaticField(CallDBHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(CallDataCache.class, "cache", null);
		ReflectionHelpers.setStaticField(CallDataCache.class, "cacheMap", null);
		CallLogUtils.phoneNumber = null;
		StandInPhone.install(dataFile);
		// AsyncTasks run their background work in execute(), their results come through the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Fills the stand-in phone from the given records. */
	public static void phone(String... records) throws IOException {
		File file = File.createTempFile("phone", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(records));
		phone(file.getPath());
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Milliseconds of HH:mm, daysBack days before today. */
	public static long at(int daysBack, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysBack);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Opens a screen as a user does from the drawer (or a More item). */
	public static <T extends Activity> T open(Activity from, int item, Class<T> screen) {
		from.findViewById(item).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	/** Chooses a spinner item as a user does, and lets its search run. */
	public static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		settle();
	}

	/** Chooses the spinner item with the given label as a user does, and lets its search run. */
	public static void select(Spinner spinner, String label) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (label.equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
		assertEquals(label, spinner.getSelectedItem());
		settle();
	}

	/** Lets the splash, the handlers and the searches run their course. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** The texts a person reads in a view, in screen order. */
	public static String texts(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString().trim();
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup && !(view instanceof ListView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String child = texts(((ViewGroup) view).getChildAt(i));
				if (child.length() > 0)
					text.append(text.length() > 0 ? " | " : "").append(child);
			}
		return text.toString();
	}

	/** The rows of a list as a person reads them. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(texts(adapter.getView(i, null, list)));
		return rows;
	}
}
