/*
 * Maps integer keys to Channel objects in a Hashtable; getChannel returns null for a key that was
 * never stored, and size counts stored entries.
 */
package com.evberex.TV;

import java.util.Hashtable;

public class ChannelList {
    Hashtable channels = new Hashtable();

    public int size(){
        return channels.size();
    }
    public Channel getChannel(int index){
        return (Channel) channels.get(index);
    }
    public void putChannel(int index, Channel channel){
        channels.put(index,channel);
    }
}
