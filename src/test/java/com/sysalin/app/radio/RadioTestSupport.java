/*
 * Resets the static state that the app's classes keep between tests, so each test starts as if in
 * a fresh process. It also routes every AsyncTask to a paused executor, so queued tasks run only
 * when runTasks is called. Service starts and stops the app requests are delivered by hand through
 * Robolectric controllers, which are kept in a map so later starts reach the same instance. reset
 * or dropTasks must run before runTasks, because both of them create the executor that runTasks
 * drains.
 */
package com.sysalin.app.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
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

    /**
     * Stays null until reset or dropTasks runs, so calling runTasks before either of them fails.
     */
    private static PausedExecutorService tasks;
    /**
     * Holds the live services, keyed by component class name, so a later start reaches the same
     * instance and a stop can destroy it. The map is static so that reset can still destroy the
     * services a previous test left running.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Call before each test. */
    public static void reset() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy(); // ends the last test's player and its schedule thread
        }
        services.clear();
        // A fresh executor abandons any tasks the previous test queued but never ran.
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // the device's id, which the phone has and Robolectric leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "8d3f61c0a2b4e597");
        // These fields outlive a test under Robolectric, so each one is set back to the value a
        // new process would give it.
        DatabaseHelper.instance = null;
        DatabaseHelper.database = null;
        DatabaseHelper.channelDaoOpen = false;
        DatabaseHelper.categoryDaoOpen = false;
        DatabaseHelper.categoryTypeDaoOpen = false;
        DatabaseHelper.imageDaoOpen = false;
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
        PLayerServiceListended.isStopped = false;
        PlayerView.currentMedia = null;
        CategoryScreen.mode = 0;
        Update.updateItems.clear();
        unnamed.UpdateTask.categoryTypes.clear();
        unnamed.UpdateTask.categories.clear();
        unnamed.UpdateTask.channels.clear();
    }

    /** Runs the queued AsyncTasks and the main looper until neither has work left. */
    public static void runTasks() {
        // The loop repeats because idling the main looper can run onPostExecute handlers that
        // queue further tasks. The do-while form idles the looper at least once, even when no task
        // is queued.
        do {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.hasQueuedTasks());
    }

    /** Forgets the AsyncTasks queued so far, e.g. the start-up update, without running them. */
    public static void dropTasks() {
        // Tasks left in the replaced executor are never run.
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /**
     * Delivers the service stops and starts the app asked for, as the system does: a stop destroys
     * the service, its first start creates it, later starts reach the same one. Returns the last
     * service started.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Service last = null;
        // Stops are handled before starts, so a stop followed by a start of the same service
        // yields a new instance rather than the destroyed one.
        for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
            // A stop for a service that was never started finds nothing and is ignored.
            ServiceController<? extends Service> service = services.remove(stop.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent start; (start = app.getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // Any class name other than PlayerService is built as PLayerServiceListended.
                Class<? extends Service> type = name.equals(PlayerService.class.getName())
                        ? PlayerService.class : PLayerServiceListended.class;
                // create() runs only for the first start, matching the single onCreate the system
                // gives a service.
                services.put(name, Robolectric.buildService(type, start).create());
            }
            // Each start passes flags 0 and start id 1 to onStartCommand.
            last = services.get(name).withIntent(start).startCommand(0, 1).get();
        }
        // Returns null when no start was queued. The unchecked cast lets the caller choose T, so a
        // wrong choice fails at the caller's assignment.
        return (T) last;
    }

    /**
     * Starts the backend stand-in and launches MainActivity, which opens Radio. The start-up
     * tasks (silent update, ad settings) are queued, not run.
     */
    public static Radio launch() {
        BackendServer.start();
        // setup() drives the activity through create, start and resume. The shadow records the
        // Radio intent that MainActivity starts instead of launching it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Radio is built from the recorded intent, so it receives whatever extras MainActivity put
        // on it.
        return Robolectric.buildActivity(Radio.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
