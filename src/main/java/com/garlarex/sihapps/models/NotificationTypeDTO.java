/*
 * Holds one notification type record: a row key, an int type id, a title and a description. It
 * uses public fields with matching getters and setters, and has no logic or checks.
 */
package com.garlarex.sihapps.models;

public class NotificationTypeDTO {

    public int _id;
    /**
     * An int, the same type as NotificationDTO.notification_type_id, so the two can be compared
     * directly.
     */
    public int notification_type_id;
    public String notification_type_title;
    public String notification_type_description;


    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_id() {
        return _id;
    }

    public void setNotification_type_id(int notification_type_id) {
        this.notification_type_id = notification_type_id;
    }

    public int getNotification_type_id() {
        return notification_type_id;
    }

    public void setNotification_type_title(String notification_type_title) {
        this.notification_type_title = notification_type_title;
    }

    public String getNotification_type_title() {
        return notification_type_title;
    }

    public void setNotification_type_description(String notification_type_description) {
        this.notification_type_description = notification_type_description;
    }

    public String getNotification_type_description() {
        return notification_type_description;
    }


}
