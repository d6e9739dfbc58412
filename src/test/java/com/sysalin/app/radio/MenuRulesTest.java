/*
 * Checks the logic under three menu rows rather than the rows themselves. It covers the update
 * check offline and in its silent start-up run, the Update screen's merge of fetched channels and
 * categories with stored ones together with its icon cache, and how AppPro judges activation
 * replies. It reuses MenuTest's helpers to tap rows, resolve strings and deliver an SMS. It reads
 * the static lists on unnamed.UpdateTask and Update that carry fetched rows from the task to the
 * screen.
 */
package com.sysalin.app.radio;

import static com.sysalin.app.radio.MenuTest.receiveSms;
import static com.sysalin.app.radio.MenuTest.string;
import static com.sysalin.app.radio.MenuTest.tapMenuRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CachedImage;
import unnamed.Category;
import unnamed.CategoryDao;
import unnamed.Channel;
import unnamed.ChannelDao;
import unnamed.ImageDao;

/**
 * The rules under the menu rows: UpdateTask's step chain, the upsert of the Update screen with its
 * icon cache, and the reading of the activation reply SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    private Radio radio;

    @Before
    public void setUp() {
        RadioTestSupport.reset();
        radio = RadioTestSupport.launch();
    }

    /** Stars a stored channel, as its star in a list does. */
    private static void star(Context context, int id) {
        // Assumes getAll lists channels in id order, so id 2 picks the second stored channel. An
        // id past the stored count throws IndexOutOfBoundsException.
        ChannelDao dao = new ChannelDao(context);
        dao.open();
        Channel channel = dao.getAll().get(id - 1);
        channel.setStatusFavourite(1);
        dao.update(channel);
        dao.close();
    }

    /**
     * Opens and closes its own DAO, so the list reflects what is stored right after each step.
     */
    private static List<Channel> storedChannels(Context context) {
        ChannelDao dao = new ChannelDao(context);
        dao.open();
        List<Channel> channels = dao.getAll();
        dao.close();
        return channels;
    }

    @Test
    public void updateChainStopsOfflineAndTheSilentRunSavesWithoutTheScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) radio.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network info is kept so it can be restored before the online part of the
        // test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RadioTestSupport.runTasks(); // the start-up update, silent: stops after its first step, quietly
        assertNull(ShadowToast.getLatestToast());
        // The shared fetch lists stay empty, so a stopped run leaves nothing for the Update screen
        // to save.
        assertTrue(unnamed.UpdateTask.categories.isEmpty() && unnamed.UpdateTask.channels.isEmpty());
        assertEquals(3, storedChannels(radio).size());

        // Offline, the menu row runs the same chain and is expected to toast error_connect, close
        // its progress dialog and start no Update screen.
        tapMenuRow(radio, 0); // the loud one says why it stopped
        RadioTestSupport.runTasks();
        assertEquals(string(R.string.error_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(unnamed.UpdateTask.categories.isEmpty() && unnamed.UpdateTask.channels.isEmpty());
        assertNull(shadowOf(radio).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        star(radio, 2); // VOV2, which the backend has changed since
        Radio again = RadioTestSupport.launch(); // the next start, online: saved at once
        RadioTestSupport.runTasks();
        assertNull(shadowOf(again).getNextStartedActivity());
        // Exactly one toast appears over the whole test, the offline menu run's, so the silent run
        // shows none even when it saves.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<Channel> channels = storedChannels(again);
        assertEquals(4, channels.size());
        assertEquals("VOV Giao thông", channels.get(3).getName());
        assertEquals("Văn hóa - Đời sống - Khoa giáo - Giáo dục", channels.get(1).getDescription());
        assertEquals(1, channels.get(1).getStatusFavourite()); // the star outlives the update
        // The shared lists and Update.updateItems are empty again after the save, so a later run
        // starts from nothing.
        assertTrue(unnamed.UpdateTask.categoryTypes.isEmpty() && Update.updateItems.isEmpty());
    }

    @Test
    public void updateScreenUpsertsByIdAndCachesEachIconOnce() throws Exception {
        RadioTestSupport.dropTasks();
        // One URL already has cached bytes and the other has none. The cached bytes are expected
        // to be replaced by the downloaded file, and the URL whose download fails is expected to
        // stay absent.
        String cached = "http://service.example/images/ch1.png", missing = "http://service.example/images/missing.png";
        ImageDao images = new ImageDao(radio);
        images.open();
        CachedImage old = new CachedImage();
        old.setUrl(cached);
        old.setData(new byte[] {1, 2, 3});
        images.insert(old);
        images.close();
        // Channel 1 already exists and is updated in place by id. Channel 9 is new and is
        // appended, and its blank icon path never gets a cache entry.
        unnamed.UpdateTask.channels.add(channel(1, "VOV1 mới", cached));
        unnamed.UpdateTask.channels.add(channel(9, "VOV5", " "));
        Category category = new Category();
        category.setId(5);
        category.setName("Thể thao");
        category.setStatusId(1);
        category.setChannelTypeId(2);
        category.setOrder(5);
        category.setIconPath(missing);
        unnamed.UpdateTask.categories.add(category);

        // Starring channel 1 before the upsert checks that updating by id keeps the favourite
        // flag.
        star(radio, 1);
        Update update = Robolectric.buildActivity(Update.class).setup().get();
        update.findViewById(R.id.btnUpdate).performClick();
        RadioTestSupport.runTasks();

        List<Channel> channels = storedChannels(update);
        // Four channels are expected: the three shipped ones with the first renamed, then channel
        // 9 at the end. VOV2 is untouched because it is not in the fetched list.
        assertEquals(4, channels.size());
        assertEquals("VOV1 mới", channels.get(0).getName());
        assertEquals(1, channels.get(0).getStatusFavourite());
        assertEquals("VOV2", channels.get(1).getName());
        assertEquals(9, channels.get(3).getId());
        CategoryDao categories = new CategoryDao(update);
        categories.open();
        // Three categories are expected: the two shipped ones plus category 5.
        assertEquals(3, categories.getAll().size());
        categories.close();
        images.open();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/images/ch1.png")), images.findByUrl(cached).getData());
        assertNull(images.findByUrl(missing)); // a failed download stores nothing
        assertNull(images.findByUrl(" "));
        images.close();
        assertTrue(Update.updateItems.isEmpty() && unnamed.UpdateTask.channels.isEmpty());
    }

    private static Channel channel(int id, String name, String icon) {
        Channel channel = new Channel();
        channel.setId(id);
        channel.setName(name);
        channel.setStatusId(1);
        channel.setCategoryId(3);
        channel.setOrder(id);
        channel.setIconPath(icon);
        return channel;
    }

    @Test
    public void replyOtherThanSuccessFailsAndNoReplyTimesOut() {
        RadioTestSupport.dropTasks();
        tapMenuRow(radio, 3);
        // The controller is kept so this AppPro can be torn down explicitly before the row opens a
        // second one.
        ActivityController<AppPro> first = Robolectric.buildActivity(AppPro.class, shadowOf(radio).getNextStartedActivity()).setup();
        first.get().findViewById(R.id.app_pro).performClick();
        // Every reply here must fail: a FAIL prefix, SUCCESS with no date part, and SUCCESS with
        // an extra field after the date. Only the two-part SUCCESS form used in MenuTest turns ads
        // off.
        for (String reply : new String[] {"FAIL#2014-06-01", "SUCCESS", "SUCCESS#2014-06-01#1"}) {
            receiveSms(reply);
            AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(reply, string(R.string.active_fail), shadowOf(result).getMessage().toString());
            result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        assertFalse(first.get().isFinishing());
        // No failed reply writes the ADS_FLAG preference at all.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(radio).contains("ADS_FLAG"));
        first.pause().stop().destroy();

        tapMenuRow(radio, 3); // still with ads: the row opens AppPro again
        AppPro second = Robolectric.buildActivity(AppPro.class, shadowOf(radio).getNextStartedActivity()).setup().get();
        second.findViewById(R.id.app_pro).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With no reply, 30 seconds of main-looper time are expected to close the waiting dialog
        // and toast account_sms_error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.account_sms_error), ShadowToast.getTextOfLatestToast());
    }
}
