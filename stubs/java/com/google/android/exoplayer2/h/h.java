/* Stand-in for the player's media source: it keeps the Uri of the stream. */
package com.google.android.exoplayer2.h;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.e.e_2;

public class h {
    public final Uri uri;

    public h(Uri uri, com.google.android.exoplayer2.k.h.a dataSourceFactory, e_2 extractorsFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }
}
