/*
 * Starts Main as the launcher would and moves the main looper's clock on by two seconds to let the
 * splash screen pass. Without a stored PIN the list starts. With "pin" set in the preferences,
 * nothing starts until the password field holds the right value.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: opening the app, with and without a PIN. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Main launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(Main.class, i).setup().get();
	}

	@Test
	public void withoutPinTheSplashOpensTheList() {
		Main main = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ListNote.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPinIsClearedAndTheRightOneOpensTheList() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The PIN is stored in the same preferences file that Main names.
		ctx.getSharedPreferences(Main.MY_PREFERENCES, 0).edit().putString("pin", "1234").commit();
		Main main = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(main).getNextStartedActivity());
		EditText password = main.findViewById(R.id.password);
		// Setting the text alone is enough: a wrong four-digit entry empties the field, shows a
		// toast and starts nothing.
		password.setText("9999");
		assertEquals("", password.getText().toString());
		assertEquals(main.getString(R.string.wrongpwd), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// The right PIN opens the list without any button press.
		password.setText("1234");
		assertEquals(ListNote.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
