package com.sysalin.app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The ad settings that the ad slots and AppPro read, fetched from the backend when Radio opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {

    @Before
    public void setUp() {
        RadioTestSupport.reset();
    }

    @Test
    public void settingsHoldTheBackendsAnswerForThisDeviceAfterStart() {
        RadioTestSupport.launch();
        SharedPreferences prefs = AdSlotTest.prefs();
        assertFalse(prefs.contains("ADS_FLAG"));  // fetched in the background
        RadioTestSupport.runTasks();
        assertEquals(1, prefs.getInt("ADS_ID", -1));
        assertEquals(1, prefs.getInt("ADS_FLAG", -1));
        assertEquals("google", prefs.getString("ADS_PARTNERNAME", null));
        assertEquals("", prefs.getString("ADS_IMAGE", null));
        assertEquals(AdSlotTest.NAME, prefs.getString("ADS_NAME", null));
        assertEquals("http://service.example/ads/1", prefs.getString("ADS_LINK", null));
        assertEquals("Soạn tin theo cú pháp gửi tổng đài để nghe radio không quảng cáo.",
                prefs.getString("ADS_ADCOMMENT", null));
        assertEquals("8785", prefs.getString("SMS_NUMBER", null));
        assertEquals("RADIO PRO", prefs.getString("SMS_CONTENT", null));
    }

    @Test
    public void failedFetchLeavesTheSettingsAsTheyWere() {
        AdSlotTest.ads(7, 0, "other", "", "service.example/ads/7");
        RadioTestSupport.launch();
        BackendServer.stop();
        assertFalse("the backend stand-in this test stops", Boolean.getBoolean(BackendServer.RUNNING));
        try {
            RadioTestSupport.runTasks();
        } finally {
            BackendServer.start();
        }
        assertTrue("the backend stand-in back for the next tests", Boolean.getBoolean(BackendServer.RUNNING));
        SharedPreferences prefs = AdSlotTest.prefs();
        assertEquals(7, prefs.getInt("ADS_ID", -1));
        assertEquals(0, prefs.getInt("ADS_FLAG", -1));
        assertEquals("other", prefs.getString("ADS_PARTNERNAME", null));
        assertEquals("service.example/ads/7", prefs.getString("ADS_LINK", null));
    }
}
