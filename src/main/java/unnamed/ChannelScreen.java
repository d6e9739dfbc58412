/*
 * Builds the channel list screen from a given list, shown through FavoriteChannelAdapter, and sets
 * up one of three ad banners from the default SharedPreferences. reloadChannels later refills the
 * list from ChannelDao and hides the banners when ads are off; ChannelAdImageTask calls back into
 * showAdMode and adImageView when its image is ready. The back button works on CategoryScreen's
 * static mode and list, so on tab 2 it can replace the channel list with the category list.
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

public final class ChannelScreen implements View.OnClickListener {

    /**
     * Set at the end of list setup in createView, before the ads are configured.
     */
    public boolean loaded = false;

    private Activity activity;
    private ListView listView;
    private ImageView homeButton;
    private TextView titleView;

    private View rootView;

    private SharedPreferences prefs;

    private WebView adWebView;
    /**
     * Package-visible so ChannelAdImageTask can set the loaded bitmap or fallback on it.
     */
    ImageView adImageView;
    private AdView adView;

    public final View createView(Activity act, List<Channel> channels) {
        activity = act;
        rootView = LayoutInflater.from(act).inflate(R.layout.list, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        listView = (ListView) rootView.findViewById(R.id.list);
        homeButton = (ImageView) rootView.findViewById(R.id.list_header_home);
        titleView = (TextView) rootView.findViewById(R.id.list_header_title);

        homeButton.setOnClickListener(this);
        // The back button is not kept in a field; only its listener is set.
        rootView.findViewById(R.id.list_header_back).setOnClickListener(this);

        // Must run after listView and titleView are found, since it writes to both.
        showChannels(channels);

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
            // with no stored flag no ad view is touched. An unset partner name counts as google
            // and uses the AdView; any other name uses the house ad.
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
                    // The image view becomes visible only once this task finishes.
                    new ChannelAdImageTask(ChannelScreen.this, adImage)
                            .execute();
                }
            }
        }
        return rootView;
    }

    private void showChannels(List<Channel> channels) {
        // A non-empty list sets the channel title and adapter; null or empty clears the list with
        // a null adapter and leaves the title as it was.
        if (channels != null && channels.size() > 0) {
            titleView.setText(R.string.title_channel);
            FavoriteChannelAdapter catesAdapter = new FavoriteChannelAdapter(
                    activity, channels);
            listView.setAdapter(catesAdapter);
        } else {
            listView.setAdapter(null);
        }
    }

    public final void setTitle(String _title) {
        titleView.setText(_title);
    }

    /**
     * Re-reads every channel on each call. open() comes before getAll() and close() follows once
     * the list is in hand. An empty result empties the list.
     */
    public final View reloadChannels() {
        ChannelDao channelDao = new ChannelDao(activity);
        channelDao.open();
        List<Channel> channels = channelDao.getAll();
        channelDao.close();
        showChannels(channels);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // This only hides: ads turned on since createView are not shown here, and views still null
        // are skipped.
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
            // Back uses CategoryScreen's shared state: on tab 2, mode 0 goes home and mode 1 puts
            // the category list into this screen's list view; on other tabs it does nothing.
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
                    // After the reset, a second back tap goes home.
                    CategoryScreen.mode = 0;
                }
                break;
            }
        }

    }

    /**
     * Clears Radio.mainLayout, adds the player view, reusing it once initialized, and selects tab
     * 0.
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
        // Only GONE and VISIBLE are tested, so an INVISIBLE view is left as it is.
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
