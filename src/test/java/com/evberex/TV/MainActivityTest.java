/*
 * Tests the boot path and the main screen against the TV server: the boot broadcast and
 * SplashScreen, MainActivity's device uuid, channel list and live-TV start, the banner refreshed
 * on each resume, and how the main screen changes when the server withholds recording, sends
 * another version or is down. Each test changes the server's answers through TvServer's static
 * fields and restores them in a finally block, so later tests see the usual answers.
 */
package com.evberex.TV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tvserver.TvServer;

/** The start at boot, the main screen and its "right now" banner. */
public class MainActivityTest extends AppTest {

    @Test
    public void bootOpensTheSplashScreenWhichOpensTheMainScreenOnceTheServerAnswers() throws Exception {
        // The boot switch is stored as on, so the broadcast leads to the splash screen; commit
        // writes before the broadcast is sent.
        RuntimeEnvironment.getApplication().getSharedPreferences("localpref", Context.MODE_PRIVATE).edit().putBoolean("boot", true).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // 100 ms lets the receiver run and queue its start.
        settle(100);
        Intent splash = started();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        SplashScreen screen = open(splash);
        // The splash starts MainActivity only after the server has answered, then finishes.
        settle(1000);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void splashScreenWithBootOffSendsTheBoxHome() throws Exception {
        // No boot preference is stored in this test, so the splash takes the home path at once,
        // without settling.
        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mainScreenKeepsItsBoxIdReadsTheChannelsAndOpensLiveTv() throws Exception {
        MainActivity main = launch();
        // Launching at once starts live TV.
        assertEquals(VideoPlayerActivity.class.getName(), started().getComponent().getClassName());
        String uuid = main.getSharedPreferences("localpref", Context.MODE_PRIVATE).getString("uuid", null);
        // The uuid kept in the localpref preferences is the one MainActivity holds in its static
        // field.
        assertEquals(uuid, MainActivity.deviceUuid);
        assertEquals(6, MainActivity.channelList.size());
        assertEquals("Canal Un", MainActivity.channelList.getChannel(0).getName());
        assertEquals("http://media-server.example/live/6.m3u8", MainActivity.channelList.getChannel(5).getStreamUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ButtonGrilleDesProgrammes).getVisibility());
        // A second launch reuses the saved uuid rather than making a new one.
        launch();
        assertEquals(uuid, MainActivity.deviceUuid);
    }

    @Test
    public void bannerShowsWhatIsOnNowOnEveryResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(text(main, R.id.textView1).startsWith("En ce moment sur Canal Un : "));
        settle(1000);
        assertNotNull(((ImageView) main.findViewById(R.id.fondProgramme)).getDrawable());
        ((TextView) main.findViewById(R.id.textView1)).setText("");
        // Pause then resume runs onResume again.
        controller.pause().resume();
        assertTrue(text(main, R.id.textView1).startsWith("En ce moment sur Canal Un : "));
    }

    @Test
    public void noRecordingRightAnUpdateOrAServerDownChangeTheMainScreen() throws Exception {
        // With canRecord at "0" both recording buttons are gone, but live TV still starts.
        TvServer.canRecord = "0";
        try {
            MainActivity main = launch();
            assertEquals(View.GONE, main.findViewById(R.id.ButtonGrilleDesProgrammes).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.ButtonMesEnregistrements).getVisibility());
            assertEquals(VideoPlayerActivity.class.getName(), started().getComponent().getClassName());
        } finally {
            TvServer.canRecord = "1";
        }
        // With version at "6" the main screen shows an update message, hides customVideoButton2
        // and opens the settings.
        TvServer.version = "6";
        try {
            // Created only: on resume the banner takes the same text view.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
            assertEquals("Une mise à jour de cette application est disponible.", text(main, R.id.textView1));
            assertEquals(View.GONE, main.findViewById(R.id.customVideoButton2).getVisibility());
            assertEquals(ParametresActivity.class.getName(), started().getComponent().getClassName());
        } finally {
            TvServer.version = "5";
        }
        // With the server down the main screen opens the settings, whose message tells that the
        // server is unreachable.
        TvServer.stop();
        try {
            MainActivity main = launch();
            assertEquals(View.GONE, main.findViewById(R.id.customVideoButton2).getVisibility());
            ParametresActivity settings = open(started());
            assertTrue(text(settings, R.id.msgErreur).contains("serveur TV de NetBox semble être temporairement inaccessible"));
        } finally {
            TvServer.start();
            MainActivity.errorMessage = "0";
        }
    }
}
