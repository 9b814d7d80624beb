/*
 * Drives NewNote, EditNote and ViewNote through Robolectric and checks the database behind them.
 * The tests cover saving with the button, the save prompt on back, autosave switched by the
 * "asstate" preference and editing from the selection bar. They also cover paging and text size in
 * the viewer, and the viewer's properties, export, reminder and delete menu entries. Results are
 * read with count, column and rows.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6, 9 and 10: writing, editing and reading notes, and the viewer's menu. */
public class NoteTest extends AppTest {

	@Test
	public void aNewNoteFromTheAddMenuIsSavedWithAToast() {
		ListNote list = start(ListNote.class, null);
		click(list, R.id.add);
		click(list, R.id.Nnote);
		NewNote note = start(NewNote.class, next(list));
		((EditText) note.findViewById(R.id.etitle)).setText("Title");
		((EditText) note.findViewById(R.id.ebody)).setText("Body");
		// Once text is typed, the save button carries a colour filter.
		assertNotNull(((ImageButton) note.findViewById(R.id.save)).getColorFilter());
		click(note, R.id.save);
		assertEquals(note.getString(R.string.ENnotesaved), ShadowToast.getTextOfLatestToast());
		// After saving, back just finishes the screen.
		click(note, R.id.back);
		assertTrue(note.isFinishing());
		assertEquals(1, count());
		// The body is the row's preview in a new list.
		assertEquals("Body", rows(start(ListNote.class, null), R.id.body).get(0));
	}

	@Test
	public void backAfterAChangeAsksAndYesSavesWhileNoDrops() {
		Intent i = new Intent().putExtra("folder", "0");
		NewNote dropped = start(NewNote.class, i);
		((EditText) dropped.findViewById(R.id.ebody)).setText("gone");
		// The typed body makes the note changed, so back asks with ENsave first.
		dropped.onBackPressed();
		assertEquals(dropped.getString(R.string.ENsave), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No finishes and stores nothing.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(dropped.isFinishing());
		assertEquals(0, count());

		NewNote kept = start(NewNote.class, new Intent().putExtra("folder", "0"));
		((EditText) kept.findViewById(R.id.ebody)).setText("kept");
		kept.onBackPressed();
		// Yes stores the note.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, count());
	}

	@Test
	public void withAutosaveANoteIsStoredOnLeavingButAnEmptyOneIsNot() {
		// asstate 1 switches autosave on.
		prefs().edit().putInt("asstate", 1).commit();
		// Torn down with nothing typed, the note is not stored.
		controller(NewNote.class, new Intent().putExtra("folder", "0")).pause().stop().destroy();
		assertEquals(0, count());
		ActivityController<NewNote> c = controller(NewNote.class, new Intent().putExtra("folder", "0"));
		((EditText) c.get().findViewById(R.id.ebody)).setText("auto");
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		// Back finishes the screen, and the row is there once pause has run.
		c.pause();
		assertEquals(1, count());
	}

	@Test
	public void editFromTheSelectionBarSavesTheChangedBody() {
		long id = db().createNote("Note", "old", "0");
		ListNote list = start(ListNote.class, null);
		tapRow(list, 0, 0);
		click(list, R.id.belkaEdit);
		Intent i = next(list);
		assertEquals(EditNote.class.getName(), i.getComponent().getClassName());
		ActivityController<EditNote> c = controller(EditNote.class, i);
		EditNote edit = c.get();
		EditText body = edit.findViewById(R.id.ebody);
		assertEquals("old", body.getText().toString());
		assertEquals("Note", ((EditText) edit.findViewById(R.id.etitle)).getText().toString());
		body.setText("new");
		// A pause and resume keep the typed body instead of reloading the stored one.
		c.pause().resume();
		assertEquals("new", body.getText().toString());
		click(edit, R.id.save);
		assertEquals("new", column(id, "body"));
	}

	@Test
	public void theViewerPagesThroughTheFolderAndCyclesTheTextSize() {
		// Root rows become Folder, Second, First: the folder first, then newest first.
		db().createNote("First", "1", "0");
		db().createList("Second", "0`item`", "0");
		db().createFolder("Folder", "Folder", "11", "0");
		ListNote list = start(ListNote.class, null);
		// Opening Second puts it at pager position 0; the pager holds the two notes and lists but
		// not the folder.
		tapRow(list, 1, 500);
		ViewNote view = start(ViewNote.class, next(list));
		ViewPager pager = view.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Second", ((TextView) pager.getChildAt(0).findViewById(R.id.temat)).getText().toString());
		pager.setCurrentItem(1);
		idle();
		assertEquals(2, pager.getAdapter().getCount());
		TextView size = view.findViewById(R.id.sizebutText);
		// The size button cycles 15, 18, 12, and at 12 the "size" preference is 0.
		assertEquals("15", size.getText().toString());
		click(view, R.id.size);
		assertEquals("18", size.getText().toString());
		click(view, R.id.size);
		assertEquals("12", size.getText().toString());
		assertEquals(0, prefs().getInt("size", 1));
		// Changing the size keeps the current page.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theViewerMenuShowsPropertiesExportsRemindsAndDeletes() throws Exception {
		long id = db().createNote("Shopping", "eggs", "0");
		ListNote list = start(ListNote.class, null);
		tapRow(list, 0, 500);
		ViewNote view = start(ViewNote.class, next(list));

		// The menu is opened with expand before each entry.
		click(view, R.id.expand);
		click(view, R.id.Mprop);
		Properties prop = start(Properties.class, next(view));
		String text = ((TextView) prop.findViewById(R.id.prop)).getText().toString();
		// The properties text holds the title, the id and the character count, 4 for "eggs".
		assertTrue(text, text.contains("Shopping") && text.contains(prop.getString(R.string.Wid) + " " + id)
				&& text.contains(prop.getString(R.string.Wchar) + " 4"));

		click(view, R.id.expand);
		click(view, R.id.Mexport);
		// Export writes the title and body, split by a newline, to NotePlus/NP<id>.txt on external
		// storage.
		File f = new File(Environment.getExternalStorageDirectory(), "NotePlus/NP" + id + ".txt");
		assertEquals("Shopping\neggs", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		assertEquals(view.getString(R.string.EXPsaved) + id + ".txt", ShadowToast.getTextOfLatestToast());

		click(view, R.id.expand);
		click(view, R.id.Mnotify);
		assertEquals(Powiadomienie.class.getName(), next(view).getComponent().getClassName());

		click(view, R.id.expand);
		click(view, R.id.Mdel);
		// The prompt is LNdel, the title, then a closing quote and question mark.
		assertEquals(view.getString(R.string.LNdel) + "Shopping\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Yes deletes the row and closes the viewer.
		assertNull(column(id, "body"));
		assertTrue(view.isFinishing());
	}
}
