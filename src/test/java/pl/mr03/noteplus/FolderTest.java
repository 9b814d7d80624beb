/*
 * Exercises folders from the note list: making one through FolderDialog, entering and leaving it,
 * editing a selected folder, moving a selection with MoveDialog and deleting with a count. Dialog
 * results are fed back by hand with receiveResult, using the request intent the list started. A
 * tap at x 0 toggles a row in the selection bar and a tap at x 500 opens it. Rows are read back
 * from the screen and columns from the database.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: folders, and the selection bar's edit, move and delete. */
public class FolderTest extends AppTest {

	@Test
	public void aNewFolderShowsFirstOpensHoldsItsNotesAndBackReturnsToTheRoot() {
		// A loose note at the root, so the list has a row after the new folder.
		db().createNote("Loose", "", "0");
		ActivityController<ListNote> c = controller(ListNote.class, null);
		ListNote list = c.get();
		click(list, R.id.add);
		click(list, R.id.Nfolder);
		Intent request = next(list);
		FolderDialog dialog = start(FolderDialog.class, request);
		((EditText) dialog.findViewById(R.id.efolder)).setText("Work");
		// f3 picks the folder's icon; fok saves and finishes with RESULT_OK.
		click(dialog, R.id.f3);
		click(dialog, R.id.fok);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, new Intent());
		// Folders are listed before notes, so the new one comes first.
		assertEquals(Arrays.asList("Work", "Loose"), rows(list, R.id.temat));

