/* Stand-in for the player's data source type; a is its factory. */
package com.google.android.exoplayer2.k;

public interface h {
    interface a {
    }
}
