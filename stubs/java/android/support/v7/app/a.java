/*
 * Stand-in for the compat action bar android.support.v7.app.a: b() hides the activity's bar, and
 * throws a NullPointerException where the activity has none, as the callers expect.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    public void b() {
        bar.hide();
    }
}