		// Opening the folder shows the back button and makes it the folder that new notes go to.
		tapRow(list, 0, 500);
		assertEquals(View.VISIBLE, list.findViewById(R.id.bback).getVisibility());
		click(list, R.id.add);
		click(list, R.id.Nnote);
		// writeNote saves through NewNote and brings the list back, which must now show only the
		// folder's contents.
		writeNote(c, "Inside");
		assertEquals(Arrays.asList("Inside"), rows(list, R.id.temat));
		click(list, R.id.bback);
		assertEquals(View.GONE, list.findViewById(R.id.bback).getVisibility());
		assertEquals(Arrays.asList("Work", "Loose"), rows(list, R.id.temat));
	}

	@Test
	public void editingASelectedFolderShowsItsNameAndIconAndKeepsNewOnes() {
		// The third argument is the icon code; 14 must show as f4 lit with folderglow and the
		// other buttons blank.
		long id = db().createFolder("Old", "Folder", "14", "0");
		ListNote list = start(ListNote.class, null);
		tapRow(list, 0, 0);
		assertEquals("1", ((TextView) list.findViewById(R.id.belkaSel)).getText().toString());
		click(list, R.id.belkaEdit);
		FolderDialog dialog = start(FolderDialog.class, next(list));
		EditText name = dialog.findViewById(R.id.efolder);
		assertEquals("Old", name.getText().toString());
		assertEquals(R.drawable.folderglow, shadowOf(dialog.findViewById(R.id.f4).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.space, shadowOf(dialog.findViewById(R.id.f1).getBackground()).getCreatedFromResId());
		name.setText("New");
		click(dialog, R.id.f8);
		click(dialog, R.id.fok);
		assertEquals("New", column(id, "title"));
		// Picking f8 stores 18, so the stored code is ten more than the button number, as 14 was
		// for f4.
		assertEquals("18", column(id, "folder"));
	}

	@Test
	public void moveSendsTheSelectionToTheChosenFolderButNotAFolderIntoItself() {
		long work = db().createFolder("Work", "Folder", "11", "0");
		long sub = db().createFolder("Sub", "Folder", "12", String.valueOf(work));
		long a = db().createNote("A", "", "0");
		long b = db().createNote("B", "", "0");
		ListNote list = start(ListNote.class, null);
		// Row 0 is Work and rows 1 and 2 are the two notes, so two rows are selected and the bar
		// counts 2.
		tapRow(list, 1, 0);
		tapRow(list, 2, 0);
		assertEquals("2", ((TextView) list.findViewById(R.id.belkaSel)).getText().toString());
		click(list, R.id.belkaMove);
		Intent request = next(list);
		MoveDialog move = start(MoveDialog.class, request);
		// MoveDialog lists only folders, starting at the root, so only Work appears.
		assertEquals(Arrays.asList("Work"), rows(move, R.id.temat));
		tapRow(move, 0, 0);
		// Entering Work updates the path and lists Sub.
		assertEquals("/home/Work/", ((TextView) move.findViewById(R.id.path)).getText().toString());
		assertEquals(Arrays.asList("Sub"), rows(move, R.id.temat));
		tapRow(move, 0, 0);
		click(move, R.id.Mok);
		// The dialog finishes with the chosen folder's id as its result code, and the list moves
		// each selected row there on receiving it.
		assertEquals((int) sub, shadowOf(move).getResultCode());
		shadowOf(list).receiveResult(request, (int) sub, new Intent());
		assertEquals(String.valueOf(sub), column(a, "folderid"));
		assertEquals(String.valueOf(sub), column(b, "folderid"));

		// Only Work is left at the root now; a request to move it into itself must be refused with
		// a toast and leave it at the root.
		tapRow(list, 0, 0);
		click(list, R.id.belkaMove);
		request = next(list);
		shadowOf(list).receiveResult(request, (int) work, new Intent());
		assertEquals(list.getString(R.string.MDcantmove), ShadowToast.getTextOfLatestToast());
		assertEquals("0", column(work, "folderid"));

		tapRow(list, 0, 0);
		click(list, R.id.belkaMove);
		request = next(list);
		MoveDialog cancel = start(MoveDialog.class, request);
		// Cancel must not move anything.
		click(cancel, R.id.Mcancel);
		shadowOf(list).receiveResult(request, shadowOf(cancel).getResultCode(), new Intent());
		assertEquals("0", column(work, "folderid"));

		// Back on the picker, or on a new folder's dialog, leaves the selection where it is.
		tapRow(list, 0, 500);
		tapRow(list, 0, 0);
		click(list, R.id.belkaMove);
		request = next(list);
		MoveDialog back = start(MoveDialog.class, request);
		back.onBackPressed();
		shadowOf(list).receiveResult(request, shadowOf(back).getResultCode(), new Intent());
		tapRow(list, 0, 0);
		click(list, R.id.add);
		click(list, R.id.Nfolder);
		request = next(list);
		FolderDialog folder = start(FolderDialog.class, request);
		folder.onBackPressed();
		shadowOf(list).receiveResult(request, shadowOf(folder).getResultCode(), new Intent());
		// RESULT_CANCELED is 0, the same value as the root folder's id, so this check shows that
		// backing out of either dialog did not send Sub to the root.
		assertEquals(String.valueOf(work), column(sub, "folderid"));
	}

	@Test
	public void deleteAsksWithTheCountAndTakesAFolderWithAllItHolds() {
		long work = db().createFolder("Work", "Folder", "11", "0");
		long sub = db().createFolder("Sub", "Folder", "12", String.valueOf(work));
		long deep = db().createNote("Deep", "", String.valueOf(sub));
		long note = db().createNote("Note", "", "0");
		long kept = db().createNote("Kept", "", "0");
		ListNote list = start(ListNote.class, null);
		tapRow(list, 0, 0);
		tapRow(list, 1, 0);
		click(list, R.id.belkaDel);
		// The message puts the number of selected rows between two strings.
		assertEquals(list.getString(R.string.LNdelall) + " 2 " + list.getString(R.string.LNdelall2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(AlertDialog.BUTTON_NEGATIVE);
		// No keeps every row: Work first, then the notes newest first.
		assertEquals(Arrays.asList("Work", "Kept", "Note"), rows(list, R.id.temat));

		tapRow(list, 0, 0);
		// For the check below to hold, these taps must select Work and Note, so the No answer left
		// the selection empty again.
		tapRow(list, 2, 0);
		click(list, R.id.belkaDel);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Kept"), rows(list, R.id.temat));
		// Yes removes Work together with Sub and Deep inside it, and Note; only Kept stays.
		for (long id : new long[] {work, sub, deep, note}) assertEquals(null, column(id, "title"));
		assertEquals("Kept", column(kept, "title"));
	}
}
