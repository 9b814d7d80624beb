/*
 * Launches the app's entry activity with a launcher intent and waits past its delayed start. It
 * then opens the list screen with the intent Main fired and prints the list's title, preview and
 * date columns, one line per row, followed by the row count.
 */
package pl.mr03.noteplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of starting the app: launches Main as the launcher does, lets the splash end,
 * then starts the screen it opened and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("pl.mr03.noteplus", "pl.mr03.noteplus.Main");
		Activity main = Robolectric.buildActivity(Main.class, launch).setup().get();
		// Runs main-looper work posted up to three seconds ahead, which lets a timed splash start
		// its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(main).getNextStartedActivity();
		// The activity class is fixed as ListNote; only the extras and data come from the captured
		// intent.
		Activity screen = Robolectric.buildActivity(ListNote.class, next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		ListView list = screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + text(row, R.id.temat) + " | " + text(row, R.id.body) + " | " + text(row, R.id.data));
		}
		System.out.println(list.getAdapter().getCount() + " rows");
	}

	private static String text(View row, int id) {
		TextView tv = row.findViewById(id);
		// Hidden fields print as empty, so the output shows only what a user would see.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}
}
