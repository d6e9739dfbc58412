package com.sysalin.app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.PlayerView;

/**
 * The ad slot of each screen, opened as the app opens it: 1 the banner stand-in, 2 ADS_NAME as HTML
 * in the WebView, 3 the image, 0 none.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {

    static final String NAME = "<b>Nghe radio</b> không quảng cáo";
    static final String IMAGE = "http://service.example/images/cat1.png";
    static final String NO_IMAGE = "http://service.example/images/none.png";

    Radio radio;

    @Before
    public void setUp() {
        RadioTestSupport.reset();
    }

    @Test
    public void listTabsShowTheModeTheSettingsSelectAndTapsOpenTheLink() {
        radio = RadioTestSupport.launch();
        RadioTestSupport.runTasks();  // the backend answers partner google
        tab(R.id.tab_channels);
        View channels = Radio.mainLayout.getChildAt(0);
        assertEquals(1, slot(channels));
        assertNotNull(((AdView) channels.findViewById(R.id.adView)).getLastRequest());

        ads(1, 1, "other", "", "service.example/ads/1");
        tab(R.id.tab_categories);
        View categories = Radio.mainLayout.getChildAt(0);
        assertEquals(2, slot(categories));
        WebView text = categories.findViewById(R.id.adView_text);
        assertEquals(NAME, shadowOf(text).getLastLoadData().data);
        assertEquals("text/html", shadowOf(text).getLastLoadData().mimeType);
        tap(text);
        assertBrowser(radio, "http://service.example/ads/1");
        assertNull(shadowOf(radio).getNextStartedActivity()); // one browser a tap

        ads(1, 1, "other", IMAGE, "https://service.example/ads/1");
        tab(R.id.tab_menu);
        View menu = Radio.mainLayout.getChildAt(0);
        assertEquals(0, slot(menu));  // until the download ends
        RadioTestSupport.runTasks();
        assertEquals(3, slot(menu));
        ImageView image = menu.findViewById(R.id.adView_img);
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertBrowser(radio, "https://service.example/ads/1");

        ads(1, 0, "other", IMAGE, "");
        tab(R.id.tab_channels);
        tab(R.id.tab_categories);
        tab(R.id.tab_menu);
        assertEquals(0, slot(channels));
        assertEquals(0, slot(categories));
        assertEquals(0, slot(menu));
    }

    @Test
    public void playerAndTheScreensOpenedFromItAndTheCategories() {
        ads(1, 1, "other", NO_IMAGE, "");
        radio = RadioTestSupport.launch();
        View player = Radio.mainLayout.getChildAt(0);
        RadioTestSupport.runTasks();  // download fails: the bundled background
        assertEquals(3, slot(player));
        ImageView image = player.findViewById(R.id.adView_img);
        assertEquals(R.drawable.bg_player_media_1, shadowOf(image.getDrawable()).getCreatedFromResId());

        tab(R.id.tab_channels);
        row(0).performClick();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                shadowOf(radio).getNextStartedService()).create().startCommand(0, 1);
        ads(0, 1, "google", "", "");  // ADS_ID not above 0: none, whatever the flag
        PlayerView.headerHome.performClick();
        assertEquals(0, slot(root(open(Schedules.class))));
        service.destroy();

        ads(1, 1, "other", "  ", "");  // a blank image link is the text ad
        tab(R.id.tab_categories);
        row(0).performClick();
        View shows = Radio.mainLayout.getChildAt(0);
        assertEquals(2, slot(shows));
        assertEquals(NAME, shadowOf((WebView) shows.findViewById(R.id.adView_text)).getLastLoadData().data);

        ads(1, 2, "other", NO_IMAGE, "");
        tab(R.id.tab_player);
        assertEquals(0, slot(player));
    }

    @Test
    public void screensOpenedFromTheMenu() {
        radio = RadioTestSupport.launch();
        RadioTestSupport.dropTasks();
        prefs().edit().putInt("ADS_FLAG", 1).commit();  // id and partner unset: 10 and google
        tab(R.id.tab_menu);
        row(0).performClick();
        RadioTestSupport.runTasks();
        assertEquals(1, slot(root(open(Update.class))));

        ads(1, 1, "other", "null", "");  // About takes "null" for no image
        row(1).performClick();
        Activity about = open(AboutActivity.class);
        assertEquals(2, slot(root(about)));
        tap(about.findViewById(R.id.adView_text));
        assertNull(shadowOf(about).getNextStartedActivity());  // no link: no browser

        ads(1, 1, "other", IMAGE, "www.example.org");
        row(7).performClick();
        Activity help = open(HelpActivity.class);
        RadioTestSupport.runTasks();
        assertEquals(3, slot(root(help)));
        help.findViewById(R.id.adView_img).performClick();
        assertBrowser(help, "http://www.example.org");

        ads(1, 2, "google", "", "");
        row(2).performClick();
        assertEquals(0, slot(root(open(ScreenSlideActivity.class))));
    }

    /** A finger's tap: down, a small move, up. */
    static void tap(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void ads(int id, int flag, String partner, String image, String link) {
        prefs().edit().putInt("ADS_ID", id).putInt("ADS_FLAG", flag).putString("ADS_PARTNERNAME", partner)
                .putString("ADS_IMAGE", image).putString("ADS_NAME", NAME).putString("ADS_LINK", link).commit();
    }

    /** The mode the slot shows: the one visible view of the three, 0 for none, -1 for several. */
    static int slot(View root) {
        int[] ids = {R.id.adView, R.id.adView_text, R.id.adView_img};
        int shown = 0;
        for (int i = 0; i < ids.length; i++) {
            if (root.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown = shown == 0 ? i + 1 : -1;
            }
        }
        return shown;
    }

    void tab(int id) {
        radio.findViewById(id).performClick();
    }

    View row(int position) {
        ListView list = Radio.mainLayout.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(radio).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void assertBrowser(Activity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
