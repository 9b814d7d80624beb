/*
 * Drives the list editors NewList, EditList and ViewList and the ViewNote pager through
 * Robolectric, then reads the stored body back from the database. A list body is a run of
 * backquote-terminated fields: one 0 or 1 tick flag per item, then the item texts in the same
 * order. So "1`0`done`open`" is a ticked "done" and an open "open". Most tests change the screen,
 * pause or destroy the activity so it writes, and compare the body column or the list rows.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Jobs 7, 8 and the list parts of 9 and 17: making, editing, reordering and ticking checklists,
 * and the editors coming back from the background. */
public class ChecklistTest extends AppTest {

	/**
	 * Item rows are the children of lllist; the tests use child 0 as the drag handle, child 1 as
	 * the text field and child 2 as the delete button.
	 */
	private static LinearLayout item(android.app.Activity a, int i) {
		return (LinearLayout) ((LinearLayout) a.findViewById(R.id.lllist)).getChildAt(i);
	}

	private static void type(android.app.Activity a, int i, String text) {
		((EditText) item(a, i).getChildAt(1)).setText(text);
	}

	/**
	 * Only y matters to the drag; x stays at 10 and both times are 0.
	 */
	private static MotionEvent event(int action, float y) {
		return MotionEvent.obtain(0, 0, action, 10, y, 0);
	}

