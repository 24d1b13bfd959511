/*
 * Holds three int values for one dashboard entry: resID, title and textColor. The constructor sets
 * all three, and plain getters and setters read or replace them. Note that title is an int, not a
 * String.
 */
package com.garlarex.sihapps.models;

/**
 * Model class for a dashboard item
 */

public class DashboardItem {

    public int resID;
    public int title;
    public int textColor;

    /**
     * The fields are public, so callers can also change them directly without the setters.
     */
    public DashboardItem(int resID, int title, int textColor) {
        this.resID = resID;
        this.title = title;
        this.textColor = textColor;
    }


    public int getResID() {
        return resID;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTitle() {
        return title;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTitle(int title) {
        this.title = title;
    }


}
