/*
 * Stand-in for the compat activity base android.support.v7.app.c: a plain Activity whose g()
 * gives the action bar, which b() hides.
 */
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
    public a g() {
        return new a(getActionBar());
    }
}
