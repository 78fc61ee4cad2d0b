/*
 * Holds what one recording row shows: a title, a date, a second text line, a channel logo bitmap
 * and a state icon bitmap. Each has a plain getter and setter, and each is null until it is set.
 */
package com.evberex.TV;

import android.graphics.Bitmap;

public class RecordingItem {
    private String title;
    private String date;
    private String secondLine;
    private Bitmap logo;
    private Bitmap stateIcon;

    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getStateIcon() {
        return stateIcon;
    }

    public void setStateIcon(Bitmap stateIcon) {
        this.stateIcon = stateIcon;
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
    }

    public String getTitle() {

        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSecondLine() {

        return secondLine;
    }

    public String getDate() {
        return date;
    }
}
