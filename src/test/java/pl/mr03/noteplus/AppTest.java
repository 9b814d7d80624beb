package pl.mr03.noteplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the screen tests share: the database, the preferences, starting screens, reading rows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private NotesDbAdapter db;

	Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	NotesDbAdapter db() {
		if (db == null) db = new NotesDbAdapter(ctx()).open();
		return db;
	}

	@After
	public void closeDb() {
		if (db != null) db.close();
	}

	/** One column of a row, or null when the row is gone. */
	String column(long id, String name) {
		Cursor c = db().fetchNote(id);
		String v = c.getCount() == 0 ? null : c.getString(c.getColumnIndexOrThrow(name));
		c.close();
		return v;
	}

	/** How many notes and lists there are, in every folder. */
	int count() {
		Cursor c = db().exportAll();
		int n = c.getCount();
		c.close();
		return n;
	}

	SharedPreferences prefs() {
		return ctx().getSharedPreferences("myPreferences", 0);
	}

	/** Lets the clock move on, so rows made after this get a later time. */
	static void later() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return controller(c, i).get();
	}

	static <T extends Activity> ActivityController<T> controller(Class<T> c, Intent i) {
		if (i == null) i = new Intent();
		return Robolectric.buildActivity(c, i.setClassName("pl.mr03.noteplus", c.getName())).setup();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Writes a note titled title in the NewNote screen that the activity of c has just started,
	 * then brings that activity back as Android does.
	 */
	static void writeNote(ActivityController<?> c, String title) {
		c.pause().stop();
		NewNote note = start(NewNote.class, next(c.get()));
		((EditText) note.findViewById(R.id.etitle)).setText(title);
		click(note, R.id.save);
		c.restart().start().resume();
	}

	/** Presses a button of the dialog shown last. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static List<String> rows(Activity a, int id) {
		ListView list = a.findViewById(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView tv = list.getAdapter().getView(i, null, list).findViewById(id);
			out.add(tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null);
		}
		return out;
	}

	/** A tap on a row, at x pixels from the list's left edge. */
	static void tapRow(Activity a, int position, float x) {
		ListView list = a.findViewById(android.R.id.list);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, 10, 0));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}
}
