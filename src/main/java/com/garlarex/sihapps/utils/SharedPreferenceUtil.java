/*
 * Keeps app settings in one private SharedPreferences file named by PREFERENCE_SIH, reached
 * through a single lazily built instance. Each typed write opens an editor, puts one value and
 * applies it; each typed read falls back to a default unless the caller passes one: -1 for int and
 * long, "-" for strings, false for booleans. Objects are stored as Gson JSON strings and parsed
 * back into a given class. The named getters and setters pair each key constant with one of these
 * helpers, so a key must be read with the same type it was written with.
 */
package com.garlarex.sihapps.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.garlarex.sihapps.SIHApp;

public class SharedPreferenceUtil {

    /**
     * Captured once, when the single instance is built, so every read and write below goes through
     * this same context.
     */
    public Context context = SIHApp.getAppContext();
    public static final String PREF_USER_FCM_TOKEN = "fcm_token";
    public static final String PREF_USER_TWITTER_TOKEN = "twitter_token";
    public static final String PREF_USER_FACEBOOK_TOKEN = "facebook_token";
    public static final String PREFERENCE_SIH = "Preference_SIH";
    /**
     * Returned by the one-argument string read when a key is absent, so unset tokens, IDs, OTP,
     * email and role come back as "-" rather than null.
     */
    public static final String DEFAULT_STRING_PREFERENCES = "-";

    public static final String PREF_IS_USER_REGISTERED = "is_registered";
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public static final String IS_FIRST_TIME_FLUSH_DB = "IsFirstTimeDBFlush";
    public static final String IS_USER_BACK_VERIFIED = "isUserBackVeirfied";

    public static final String PREF_IS_APP_DATA_SYNCED = "is_app_data_synced";
    public static final String PREF_APP_VERSION_FETCH_TIME = "getAppVersion_fetchtime";
    public static final String PREF_ALL_NOTIFICATIONS_FETCH_TIME = "ALL_NOTIFICATIONS_FETCH_TIME";
    public static final String PREF_GET_PROFILE_FETCH_TIME = "GET_PROFILE_FETCH_TIME";
    public static final String PREF_APP_VERSION_CODE = "appVersionCode";

    public static final String PREF_IS_USER_VERIFIED = "IsUserVerified";
    public static final String PREF_VERIFY_USER_ID = "verifyUserID";
    public static final String PREF_VERIFY_USER_OTP = "verifyUserOTP";
    public static final String PREF_VERIFY_USER_MAIL = "verifyUserMail";

    public static final String PREF_USER_ROLE = "user_role";
    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_USER_ROLE_ID = "user_role_id";


    /**
     * Public and static, so any class can reach or replace the shared instance directly.
     */
    public static SharedPreferenceUtil instance;

    /**
     * Builds the instance on the first call and returns that same object afterwards; all the named
     * accessors are meant to be called on it.
     */
    public static SharedPreferenceUtil getInstance() {
        if (instance == null)
            instance = new SharedPreferenceUtil();
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        // The file is looked up on each call rather than held in a field. MODE_PRIVATE keeps it
        // readable by this app only.
        return context.getSharedPreferences(PREFERENCE_SIH, Context.MODE_PRIVATE);
    }

