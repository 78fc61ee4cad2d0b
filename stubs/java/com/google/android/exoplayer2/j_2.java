/* Stand-in for the player factory: a(context, trackSelector) makes a stand-in player. */
package com.google.android.exoplayer2;

import android.content.Context;

public class j_2 {
    public static ai a(Context context, com.google.android.exoplayer2.j.c trackSelector) {
        return new ai();
    }
}