	@Test
	public void aNewListKeepsItsItemsInTheOrderLeftByDeleteAndDrag() {
		ListNote list = start(ListNote.class, null);
		click(list, R.id.add);
		click(list, R.id.Nlist);
		ActivityController<NewList> c = controller(NewList.class, next(list));
		NewList a = c.get();
		((EditText) a.findViewById(R.id.etitle)).setText("Shop");
		// Each press of newitem appends a row, so the last child is the one to fill, giving milk,
		// bread, eggs.
		for (String s : new String[] {"milk", "bread", "eggs"}) {
			click(a, R.id.newitem);
			type(a, ((LinearLayout) a.findViewById(R.id.lllist)).getChildCount() - 1, s);
		}
		// Deletes bread, leaving milk and eggs.
		item(a, 1).getChildAt(2).performClick();
		View handle = item(a, 0).getChildAt(0);
		// The drag starts on milk's handle, and the second move goes more than one row height
		// further, so milk ends below eggs.
		handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0));
		a.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100));
		a.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 101 + handle.getHeight()));
		a.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 101 + handle.getHeight()));
		a.onBackPressed();
		// Destroying the editor is what stores the list; the new ListNote then reads it from the
		// database.
		c.pause().stop().destroy();

		ListNote back = start(ListNote.class, null);
		assertEquals(Arrays.asList("Shop"), rows(back, R.id.temat));
		// The list preview joins the item texts with a comma and a space.
		assertEquals(Arrays.asList("eggs, milk"), rows(back, R.id.body));
	}

	@Test
	public void anEmptyNewListIsNotStored() {
		// A NewList torn down without any title or item leaves the table empty.
		controller(NewList.class, new Intent().putExtra("folder", "0")).pause().stop().destroy();
		assertEquals(0, count());
	}

	@Test
	public void editingFromTheSelectionBarShowsTheRowsAndKeepsAnAddedItem() {
		// Item 0 is "done" and ticked, item 1 is "open" and not ticked.
		long id = db().createList("Todo", "1`0`done`open`", "0");
		ListNote list = start(ListNote.class, null);
		tapRow(list, 0, 0);
		click(list, R.id.belkaEdit);
		ActivityController<EditList> c = controller(EditList.class, next(list));
		EditList a = c.get();
		assertEquals("Todo", ((EditText) a.findViewById(R.id.etitle)).getText().toString());
		// The row's tag holds the item's tick flag as text.
		assertEquals("1", item(a, 0).getTag());
		assertEquals("open", ((EditText) item(a, 1).getChildAt(1)).getText().toString());
		click(a, R.id.newitem);
		type(a, 2, "more");
		// Pausing alone saves: the added item gets flag 0 after the two old flags and its text at
		// the end.
		c.pause();
		assertEquals("1`0`0`done`open`more`", column(id, "body"));
	}

	@Test
	public void theBodyKeepsFlagsThenTextsWithBlankItemsAndBackquotes() {
		long id = db().createList("L", "1`0`first` `", "0");
		ActivityController<EditList> c = controller(EditList.class, new Intent().putExtra("_id", id));
		EditList a = c.get();
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.lllist)).getChildCount());
		// Blanking item 1 and typing a backquote into item 0 test the body format: the expected
		// value keeps a blank item as a single space and turns the backquote into an apostrophe,
		// so the field count stays intact.
		type(a, 1, "");
		type(a, 0, "a`b");
		c.pause();
		assertEquals("1`0`a'b` `", column(id, "body"));
	}

	@Test
	public void tickingInTheViewerStrikesTheItemAndIsKept() {
		long id = db().createList("Todo", "0`0`one`two`", "0");
		ListNote list = start(ListNote.class, null);
		// A tap at x 500 opens the row in the viewer rather than selecting it.
		tapRow(list, 0, 500);
		ViewNote view = start(ViewNote.class, next(list));
		ViewPager pager = view.findViewById(R.id.pager);
		LinearLayout items = pager.getChildAt(0).findViewById(R.id.Pbody);
		CheckBox two = (CheckBox) items.getChildAt(1);
		// Ticking strikes the text through at once and writes flag 1 for the second item straight
		// away, without a pause.
		two.performClick();
		assertTrue((two.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("0`1`one`two`", column(id, "body"));
		// A fresh viewer opened by position, search text and folder must show the stored tick.
		ViewNote again = start(ViewNote.class, new Intent().putExtra("pozycja", 0).putExtra("search", "").putExtra("folder", "0"));
		items = ((ViewPager) again.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.Pbody);
		assertTrue(((CheckBox) items.getChildAt(1)).isChecked());
	}

	@Test
	public void viewListKeepsTicksOnLeavingAndEditOpensTheEditor() {
		long id = db().createList("Todo", "0`0`one`two`", "0");
		ActivityController<ViewList> c = controller(ViewList.class, new Intent().putExtra("mRowId", id));
		ViewList a = c.get();
		LinearLayout items = a.findViewById(R.id.lllist);
		// Tapping an item row in ViewList toggles its tick, and the flag reaches the database on
		// pause.
		items.getChildAt(0).performClick();
		c.pause();
		assertEquals("1`0`one`two`", column(id, "body"));
		click(a, R.id.edit);
		Intent edit = next(a);
		assertEquals(EditList.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, edit.getLongExtra("_id", 0));
	}

	@Test
	public void theEditorsAndTheListViewerKeepTheirContentAfterHomeAndBack() {
		long note = db().createNote("Plan", "steps", "0");
		long list = db().createList("Todo", "0`1`one`two`", "0");
		// From target 14 Android throws when a managed cursor fails to requery, so a closed one
		// left managed would crash here.
		ctx().getApplicationInfo().targetSdkVersion = 14;
		// Each editor goes through pause, stop, restart, start and resume, as after Home and back,
		// and must still show its row.
		EditNote n = controller(EditNote.class, new Intent().putExtra("_id", note)).pause().stop().restart().start().resume().get();
		assertEquals("steps", ((EditText) n.findViewById(R.id.ebody)).getText().toString());
		EditList e = controller(EditList.class, new Intent().putExtra("_id", list)).pause().stop().restart().start().resume().get();
		assertEquals("two", ((EditText) item(e, 1).getChildAt(1)).getText().toString());
		ViewList v = controller(ViewList.class, new Intent().putExtra("mRowId", list)).pause().stop().restart().start().resume().get();
		assertTrue(((CheckBox) ((LinearLayout) v.findViewById(R.id.lllist)).getChildAt(1)).isChecked());
	}
}
