/* Stand-in for the player's data source factory: handed on, never used. */
package com.google.android.exoplayer2.k;

import android.content.Context;

public class p implements h.a {
    public p(Context context, String userAgent) {
    }
}
