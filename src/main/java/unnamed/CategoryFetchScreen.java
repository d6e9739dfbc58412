/*
 * Builds a list screen for one category: it inflates the shared list layout, starts
 * CategoryLoadTask to fill the list through showItems, and sets up one of three ad banners from
 * values in the default SharedPreferences. The header buttons lead home to the player view or,
 * from the back button, back to the category list held in CategoryScreen's static state.
 * AdBannerImageTask reads adImageView and calls showAdMode when its image arrives, so both must
 * have been set by createView before it finishes.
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

public final class CategoryFetchScreen implements View.OnClickListener {

    /**
     * Set as soon as createView has started the fetch, not when the list has been filled.
     */
    public boolean loaded = false;

    /**
     * Package-visible so CategoryLoadTask can show its dialog and toast against this activity.
     */
    Activity activity;
    private ListView listView;
    private ImageView homeButton;
    private TextView titleView;

    private ImageView backButton;

    private View rootView;

    private SharedPreferences prefs;

    private WebView adWebView;
    ImageView adImageView;
    private AdView adView;

    public final View createView(Activity act, int cateId) {
        activity = act;
        rootView = LayoutInflater.from(act).inflate(R.layout.list, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(act);
        listView = (ListView) rootView.findViewById(R.id.list);
        homeButton = (ImageView) rootView.findViewById(R.id.list_header_home);
        titleView = (TextView) rootView.findViewById(R.id.list_header_title);
        // The back button is only found and wired in category sub-list mode on tab 2, so at other
        // times backButton stays null and taps on it do nothing here.
        if (CategoryScreen.mode == 1 && Radio.currentTab == 2) {
            backButton = (ImageView) rootView.findViewById(R.id.list_header_back);
            backButton.setOnClickListener(this);
        }
        homeButton.setOnClickListener(this);
        // The fetch runs in the background and its result reaches showItems later, so the
        // list stays empty until then.
        new CategoryLoadTask(this, cateId)
                .execute();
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
                // Same link rule as the touch handler; a click is already a whole tap, so no
                // action check is needed.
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
            // with no stored flag the ad views keep their layout visibility. An unset partner name
            // counts as google and uses the AdView; any other name uses the house ad.
            if (prefs.getString("ADS_PARTNERNAME", "google")
                    .equals("google")) {
                showAdMode(1);
                AdRequest adRequest = new AdRequest();
                adView.loadAd(adRequest);
            } else {
                // check whether it is image or text
                if (prefs.getString("ADS_IMAGE", "").trim()
                        .equals("")) {
                    // Text ad, chosen when ADS_IMAGE is blank after trimming: ADS_NAME is loaded
                    // as HTML into the WebView.
                    showAdMode(2);
                    String adName = prefs.getString("ADS_NAME", "");
                    adWebView.loadData(adName, "text/html", "UTF-8");
                } else {
                    String adImage = prefs.getString("ADS_IMAGE", "");
                    // The image view becomes visible only once this task finishes on the UI
                    // thread.
                    new AdBannerImageTask(CategoryFetchScreen.this, adImage)
                            .execute();
                }
            }
        }
        return rootView;
    }

    /**
     * Called by CategoryLoadTask on the UI thread. A null or empty list leaves the current adapter
     * in place.
     */
    public final void showItems(List<FeedItem> items) {
        if (items != null && items.size() > 0) {
            ChannelAdapter adapter = new ChannelAdapter(activity, items);
            listView.setAdapter(adapter);
        }
    }

    public final void setTitle(String _title) {
        titleView.setText(_title);
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
            case R.id.list_header_home: {
                // HOME
                goHome();
                break;
            }
            // On tab 2, back goes home from the top-level list (mode 0) and, from a category's
            // contents (mode 1), restores CategoryScreen.categories; on any other tab it does
            // nothing.
            case R.id.list_header_back: {
                // BACK
                if (CategoryScreen.mode == 0 && Radio.currentTab == 2) {
                    // HOME
                    goHome();
                } else if (CategoryScreen.mode == 1 && Radio.currentTab == 2) {
                    titleView.setText(R.string.title_categories);
                    CategoryAdapter catesAdapter = new CategoryAdapter(
                            activity, CategoryScreen.categories);
                    listView.setAdapter(catesAdapter);
                    // Resetting the shared mode makes the next back tap go home.
                    CategoryScreen.mode = 0;
                }
                break;
            }
        }
    }

    /**
     * Replaces whatever is in Radio.mainLayout with the player view, reusing it once it has been
     * initialized, and selects tab 0.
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
    void showAdMode(int mode) {
        // Each mode shows its own view and hides the other two; any other value changes nothing.
        // Only GONE and VISIBLE are tested, so a view that is INVISIBLE is left as it is.
        if (mode == 1) {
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
            if (mode == 2) {
                if (adView.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.GONE);
                }
                if (adWebView.getVisibility() == View.GONE) {
                    adWebView.setVisibility(View.VISIBLE);
                }
                if (this.adImageView.getVisibility() == View.VISIBLE) {
                    this.adImageView.setVisibility(View.GONE);
                }
            } else if (mode == 3) {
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
