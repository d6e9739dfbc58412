package com.sysalin.app.radio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.BackendServer;
import unnamed.CategoryScreen;
import unnamed.DatabaseHelper;
import unnamed.PlayerView;

/**
 * Shared by the tests: a clean start for the state the app keeps in static fields, AsyncTasks that
 * run when a test says so, and the app launched as its launcher does.
 */
public final class RadioTestSupport {

    private static PausedExecutorService tasks;

    /** Call before each test. */
    public static void reset() {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        DatabaseHelper.instance = null;
        DatabaseHelper.database = null;
        DatabaseHelper.isSyncingCategories = false;
        DatabaseHelper.isSyncingCategoryTypes = false;
        DatabaseHelper.isSyncingChannels = false;
        DatabaseHelper.isSyncingShows = false;
        PlayerService.mediaPlayer = null;
        PlayerService.mediaMode = -1;
        PlayerService.serviceRunning = false;
        PlayerService.playing = false;
        PlayerService.connecting = false;
        PLayerServiceListended.mediaPlayer = null;
        PLayerServiceListended.playingChannel = null;
        PLayerServiceListended.mediaType = -1;
        PLayerServiceListended.isRunning = false;
        PLayerServiceListended.isPlaying = false;
        PLayerServiceListended.isConnecting = false;
        PLayerServiceListended.isStopped = true;
        PlayerView.currentMedia = null;
        CategoryScreen.mode = 0;
        Update.updateItems.clear();
        unnamed.UpdateTask.categories.clear();
        unnamed.UpdateTask.categoryTypes.clear();
        unnamed.UpdateTask.channels.clear();
    }

    /** Runs the queued AsyncTasks and the main looper until neither has work left. */
    public static void runTasks() {
        do {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.hasQueuedTasks());
    }

    /** Forgets the AsyncTasks queued so far, e.g. the start-up update, without running them. */
    public static void dropTasks() {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /**
     * Starts the backend stand-in and launches MainActivity, which opens Radio. The start-up
     * tasks (silent update, ad settings) are queued, not run.
     */
    public static Radio launch() {
        BackendServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(Radio.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
