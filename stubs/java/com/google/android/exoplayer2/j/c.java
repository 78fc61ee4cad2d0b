/* Stand-in for the player's track selector: handed on, never used. */
package com.google.android.exoplayer2.j;

public class c {
    public c(com.google.android.exoplayer2.j.a.a_2 trackSelectionFactory) {
    }
}
