/*
 * Holds a single channel index starting at 0, with no behaviour of its own.
 */
package com.evberex.TV;

public class ZapState {
    int channelIndex=0;

    public ZapState(){
    }
}
