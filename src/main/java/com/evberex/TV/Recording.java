/*
 * A plain value holder for one recording: the constructor takes nine strings but stores only
 * title, icon, URL and state, and each of the four getters returns its field exactly as stored.
 */
package com.evberex.TV;

/**
 * One recording read from liste_enregistrement.php; the list acts on its state and hands its
 * url, title and icon to the recorded player.
 */
public class Recording {
    String title;
    String icon;
    String url;
    String state;

    public Recording(String channel, String start, String stop, String stateIcon, String title, String channelLogo, String icon, String url, String state){
        this.title=title;
        this.icon=icon;
        this.url=url;
        this.state=state;
    }
    public String getState(){
        return state;
    }
    public String getUrl(){
        return url;
    }
    public String getTitle(){
        return title;
    }
    public String getIcon(){
        return icon;
    }
}
