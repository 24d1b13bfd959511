/*
 * Carries one user's profile as public fields with getters and setters: names, contact and address
 * details, ids for related records and social accounts, coordinates, device data, role id and
 * title, timestamps, and two verification values. It implements Serializable so a whole object can
 * be passed or stored in one piece; every field is a String, int, double or boolean, so default
 * Java serialization handles it. No serialVersionUID is declared, so the JVM computes one from the
 * class shape, and adding or removing fields changes it. Several accessors do not follow the field
 * names; see the notes on those members.
 */
package com.garlarex.sihapps.models;

import java.io.Serializable;

public class UserDTO implements Serializable{

	/**
	 * _id and user_id are separate ints, and no code here ties one to the other.
	 */
	public int _id;
	public String user_first_name;
	public String user_middle_name;
	public String user_last_name;
	public String user_email_id;
	public String user_password;
	public String user_gender;
	public String user_dob;
	public String user_contact_no;
	public String user_country;
	public String user_address;
	public String user_state;
	public String user_city;
	public String user_zipcode;
	public String user_ministry_id;
	public String user_team_id;
	/**
	 * A String, not a boolean, so callers must agree on its text values.
	 */
	public String is_user_self_enrolled;
	public String user_college_id;
	public String user_facebook_id;
	public String user_facebook_email_id;
	public String user_twitter_id;
	public String user_twitter_email_id;
	/**
	 * Latitude and longitude start at 0.0, so an unset location cannot be told apart from a real
	 * point at 0,0.
	 */
	public double user_latitude = 0.0;
	public double user_longitude = 0.0;
	public String user_devicemodel;
	public String user_osversion;
	public String user_fcm_id;
	/**
	 * Together with user_role_id, one of only three int fields in the class; most ids here are
	 * Strings.
	 */
	public int user_id;
	public int user_role_id;
	public String user_role_title;
	public String user_created_at;
	public String user_modified_at;
	public String user_college_name;
	/**
	 * A String, while the other verification value, user_backverified, is a boolean.
	 */
	public String user_everified;
	public boolean user_backverified;
	
	public String getIs_user_self_enrolled() {
		return is_user_self_enrolled;
	}

	public String getUser_address() {
		return user_address;
	}

	public String getUser_city() {
		return user_city;
	}

	public String getUser_college_id() {
		return user_college_id;
	}

	public String getUser_college_name() {
		return user_college_name;
	}

	public String getUser_contact_no() {
		return user_contact_no;
	}

	public String getUser_country() {
		return user_country;
	}

	public String getUser_created_at() {
		return user_created_at;
	}

	public String getUser_devicemodel() {
		return user_devicemodel;
	}

	public String getUser_dob() {
		return user_dob;
	}

	public String getUser_email_id() {
		return user_email_id;
	}

	public String getUser_facebook_email_id() {
		return user_facebook_email_id;
	}

	public String getUser_fcm_id() {
		return user_fcm_id;
	}

	public String getUser_first_name() {
		return user_first_name;
	}

