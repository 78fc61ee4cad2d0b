/* Stand-in for the player's default bandwidth meter: handed on, never used. */
package com.google.android.exoplayer2.k;

public class m implements d {
}
