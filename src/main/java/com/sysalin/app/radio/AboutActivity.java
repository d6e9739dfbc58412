/*
 * Shows the about screen with an HTML-formatted description and one of three ad slots, chosen from
 * default shared preferences that other code writes. onCreate reads ADS_ID, ADS_FLAG and
 * ADS_PARTNERNAME to pick one of three slots: a Google AdView, a WebView rendering ADS_NAME as
 * HTML, or an ImageView that AboutAdImageTask fills later. setAdState then leaves only the chosen
 * slot visible. Tapping the text or image slot opens ADS_LINK in a browser, and onStart and onStop
 * report the activity to EasyTracker.
 */
package com.sysalin.app.radio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public class AboutActivity extends Activity
{
    private SharedPreferences preferences;
    private AdView adView;
    /**
     * Package-private so AboutAdImageTask can set its image once the background load finishes.
     */
    ImageView adImageView;
    private WebView adTextView;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ((TextView) findViewById(R.id.custom_about_des)).setText(Html.fromHtml(this.getResources().getString(
                R.string.custom_about_des)));
        this.adTextView = (WebView) this.findViewById(R.id.adView_text);
        this.adImageView = (ImageView) this.findViewById(R.id.adView_img);
        this.adView = (AdView) this.findViewById(R.id.adView);
        // The listener returns false so the WebView still handles the touch itself. The link opens
        // only on ACTION_UP, so one tap launches one browser intent, and nothing happens while
        // ADS_LINK is unset.
        this.adTextView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View v, final MotionEvent event)
            {
                String adsLink = AboutActivity.this.preferences.getString("ADS_LINK", "");
                if (event.getAction() == MotionEvent.ACTION_UP && !adsLink.equals(""))
                {
                    if (!adsLink.startsWith("http://") && !adsLink.startsWith("https://")) adsLink = "http://" + adsLink;
                    AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adsLink)));
                }
                return false;
            }
        });
        this.adImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                String adsLink = AboutActivity.this.preferences.getString("ADS_LINK", "");
                if (!adsLink.equals(""))
                {
                    if (!adsLink.startsWith("http://") && !adsLink.startsWith("https://")) adsLink = "http://" + adsLink;
                    AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adsLink)));
                }
            }
            
        });
        // Ads show only when ADS_ID is positive and ADS_FLAG is 1. With nothing stored, ADS_ID
        // defaults to 10 but ADS_FLAG defaults to 0, so no slot is filled and all three keep their
        // layout visibility. AppPro writes ADS_FLAG 0 after a successful activation, which also
        // turns this block off.
        if (this.preferences.getInt("ADS_ID", 10) > 0 && this.preferences.getInt("ADS_FLAG", 0) == 1)
        {
            if (this.preferences.getString("ADS_PARTNERNAME", "google").equals("google"))
            {
                this.setAdState(1);
                final AdRequest adRequest = new AdRequest();
                this.adView.loadAd(adRequest);
            }
            else
            {
                // A blank or literal "null" ADS_IMAGE selects the text ad. Any other value is
                // passed untrimmed to the image task, which switches the slot only after its load
                // completes.
                if (this.preferences.getString("ADS_IMAGE", "").trim().equals("")
                        || this.preferences.getString("ADS_IMAGE", "").trim().equals("null"))
                {
                    this.setAdState(2);
                    String adTextData = this.preferences.getString("ADS_NAME", "");
                    this.adTextView.loadData(adTextData, "text/html", "UTF-8");
                }
                else
                {
                    final String adUrl = this.preferences.getString("ADS_IMAGE", "");
                    new AboutAdImageTask(this, adUrl).execute();
                }
            }
        }
    }
    
    /**
     * Makes exactly one slot visible for states 1 (AdView), 2 (text WebView) and 3 (image); any
     * other value changes nothing. Each view is only toggled between GONE and VISIBLE, so a view
     * that is INVISIBLE is left as it is.
     */
    final void setAdState(final int adState)
    {
        if (adState == 1) // 1: quang cao google
        {
            if (this.adView.getVisibility() == View.GONE) this.adView.setVisibility(View.VISIBLE);
            if (this.adTextView.getVisibility() == View.VISIBLE) this.adTextView.setVisibility(View.GONE);
            if (this.adImageView.getVisibility() == View.VISIBLE) this.adImageView.setVisibility(View.GONE);
        }
        else if (adState == 2) // 2: quang cao do toi tu he thong admin tu
        // lam
        {
            if (this.adView.getVisibility() == View.VISIBLE) this.adView.setVisibility(View.GONE);
            if (this.adTextView.getVisibility() == View.GONE) this.adTextView.setVisibility(View.VISIBLE);
            if (this.adImageView.getVisibility() == View.VISIBLE) this.adImageView.setVisibility(View.GONE);
        }
        else if (adState == 3) // 3: lay quang cao do toi tu 1 he thong quang
        // cao ngoai
        {
            if (this.adView.getVisibility() == View.VISIBLE) this.adView.setVisibility(View.GONE);
            if (this.adTextView.getVisibility() == View.VISIBLE) this.adTextView.setVisibility(View.GONE);
            if (this.adImageView.getVisibility() == View.GONE) this.adImageView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }
}
