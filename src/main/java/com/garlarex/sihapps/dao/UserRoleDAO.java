/*
 * Stores and reads rows of the SQLite table "user_role" as UserRoleDTO objects, through the DBDAO
 * instance fetched once in the constructor. Writes go through userRoleToContentValues, drop "_id"
 * so the database keeps its own row key, and close the writeable handle in finally. Reads query
 * getDatabase(), build results from the cursor, then close the cursor and call dbDAO.close() in
 * finally. SQLite errors are caught here rather than thrown, so callers learn of failure only
 * through a false, null or default return value.
 */
package com.garlarex.sihapps.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;

import com.garlarex.sihapps.models.UserRoleDTO;

import java.util.ArrayList;

public class UserRoleDAO {
	/**
	 * Shared handle from DBDAO.getInstance(); every method here opens and closes the database
	 * through it, so calls on one UserRoleDAO do not keep a connection open between them.
	 */
	public final DBDAO dbDAO;
	
	public UserRoleDAO(){
		dbDAO = DBDAO.getInstance();
	}
	
	
	/**
	 * Reads the row the cursor is on, looking up each column by name, so the query must include
	 * all five columns (getAllUserRoles passes a null projection for this). The table column
	 * "role_id" fills the DTO field user_role_id.
	 */
	private UserRoleDTO cursorToUserRole(Cursor cursor){

		UserRoleDTO userRoleDTO = new UserRoleDTO();

		userRoleDTO.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
		userRoleDTO.setRole_description(cursor.getString(cursor.getColumnIndex("role_description")));
		userRoleDTO.setUser_role_id(cursor.getInt(cursor.getColumnIndex("role_id")));
		userRoleDTO.setRole_name(cursor.getString(cursor.getColumnIndex("role_name")));
		userRoleDTO.setRole_privileges(cursor.getString(cursor.getColumnIndex("role_privileges")));

		return userRoleDTO;
	}
	
	/**
	 * Keys are the table's column names. A null DTO throws NullPointerException instead of giving
	 * empty values; no caller here catches it.
	 */
	private ContentValues userRoleToContentValues(UserRoleDTO userRoleDTO) {
		ContentValues contentValues = new ContentValues();
		if (userRoleDTO != null) {
			contentValues.put("_id", userRoleDTO.get_id());
			contentValues.put("role_id",userRoleDTO.getUser_role_id());
			contentValues.put("role_name", userRoleDTO.getRole_name());
			contentValues.put("role_description", userRoleDTO.getRole_description());
			contentValues.put("role_privileges", userRoleDTO.getRole_privileges());
		} else {
			throw new NullPointerException("userRoleDTO null.");
		}
		
		return contentValues;
	}
	
	
	public void addUserRole(UserRoleDTO userRoleDTO){
		try {
			final ContentValues contentValues = userRoleToContentValues(userRoleDTO);
			// "_id" is removed so SQLite assigns the row key itself instead of taking the DTO's
			// value.
			contentValues.remove("_id");
			// insertOrThrow raises a constraint exception on, for example, a duplicate key; the
			// empty catch below drops it silently, and other SQLite errors are only printed.
			dbDAO.getWriteableDB().insertOrThrow("user_role", null, contentValues);
		} catch (SQLiteConstraintException e) {
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			dbDAO.closeWriteableDB();
		}
	}
	
	
	/**
	 * Matches rows by role_id, not _id, and returns true only when at least one row changed. For
	 * example, a DTO with user_role_id 3 gives the clause "role_id = 3".
	 */
	public boolean updateUserRole(UserRoleDTO userRoleDTO) {
		boolean status = false;
		try {
			ContentValues contentValues = userRoleToContentValues(userRoleDTO);
			contentValues.remove("_id");
			if (dbDAO.getWriteableDB().update("user_role",
					contentValues, "role_id = " + userRoleDTO.getUser_role_id(), null) > 0) {
				status = true;
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			dbDAO.closeWriteableDB();
		}

		return status;
	}
	
	
	public boolean deleteUserRole(int role_id){
		boolean status = false ;
		try {
			// delete returns how many rows it removed, so status is true only if one or more rows
			// had this role_id.
			if(0 < dbDAO.getWriteableDB().delete("user_role","role_id = " + role_id,null)){
				status = true;
			}
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally{
			dbDAO.closeWriteableDB();
		}
		return status;
	}
	
	
	/**
	 * Returns null, not an empty list, when the table has no rows or the query fails.
	 */
	public ArrayList<UserRoleDTO> getAllUserRoles(){
		Cursor cursor = null;
		ArrayList<UserRoleDTO> arrayList = null;
		try {
			cursor = dbDAO.getDatabase().query("user_role", null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					arrayList = new ArrayList<UserRoleDTO>(cursor.getCount());
					do {
						UserRoleDTO userRoleDTO = cursorToUserRole(cursor);
						arrayList.add(userRoleDTO);
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			dbDAO.close();
		}	
		return arrayList;
	}
	
	/**
	 * Returns role names with "Student-2017" and "Guest" left out, compared without regard to
	 * case. Rows "Admin" and "guest" give ["Admin"]. The result is null when the table is empty,
	 * but an empty list when every row is excluded.
	 */
	public ArrayList<String> getAllUserRolesList(){
		Cursor cursor = null;
		ArrayList<String> arrayList = null;
		try {
			cursor=dbDAO.getDatabase().query("user_role", new String[]{"role_name"}, null, null, null, null, null);
			if(cursor!=null && cursor.getCount() > 0){
				if(cursor.moveToFirst()){
					arrayList = new ArrayList<String>(cursor.getCount());
					do{
						String roleName=cursor.getString(0); //0 is the column index.
						if(!(roleName.equalsIgnoreCase("Student-2017") || roleName.equalsIgnoreCase("Guest"))){
							arrayList.add(roleName); // list only roles not excluded above.
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			dbDAO.close();
		}
		return arrayList;
	}
	
	/**
	 * Returns role_name from the first row whose role_id matches, or null when none matches or the
	 * query fails.
	 */
	public String getUserRoleByRoleId(int roleID){
		Cursor cursor = null;
		String userRole = null;
		try{
			cursor=dbDAO.getDatabase().query("user_role", new String[]{"role_name"}, "role_id = "+ roleID, null, null, null, null);
			if(cursor !=null && cursor.getCount() > 0){
				if(cursor.moveToFirst()){
					userRole = cursor.getString(0);
				}
			}
		}catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			dbDAO.close();
		}
		return userRole;
	}

	public int getUserRoleIdByRole(String userRole){
		Cursor cursor = null;
		// Returned unchanged when no row has this name or the query fails, so callers cannot tell
		// a match on 7 from a miss.
		int userRoleID = 7;
		try{
			// The name is bound through "?" rather than concatenated, so quotes inside it do not
			// alter the SQL.
			cursor=dbDAO.getDatabase().query("user_role", new String[]{"role_id"}, "role_name = ?", new String[]{userRole}, null, null, null);
			if(cursor !=null && cursor.getCount() > 0){
				if(cursor.moveToFirst()){
					userRoleID = cursor.getInt(0);
				}
			}
		}catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			dbDAO.close();
		}
		return userRoleID;
	}

}
