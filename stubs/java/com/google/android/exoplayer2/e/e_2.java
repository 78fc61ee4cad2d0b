/* Stand-in for the player's extractors factory: handed on, never used. */
package com.google.android.exoplayer2.e;

public class e_2 {
}
