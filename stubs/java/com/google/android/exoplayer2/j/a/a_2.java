/* Stand-in for the player's track selection factory: handed on, never used. */
package com.google.android.exoplayer2.j.a;

public class a_2 {
    public a_2(com.google.android.exoplayer2.k.d bandwidthMeter) {
    }
}
