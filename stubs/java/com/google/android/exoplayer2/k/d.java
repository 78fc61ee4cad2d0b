/* Stand-in for the player's bandwidth meter type. */
package com.google.android.exoplayer2.k;

public interface d {
}
