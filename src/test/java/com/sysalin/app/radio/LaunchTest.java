/*
 * Drives the app's cold start from end to end. BackendServer is started first, then MainActivity
 * is built and must hand off to Radio. The Radio built from that very intent is checked after
 * RadioTestSupport.runTasks(). The checks read static fields of Radio and PlayerView, which
 * outlive any one activity instance, so each test begins from RadioTestSupport.reset().
 */
package com.sysalin.app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import unnamed.PlayerView;

/**
 * The start of the app as its host runs it: the launcher activity checks the player libraries and
 * opens the main screen on the player tab, with the backend stand-in serving its start-up tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        RadioTestSupport.reset();
    }

    @Test
    public void launcherOpensRadioOnThePlayerTab() {
        BackendServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Radio.class.getName(), next.getComponent().getClassName());

        // The intent MainActivity started is reused here, so Radio receives exactly what the
        // launcher put into it.
        Radio radio = Robolectric.buildActivity(Radio.class, next).setup().get();
        RadioTestSupport.runTasks();
        assertEquals(0, Radio.currentTab);
        assertEquals(1, Radio.mainLayout.getChildCount());
        assertNotNull(Radio.mainLayout.findViewById(R.id.player_btn_play));
        assertEquals(PlayerService.class.getName(),
                shadowOf(radio).getNextStartedService().getComponent().getClassName());
        assertEquals(radio, PlayerView.activity);
    }
}
