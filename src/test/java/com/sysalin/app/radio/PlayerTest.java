/*
 * Plays channels and listened shows picked through Radio's lists, then drives the player tab's
 * buttons and checks both the shown controls and the services behind them. Streams are registered
 * as ShadowMediaPlayer media before launch, so each one opens after 500 ms of main-looper time,
 * and tests move time forward with idle. Channels play through PlayerService and listened shows
 * through PLayerServiceListended, and both are read through static fields. The helpers here start
 * playback via the lists, run the started services, and count the call-state listeners a service
 * holds.
 */
package com.sysalin.app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalTime;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.ChannelDao;
import unnamed.PlayerView;
import unnamed.ShowDao;

/**
 * The player as a user runs it: a channel or a listened show picked from Radio's lists, then the
 * buttons on the player tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    Radio radio;

    @Before
    public void setUp() {
        RadioTestSupport.reset();
        // Every stream the tests can reach gets a MediaInfo before Radio launches.
        for (String name : new String[] {"vov1", "vov2", "vov3", "thoisu-6h", "thoisu-18h", "cauchuyen"}) {
            stream(name);
        }
        radio = RadioTestSupport.launch();
        // Dropping the start-up tasks keeps the channel list at the shipped three, so rows 0 to 2
        // are VOV1 to VOV3.
        RadioTestSupport.dropTasks();
        RadioTestSupport.runServices(); // the player tab's own start
    }

    /** The device's part: the stream opens in half a second and lasts ten hours. */
    static ShadowMediaPlayer.MediaInfo stream(String name) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(36000000, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://service.example/stream/" + name + ".mp3"), info);
        // Returned so a test can schedule info or error events on the stream at an offset.
        return info;
    }

    /** Taps a tab (none for 0), then a row of the list shown. */
    static void tapRow(int tab, int row) {
        // Tab 0 means the list already shown is used, as after opening a category.
        if (tab != 0) {
            Radio.activity.findViewById(tab).performClick();
        }
        ListView list = (ListView) Radio.mainLayout.findViewById(R.id.list);
        list.getAdapter().getView(row, null, list).performClick();
    }

    /** Plays a channel from the channels tab. */
    static PlayerService playChannel(int row) {
        tapRow(R.id.tab_channels, row);
        // The started service is run and returned, so a test can reach its system services.
        return RadioTestSupport.runServices();
    }

    /** Opens the first category (its listened shows come from the backend) and taps a show. */
    static PLayerServiceListended playShow(int row) {
        Radio.activity.findViewById(R.id.tab_categories).performClick();
        // Row 0 is the first category. Its shows come from a task, hence runTasks before the
        // second tap.
        tapRow(0, 0);
        RadioTestSupport.runTasks();
        tapRow(0, row);
        return RadioTestSupport.runServices();
    }

    static View view(int id) {
        return Radio.mainLayout.findViewById(id);
    }

    static void click(int id) {
        view(id).performClick();
    }

    static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int icon(int id) {
        // Reads the resource id the drawable was created from, which tells btn_play from btn_pause
        // and the star states apart.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Advances the main looper's clock and runs everything due by then, including the media
     * player's scheduled prepare and events.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Notification notification() {
        return shadowOf((NotificationManager) Radio.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(302053);
    }

    /** How many call-state listeners the service has registered and not taken back. */
    static int callListeners(Service service) throws ReflectiveOperationException {
        // The shadow's listener lookup is not public, so it is reached by reflection. If the
        // shadow has no getListenersForFlags(int), getDeclaredMethod throws and the test fails.
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        int count = 0;
        // Only listeners registered for LISTEN_CALL_STATE are counted, by walking the returned
        // collection.
        for (Object listener : (Iterable<?>) listeners.invoke(shadowOf((TelephonyManager) service
                .getSystemService(Context.TELEPHONY_SERVICE)), PhoneStateListener.LISTEN_CALL_STATE)) {
            count++;
        }
        return count;
    }

    /** Stops the player's service as the app does when it switches services. */
    static void stopPlayer() {
        // Stops the service through the intent PlayerView keeps, then runs the services so
        // teardown happens before the checks.
        Radio.activity.stopService(PlayerView.serviceIntent);
        RadioTestSupport.runServices();
    }

    @Test
    public void playAChannelFromTheChannelsTab() throws ReflectiveOperationException {
        PlayerService service = playChannel(0); // the service's second start: the tab's was the first
        // One listener after two starts: starting again does not register a second one.
        assertEquals(1, callListeners(service));
        assertEquals(0, Radio.currentTab);
        assertEquals("VOV1", text(R.id.player_header_title));
        assertEquals(radio.getString(R.string.status_connecting), text(R.id.player_textview_totalDuration));
        assertEquals(R.drawable.btn_pause, icon(R.id.player_btn_play));
        assertNotNull(notification());
        // At 500 ms the stream has prepared, so it plays and the connecting status gives way to an
        // empty duration.
        idle(500);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        assertEquals("", text(R.id.player_textview_totalDuration));

        click(R.id.player_btn_play);
        assertFalse(PlayerService.playing);
        assertFalse(PlayerService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play, icon(R.id.player_btn_play));

        // Offline, tapping play again is expected to show error_connect_info and keep the play
        // icon.
        shadowOf((ConnectivityManager) radio.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.player_btn_play);
        assertEquals(radio.getString(R.string.error_connect_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(R.drawable.btn_play, icon(R.id.player_btn_play));

        // Stopping the service removes its notification and takes back its call-state listener.
        stopPlayer();
        assertNull(notification());
        assertEquals(0, callListeners(service));
    }

    @Test
    public void nextAndPreviousWrapOverTheStoredChannelsAndReloadReplays() {
        playChannel(0);
        click(R.id.player_btn_previous); // first -> last
        assertEquals("VOV3", text(R.id.player_header_title));
        click(R.id.player_btn_next); // last -> first
        assertEquals("VOV1", text(R.id.player_header_title));
        click(R.id.player_btn_next);
        assertEquals("VOV2", text(R.id.player_header_title));
        idle(500);
        assertTrue(PlayerService.playing);

        // Reload is expected to build a new player instance and reconnect to the same channel.
        io.vov.vitamio.MediaPlayer before = PlayerService.mediaPlayer;
        click(R.id.player_btn_reload);
        assertEquals("VOV2", text(R.id.player_header_title));
        assertTrue(PlayerService.connecting);
        assertTrue(before != PlayerService.mediaPlayer);

        // idle(0) runs pending main-looper work before the button's geometry is read. The reload
        // button must be at least as wide as previous and end inside the window.
        idle(0);
        View reload = view(R.id.player_btn_reload);
        int[] at = new int[2];
        reload.getLocationInWindow(at);
        assertTrue(reload.getWidth() >= view(R.id.player_btn_previous).getWidth()
                && at[0] + reload.getWidth() <= reload.getRootView().getWidth());
    }

    static boolean channelIsFavourite() {
        ChannelDao dao = new ChannelDao(Radio.activity);
        dao.open();
        // getFavourites returns null when nothing is starred, hence the null check before the
        // first row is read. Only VOV1, whose id is 1, counts.
        boolean favourite = dao.getFavourites() != null && dao.getFavourites().get(0).getId() == 1;
        dao.close();
        return favourite;
    }

    static boolean showIsSaved() {
        ShowDao dao = new ShowDao(Radio.activity);
        dao.open();
        boolean saved = dao.existsBySourceUrl("http://service.example/stream/thoisu-6h.mp3");
        dao.close();
        return saved;
    }

    @Test
    public void favouriteStarStoresTheChannelOrTheShow() {
        playChannel(0);
        click(R.id.player_header_star);
        // The starred icon is icon_yeu_thich and the unstarred one icon_yeu_thich_hover. The same
        // button stores a channel while a channel plays and a show while a show plays.
        assertEquals(R.drawable.icon_yeu_thich, icon(R.id.player_header_star));
        assertTrue(channelIsFavourite());
        click(R.id.player_header_star);
        assertEquals(R.drawable.icon_yeu_thich_hover, icon(R.id.player_header_star));
        assertFalse(channelIsFavourite());

        playShow(0);
        click(R.id.player_header_star);
        assertEquals(R.drawable.icon_yeu_thich, icon(R.id.player_header_star));
        assertTrue(showIsSaved());
        click(R.id.player_header_star);
        assertEquals(R.drawable.icon_yeu_thich_hover, icon(R.id.player_header_star));
        assertFalse(showIsSaved());
    }

    @Test
    public void playAListenedShowWalkItsCategoryAndPause() throws ReflectiveOperationException {
        PLayerServiceListended service = playShow(1);
        Radio.activity.startService(PlayerView.serviceIntent); // started again, as a new player tab does
        RadioTestSupport.runServices();
        // Still one listener after the extra start, as with PlayerService.
        assertEquals(1, callListeners(service));
        assertEquals("Thời sự 18 giờ", text(R.id.player_header_title));
        assertEquals(radio.getString(R.string.status_connecting), text(R.id.player_textview_totalDuration));
        assertEquals(R.drawable.btn_pause, icon(R.id.player_btn_play));
        // Next and previous walk the three shows of the opened category and wrap at both ends,
        // like the channel list.
        click(R.id.player_btn_next);
        assertEquals("Câu chuyện thời sự", text(R.id.player_header_title));
        click(R.id.player_btn_next); // last -> first
        assertEquals("Thời sự 6 giờ", text(R.id.player_header_title));
        click(R.id.player_btn_previous); // first -> last
        assertEquals("Câu chuyện thời sự", text(R.id.player_header_title));
        idle(500);
        // PLayerServiceListended holds an android.media.MediaPlayer, while PlayerService holds an
        // io.vov.vitamio.MediaPlayer.
        android.media.MediaPlayer player = PLayerServiceListended.mediaPlayer;
        assertTrue(player.isPlaying());

        click(R.id.player_btn_play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.btn_play, icon(R.id.player_btn_play));
        click(R.id.player_btn_play); // resumed, not opened again
        assertTrue(player.isPlaying());
        assertTrue(player == PLayerServiceListended.mediaPlayer);
        assertEquals(R.drawable.btn_pause, icon(R.id.player_btn_play));

        stopPlayer();
        assertNull(notification());
        assertEquals(0, callListeners(service));
    }

    /** The entry of VOV1's day airing now, as the backend stand-in marks it, or null. */
    static String airingOnVov1() {
        // LocalTime.toString begins with a zero-padded HH:mm, so the first five characters compare
        // as strings in time order. The loop keeps the last entry whose start is not after now. At
        // 12:30 that is the 11:00 entry; before 05:00 nothing matches and null is returned.
        String now = LocalTime.now().toString().substring(0, 5), airing = null;
        for (String entry : new String[] {"05:00  Thời sự sáng", "08:00  Câu chuyện thời sự", "11:00  Thời sự trưa",
                "13:00  Chính sách và cuộc sống", "16:00  Bản tin chiều", "18:00  Thời sự tối",
                "20:00  Diễn đàn dân chủ", "22:30  Bản tin cuối ngày"}) {
            airing = entry.substring(0, 5).compareTo(now) <= 0 ? entry : airing;
        }
        return airing;
    }

    /** Lets the player's schedule thread fetch and post, for up to ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the ten seconds. Each round idles the main looper so results
        // posted from the thread are applied, and the real sleep lets that thread make progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void nowPlayingLineShowsTheEntryAiringOrHides() throws InterruptedException {
        TextView header = (TextView) view(R.id.player_tv_scheduler);
        TextView line = (TextView) view(R.id.player_tv_scheduler_radio);
        // The airing entry is read both before and after the play, so a minute boundary crossed
        // during the fetch still matches one of them.
        String before = airingOnVov1();
        playChannel(0);
        // Waits until the line is either hidden or filled, the two outcomes the test accepts.
        waitFor(() -> line.getVisibility() == View.GONE || line.length() > 0);
        String after = airingOnVov1(), shown = line.getText().toString();
        if (before == null && after == null) { // before the day's first entry
            assertEquals(View.GONE, header.getVisibility());
        } else {
            // The shown line is the whole entry, time included.
            assertTrue(shown, shown.equals(before) || shown.equals(after));
            assertEquals(View.VISIBLE, header.getVisibility());
            assertEquals(View.VISIBLE, line.getVisibility());
        }

        playChannel(2); // VOV3 has no schedule
        // Switching to a channel without a schedule must hide the line that VOV1 may have filled.
        waitFor(() -> line.getVisibility() == View.GONE);
        assertEquals(View.GONE, header.getVisibility());
    }

    /** Taps the player's header home and shows the Schedules screen it opens. */
    View openSchedules() {
        click(R.id.player_header_home);
        // The Schedules screen is built from the intent the home button started. Its data comes
        // from a task, hence runTasks before reading.
        Schedules schedules = Robolectric.buildActivity(Schedules.class, shadowOf(radio).getNextStartedActivity())
                .setup().get();
        RadioTestSupport.runTasks();
        return schedules.getWindow().getDecorView();
    }

    @Test
    public void schedulesScreenListsTheDayOfTheCurrentChannel() {
        playChannel(0);
        View screen = openSchedules();
        assertEquals("VOV1", text(screen, R.id.scheduler_radio_header_title));
        ViewGroup morning = screen.findViewById(R.id.scheduler_radio_ll_sang);
        // The 3, 2 and 3 rows across the three groups cover the same eight entries listed in
        // airingOnVov1.
        assertEquals(3, morning.getChildCount());
        assertEquals("05:00", text(morning.getChildAt(0), R.id.scheduler_radio_item_time));
        assertEquals("Thời sự sáng", text(morning.getChildAt(0), R.id.scheduler_radio_item_des));
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.scheduler_radio_ll_chieu)).getChildCount());
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.scheduler_radio_ll_toi)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scheduler_radio_tv_toi).getVisibility());

        playChannel(2); // VOV3 has no schedule
        screen = openSchedules();
        assertEquals("VOV3", text(screen, R.id.scheduler_radio_header_title));
        // With no schedule, all nine views of the three sections are hidden.
        for (int id : new int[] {R.id.scheduler_radio_tv_sang, R.id.scheduler_radio_ll_sang, R.id.view1,
                R.id.scheduler_radio_tv_chieu, R.id.scheduler_radio_ll_chieu, R.id.view2,
                R.id.scheduler_radio_tv_toi, R.id.scheduler_radio_ll_toi, R.id.view3}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    @Test
    public void sleepTimerCountsDownThenStopsTheAppAndCancelLeavesIt() {
        playChannel(0);
        idle(500);
        click(R.id.player_btn_hen_gio);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(1);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(1);
        dialog.findViewById(R.id.btnXacNhan).performClick();
        // Confirming 1 h 1 min toasts clock_alert followed by the hour and minute written as 1h1.
        assertEquals(radio.getString(R.string.clock_alert) + "1h1", ShadowToast.getTextOfLatestToast());
        idle(0);
        // The countdown shows hh:mm:ss, and one second later 01:01:00 becomes 01:00:59.
        assertEquals("01:01:00", text(R.id.player_tv_hen_gio));
        idle(1000);
        assertEquals("01:00:59", text(R.id.player_tv_hen_gio));

        // Reopening the dialog shows the running timer's hour with its toggle on. btnHuy discards
        // the changed minute, so the count carries on from where it was.
        click(R.id.player_btn_hen_gio);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ((TimePicker) dialog.findViewById(R.id.timePicker)).getHour());
        assertTrue(((ToggleButton) dialog.findViewById(R.id.toggleButton)).isChecked());
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(30);
        dialog.findViewById(R.id.btnHuy).performClick();
        idle(1000);
        assertEquals("01:00:58", text(R.id.player_tv_hen_gio));

        assertNotNull(notification());
        // 3660000 ms were set and 2000 ms have passed, leaving 3658000 ms, and two extra minutes
        // cover late ticks. When the timer fires, the label returns to hen_gio, PlayerService is
        // stopped, the notification goes and Radio finishes.
        idle(3658000 + 120000); // the ticks run a little late, as on a device
        assertEquals(radio.getString(R.string.hen_gio), text(R.id.player_tv_hen_gio));
        assertEquals(PlayerService.class.getName(),
                shadowOf(radio.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(notification());
        assertTrue(radio.isFinishing());
    }

    @Test
    public void switchingTheSleepTimerOffKeepsPlaying() {
        // The same check runs for a show and then for a channel, covering both services.
        for (Runnable play : new Runnable[] {() -> playShow(0), () -> playChannel(0)}) {
            play.run();
            idle(500);
            click(R.id.player_btn_hen_gio);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(1); // a time switches it on
            dialog.findViewById(R.id.btnXacNhan).performClick();
            idle(0);
            // With no hour set, the expected label is mm:ss, so one minute reads 01:00.
            assertEquals("01:00", text(R.id.player_tv_hen_gio));

            click(R.id.player_btn_hen_gio);
            dialog = ShadowDialog.getLatestDialog();
            ((ToggleButton) dialog.findViewById(R.id.toggleButton)).setChecked(false);
            dialog.findViewById(R.id.btnXacNhan).performClick();
            // Two minutes pass, twice the timer's length, without the app stopping anything.
            idle(120000);
            assertEquals(radio.getString(R.string.hen_gio), text(R.id.player_tv_hen_gio));
            assertNull(shadowOf(radio.getApplication()).getNextStoppedService());
            assertFalse(radio.isFinishing());
        }
    }

    @Test
    public void volumeBarSetsMusicVolumeAndACallPausesTheChannel() {
        PlayerService service = playChannel(0);
        idle(500);
        ((SeekBar) view(R.id.player_progressBar_volume)).setProgress(3);
        assertEquals(3, ((AudioManager) radio.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("3", text(R.id.player_textview_volume));

        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses the channel, and returning to idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(PlayerService.mediaPlayer.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        idle(1500); // the listening time counts once through the pause
        assertEquals("00:01", text(R.id.player_textview_currentDuration));

        click(R.id.player_btn_play); // the user stops, then a call comes and goes
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertFalse(PlayerService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play, icon(R.id.player_btn_play));

        click(R.id.player_btn_play); // it plays again, a call pauses it, the user stops it meanwhile
        idle(500);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        click(R.id.player_btn_play);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // A play tap made during the call's pause keeps the channel stopped when the call ends, so
        // the user's tap wins over the automatic resume.
        assertFalse(PlayerService.mediaPlayer.isPlaying());
    }

    // The rules the jobs rest on: seeking, a stream that buffers or fails, a call ending while the
    // user has paused.

    @Test
    public void seekingMovesAPlayingStreamOnly() {
        playChannel(0);
        SeekBar bar = (SeekBar) view(R.id.player_progressBar_timer);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(50); // while connecting: nothing is sought
        drag.onStopTrackingTouch(bar);
        idle(500);
        assertTrue(PlayerService.mediaPlayer.getCurrentPosition() < 1000);

        // Only a drag begun after the stream plays seeks. A progress of 50 lands at half of the
        // 36000000 ms duration, 18000000, within a second.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(18000000, PlayerService.mediaPlayer.getCurrentPosition(), 1000);
        // 200 ms later the bar still reads 50, so its periodic update keeps the sought position.
        idle(200);
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void aBufferingEndKeepsPlayingAndAStreamThatFailsOrEndsIsRebuilt() {
        // These MediaInfos are registered after setUp's for the same sources. vov3's ten-hour info
        // is replaced by one that lasts 1000 ms and prepares in 500 ms.
        stream("vov1").scheduleInfoAtOffset(1000, 702, 0); // buffering ends
        stream("vov2").scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://service.example/stream/vov3.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 500));
        playChannel(0);
        // By 1500 ms the buffering-end event at 1000 ms has fired, and the stream keeps playing
        // with the pause icon.
        idle(1500);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        assertEquals("", text(R.id.player_textview_totalDuration));
        assertEquals(R.drawable.btn_pause, icon(R.id.player_btn_play));

        // VOV2's error at 1000 ms is expected to show error_open_channel, switch to the play icon
        // and clear playing.
        click(R.id.player_btn_next);
        idle(1500);
        assertEquals(radio.getString(R.string.error_open_channel),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(R.drawable.btn_play, icon(R.id.player_btn_play));
        assertFalse(PlayerService.playing);
        click(R.id.player_btn_play); // a fresh player connects again
        assertTrue(PlayerService.connecting);

        // VOV3 prepares at 500 ms and lasts 1000 ms, so by 2000 ms it has ended: the play icon
        // returns and the listening time stops advancing.
        click(R.id.player_btn_next);
        idle(2000); // VOV3 ends after a second
        assertEquals(R.drawable.btn_play, icon(R.id.player_btn_play));
        String listened = text(R.id.player_textview_currentDuration);
        idle(2000);
        assertEquals(listened, text(R.id.player_textview_currentDuration));
        click(R.id.player_btn_play);
        assertTrue(PlayerService.connecting);
    }

    @Test
    public void aCallEndingResumesOnlyWhatTheCallPaused() {
        PLayerServiceListended service = playShow(0);
        idle(500);
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Off-hook after ringing keeps the show paused; only the return to idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(PLayerServiceListended.mediaPlayer.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PLayerServiceListended.mediaPlayer.isPlaying());

        click(R.id.player_btn_play); // the user pauses, then a call comes and goes
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(PLayerServiceListended.mediaPlayer.isPlaying());
        // A play tap resumes the show the user paused.
        click(R.id.player_btn_play);
        assertTrue(PLayerServiceListended.mediaPlayer.isPlaying());
    }
}
