// Stand-in for the ad service's banner view (com.google.ads), which no registry here serves:
// an empty view that shows nothing and only keeps the last request it was asked to load.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Records the request; no ad is fetched or shown. */
	public void loadAd(AdRequest request) {
		lastRequest = request;
	}

	/** The request passed to the last loadAd call, or null if none was made. */
	public AdRequest getLastRequest() {
		return lastRequest;
	}
}
