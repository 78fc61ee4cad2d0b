/* Stand-in for the player's timeline com.google.android.exoplayer2.aj: only its window b is made. */
package com.google.android.exoplayer2;

public class aj {
    public static class b {
    }
}
