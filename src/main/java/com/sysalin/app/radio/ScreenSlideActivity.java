package com.sysalin.app.radio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows five guide images in a ViewFlipper, paged by horizontal swipes, with a page label and the
 * same ad slot as the other screens.
 */
public class ScreenSlideActivity extends Activity {

	/**
	 * An animation that flips between two or more Views.
	 */
	private ViewFlipper flipper;

	/**
	 * The label showing the current page number.
	 */
	private TextView pageLabel;

	/**
	 * The X value where the user first touches the screen. This allows us to
	 * determine in which direction they move their finger on the screen, e.g.
	 * left-to-right or right-to-left.
	 */
	private float touchStartX;

	private WebView adView_text;

	private AdView adView;

	ImageView adView_image;

	private SharedPreferences prefs;

	/**
	 * Programmatically builds the five guide pages in the flipper and sets up
	 * the ad views.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huongdan);
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		pageLabel = (TextView) findViewById(R.id.huongdan_page);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The layout parameters that are used to display every page.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Children are stored in the order 1, 5, 4, 3, 2. A right-to-left swipe calls
		// showPrevious, which wraps from child 0 to child 4, so the pages are walked as 1→2→3→4→5.
		flipper.addView(createPageView(R.drawable.huongdan1), layoutParams);
		flipper.addView(createPageView(R.drawable.huongdan5), layoutParams);
		flipper.addView(createPageView(R.drawable.huongdan4), layoutParams);
		flipper.addView(createPageView(R.drawable.huongdan3), layoutParams);
		flipper.addView(createPageView(R.drawable.huongdan2), layoutParams);
		updatePageLabel();

		adView_text = (WebView) findViewById(R.id.adView_text);
		adView_image = (ImageView) findViewById(R.id.adView_img);
		adView = (AdView) findViewById(R.id.adView);
		// Same ad link handling as the image click below. Returning false keeps the WebView
		// receiving the touch.
		adView_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				String ads_link = prefs.getString("ADS_LINK", "");
				if (arg1.getAction() == MotionEvent.ACTION_UP && !ads_link.equals("")) {
					// open browser
					if (!ads_link.startsWith("http://")
							&& !ads_link.startsWith("https://")) {
						ads_link = "http://" + ads_link;
					}
					Intent openNY = new Intent(Intent.ACTION_VIEW,
							Uri.parse(ads_link));
					startActivity(openNY);
				}
				return false;
			}
		});
		adView_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String ads_link = prefs.getString("ADS_LINK", "");
				if (!ads_link.equals("")) {
					// open browser
					if (!ads_link.startsWith("http://")
							&& !ads_link.startsWith("https://")) {
						ads_link = "http://" + ads_link;
					}
					Intent openNY = new Intent(Intent.ACTION_VIEW,
							Uri.parse(ads_link));
					startActivity(openNY);
				}
			}
		});
		// check if have ads
		int ads_id = prefs.getInt("ADS_ID", 10);
		// An ad is considered only when ADS_ID is positive (missing reads as 10) and ADS_FLAG is 1
		// (missing reads as 0).
		if (ads_id > 0) {
			int ads_type = prefs.getInt("ADS_FLAG", 0);
			if (ads_type == 1) {
				// show ads
				String partnername = prefs.getString("ADS_PARTNERNAME",
						"google");
				// The "google" partner, also the default, uses the AdView. Other partners get the
				// text WebView when ADS_IMAGE is blank, and otherwise a background image load.
				if (partnername.equals("google")) {
					showAdMode(1);
					adView.loadAd(new AdRequest());
				} else {
					String partnerimg = prefs.getString("ADS_IMAGE", "");
					if (partnerimg.trim().equals("")) {
						showAdMode(2);
						String partnertxt = prefs.getString("ADS_NAME", "");
						adView_text.loadData(partnertxt, "text/html", "UTF-8");
					} else {
						new ScreenSlideAdImageTask(this, partnerimg).execute();
					}
				}
			}

		}
	}

	/**
	 * Because there is no automatic way to indicate the current screen that is
	 * being displayed, this method re-draws the label. It should be called
	 * whenever a change to the displayed screen is made.
	 */
	private void updatePageLabel() {
		// Turns a child index into the page number shown. Index 0 is page 1, and any other index
		// is count − index + 1. With 5 children, index 4 gives page 2 and index 1 gives page 5.
		int index = flipper.getDisplayedChild();
		int count = flipper.getChildCount();
		if (index == 0)
			index = 1;
		else
			index = count - index + 1;
		pageLabel.setText("Trang: " + index + "/" + count);
	}