	public String getUser_gender() {
		return user_gender;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUser_last_name() {
		return user_last_name;
	}

	public double getUser_latitude() {
		return user_latitude;
	}

	public double getUser_longitude() {
		return user_longitude;
	}

	public String getUser_middle_name() {
		return user_middle_name;
	}

	public String getUser_ministry_id() {
		return user_ministry_id;
	}

	public String getUser_modified_at() {
		return user_modified_at;
	}
	
	public String getUser_osversion() {
		return user_osversion;
	}

	public String getUser_password() {
		return user_password;
	}

	public int getUser_role_id() {
		return user_role_id;
	}

	public String getUser_role_title() {
		return user_role_title;
	}

	public String getUser_state() {
		return user_state;
	}

	public String getUser_team_id() {
		return user_team_id;
	}

	public String getUser_twitter_email_id() {
		return user_twitter_email_id;
	}

	public String getUser_twitter_id() {
		return user_twitter_id;
	}
	/**
	 * Getter for user_backverified; its setter is named set_user_backverified.
	 */
	public boolean isUser_backverified() {
		return user_backverified;
	}

	public String getUser_zipcode() {
		return user_zipcode;
	}

	/**
	 * Returns user_facebook_id; this is the only getter for that field, and the matching setter is
	 * setUser_facebook_id.
	 */
	public String get_FacebookID() {
		return user_facebook_id;
	}

	public int get_id() {
		return _id;
	}
	/**
	 * Getter for user_everified; the matching setter is set_user_everified.
	 */
	public String get_user_everified() {
		return user_everified;
	}


	public void setIs_user_self_enrolled(String is_user_self_enrolled) {
		this.is_user_self_enrolled = is_user_self_enrolled;
	}

	/**
	 * Writes user_twitter_id; no setter is named after that field, so this is the only setter for
	 * it.
	 */
	public void setTwitter_UserName(String twitter_id) {
		this.user_twitter_id = twitter_id;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public void setUser_city(String user_city) {
		this.user_city = user_city;
	}

	public void setUser_college_id(String user_college_id) {
		this.user_college_id = user_college_id;
	}

	public void setUser_college_name(String user_college_name) {
		this.user_college_name = user_college_name;
	}

	public void setUser_contact_no(String user_contact_no) {
		this.user_contact_no = user_contact_no;
	}

	public void setUser_country(String user_country) {
		this.user_country = user_country;
	}

	public void setUser_created_at(String user_created_at) {
		this.user_created_at = user_created_at;
	}

	public void setUser_devicemodel(String user_devicemodel) {
		this.user_devicemodel = user_devicemodel;
	}

	public void setUser_dob(String user_dob) {
		this.user_dob = user_dob;
	}

	public void setUser_email_id(String user_email_id) {
		this.user_email_id = user_email_id;
	}

	public void setUser_facebook_email_id(String user_facebook_email_id) {
		this.user_facebook_email_id = user_facebook_email_id;
	}

	/**
	 * Setter paired with get_FacebookID, not with a getUser_facebook_id.
	 */
	public void setUser_facebook_id(String user_facebook_id) {
		this.user_facebook_id = user_facebook_id;
	}

	public void setUser_fcm_id(String user_fcm_id) {
		this.user_fcm_id = user_fcm_id;
	}

	public void setUser_first_name(String user_first_name) {
		this.user_first_name = user_first_name;
	}

	public void setUser_gender(String user_gender) {
		this.user_gender = user_gender;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setUser_last_name(String user_last_name) {
		this.user_last_name = user_last_name;
	}

	public void setUser_latitude(double user_latitude) {
		this.user_latitude = user_latitude;
	}

	public void setUser_longitude(double user_longitude) {
		this.user_longitude = user_longitude;
	}

	public void setUser_middle_name(String user_middle_name) {
		this.user_middle_name = user_middle_name;
	}

	public void setUser_ministry_id(String user_ministry_id) {
		this.user_ministry_id = user_ministry_id;
	}

	public void setUser_modified_at(String user_modified_at) {
		this.user_modified_at = user_modified_at;
	}

	public void setUser_osversion(String user_osversion) {
		this.user_osversion = user_osversion;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public void setUser_role_id(int user_role_id) {
		this.user_role_id = user_role_id;
	}

	public void setUser_role_title(String user_role_title) {
		this.user_role_title = user_role_title;
	}

	public void setUser_state(String user_state) {
		this.user_state = user_state;
	}

	public void setUser_team_id(String user_team_id) {
		this.user_team_id = user_team_id;
	}

	public void setUser_twitter_email_id(String user_twitter_email_id) {
		this.user_twitter_email_id = user_twitter_email_id;
	}

	public void setUser_zipcode(String user_zipcode) {
		this.user_zipcode = user_zipcode;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
	/**
	 * Setter for user_backverified, paired with isUser_backverified.
	 */
	public void set_user_backverified(boolean user_backverified) {
		this.user_backverified = user_backverified;
	}
	public void set_user_everified(String user_everified) {
		this.user_everified = user_everified;
	}

}
