/*
 * Builds a schedule screen for one entry picked elsewhere: the header shows the "title" and "des"
 * intent extras, and the morning, afternoon and evening groups of views are looked up by id before
 * ScheduleLoadTask is started with this activity. The same onCreate also sets up one ad slot from
 * values stored in the default shared preferences. Those values decide which of three ad views is
 * shown: the AdView, the HTML WebView, or the ImageView. Tapping the WebView or clicking the
 * ImageView opens the stored ad link in a browser.
 */
package com.sysalin.app.radio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public class Schedules extends StaticActivity {

	/**
	 * Each period (morning, afternoon, evening) has its own text view, layout and divider, all
	 * assigned in onCreate. These fields are package-visible, not private, so other classes in
	 * this package can reach them.
	 */
	TextView morningText;
	
	TextView afternoonText;
	
	TextView eveningText ;
	
	LinearLayout morningLayout ;
	
	LinearLayout afternoonLayout;
	
	LinearLayout eveningLayout;

	Context context;
	
	LayoutInflater inflater;
	
	int scheduleId = 0;
	
	private String title = "";
	
	private String des = "";
	
	private TextView header_title;
	
	private TextView header_des;
	
	View morningDivider ;
	
	View afternoonDivider ;
	
	View eveningDivider ;
	
	private WebView adView_text;
	
	private AdView adView;
	
	ImageView adView_image;
	
	/**
	 * Ad settings are read from these preferences once in onCreate. The ad link is read again on
	 * every tap, so a link saved after the screen opened is still used.
	 */
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduler_radio);
		context = this;
		inflater = getLayoutInflater();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// scheduleId is 0 when the intent has no "ID" extra. The loading task reads it to build
		// the schedule URL.
		scheduleId = getIntent().getIntExtra("ID",0);
		
		title = getIntent().getStringExtra("title");
		
		des = getIntent().getStringExtra("des");
		
		header_title = (TextView)findViewById(R.id.scheduler_radio_header_title);
		header_des = (TextView)findViewById(R.id.scheduler_radio_header_des);
		
		header_title.setText(title);
		header_des.setText(des);
		
		morningText = (TextView)findViewById(R.id.scheduler_radio_tv_sang);
		
		afternoonText = (TextView)findViewById(R.id.scheduler_radio_tv_chieu);
		
		eveningText = (TextView)findViewById(R.id.scheduler_radio_tv_toi);
		
		morningLayout = (LinearLayout)findViewById(R.id.scheduler_radio_ll_sang);
		
		afternoonLayout = (LinearLayout)findViewById(R.id.scheduler_radio_ll_chieu);
		
		eveningLayout = (LinearLayout)findViewById(R.id.scheduler_radio_ll_toi);
		
		morningDivider = findViewById(R.id.view1);
		afternoonDivider = findViewById(R.id.view2);
		eveningDivider = findViewById(R.id.view3);
		
		// Every section field is assigned before this line, so the task, which gets this activity,
		// finds them set however early it runs.
		new ScheduleLoadTask(this).execute();
		
		adView_text = (WebView)findViewById(R.id.adView_text);
		adView_image = (ImageView)findViewById(R.id.adView_img);
		adView = (AdView)findViewById(R.id.adView);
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
				// Returning false leaves the touch unconsumed, so the WebView still handles it.
				// The link opens once a tap, when the finger lifts.
				return false;
			}
		});
		adView_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Uses the same link rules as the WebView listener, but runs on a click, so the
				// link opens once per click.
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
		// ADS_ID defaults to 10, so a missing key counts as ads on. A value of zero or less skips
		// all ad setup, and the three ad views keep the visibility the layout gave them.
		if (ads_id > 0) {
			// Only ADS_FLAG == 1 shows an ad. The default is 0, so a missing flag shows none.
			int ads_type = prefs.getInt("ADS_FLAG", 0);
			if (ads_type == 1) {
				// show ads
				String partnername = prefs.getString("ADS_PARTNERNAME",
						"google");
				// The partner name defaults to "google", so with no stored name the AdView is
				// shown and given a plain AdRequest.
				if (partnername.equals("google")) {
					showAdMode(1);
					adView.loadAd(new AdRequest());
				} else {
					String partnerimg = prefs.getString("ADS_IMAGE", "");
					// An image value that is empty or only whitespace means a text ad: the HTML
					// stored under ADS_NAME is loaded into the WebView. Otherwise the image task
					// is started with that value, and showAdMode is not called here.
					if (partnerimg.trim().equals("")) {
						showAdMode(2);
						String partnertxt = prefs.getString("ADS_NAME", "");
						adView_text.loadData(partnertxt, "text/html", "UTF-8");
					} else {
						new SchedulesAdImageTask(this, partnerimg).execute();
					}
				}
			}

		}
	}
	
	// show ads
	final void showAdMode(int mode) {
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
		// Tracking starts in onStart and stops in onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	
}
