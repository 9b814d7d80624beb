/*
 * Tests Powiadomienie, which sets a reminder and its alarm on a note or list. It also tests the
 * notification the alarm posts, rescheduling after a boot, and WidgetView, the screen a note's
 * notification opens. The stored reminder time is read from the notif column as milliseconds in
 * text, with "0" for none, and checked against the alarm manager's shadow. Times are compared in
 * whole minutes because the pickers carry no seconds.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Job 17: reminders are set, changed and erased, fire a notification and come back after a reboot. */
public class ReminderTest extends AppTest {

	/**
	 * The alarm manager's shadow, holding the alarms scheduled in the test.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Reads the reminder column for the row; the cursor is used as returned, so the row must
	 * exist.
	 */
	private String notif(long id) {
		Cursor c = db().fetchNotif(id);
		String n = c.getString(c.getColumnIndexOrThrow("notif"));
		c.close();
		return n;
	}

	/**
	 * Opens the reminder screen for a row, with "Dentist" as the title extra.
	 */
	private Powiadomienie open(long id) {
		return start(Powiadomienie.class, new Intent().putExtra("mRowId", id).putExtra("tytulN", "Dentist"));
	}

	/**
	 * Sets both pickers to three days ahead at hour:30 and returns the same moment as a Calendar.
	 * Its seconds and milliseconds stay those of now, which is why callers compare minutes.
	 */
	private static Calendar when(Powiadomienie p, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 3);
		((DatePicker) p.findViewById(R.id.dateP)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) p.findViewById(R.id.timeP)).setCurrentHour(hour);
		((TimePicker) p.findViewById(R.id.timeP)).setCurrentMinute(30);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 30);
		return c;
	}

	private static long minutes(long millis) {
		// Whole minutes since the epoch, so 9:30:41 and 9:30:00 on the same day compare equal.
		return millis / 60000;
	}

	@Test
	public void aReminderIsSetChangedAndErasedWithItsAlarm() {
		long id = db().createNote("Dentist", "at 10", "0");
		Powiadomienie p = open(id);
		// The date and time controls stay hidden until the checkbox is ticked.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.gui).getVisibility());
		((CheckBox) p.findViewById(R.id.cbnotif)).setChecked(true);
		assertEquals(View.VISIBLE, p.findViewById(R.id.gui).getVisibility());
		Calendar first = when(p, 9);
		((EditText) p.findViewById(R.id.opis)).setText("bring card");
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.NOTadd), ShadowToast.getTextOfLatestToast());
		assertEquals(1, alarms().getScheduledAlarms().size());
		// The alarm and the stored value both match the picked moment to the minute.
		assertEquals(minutes(first.getTimeInMillis()), minutes(alarms().getNextScheduledAlarm().triggerAtTime));
		assertEquals(minutes(first.getTimeInMillis()), minutes(Long.parseLong(notif(id))));

		p = open(id);
		// Reopening shows the saved state: ticked, with the description and hour 9.
		assertTrue(((CheckBox) p.findViewById(R.id.cbnotif)).isChecked());
		assertEquals("bring card", ((EditText) p.findViewById(R.id.opis)).getText().toString());
		assertEquals(9, (int) ((TimePicker) p.findViewById(R.id.timeP)).getCurrentHour());
		Calendar second = when(p, 15);
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.NOTmod), ShadowToast.getTextOfLatestToast());
		// Changing the time replaces the alarm instead of adding one.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(minutes(second.getTimeInMillis()), minutes(alarms().getNextScheduledAlarm().triggerAtTime));

		p = open(id);
		((CheckBox) p.findViewById(R.id.cbnotif)).setChecked(false);
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.NOTerase), ShadowToast.getTextOfLatestToast());
		// Unticking removes the alarm and sets the column back to 0.
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertEquals("0", notif(id));
	}

	@Test
	public void theAlarmPostsANotificationThatOpensTheNoteOrTheList() throws Exception {
		long note = db().createNote("Dentist", "at 10", "0");
		long list = db().createList("Shop", "0`milk`", "0");
		for (long id : new long[] {note, list}) {
			Powiadomienie p = open(id);
			((CheckBox) p.findViewById(R.id.cbnotif)).setChecked(true);
			when(p, 8);
			((EditText) p.findViewById(R.id.opis)).setText("text " + id);
			click(p, R.id.ok);
		}
		// Firing each alarm's pending intent stands in for the alarm going off.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) alarm.operation.send();
		idle();
		NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
		// Each notification is posted under the row id cast to int, with the note's title and the
		// description as text.
		Notification n = shadowOf(nm).getNotification((int) note);
		assertEquals("Dentist", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("text " + note, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// A note's notification opens WidgetView with the row id, and a list's opens ViewList.
		assertEquals(WidgetView.class.getName(), open.getComponent().getClassName());
		assertEquals(note, open.getLongExtra("mRowId", 0));
		open = shadowOf(shadowOf(nm).getNotification((int) list).contentIntent).getSavedIntent();
		assertEquals(ViewList.class.getName(), open.getComponent().getClassName());
		// Firing clears both stored reminders.
		assertEquals("0", notif(note));
		assertEquals("0", notif(list));
	}

	@Test
	public void afterABootEveryStoredReminderIsScheduledAgain() {
		long a = db().createNote("A", "", "0");
		long b = db().createNote("B", "", "0");
		db().createNote("None", "", "0");
		// Two rows get reminders and None gets none, so the boot must schedule exactly two alarms.
		db().addNotif(a, "4102444800000", "x");
		db().addNotif(b, "4102448400000", "y");
		ctx().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(ctx().getPackageName()));
		idle();
		assertEquals(2, alarms().getScheduledAlarms().size());
		// The next alarm is the earlier of the two stored times.
		assertEquals(4102444800000L, alarms().getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void widgetViewShowsTheNoteCyclesSizeEditsAndClosesWhenDeleted() {
		long id = db().createNote("Title", "Body", "0");
		WidgetView w = start(WidgetView.class, new Intent().putExtra("mRowId", id));
		assertEquals("Title", ((TextView) w.findViewById(R.id.temat)).getText().toString());
		TextView body = w.findViewById(R.id.body);
		assertEquals("Body", body.getText().toString());
		float medium = body.getTextSize();
		click(w, R.id.size);
		// The size button steps up from the medium size, then down below it, leaving the "size"
		// preference at 0.
		assertTrue(body.getTextSize() > medium);
		click(w, R.id.size);
		assertTrue(body.getTextSize() < medium);
		assertEquals(0, prefs().getInt("size", 1));
		click(w, R.id.edit);
		Intent edit = next(w);
		assertEquals(EditNote.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, edit.getLongExtra("_id", 0));

		// Once the row is gone, WidgetView shows WVdeleted and finishes.
		db().deleteNote(id);
		WidgetView gone = start(WidgetView.class, new Intent().putExtra("mRowId", id));
		assertEquals(gone.getString(R.string.WVdeleted), ShadowToast.getTextOfLatestToast());
		assertTrue(gone.isFinishing());
	}
}
