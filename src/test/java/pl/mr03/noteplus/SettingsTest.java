/*
 * Tests drive the Settings, SetPwd and Import screens under Robolectric, using helpers inherited
 * from AppTest, and check what is left in shared preferences, toasts, the notes database and
 * files. Export and import share one folder on external storage. Export writes a text file of
 * marker-delimited note and list blocks there, and import lists that folder's .txt and .db files
 * and turns them back into rows. So the export test shows the exact format that the import test
 * feeds in.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 16: settings, the PIN, export of everything and import. */
public class SettingsTest extends AppTest {

	/**
	 * The folder that export writes into and import lists; tests write and delete files here
	 * directly to set up each case.
	 */
	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "NotePlus");
	}

	/**
	 * Reaches Settings as a user would: the list screen's set button fires an intent, and Settings
	 * is started with the intent that next returns.
	 */
	private Settings openSettings() {
		ListNote list = start(ListNote.class, null);
		click(list, R.id.set);
		return start(Settings.class, next(list));
	}

	@Test
	public void autosaveAndPreviewLinesAreKeptAfterBack() {
		// One note is made so that the list screen opened at the end has a row whose preview can
		// be checked.
		db().createNote("Title", "Body", "0");
		Settings s = openSettings();
		((CheckBox) s.findViewById(R.id.autosave)).setChecked(true);
		((Spinner) s.findViewById(R.id.spinner)).setSelection(0);
		// Lets queued main-thread work, such as the spinner's selection callback, run before back
		// is pressed.
		idle();
		click(s, R.id.back);
		assertTrue(s.isFinishing());
		// Each default differs from the expected value (0 against 1, 2 against 0), so a missing
		// key fails the assertion instead of passing by chance.
		assertEquals(1, prefs().getInt("asstate", 0));
		assertEquals(0, prefs().getInt("notesrow", 2));

		// A fresh Settings with no intent must show the saved choices, proving they were read back
		// from preferences.
		Settings again = start(Settings.class, null);
		assertTrue(((CheckBox) again.findViewById(R.id.autosave)).isChecked());
		assertEquals(0, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
		// With the spinner at position 0, a note's body "Body" is shown as an empty preview.
		assertEquals(Arrays.asList(""), rows(start(ListNote.class, null), R.id.body));
	}

	@Test
	public void aPinIsSetChangedOnlyWithTheOldOneAndRemovedWhenLeftEmpty() {
		click(openSettings(), R.id.setpwd);
		SetPwd p = start(SetPwd.class, null);
		// With no PIN stored yet, the old-PIN field cannot take focus, so a first PIN needs only
		// the new and confirm fields.
		assertFalse(p.findViewById(R.id.oldpwd).isFocusable());
		((EditText) p.findViewById(R.id.newpwd)).setText("1234");
		((EditText) p.findViewById(R.id.confpwd)).setText("1234");
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.PWDset), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs().getString("pin", ""));

		// A new screen now has a PIN to check, so the old field must match "1234" before anything
		// changes.
		p = start(SetPwd.class, null);
		((EditText) p.findViewById(R.id.oldpwd)).setText("9999");
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.PWDerr), ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.oldpwd)).setText("1234");
		((EditText) p.findViewById(R.id.newpwd)).setText("1");
		((EditText) p.findViewById(R.id.confpwd)).setText("2");
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.PWDmis), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs().getString("pin", ""));
		// A mismatch keeps the screen open and the stored PIN unchanged, so the user can retry.
		assertFalse(p.isFinishing());

		((CheckBox) p.findViewById(R.id.cb)).setChecked(true);
		// Ticking cb switches the new-PIN field to number-only input.
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) p.findViewById(R.id.newpwd)).getInputType());
		((EditText) p.findViewById(R.id.newpwd)).setText("");
		((EditText) p.findViewById(R.id.confpwd)).setText("");
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.PWDdel), ShadowToast.getTextOfLatestToast());
		// The "x" default shows the key now holds an empty string rather than being absent.
		assertEquals("", prefs().getString("pin", "x"));
	}

	@Test
	public void exportAllWritesEveryNoteAndListOrSaysThereAreNone() throws Exception {
		// The export name is "ALL", today's eight-digit year-month-day date, then ".db".
		String name = "ALL" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".db";
		Settings s = openSettings();
		click(s, R.id.exportdb);
		// Confirming with no notes only shows EXPnonotes and writes no file.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(s.getString(R.string.EXPnonotes), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(folder(), name).exists());

		db().createNote("Note", "two\nlines", "0");
		db().createList("List", "1`x`", "0");
		click(s, R.id.exportdb);
		// The confirmation text is checked before the positive answer, since answering dismisses
		// the dialog.
		assertEquals(s.getString(R.string.LNexpdb), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Each item is a start marker (Note or List), its title, its body as stored (newlines
		// kept), then <--EndNote-->. The file ends with <--End-->.
		assertEquals("<--Note-->\nNote\ntwo\nlines\n<--EndNote-->\n<--List-->\nList\n1`x`\n<--EndNote-->\n<--End-->",
				new String(Files.readAllBytes(new File(folder(), name).toPath()), "UTF-8"));
	}

	@Test
	public void importAddsATextFileAsANoteAndAnExportBackAsNotesAndLists() throws Exception {
		// With no importable file present, pressing import shows IMPnone.
		click(start(Import.class, null), R.id.importbut);
		assertEquals(ctx().getString(R.string.IMPnone), ShadowToast.getTextOfLatestToast());

		folder().mkdirs();
		Files.write(new File(folder(), "a.txt").toPath(), "Shop\nmilk\neggs\n".getBytes("UTF-8"));
		Files.write(new File(folder(), "b.db").toPath(),
				"<--Note-->\nN\nbody\n<--EndNote-->\n<--List-->\nL\n0`x`\n<--EndNote-->\n<--End-->".getBytes("UTF-8"));
		// The .png is not offered, so the spinner counts only a.txt and b.db.
		Files.write(new File(folder(), "skip.png").toPath(), new byte[] {1});
		Import im = start(Import.class, null);
		Spinner spinner = im.findViewById(R.id.spinner);
		assertEquals(2, spinner.getCount());
		for (int i = 0; i < 2; i++) {
			spinner.setSelection(i);
			idle();
			click(im, R.id.importbut);
		}
		// Three rows result: a.txt's first line "Shop" becomes the title and the remaining lines
		// "milk\neggs" the body, without the trailing newline. b.db adds N with folder value 20
		// and the list L with 21.
		Cursor c = db().fetchAllNotes("", "0", true, 4);
		assertEquals(3, c.getCount());
		String got = "";
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			got += c.getString(1) + "|" + c.getString(2) + "|" + c.getString(4) + ";";
		c.close();
		assertEquals("L|0`x`|21;N|body|20;Shop|milk\neggs|20;", got);

		// A file that stops before "<--End-->", or inside a note, is a read error.
		for (String name : folder().list()) new File(folder(), name).delete();
		// c.db has a complete note but no closing <--End-->, and d.db stops inside a note without
		// <--EndNote-->. Each must give IMPerror.
		Files.write(new File(folder(), "c.db").toPath(), "<--Note-->\nC\nbody\n<--EndNote-->\n".getBytes("UTF-8"));
		Files.write(new File(folder(), "d.db").toPath(), "<--Note-->\nD\nbody\n".getBytes("UTF-8"));
		im = start(Import.class, null);
		spinner = im.findViewById(R.id.spinner);
		for (int i = 0; i < 2; i++) {
			spinner.setSelection(i);
			idle();
			click(im, R.id.importbut);
			assertEquals(im.getString(R.string.IMPerror), ShadowToast.getTextOfLatestToast());
		}
	}
}
