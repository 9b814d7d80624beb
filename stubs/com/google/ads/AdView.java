// Stand-in for the ad service's banner view (the real ad SDK is not served here). loadAd shows a
// plain placeholder marked "Ad" and tells the listener onReceiveAd; tapping the shown placeholder
// counts as the user leaving through the ad and tells it onLeaveApplication. Nothing is fetched.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setPadding(0, 16, 0, 16);
		setVisibility(VISIBLE);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) listener.onLeaveApplication(AdView.this);
			}
		});
		if (listener != null) listener.onReceiveAd(this);
	}
}
