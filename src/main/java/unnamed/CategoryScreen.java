/*
 * Builds the top-level category list screen and owns the static category list and mode that
 * CategoryFetchScreen and ChannelScreen also read and reset from their back buttons. createView
 * fills the list, wires the header buttons and sets up one of three ad banners from the default
 * SharedPreferences; CategoryAdImageTask later calls back into showAdMode and adImageView.
 * refreshAds can then hide the banners once ads are turned off, without rebuilding the view.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.sysalin.app.radio.R;
import com.sysalin.app.radio.Radio;

import java.util.List;

public final class CategoryScreen implements View.OnClickListener {
    /**
     * Shared across screens; createView overwrites it on every call, null included, and back taps
     * rebuild the category list from it.
     */
    public static List<Category> categories = null;
    /**
     * 0 means the category list is shown, 1 that back should return to it; the back handlers here
     * and in the other screens reset it to 0.
     */
    public static int mode = 0;

    public boolean loaded = false;

    private Activity activity;
    private ListView listView;
    private ImageView homeButton;
    private TextView titleView;

    private ImageView backButton;

    private View rootView;

    private SharedPreferences prefs;
    private WebView adWebView;
    ImageView adImageView;
    private AdView adView;

    public final View createView(Activity act, List<Category> cates) {
        activity = act;
        rootView = LayoutInflater.from(act).inflate(R.layout.list, null);
        // Stored before the empty check, so a null or empty argument still replaces the previous
        // shared list.
        categories = cates;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        listView = (ListView) rootView.findViewById(R.id.list);
        homeButton = (ImageView) rootView.findViewById(R.id.list_header_home);
        titleView = (TextView) rootView.findViewById(R.id.list_header_title);

        backButton = (ImageView) rootView.findViewById(R.id.list_header_back);

        homeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // With no categories the title and adapter are left unset and mode keeps its old value.
        if (cates != null && cates.size() > 0) {
            titleView.setText(R.string.title_categories);
            CategoryAdapter catesAdapter = new CategoryAdapter(activity,
                    cates);
            listView.setAdapter(catesAdapter);
            CategoryScreen.mode = 0;
        }

        loaded = true;

        adWebView = (WebView) rootView.findViewById(R.id.adView_text);
        adImageView = (ImageView) rootView.findViewById(R.id.adView_img);
        adView = (AdView) rootView.findViewById(R.id.adView);

        // Returning false lets the WebView still handle the touch. The link opens once a tap, when
        // the finger lifts.
        adWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String webLink = prefs.getString("ADS_LINK", "");
                if (event.getAction() == MotionEvent.ACTION_UP && !webLink.equals("")) {
                    if (!webLink.startsWith("http://")
                            && !webLink.startsWith("https://"))
                        webLink = "http://" + webLink;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
                    activity.startActivity(i);
                }
                return false;
            }
        });

        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same link rule as the touch handler, without the action check.
                String webLink = prefs.getString("ADS_LINK", "");
                if (!webLink.equals("")) {
                    if (!webLink.startsWith("http://")
                            && !webLink.startsWith("https://"))
                        webLink = "http://" + webLink;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
                    activity.startActivity(i);
                }
            }
        });

        // check whether it should be shown or not
        if (prefs.getInt("ADS_ID", 10) > 0
                && prefs.getInt("ADS_FLAG", 0) == 1) {
            // Reached only when ADS_ID is above 0 (10 if unset) and ADS_FLAG is 1 (0 if unset), so
            // ads appear only after a flag of 1 has been stored. An unset partner name means
            // google and the AdView; anything else means a house ad.
            if (prefs.getString("ADS_PARTNERNAME", "google")
                    .equals("google")) {
                showAdMode(1);
                AdRequest adRequest = new AdRequest();
                adView.loadAd(adRequest);
            } else {
                // check whether it is image or text
                if (prefs.getString("ADS_IMAGE", "").trim()
                        .equals("")) {
                    // Text ad when the image link is blank after trimming, e.g. "  "; otherwise
                    // the untrimmed value goes to the image task.
                    showAdMode(2);
                    String adName = prefs.getString("ADS_NAME", "");
                    adWebView.loadData(adName, "text/html", "UTF-8");
                } else {
                    String adImage = prefs.getString("ADS_IMAGE", "");
                    // The image view becomes visible only once this task finishes.
                    new CategoryAdImageTask(CategoryScreen.this, adImage)
                            .execute();
                }
            }
        }
        return rootView;
    }

    /**
     * Only hides ad views and never shows them. It hides them when ADS_ID is not above 0 or ADS_FLAG
     * is not 1. Each view is null-checked so views not yet built are skipped, and rootView is null
     * before createView.
     */
    public final View refreshAds() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // This condition is the exact negation of the one createView uses to set up ads.
        if (prefs.getInt("ADS_ID", 10) <= 0
                || prefs.getInt("ADS_FLAG", 0) != 1) {
            // here you hide your advertisement view
            if (adView != null) {
                if (adView.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.GONE);
                }
            }
            if (adWebView != null) {
                if (adWebView.getVisibility() == View.VISIBLE) {
                    adWebView.setVisibility(View.GONE);
                }
            }
            if (adImageView != null) {
                if (adImageView.getVisibility() == View.VISIBLE) {
                    adImageView.setVisibility(View.GONE);
                }
            }
        }
        return rootView;
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {

            case R.id.list_header_home: {
                // HOME
                goHome();
                break;
            }
            // Unlike the other screens, back here does not check the current tab: mode 0 goes
            // home, mode 1 restores the category list and resets mode.
            case R.id.list_header_back: {
                // BACK
                if (mode == 0) {
                    // HOME
                    goHome();
                } else if (mode == 1) {
                    titleView.setText(R.string.title_categories);
                    CategoryAdapter catesAdapter = new CategoryAdapter(
                            activity, categories);
                    listView.setAdapter(catesAdapter);
                    mode = 0;
                }
                break;
            }
        }

    }

    /**
     * Clears Radio.mainLayout, puts the player view in it, reusing it once initialized, and
     * selects tab 0.
     */
    private void goHome() {
        // Home
        Radio.mainLayout.removeAllViews();
        if (Radio.playerView.initialized) {
            Radio.mainLayout.addView(Radio.playerView.refreshView());
        } else {
            Radio.mainLayout.addView(Radio.playerView.createView(activity, null));
        }
        Radio.selectTab(0);
    }

    // 1: Google ads, 2: text ads, 3: image ads
    final void showAdMode(int adMode) {
        // Each mode shows its own view and hides the other two; any other value changes nothing.
        // Only GONE and VISIBLE are tested, so an INVISIBLE view is left untouched.
        if (adMode == 1) {
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
            }
            if (adWebView.getVisibility() == View.VISIBLE) {
                adWebView.setVisibility(View.GONE);
            }
            if (this.adImageView.getVisibility() == View.VISIBLE) {
                this.adImageView.setVisibility(View.GONE);
            }
        } else {
            if (adMode == 2) {
                if (adView.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.GONE);
                }
                if (adWebView.getVisibility() == View.GONE) {
                    adWebView.setVisibility(View.VISIBLE);
                }
                if (this.adImageView.getVisibility() == View.VISIBLE) {
                    this.adImageView.setVisibility(View.GONE);
                }
            } else if (adMode == 3) {
                if (adView.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.GONE);
                }
                if (adWebView.getVisibility() == View.VISIBLE) {
                    adWebView.setVisibility(View.GONE);
                }
                if (this.adImageView.getVisibility() == View.GONE) {
                    this.adImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
