/*
 * Converts dp values to whole pixels, using the display density read once at construction.
 */
package pl.mr03.noteplus;

import android.content.Context;

public class DpPx {
	// Do zamieniania dp na piksele
	float density;
	
	public DpPx(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public int DpToPx(int dp) {	     
	    return (int) (dp * density + 0.5f);
	}
}
