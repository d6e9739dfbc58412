/*
 * Taps each of the nine rows of Radio's menu tab and checks where it leads. The rows cover the
 * update check with its Update screen, the About and Help texts, the swipe guide, no-ads
 * activation by SMS, the feedback mail, rating and sharing through the store, and the more-apps
 * search. The static helpers tapMenuRow, receiveSms and string are shared with MenuRulesTest.
 * setUp drops the queued start-up tasks, so the update row starts from the shipped rows and its
 * own task is the only one run.
 */
package com.sysalin.app.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ImageDao;
import unnamed.PhoneUtils;

/**
 * The nine rows of Radio's menu tab, each tapped as a user taps it (jobs 11 and 12 of the project).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private Radio radio;

    @Before
    public void setUp() {
        RadioTestSupport.reset();
        radio = RadioTestSupport.launch();
        RadioTestSupport.dropTasks();
    }

    /** Opens the menu tab and taps the row at this position. */
    static void tapMenuRow(Radio radio, int row) {
        radio.findViewById(R.id.tab_menu).performClick();
        ListView list = (ListView) Radio.mainLayout.findViewById(R.id.list);
        list.getAdapter().getView(row, null, list).performClick();
    }

    /** The phone receives an SMS with this text: a 3GPP SMS-DELIVER PDU in GSM 7-bit, from 8785. */
    static void receiveSms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC, SMS-DELIVER, sender 8785, PID 0, DCS 0 (GSM 7-bit), sent 2014-06-01 12:00:00
        pdu.writeBytes(new byte[] {0x00, 0x04, 0x04, (byte) 0x81, 0x78, 0x58, 0x00, 0x00, 0x41, 0x60, 0x10, 0x21, 0, 0, 0});
        // The user-data length counts septets, which for these characters equals the character
        // count.
        pdu.write(body.length());
        // Seven bits per character, rounded up to whole bytes: five characters take (35 + 7) / 8 =
        // 5 bytes.
        byte[] septets = new byte[(body.length() * 7 + 7) / 8];
        for (int i = 0; i < body.length(); i++) { // ASCII letters, digits, '#', '-' and ' ' keep their codes in GSM 7-bit
            // Character i starts at bit 7i. Its low bits go into byte bit/8 shifted left by bit%8,
            // and when bit%8 is 2 or more its top bits spill into the next byte. For i = 2, bit is
            // 14, so byte 1 takes c << 6 and byte 2 takes c >> 2.
            int bit = i * 7, c = body.charAt(i);
            septets[bit / 8] |= (byte) (c << (bit % 8));
            if (bit % 8 > 1) {
                septets[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        pdu.writeBytes(septets);
        // The PDU travels in the pdus extra with format 3gpp, the layout the platform's SMS intent
        // parsing reads. Idling the main looper lets the receiver run before this method returns.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void updateRowFetchesNewerRowsAndTheUpdateScreenSavesThem() throws Exception {
        radio.findViewById(R.id.tab_channels).performClick();
        // Radio.channels is filled when the channels tab opens and holds the three shipped rows at
        // first.
        assertEquals(3, Radio.channels.size());

        tapMenuRow(radio, 0);
        RadioTestSupport.runTasks();
        Intent next = shadowOf(radio).getNextStartedActivity();
        assertEquals(Update.class.getName(), next.getComponent().getClassName());
        Update update = Robolectric.buildActivity(Update.class, next).setup().get();
        update.findViewById(R.id.btnUpdate).performClick();
        // The save runs as a task, so the success text and the hidden button are checked only
        // after the tasks run.
        RadioTestSupport.runTasks();

        assertEquals(string(R.string.updatesuccess), ((TextView) update.findViewById(R.id.txtUpdate)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.btnUpdate).getVisibility());
        // Radio.channels is expected to be null after a save, so the next tab tap reloads the four
        // rows from the table.
        assertNull(Radio.channels);
        radio.findViewById(R.id.tab_channels).performClick();
        assertEquals(4, Radio.channels.size());
        assertEquals("Văn hóa - Đời sống - Khoa giáo - Giáo dục", Radio.channels.get(1).getDescription());
        ImageDao images = new ImageDao(radio);
        images.open();
        // Each of the three icons is expected in the cache under its URL, byte for byte equal to
        // the served file.
        for (String name : new String[] {"cat4", "ch2", "ch4"}) {
            assertArrayEquals(name, Files.readAllBytes(Paths.get("stubs/server/images/" + name + ".png")),
                    images.findByUrl("http://service.example/images/" + name + ".png").getData());
        }
        images.close();

        // A second check finds nothing newer: it toasts noupdate and opens no Update screen.
        tapMenuRow(radio, 0);
        RadioTestSupport.runTasks();
        assertEquals(string(R.string.noupdate), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(radio).getNextStartedActivity());
    }

    @Test
    public void aboutAndContactRowsShowTheirText() {
        tapMenuRow(radio, 1);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(radio).getNextStartedActivity()).setup().get();
        String text = ((TextView) about.findViewById(R.id.custom_about_des)).getText().toString();
        // The text is expected with its markup rendered, so no raw tag remains in it.
        assertTrue(text, text.startsWith("Radio giúp bạn") && text.contains("Phiên bản 1.0") && !text.contains("<b>"));

        tapMenuRow(radio, 7);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(radio).getNextStartedActivity()).setup().get();
        text = ((TextView) help.findViewById(R.id.custom_help_des2)).getText().toString();
        assertTrue(text, text.contains("Email: contact@app.example") && !text.contains("<br/>"));
    }

    @Test
    public void guideRowShowsFivePagesWalkedBySwipes() {
        tapMenuRow(radio, 2);
        ScreenSlideActivity guide = Robolectric.buildActivity(ScreenSlideActivity.class,
                shadowOf(radio).getNextStartedActivity()).setup().get();
        TextView label = (TextView) guide.findViewById(R.id.huongdan_page);
        assertEquals("Trang: 1/5", label.getText().toString());
        swipe(guide, 100); // towards the left edge: backwards at the first page, nothing happens
        assertEquals("Trang: 1/5", label.getText().toString());
        // Five forward swipes from page 1 raise the label to 5, and the last one leaves it there,
        // so the guide stops at the last page instead of wrapping.
        for (int page = 2; page <= 6; page++) {
            swipe(guide, -100);
            assertEquals("Trang: " + Math.min(page, 5) + "/5", label.getText().toString());
        }
        // Five backward swipes return to page 1, and the extra one stays there.
        for (int page = 4; page >= 0; page--) {
            swipe(guide, 100);
            assertEquals("Trang: " + Math.max(page, 1) + "/5", label.getText().toString());
        }
    }

    /** A finger moved across the screen by dx (negative: right to left, to the next page). */
    private static void swipe(Activity activity, float dx) {
        // Down and up are sent 100 ms apart at the same height with no move events between them,
        // so the gesture differs from swipe to swipe only by dx.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
    }

    @Test
    public void noAdsRowSendsTheActivationSmsAndTheReplyTurnsAdsOff() {
        tapMenuRow(radio, 3);
        AppPro pro = Robolectric.buildActivity(AppPro.class, shadowOf(radio).getNextStartedActivity()).setup().get();
        pro.findViewById(R.id.app_pro).performClick();
        // The tap is expected to open the messaging app with the activation text, which carries
        // PhoneUtils.getIMEICode, and to leave a waiting dialog shown until a reply arrives.
        Intent sms = shadowOf(pro).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("8785", sms.getStringExtra("address"));
        assertEquals("RADIO PRO " + PhoneUtils.getIMEICode(pro), sms.getStringExtra("sms_body"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        receiveSms("SUCCESS#2014-06-01");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(radio);
        // A success reply writes ADS_FLAG 0 and stores the reply's date part under SMS_DATE. The
        // getInt default of 1 makes a missing key fail the check.
        assertEquals(0, settings.getInt("ADS_FLAG", 1));
        assertEquals("2014-06-01", settings.getString("SMS_DATE", ""));
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.active_success), shadowOf(result).getMessage().toString());
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the OK tap lets AppPro's finish take effect before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pro.isFinishing());

        // With ads already off, the row only toasts active_status_success and starts nothing.
        tapMenuRow(radio, 3);
        assertEquals(string(R.string.active_status_success), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(radio).getNextStartedActivity());
    }

    @Test
    public void feedbackRowOpensAMailChooserOnlyOnline() {
        tapMenuRow(radio, 4);
        Intent chooser = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals(string(R.string.mail_title_send), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With no active network, the same row is expected to start nothing.
        shadowOf((ConnectivityManager) radio.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapMenuRow(radio, 4);
        assertNull(shadowOf(radio).getNextStartedActivity());
    }

    @Test
    public void rateShareAndMoreAppsRowsOpenTheStore() {
        // While nothing resolves the market intent, the rate row toasts app_rate_error. After a
        // resolver is registered, the second tap starts that intent. filterEquals compares action,
        // data, type, class, package and categories but not extras.
        tapMenuRow(radio, 5);
        assertEquals(string(R.string.app_rate_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(radio).getNextStartedActivity());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sysalin.app.radio"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Details";
        shadowOf(radio.getPackageManager()).addResolveInfoForIntent(market, store);
        tapMenuRow(radio, 5);
        assertTrue(market.filterEquals(shadowOf(radio).getNextStartedActivity()));

        // Sharing goes through a chooser wrapping an ACTION_SEND whose text is the app's store
        // page.
        tapMenuRow(radio, 6);
        Intent chooser = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.sysalin.app.radio", share.getStringExtra(Intent.EXTRA_TEXT));

        // Like the rate row, the more-apps row does nothing until its search intent resolves.
        tapMenuRow(radio, 8);
        assertNull(shadowOf(radio).getNextStartedActivity());
        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Sample+Studio\""));
        shadowOf(radio.getPackageManager()).addResolveInfoForIntent(search, store);
        tapMenuRow(radio, 8);
        search = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("market://search?q=pub:\"Sample+Studio\"", search.getDataString());
    }
}
