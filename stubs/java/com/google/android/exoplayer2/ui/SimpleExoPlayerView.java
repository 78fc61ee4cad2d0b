/*
 * Stand-in for the player's view: it shows no video, and keeps the player that it was given and
 * whether its controls are shown.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ai;

public class SimpleExoPlayerView extends FrameLayout {
    public ai player;
    public boolean controllerShown;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(ai player) {
        this.player = player;
    }

    /**
     * Empty in this stub; ExoPlayer's SimpleExoPlayerView applies the mode to its video frame.
     */
    public void setResizeMode(int resizeMode) {
    }

    /** Shows the controls. */
    public void a() {
        controllerShown = true;
    }

    /** Hides the controls. */
    public void b() {
        controllerShown = false;
    }
}
