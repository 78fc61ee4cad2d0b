package com.evberex.TV;

/**
 * One channel read from tv.xml: its id, name, stream url and logo file name.
 */
public class Channel {
    String id;
    String name;
    String streamUrl;
    String logo;

    public Channel(String id, String name, String streamUrl, String logo){
        this.id=id;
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
