/*
 * Holds one notification group record: a row key, an int group id, a title and a description. It
 * is a plain holder with public fields and matching getters and setters, with no constructor
 * arguments or checks.
 */
package com.garlarex.sihapps.models;

public class NotificationGroupDTO {

    public int _id;
    /**
     * An int here, while NotificationDTO keeps its notification_group_id as a String.
     */
    public int notification_group_id;
    public String notification_group_title;
    public String notification_group_description;


    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_id() {
        return _id;
    }

    public void setNotification_group_id(int notification_group_id) {
        this.notification_group_id = notification_group_id;
    }

    public int getNotification_group_id() {
        return notification_group_id;
    }

    public void setNotification_group_title(String notification_group_title) {
        this.notification_group_title = notification_group_title;
    }

    public String getNotification_group_title() {
        return notification_group_title;
    }

    public void setNotification_group_description(String notification_group_description) {
        this.notification_group_description = notification_group_description;
    }

    public String getNotification_group_description() {
        return notification_group_description;
    }


}
