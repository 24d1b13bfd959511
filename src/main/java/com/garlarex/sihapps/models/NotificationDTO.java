/*
 * Holds one notification's data as public fields with matching getters and setters, and performs
 * no checks or conversions. It covers ids, title, text, icon, link, image, a creation date string,
 * read and reply flags, an event time, five confirmation strings with a reply string, and a flag
 * for an added calendar event. Objects are built either empty or through the nine-argument
 * constructor, and the remaining fields are filled through setters.
 */
package com.garlarex.sihapps.models;

public class NotificationDTO {

    /**
     * _id and notifications_id are separate ints, and no code here keeps them in step.
     */
    public int _id;
    public int notifications_id;
    public int notification_type_id;
    /**
     * Kept as a String, while NotificationGroupDTO stores notification_group_id as an int, so
     * matching the two needs a conversion.
     */
    public String notification_group_id;
    public String notification_title;
    public String notification_description;
    public String notification_icon;
    public String notification_data;
    public String notification_link;
    public String notification_created_date;
    public String image_url;
    public boolean notification_read_status;
    public boolean notification_reply_status;
    /**
     * Starts at 0 explicitly, the same value Java would give an unset int.
     */
    public int iconResourceID = 0;
    /**
     * A long, unlike notification_created_date, which is kept as a String.
     */
    public long event_notification_time;

    /**
     * Only the setters change confirm_status and the confirmation fields; neither constructor sets
     * them.
     */
    public boolean confirm_status;
    public String confirmation_1;
    public String confirmation_2;
    public String confirmation_3;
    public String confirmation_4;
    public String confirmation_5;
    /**
     * Spelled "replay" in the field and its accessors; any code that maps it to a column or key
     * must use the same spelling.
     */
    public String confirmation_replay;

    public boolean event_added_status;

    /**
     * Leaves every field at its default: null strings, false flags, 0 for numbers.
     */
    public NotificationDTO() {
    }

    /**
     * Sets only nine fields. notifications_id, the created date, image_url, the read and reply
     * flags, iconResourceID, the confirm fields and event_added_status keep their defaults.
     */
    public NotificationDTO(int _id, int notification_type_id, String notification_group_id, String notification_title, String notification_description, String notification_icon, String notification_data, String notification_link, long event_notification_time) {
        this._id = _id;
        this.notification_type_id = notification_type_id;
        this.notification_group_id = notification_group_id;
        this.notification_title = notification_title;
        this.notification_description = notification_description;
        this.notification_icon = notification_icon;
        this.notification_data = notification_data;
        this.notification_link = notification_link;
        this.event_notification_time = event_notification_time;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_id() {
        return _id;
    }

    public void setNotifications_id(int notifications_id) {
        this.notifications_id = notifications_id;
    }

    public int getNotifications_id() {
        return notifications_id;
    }

    public void setNotification_type_id(int notification_type_id) {
        this.notification_type_id = notification_type_id;
    }

    public int getNotification_type_id() {
        return notification_type_id;
    }

    public void setNotification_group_id(String notification_group_id) {
        this.notification_group_id = notification_group_id;
    }

    public String getNotification_group_id() {
        return notification_group_id;
    }

    public void setNotification_title(String notification_title) {
        this.notification_title = notification_title;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public void setNotification_description(String notification_description) {
        this.notification_description = notification_description;
    }

    public String getNotification_description() {
        return notification_description;
    }

    public void setNotification_icon(String notification_icon) {
        this.notification_icon = notification_icon;
    }

    public String getNotification_icon() {
        return notification_icon;
    }

    public void setNotification_data(String notification_data) {
        this.notification_data = notification_data;
    }

    public String getNotification_data() {
        return notification_data;
    }

    public void setNotification_link(String notification_link) {
        this.notification_link = notification_link;
    }

    public String getNotification_link() {
        return notification_link;
    }

    public void setNotification_created_date(String notification_created_date) {
        this.notification_created_date = notification_created_date;
    }

    public String getNotification_created_date() {
        return notification_created_date;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setNotification_read_status(boolean notification_read_status) {
        this.notification_read_status = notification_read_status;
    }

    public boolean isNotification_read_status() {
        return notification_read_status;
    }

    public void setIconResourceID(int iconResourceID) {
        this.iconResourceID = iconResourceID;
    }

    public int getIconResourceID() {
        return iconResourceID;
    }

    public void setEvent_notification_time(long event_notification_time) {
        this.event_notification_time = event_notification_time;
    }

    public long getEvent_notification_time() {
        return event_notification_time;
    }

    public void setNotification_reply_status(boolean notification_reply_status) {
        this.notification_reply_status = notification_reply_status;
    }

    public boolean isNotification_reply_status() {
        return notification_reply_status;
    }

    public boolean isConfirm_status() {
        return confirm_status;
    }

    public void setConfirm_status(boolean confirm_status) {
        this.confirm_status = confirm_status;
    }

    public String getConfirmation_1() {
        return confirmation_1;
    }

    public void setConfirmation_1(String confirmation_1) {
        this.confirmation_1 = confirmation_1;
    }

    public String getConfirmation_2() {
        return confirmation_2;
    }

    public void setConfirmation_2(String confirmation_2) {
        this.confirmation_2 = confirmation_2;
    }

    public String getConfirmation_3() {
        return confirmation_3;
    }

    public void setConfirmation_3(String confirmation_3) {
        this.confirmation_3 = confirmation_3;
    }

    public String getConfirmation_4() {
        return confirmation_4;
    }

    public void setConfirmation_4(String confirmation_4) {
        this.confirmation_4 = confirmation_4;
    }

    public String getConfirmation_5() {
        return confirmation_5;
    }

    public void setConfirmation_5(String confirmation_5) {
        this.confirmation_5 = confirmation_5;
    }

    public String getConfirmation_replay() {
        return confirmation_replay;
    }

    public void setConfirmation_replay(String confirmation_replay) {
        this.confirmation_replay = confirmation_replay;
    }

    /**
     * Reads event_added_status; this accessor pair does not follow the field's name, so searches
     * for the field name will not find it.
     */
    public boolean isEventAddedCalender() {
        return event_added_status;
    }

    /**
     * Writes event_added_status, the only setter for that field.
     */
    public void set_AddEventCalender(boolean bValue) {
        event_added_status = bValue;
    }

}