    // Writes <String> to preference.
    public void writeStringToSharedPref(String pName, String pValue) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(pName, pValue);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after this already sees the new value.
        editor.apply();
    }

    public void writeObjectToSharedPreference(String pName, Object obj){
        Gson gson = new Gson();
        // The object becomes a JSON string and is stored under pName like any other string, to be
        // read back by getObjectFromSharedPreferences with the matching class.
        String json = gson.toJson(obj);
        writeStringToSharedPref(pName, json);
    }

    // Writes <int> to preference.
    public void writeIntToSharedPref(String pName, int pValue) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(pName, pValue);
        editor.apply();
    }


    // Writes <long> to preference.
    public void writeLongToSharedPref(String pName, long pValue) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(pName, pValue);
        editor.apply();
    }

    // Writes <boolean> to preference.
    public void writeBooleanToSharedPref(String pName, boolean pValue) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(pName, pValue);
        editor.apply();
    }

    // Returns null when the stored value can't be parsed.
    public <S> S getObjectFromSharedPreferences(String key, Class<S> clazz) {
        Gson gson = new Gson();
        // A missing key reads as the default "-", which is still handed to Gson. Any exception
        // from the read or the parse is swallowed, and s stays null.
        String jsonString = "";
        S s = null;
        try {
            jsonString = readStringFromSharedPref(key);
            s = gson.fromJson(jsonString, clazz);
        }catch(Exception e  ) {
        }

        return s;
    }



    // Reads <long> from shared pref.
    public long readLongFromSharedPref(String key) {
        // Unset long keys read as -1, so for example getPrefProfileTime() returns -1 before any
        // fetch time is saved.
        return readLongFromSharedPref(key, -1);
    }

    public long readLongFromSharedPref(String key, long defaultLong) {
        return getSharedPreferences().getLong(key, defaultLong);
    }

    // Reads <int> from shared pref.
    public int readIntFromSharedPref(String key) {
        // Unset int keys read as -1, so getPrefUserId(), getPrefUserRoleId() and getAppVersion()
        // return -1 before they are set.
        return readIntFromSharedPref(key, -1);
    }

    public int readIntFromSharedPref(String key, int defaultInt) {
        return getSharedPreferences().getInt(key, defaultInt);
    }

    // Reads <String> from shared pref.
    public String readStringFromSharedPref(String key) {
        // Unset string keys return "-" instead of null.
        return readStringFromSharedPref(key, DEFAULT_STRING_PREFERENCES);
    }

    public String readStringFromSharedPref(String key, String defaultStr) {
        return getSharedPreferences().getString(key, defaultStr);
    }

    // Reads <boolean> from shared pref.
    public boolean readBooleanFromSharedPref(String key) {
        // Unset boolean keys read as false.
        return readBooleanFromSharedPref(key, false);
    }

    public boolean readBooleanFromSharedPref(String key, boolean defaultBool) {
        return getSharedPreferences().getBoolean(key, defaultBool);
    }

    public String getPreferenceUserFacebookToken() {
        return readStringFromSharedPref(PREF_USER_FACEBOOK_TOKEN);
    }

    /**
     * Sets twitter token
     */

    public void setUserTwitterToken(String value) {
        writeStringToSharedPref(PREF_USER_TWITTER_TOKEN, value);
    }

    public String getPreferenceUserTwitterToken() {
        return readStringFromSharedPref(PREF_USER_TWITTER_TOKEN);
    }

    /**
     * Sets Firebase FCM token
     */

    public void setUserFCMToken(String value) {
        writeStringToSharedPref(PREF_USER_FCM_TOKEN, value);
    }

    public String getPreferenceUserFcmToken() {
        return readStringFromSharedPref(PREF_USER_FCM_TOKEN);
    }

    /**
     * Sets Facebook token
     */

    public void setUserFacebookToken(String value) {
        writeStringToSharedPref(PREF_USER_FACEBOOK_TOKEN, value);

    }


    /**
     * Sets registration flag and
     * Returns registration flag
     */

    public void setIsUserRegistered(boolean value) {
        writeBooleanToSharedPref(PREF_IS_USER_REGISTERED, value);
    }

    public boolean getPreferenceIsUserRegistered() {
        // Stays false until setIsUserRegistered(true) is called, which sends the splash screen to
        // login rather than home.
        return readBooleanFromSharedPref(PREF_IS_USER_REGISTERED, false);
    }

    /**
     * TRUE if app was launched for first time
     */
    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) is written.
        return readBooleanFromSharedPref(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTimeLaunch) {
        writeBooleanToSharedPref(IS_FIRST_TIME_LAUNCH, isFirstTimeLaunch);
    }

    public boolean isFirstTimeFlushNotificationDB() {
        // Also defaults to true, so it stays true until setFirstTimeFlushNotificationDB(false) is
        // stored.
        return readBooleanFromSharedPref(IS_FIRST_TIME_FLUSH_DB, true);
    }

    public void setFirstTimeFlushNotificationDB(boolean isFirstTimeToFlush) {
        writeBooleanToSharedPref(IS_FIRST_TIME_FLUSH_DB, isFirstTimeToFlush);
    }

    public void setUserBackVerified(boolean isBackVerified) {
        writeBooleanToSharedPref(IS_USER_BACK_VERIFIED, isBackVerified);
    }

    public boolean isUserBackVerified() {
        // False until setUserBackVerified(true) is stored.
        return readBooleanFromSharedPref(IS_USER_BACK_VERIFIED, false);
    }

    public void setPrefProfileTime(Long time) {
        // time is unboxed to long here, so it must not be null or a NullPointerException is
        // thrown.
        writeLongToSharedPref(PREF_GET_PROFILE_FETCH_TIME, time);
    }

    public Long getPrefProfileTime() {
        // Returns -1 when no profile fetch time has been stored.
        return readLongFromSharedPref(PREF_GET_PROFILE_FETCH_TIME);
    }

    public void setPrefNotificationTime(Long time) {
        writeLongToSharedPref(PREF_ALL_NOTIFICATIONS_FETCH_TIME, time);
    }

    public Long getPrefNotificationTime() {
        // Returns -1 when no notification fetch time has been stored.
        return readLongFromSharedPref(PREF_ALL_NOTIFICATIONS_FETCH_TIME);
    }

    public void setPrefAppVersionFetchTime(Long time) {
        // Same rule as the other time setters: a null Long fails on unboxing.
        writeLongToSharedPref(PREF_APP_VERSION_FETCH_TIME, time);
    }

    public Long getPrefAppversionFecthTime() {
        return readLongFromSharedPref(PREF_APP_VERSION_FETCH_TIME);
    }

    public void setAppVersion(int appVersionCode) {
        writeIntToSharedPref(PREF_APP_VERSION_CODE, appVersionCode);
    }

    public int getAppVersion() {
        // Returns -1 until a version code has been written.
        return readIntFromSharedPref(PREF_APP_VERSION_CODE);

    }

    public void setUserIsVerified(boolean isUserVerified) {
        writeBooleanToSharedPref(PREF_IS_USER_VERIFIED, isUserVerified);
    }

    public boolean getUserIsVerified() {
        // False until setUserIsVerified(true) is stored.
        return readBooleanFromSharedPref(PREF_IS_USER_VERIFIED, false);
    }

    public String getPrefVerifyUserID() {
        return readStringFromSharedPref(PREF_VERIFY_USER_ID);

    }

    public void setPrefVerifyUserID(String uID){
        writeStringToSharedPref(PREF_VERIFY_USER_ID,uID);
    }

    public String getPrefVerifyUserOTP() {
        return readStringFromSharedPref(PREF_VERIFY_USER_OTP);
    }

    public void setPrefVerifyUserOTP(String otp){
        writeStringToSharedPref(PREF_VERIFY_USER_OTP,otp);
    }

    public void setPrefVerifyUserEmail(String email){
        writeStringToSharedPref(PREF_VERIFY_USER_MAIL,email);
    }

    public String getPrefVerifyUserEmail() {
        return readStringFromSharedPref(PREF_VERIFY_USER_MAIL);
    }


    public String getPrefUserRole(){
        return readStringFromSharedPref(PREF_USER_ROLE);
    }

    public void setPrefUserRole(String roleName){
        writeStringToSharedPref(PREF_USER_ROLE,roleName);
    }

    public int getPrefUserId(){
        // Returns -1 when no user id has been written.
        return readIntFromSharedPref(PREF_USER_ID);
    }

    public void setPrefUserId(int userID){
       writeIntToSharedPref(PREF_USER_ID,userID);
    }

    public int getPrefUserRoleId(){
        // Returns -1 when no role id has been written.
        return readIntFromSharedPref(PREF_USER_ROLE_ID);
    }

    public void setPrefUserRoleId(int roleId){
        writeIntToSharedPref(PREF_USER_ROLE_ID,roleId);
    }



}
