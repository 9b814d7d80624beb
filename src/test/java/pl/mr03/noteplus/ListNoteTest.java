/*
 * Checks what the note list shows: folders before lists and notes, and each row's title, preview,
 * date and icon. It also covers the three sort headers and the search box. Rows are read through
 * the list adapter, and icons by the drawable resource they came from. One test builds
 * MyCursorAdapter directly over a MatrixCursor so it can set the stored times itself.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Jobs 2, 3 and 4: the note list, its sort headers and its search. */
public class ListNoteTest extends AppTest {

	/**
	 * Builds the row at position fresh from the adapter and returns the resource id its icon
	 * background was made from.
	 */
	private int icon(ListNote a, int position) {
		ListView list = a.findViewById(android.R.id.list);
		ImageView iv = list.getAdapter().getView(position, null, list).findViewById(R.id.obrazek);
		return shadowOf(iv.getBackground()).getCreatedFromResId();
	}

	@Test
	public void foldersComeFirstAndRowsShowTitlePreviewDateAndIcon() {
		// A two-line body is previewed whole, and Inside is put into Work so it must not show at
		// the root.
		long note = db().createNote("Alpha", "one\ntwo", "0");
		db().createList("Shop", "0`1`Milk`Bread`", "0");
		long folder = db().createFolder("Work", "Folder", "13", "0");
		db().createNote("Inside", "", String.valueOf(folder));
		// The time column holds milliseconds as text; below it is formatted the way the list shows
		// today's times, the hour without a leading zero and two-digit minutes.
		long time = Long.parseLong(column(note, "time"));

		ListNote a = start(ListNote.class, null);
		assertEquals(Arrays.asList("Work", "Shop", "Alpha"), rows(a, R.id.temat));
		// Folders have no preview or date, so those views are hidden and read as null; a list's
		// preview is its item texts joined by a comma and a space.
		assertEquals(Arrays.asList(null, "Milk, Bread", "one\ntwo"), rows(a, R.id.body));
		String today = new SimpleDateFormat("H").format(time) + ":" + new SimpleDateFormat("mm").format(time);
		assertEquals(Arrays.asList(null, today, today), rows(a, R.id.data));
		// Work's icon code 13 maps to folder3.
		assertEquals(R.drawable.folder3, icon(a, 0));
		assertEquals(R.drawable.listicon, icon(a, 1));
		assertEquals(R.drawable.noteicon, icon(a, 2));
	}

	@Test
	public void datesShowTimeTodayDayAndMonthThisYearAndTheFullDateBefore() {
		Calendar thisYear = Calendar.getInstance();
		// A date in the current year that is not today: the first day of the year, or the second
		// when today is the first.
		thisYear.set(Calendar.DAY_OF_YEAR, thisYear.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
		Calendar older = Calendar.getInstance();
		older.add(Calendar.YEAR, -2);
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "title", "body", "time", "folder"});
		c.addRow(new Object[] {1, "a", "", String.valueOf(thisYear.getTimeInMillis()), "20"});
		c.addRow(new Object[] {2, "b", "", String.valueOf(older.getTimeInMillis()), "20"});
		MyCursorAdapter adapter = new MyCursorAdapter(ctx(), R.layout.notesrow, c,
				new String[] {"title", "body", "time", "folder"}, new int[] {R.id.temat, R.id.body, R.id.data, R.id.obrazek}, 2);
		ListView list = new ListView(ctx());
		TextView day = adapter.getView(0, null, list).findViewById(R.id.data);
		TextView full = adapter.getView(1, null, list).findViewById(R.id.data);
		Date d = thisYear.getTime();
		// Earlier this year shows the day number and the first three letters of the month name;
		// two years back shows dd.MM.yyyy.
		assertEquals(new SimpleDateFormat("d").format(d) + " " + new SimpleDateFormat("MMMM").format(d).substring(0, 3), day.getText().toString());
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(older.getTime()), full.getText().toString());
	}

	@Test
	public void headersSortAndFlipAndTheChoiceIsKept() {
		long beta = db().createNote("Beta", "", "0");
		// later() keeps the times apart, so the created order is Beta, alpha, Gamma and the update
		// makes Beta the last modified.
		later();
		db().createNote("alpha", "", "0");
		later();
		db().createNote("Gamma", "", "0");
		later();
		db().updateNote(beta, "Beta", "changed");

		ListNote a = start(ListNote.class, null);
		// The default is newest created first.
		assertEquals(Arrays.asList("Gamma", "alpha", "Beta"), rows(a, R.id.temat));
		click(a, R.id.created);
		// A click on the active header flips its direction.
		assertEquals(Arrays.asList("Beta", "alpha", "Gamma"), rows(a, R.id.temat));
		click(a, R.id.modified);
		// Switching to modified starts newest first: Beta, then Gamma, then alpha.
		assertEquals(Arrays.asList("Beta", "Gamma", "alpha"), rows(a, R.id.temat));
		click(a, R.id.modified);
		assertEquals(Arrays.asList("alpha", "Gamma", "Beta"), rows(a, R.id.temat));
		click(a, R.id.alphabet);
		// Alphabetical order ignores case, putting alpha before Beta.
		assertEquals(Arrays.asList("alpha", "Beta", "Gamma"), rows(a, R.id.temat));
		click(a, R.id.alphabet);
		assertEquals(Arrays.asList("Gamma", "Beta", "alpha"), rows(a, R.id.temat));
		ImageView arrow = a.findViewById(R.id.IValphabet);
		// The header arrow shows sort2 for the flipped alphabetical order.
		assertEquals(R.drawable.sort2, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		// A new list activity restores both the order and the arrow.
		ListNote again = start(ListNote.class, null);
		assertEquals(Arrays.asList("Gamma", "Beta", "alpha"), rows(again, R.id.temat));
		arrow = again.findViewById(R.id.IValphabet);
		assertEquals(R.drawable.sort2, shadowOf(arrow.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchFindsNotesAndListsInEveryFolderAndClearEmptiesIt() {
		long folder = db().createFolder("Home", "Folder", "11", "0");
		db().createNote("Groceries", "buy milk", String.valueOf(folder));
		db().createList("Milk run", "0`shop`", "0");
		db().createNote("Other", "nothing", "0");

		ListNote a = start(ListNote.class, null);
		EditText search = a.findViewById(R.id.search);
		// Typing searches without a button. milk matches Milk run by title and Groceries by body
		// even inside Home, whatever the case.
		search.setText("milk");
		assertEquals(Arrays.asList("Milk run", "Groceries"), rows(a, R.id.temat));
		assertEquals(View.VISIBLE, a.findViewById(R.id.clear).getVisibility());
		click(a, R.id.clear);
		assertEquals("", search.getText().toString());
		// Clearing returns to the root folder's rows, where Groceries stays hidden inside Home.
		assertEquals(Arrays.asList("Home", "Other", "Milk run"), rows(a, R.id.temat));
	}
}
