package com.evberex.TV;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.IOException;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tvserver.TvServer;

/**
 * What the tests share: the TV server stand-in, started once, and the app's screens opened from
 * the intents that the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws IOException {
        TvServer.start();
    }

    /** The activity that the app started last. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that the intent names, as Android would. */
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app: MainActivity as the launcher creates it. */
    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper for that long, while images load and timers fire. */
    static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static void press(Activity activity, int keyCode) {
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
