/*
 * Holds one row of the "user_role" table as public fields with getters and setters. UserRoleDAO
 * fills it from a cursor and turns it back into ContentValues. The row key _id is left out on
 * insert and update.
 */
package com.garlarex.sihapps.models;

public class UserRoleDTO {
	
	public int _id;
	/**
	 * Maps to the table column "role_id", not "user_role_id". UserRoleDAO uses this value to pick
	 * the rows it updates.
	 */
	public int user_role_id;
	public String role_name;
	public String role_privileges;
	public String role_description;
	
	public String getRole_description() {
		return role_description;
	}
	public String getRole_name() {
		return role_name;
	}
	public String getRole_privileges() {
		return role_privileges;
	}
	public int getUser_role_id() {
		return user_role_id;
	}
	public int get_id() {
		return _id;
	}
	
	public void setRole_description(String role_description) {
		this.role_description = role_description;
	}
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}
	public void setRole_privileges(String role_privileges) {
		this.role_privileges = role_privileges;
	}
	public void setUser_role_id(int user_role_id) {
		this.user_role_id = user_role_id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	

}
