/*
 * The base that the screen tests extend: the TV server starts once per test class, and static
 * helpers launch MainActivity, build the activities the app asks for, advance the main looper and
 * read the server's programme grid through XmlParser. A typical test launches the app, makes it
 * start a screen, takes that intent with started() and builds it with open(). The ids that
 * programmes returns feed the detail and recording tests.
 */
package com.evberex.TV;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tvserver.TvServer;

/**
 * What the tests share: the TV server stand-in, started once, and the app's screens opened from
 * the intents that the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // Runs once per class before any test; tests that stop the server start it again in a
        // finally block.
        TvServer.start();
    }

    /** The activity that the app started last. */
    static Intent started() {
        // getNextStartedActivity removes and returns the oldest intent not yet taken, or null, so
        // each call consumes one start and tests call it once per start they expect.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that the intent names, as Android would. */
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The named class must be an Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The unchecked cast lets the caller choose T; a wrong T fails at the caller's assignment.
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app: MainActivity as the launcher creates it. */
    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper for that long, while images load and timers fire. */
    static void settle(long millis) throws InterruptedException {
        // The same looper stepping as AppStart.run, except that zero millis makes no turn at all.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The ids ("channel-start") of channel 1's programmes in the grid of that day. */
    static List<String> programmes(int day) throws Exception {
        XmlParser parser = new XmlParser();
        // Reads the grid from the server directly, not through the app, so tests work with the
        // real start times of programmes.
        NodeList items = parser.getDomElement(parser.getXmlFromUrl("http://box.example/tv7/grille_epg.php?id_chaine=1&day=" + day)).getElementsByTagName("item");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            // The id is "1-" plus the start value; tests later read the start back with
            // substring(2).
            ids.add("1-" + parser.getValue((Element) items.item(i), "start"));
        }
        return ids;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void press(Activity activity, int keyCode) {
        // Calls onKeyUp directly, with no down event and no dispatch, so only the activity's own
        // key-up handling runs.
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
