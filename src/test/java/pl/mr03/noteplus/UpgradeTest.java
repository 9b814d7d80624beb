/*
 * Builds a version-4 database by hand, then opens the list screen so the app upgrades it, and
 * checks that the old row survives with its new columns filled.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Test;

/** Job 20: a database left by an older version is upgraded in place. */
public class UpgradeTest extends AppTest {
	@Test
	public void aVersion4DatabaseIsUpgradedAndItsRowsListAsNotes() {
		// Creates the database file named "data" before any app code runs, with only the old
		// four-column notes table.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx().getDatabasePath("data"), null);
		old.execSQL("create table notes (_id integer primary key autoincrement, title text, body text, time text not null)");
		old.execSQL("insert into notes (title, body, time) values (?, ?, ?)", new Object[] {"Old", "kept", "1300000000000"});
		// Version 4 is below the app's current schema, so opening it runs the upgrade path.
		old.setVersion(4);
		old.close();

		ListNote a = start(ListNote.class, null);
		assertEquals(Arrays.asList("Old"), rows(a, R.id.temat));
		assertEquals(Arrays.asList("kept"), rows(a, R.id.body));
		Cursor c = db().fetchNotif(1);
		// The upgrade fills the added columns for existing rows: notif "0", folder "20", folderid
		// "0".
		assertEquals("0", c.getString(c.getColumnIndexOrThrow("notif")));
		c.close();
		assertEquals("20", column(1, "folder"));
		assertEquals("0", column(1, "folderid"));
	}
}
