/*
 * Checks the ad banner on the note list. It shows while no exit through an ad is stored. A tap on
 * it records the time under "adsl" in the shared preferences and restarts the list. The stored
 * time then hides the banner until more than a day has passed.
 */
package pl.mr03.noteplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 19: an ad loads unless the user left through one in the last 24 h. */
public class AdsTest extends AppTest {
	@Test
	public void leavingThroughAnAdStampsTheTimeAndRestartsTheListWithoutAds() {
		ListNote a = start(ListNote.class, null);
		TextView ad = a.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Ad", ad.getText().toString());

		// The click must store a time above the default 0, show the LNads toast, start a fresh
		// ListNote and finish this one.
		ad.performClick();
		assertTrue(prefs().getLong("adsl", 0) > 0);
		assertEquals(a.getString(R.string.LNads), ShadowToast.getTextOfLatestToast());
		assertEquals(ListNote.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());

		ListNote again = start(ListNote.class, null);
		assertEquals(View.GONE, again.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void anAdLoadsAgainAfter24Hours() {
		// 86400001 ms is one millisecond past 24 hours, the smallest age at which the banner has
		// to come back.
		prefs().edit().putLong("adsl", System.currentTimeMillis() - 86400001L).commit();
		ListNote a = start(ListNote.class, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
	}
}
