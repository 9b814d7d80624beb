/*
 * Tests home-screen widgets with Robolectric's widget host. A widget id is created for a provider
 * class, its configuration activity is started with that id, and the test then reads the host's
 * rendered views for that id. The later tests also send update and delete broadcasts and tap the
 * rendered widget.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** Job 18: home-screen widgets, configured, refreshed, tapped and removed. */
public class WidgetTest extends AppTest {

	/**
	 * The shadow of the app's widget manager; it creates widget ids and holds the views rendered
	 * for each one.
	 */
	private ShadowAppWidgetManager host() {
		return shadowOf(AppWidgetManager.getInstance(ctx()));
	}

	private static Intent configure(int id) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	private String text(int widget, int view) {
		return ((TextView) host().getViewFor(widget).findViewById(view)).getText().toString();
	}

	/**
	 * Assumes the view's background is a solid ColorDrawable, which is how the chosen colour is
	 * read back.
	 */
	private int colour(int widget, int view) {
		return ((ColorDrawable) host().getViewFor(widget).findViewById(view).getBackground()).getColor();
	}

	@Test
	public void a2x2WidgetIsBoundToAPickedNoteInThePickedColour() {
		long folder = db().createFolder("Work", "Folder", "11", "0");
		db().createNote("Inside", "", String.valueOf(folder));
		db().createList("List", "0`x`", "0");
		db().createNote("Note", "Body", "0");
		int id = host().createWidget(Widget2x2.class, R.layout.widget2x2);
		WidgetConfig c = start(WidgetConfig.class, configure(id));
		// The list is left out of the picker, and the note inside Work only appears after the
		// folder row is opened.
		assertEquals(Arrays.asList("Work", "Note"), rows(c, R.id.temat));
		tapRow(c, 0, 0);
		assertEquals(Arrays.asList("Inside"), rows(c, R.id.temat));
		click(c, R.id.bback);
		// The colour is picked before the note; tapping the second row, Note, then binds the
		// widget and ends with RESULT_OK.
		click(c, R.id.blue);
		tapRow(c, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals(id, shadowOf(c).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("Note", text(id, R.id.title));
		assertEquals("Body", text(id, R.id.body));
		assertEquals(ctx().getColor(R.color.wblue), colour(id, R.id.body));
	}

	@Test
	public void a1x1WidgetShowsTheTitleInAW2Colour() {
		db().createNote("Note", "Body", "0");
		int id = host().createWidget(Widget1x1.class, R.layout.widget1x1);
		WidgetConfig1x1 c = start(WidgetConfig1x1.class, configure(id));
		// The 1x1 widget uses the w2 colour set, and the colour goes on the title rather than the
		// body.
		click(c, R.id.pink);
		tapRow(c, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals("Note", text(id, R.id.title));
		assertEquals(ctx().getColor(R.color.w2pink), colour(id, R.id.title));
	}

	@Test
	public void withAPinTheConfigurationIsCoveredUntilTheRightPinIsTyped() {
		prefs().edit().putString("pin", "1234").commit();
		WidgetConfig c = start(WidgetConfig.class, configure(host().createWidget(Widget2x2.class, R.layout.widget2x2)));
		View cover = c.findViewById(R.id.splashlay);
		EditText pin = c.findViewById(R.id.password);
		// A wrong four-digit entry is wiped at once and toasted, and the cover stays up.
		pin.setText("0000");
		assertEquals("", pin.getText().toString());
		assertEquals(c.getString(R.string.wrongpwd), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, cover.getVisibility());
		pin.setText("1234");
		// Typing the right PIN hides the cover without pressing any button.
		assertFalse(cover.isShown());
	}

	@Test
	public void addMakesANoteInTheShownFolderAndLeavingWithoutAPickCancels() {
		// The controller is kept because writeNote takes it.
		ActivityController<WidgetConfig> cc = controller(WidgetConfig.class, configure(host().createWidget(Widget2x2.class, R.layout.widget2x2)));
		WidgetConfig c = cc.get();
		click(c, R.id.add);
		writeNote(cc, "Fresh");
		assertEquals(Arrays.asList("Fresh"), rows(c, R.id.temat));
		// Leaving with back before any note is picked reports RESULT_CANCELED, so no widget is
		// bound.
		c.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
	}

	@Test
	public void anUpdateRebuildsBoundWidgetsATapOpensTheNoteAndRemovingForgetsIt() {
		long note = db().createNote("Old", "Body", "0");
		int id = host().createWidget(Widget2x2.class, R.layout.widget2x2);
		// Binds the widget by picking the only note, before the title is changed underneath it.
		tapRow(start(WidgetConfig.class, configure(id)), 0, 0);
		db().updateNote(note, "New", "Body");
		ctx().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(ctx(), Widget2x2.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		// Lets the provider handle the update broadcast so the host holds the rebuilt views.
		idle();
		assertEquals("New", text(id, R.id.title));

		// Tapping the widget's root layout starts WidgetView with mRowId set to the bound note's
		// row id.
		host().getViewFor(id).findViewById(R.id.layout).performClick();
		Intent open = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WidgetView.class.getName(), open.getComponent().getClassName());
		assertEquals(note, open.getLongExtra("mRowId", 0));

		ctx().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(ctx(), Widget2x2.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		idle();
		// After the delete broadcast, no entry keyed by the widget id remains in the provider's
		// preferences.
		assertFalse(ctx().getSharedPreferences(Widget2x2.MY_PREFERENCES, 0).contains(String.valueOf(id)));
	}
}
