/*
 * A plain value holder: the constructor stores a channel's name, stream URL and logo, and each
 * getter returns its field as stored, unchanged by anything in this class.
 */
package com.evberex.TV;

/**
 * One channel read from tv.xml: its name, stream url and logo file name.
 */
public class Channel {
    String name;
    String streamUrl;
    String logo;

    public Channel(String id, String name, String streamUrl, String logo){
        this.name=name;
        this.streamUrl=streamUrl;
        this.logo=logo;
    }
    public String getName(){
        return name;
    }
    public String getLogo(){
        return logo;
    }
    public String getStreamUrl(){
        return streamUrl;
    }
}