	/**
	 * Utility method that creates a simple View that could be used as one of
	 * the screens of this application.
	 * 
	 * @param id
	 *            the Android resource identifier of the desired image to
	 *            display on this screen.
	 * @return the newly created View that is suitable for use as a screen in
	 *         this application.
	 */
	private View createPageView(int id) {
		// FIT_CENTER scales the whole image to fit inside the page while keeping its aspect ratio.
		View view = null;
		ImageView imageview = new ImageView(this);
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageview.setImageResource(id);

		view = imageview;
		return view;
	}

	/**
	 * When the user moves their finger from the right to the left edge of the
	 * screen, the next screen should be displayed. When the user moves their
	 * finger from the left to the right edge of the screen, the previous screen
	 * should be displayed. i.e. the same behavior as flipping pages when
	 * reading a book.
	 * 
	 * This method looks at the position of the user's finger when they
	 * initially touched the screen and when they lifted their finger. If these
	 * positions differ, then we assume the user has swiped their finger from
	 * one side of the screen to the other, and thus want to change pages. The
	 * previous screen, or the next screen, is displayed based on the initial
	 * touch X value. The transition is signaled by animating to the previous
	 * screen, or to the next screen.
	 * 
	 * When the user changes pages, the label is also updated.
	 * 
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		// Only DOWN and UP are handled. Any nonzero horizontal difference between them turns a
		// page; equal X values do nothing. The method always returns false.
		switch (touchevent.getAction()) {
		// when user first touches the screen we get the x coordinate
		case MotionEvent.ACTION_DOWN:
			touchStartX = touchevent.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Child 0 is page 1 and child 1 is page 5. The two guards below stop the flipper from
			// wrapping past either end, since showNext and showPrevious would otherwise loop.
			float currentX = touchevent.getX();

			// if left to right swipe on screen
			if (touchStartX < currentX) {
				// If the first page is displayed, then don't show the last page
				if (flipper.getDisplayedChild() == 0)
					break;
				// next screen comes in from left.
				flipper.setInAnimation(this, R.anim.in_from_left);
				// current screen goes out from right.
				flipper.setOutAnimation(this, R.anim.out_to_right);
				// display next screen
				flipper.showNext();
				// Signal to the user which page we're on.
				updatePageLabel();
			}

			// if right to left swipe on screen
			if (touchStartX > currentX) {
				// If the last page is displayed, then don't show the first page
				if (flipper.getDisplayedChild() == 1)
					break;
				// next screen comes in from right.
				flipper.setInAnimation(this, R.anim.in_from_right);
				// current screen goes out from left.
				flipper.setOutAnimation(this, R.anim.out_to_left);
				// display previous screen
				flipper.showPrevious();
				// Signal to the user which page we're on.
				updatePageLabel();
			}
			break;
		}
		return false;
	}

	// show ads
	final void showAdMode(int mode) {
		// Mode 1 leaves only the AdView visible, 2 only the text WebView, and 3 only the image.
		// Other values change nothing.
		if (mode == 1) {
			if (adView.getVisibility() == View.GONE) {
				adView.setVisibility(View.VISIBLE);
			}
			if (adView_text.getVisibility() == View.VISIBLE) {
				adView_text.setVisibility(View.GONE);
			}
			if (adView_image.getVisibility() == View.VISIBLE) {
				adView_image.setVisibility(View.GONE);
			}
		} else if (mode == 2) {
			if (adView.getVisibility() == View.VISIBLE) {
				adView.setVisibility(View.GONE);
			}
			if (adView_text.getVisibility() == View.GONE) {
				adView_text.setVisibility(View.VISIBLE);
			}
			if (adView_image.getVisibility() == View.VISIBLE) {
				adView_image.setVisibility(View.GONE);
			}
		} else if (mode == 3) {
			if (adView.getVisibility() == View.VISIBLE) {
				adView.setVisibility(View.GONE);
			}
			if (adView_text.getVisibility() == View.VISIBLE) {
				adView_text.setVisibility(View.GONE);
			}
			if (adView_image.getVisibility() == View.GONE) {
				adView_image.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
}
