/*
 * Stand-in for the media player com.google.android.exoplayer2.ai: it plays nothing and keeps what
 * it was given, so that a run can see which stream plays.
 */
package com.google.android.exoplayer2;

import android.net.Uri;

public class ai {
    /** The Uri of the stream that the player was prepared with. */
    public Uri uri;
    public boolean playWhenReady;
    public int repeatMode;
    public boolean released;

    /** Play when ready. */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** Prepare with a media source. */
    public void a(com.google.android.exoplayer2.h.h mediaSource) {
        uri = mediaSource.uri;
    }

    /** Repeat mode. */
    public void c(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** Whether it plays when ready. */
    public boolean f() {
        return playWhenReady;
    }

    /** Release. */
    public void j() {
        released = true;
    }
}
