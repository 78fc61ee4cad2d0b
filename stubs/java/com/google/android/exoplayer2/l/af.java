/* Stand-in for the player's utilities: a_4 is the Android SDK level, a() the user agent. */
package com.google.android.exoplayer2.l;

import android.content.Context;
import android.os.Build;

public class af {
    public static final int a_4 = Build.VERSION.SDK_INT;

    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
