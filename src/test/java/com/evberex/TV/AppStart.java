/*
 * Drives the app from the command line under Robolectric and prints what each screen shows. Its
 * own stack of ActivityController objects stands for the activity stack: follow turns every intent
 * the app starts into a new top screen and pops screens that finished, resuming the one below. run
 * moves the main looper while real time passes, so background loads can land, and reports new
 * toasts; show and print write out the top screen's visible views. click and find work on the top
 * window's views by id name or exact text.
 */
package com.evberex.TV;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tvserver.TvServer;

/**
 * The app's start under Robolectric, its host here (README: the start command). It starts the TV
 * server stand-in, creates MainActivity as the launcher does, then, as Android would, each activity
 * that the app starts in turn, and prints each screen's name and the texts of its visible views.
 * -Dinput gives the user's steps, split by ";": "click:TEXT" (the visible view with that text or
 * id name), "key:NAME" (a key such as DPAD_RIGHT, 1 or MENU), "back", "boot" (a BOOT_COMPLETED
 * broadcast) and "wait:SECONDS". It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Screens oldest first; the last entry is the one that receives each step and that show
     * prints.
     */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Toast count seen at the last check, so run prints only a toast that is new since then.
     */
    int toasts;

    @Test
    public void start() throws Exception {
        // Started before any activity, so requests made while the first screen is set up find it
        // running.
        TvServer.start();
        // Not built directly: the intent is queued like any start the app makes, so follow(0)
        // opens MainActivity by the same path as every later screen.
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        follow(0);
        // Without -Dinput the empty default splits into one blank step, which is skipped, so only
        // the first screen is printed.
        for (String step : System.getProperty("input", "").split(";")) {
            if (step.isBlank()) {
                continue;
            }
            // A limit of 2 keeps further colons in the argument, so "click:a:b" looks for the text
            // "a:b".
            String[] s = step.trim().split(":", 2);
            System.out.println("\n>> " + step.trim());
            // The newest screen in the stack takes the step.
            Activity top = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
            switch (s[0]) {
                case "click" -> click(find(top.getWindow().getDecorView(), s[1]));
                case "key" -> {
                    // keyCodeFromString maps "KEYCODE_DPAD_RIGHT" to that key's code; a name it
                    // does not know gives KEYCODE_UNKNOWN.
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + s[1]);
                    // Down then up, as a real press, so handlers that act on either event see it.
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                // finish only marks the activity; the follow(0) below removes it from the stack
                // and brings back the screen under it.
                case "back" -> top.finish();
                case "boot" -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                // The fraction is kept, so "wait:0.5" waits half a second.
                case "wait" -> run(Double.parseDouble(s[1]));
                // Unknown step kinds do nothing, but follow(0) still prints the top screen.
                default -> { }
            }
            follow(0);
        }
    }

    /** Runs the main looper for that long, then starts what the app asked for and closes what it finished. */
    void follow(double seconds) throws Exception {
        // Runs queued work first, so starts posted from callbacks are already in the queue read
        // below.
        run(seconds);
        boolean shown = false;
        Intent intent;
        // Each started intent becomes the new top screen, in the order the app started them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent with no component, such as one for the wifi settings or a web page, names
            // no class of the app to build, so it is only printed.
            if (intent.getComponent() == null) {
                System.out.println("started outside the app: " + intent);
                continue;
            }
            if (!screens.isEmpty()) {
                // The covered screen is paused and stopped, as Android does when another opens on
                // top of it.
                screens.get(screens.size() - 1).pause().stop();
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so the new screen is
            // complete before it is printed.
            screens.add(Robolectric.buildActivity(type, intent).setup());
            shown = show();
        }
        // Finished screens are removed only from the top; a finished screen under a live one waits
        // until it is on top.
        while (!screens.isEmpty() && screens.get(screens.size() - 1).get().isFinishing()) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
            if (!screens.isEmpty()) {
                // The uncovered screen gets restart and resume, so work done in its onResume runs
                // again.
                screens.get(screens.size() - 1).restart().resume();
            }
            shown = show();
        }
        // Every step prints the top screen exactly once, even when nothing opened or closed.
        if (!shown) {
            show();
        }
    }

    void run(double seconds) throws Exception {
        // Zero seconds still makes one turn, since the check comes after the body.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            // idleFor moves the paused main looper's clock by 100 ms and runs what falls due,
            // while the sleep gives background threads real time; the looper clock thus runs about
            // twice as fast as the wall clock, so "wait:1" makes about 20 turns and moves it about
            // 2 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // Only the latest text is printed, so several toasts shown within one run appear as one
        // line.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    boolean show() throws Exception {
        // One second first, so data and images loaded by setup or resume can arrive before the
        // screen is printed; the constant true tells follow that a print took place.
        run(1);
        if (screens.isEmpty()) {
            System.out.println("(no screen of the app)");
        } else {
            Activity top = screens.get(screens.size() - 1).get();
            System.out.println("== " + top.getClass().getSimpleName());
            print(top.getWindow().getDecorView());
        }
        return true;
    }

    static String name(View view) {
        // A view with no id, or a non-positive one, gets an empty name.
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
    }

    static void print(View view) {
        // isShown also checks every ancestor, and returning here skips the children, so a hidden
        // group hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are skipped; a checkable button gets " (on)" or " (off)" after its
        // text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String on = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " (on)" : " (off)") : "";
            System.out.println("  " + name(view) + ": " + ((TextView) view).getText() + on);
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("  " + name(view) + ": (image)");
        } else if (view instanceof SimpleExoPlayerView && ((SimpleExoPlayerView) view).player != null) {
            System.out.println("  " + name(view) + ": plays " + ((SimpleExoPlayerView) view).player.uri);
        }
        if (view instanceof ViewGroup) {
            // Depth first, parents before children, in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A click, or in a list a click on the row that holds the view. */
    static void click(View view) {
        if (view == null) {
            System.out.println("no such visible view");
            return;
        }
        View row = view;
        // Climbs while the parent is a View that is not an AdapterView, so a text inside a list
        // row resolves to the row itself; at the window root the climb stops with no list found.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView<?> list) {
            // performItemClick calls the list's item listener with the row's position, as a tap on
            // the row would; the id passed is always 0.
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            // Outside a list the matched view itself is clicked, not the ancestor reached by the
            // climb.
            view.performClick();
        }
    }

    static View find(View view, String text) {
        // Matches the id name or the whole text exactly; a hidden view never matches, and neither
        // can its children, since their isShown is false as well.
        if (view.isShown() && (text.equals(name(view)) || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        // Depth first, so when several views share the text the first in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
