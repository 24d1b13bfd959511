/*
 * Collects the app's shared constants in nested holder classes: server endpoint paths and
 * user-facing messages, key names, role names with their numeric ids, notification category names,
 * a date pattern and mail settings. It also builds a Basic authorization header value once, when
 * the class initializes. Apart from that static block and initializeUserRole, nothing here has
 * behaviour. Most fields are public static but not final, so any code may reassign them at run
 * time and every later reader sees the new value. In this class only the permission request code
 * and the UserRoles names are final.
 */
package com.garlarex.sihapps.constants;

import android.util.Base64;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Constants {

    /**
     * Application Permissions
     */
    public static class AppPermision {
        public static final int REQUEST_PERMISSIONS = 101;
    }

    public static String auth;
    public static String credentials = "";

    static {
        // Runs once, when Constants is first initialized. It Base64-encodes the bytes of
        // credentials with NO_WRAP, so no line break enters the header value, and then prefixes
        // the Basic scheme. auth is not recomputed afterwards, so assigning credentials later
        // leaves auth unchanged and a new header value has to be assigned to auth directly.
        auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    /**
     * API string constants
     */
    public static class API {
        /**
         * BASE_URL ends with a slash and every path below starts without one, so joining a path
         * onto it puts exactly one slash between the two parts.
         */
        public static String BASE_URL = "https://www.portal.example:4000/api/";
        public static String POST_LOGIN_USER = "authentication/userLogin";
        public static String GET_PROFILE = "profile/getProfile";
        public static String UPDATE_PROFILE = "profile/updateProfile";
        public static String GET_USER_ROLES = "metaData/getUserRoles";
        public static String POST_REGISTER_USER = "registration/registerUser";
        public static String UPLOAD_IMAGE = "metadata/uploadFile";
        public static String POST_GET_ALLNOTIFICATIONS = "notification/getAllNotifications";
        public static String GET_NOTIFICATION_GROUPS = "metaData/getNotificationGroups";
        public static String GET_ALL_METADATA = "metadata/getAllMetadata";
        public static String POST_UPDATE_FCM_TOKEN = "notification/updateUserFCMToken";
        public static String GET_NOTIFICATION_TYPES = "metaData/getNotificationTypes";
        public static String POST_SEND_NOTIFICATION = "notification/pushNotification";
        public static String UPDATE_NOTIFICATION = "notification/updateReadStatus";
        public static String UPDATE_CONFIRMSTATUS = "notification/updateConfirmStatus";
        public static String POST_UPDATE_PASSWORD = "authentication/updatePassword";
        public static String POST_FORGOT_PASSWORD = "authentication/forgotpassword";
        public static String POST_VALIDATING_EMAIL_OTP = "authentication/validateEmailOTP";
        public static String UPLOAD_IMAGE_PHOTO = "uploadPhoto/uploadPhoto";

        /**
         * This is the only path ending in a slash, so it reads as a prefix that something is
         * appended to, rather than a complete endpoint.
         */
        public static String GET_ORGANIZER_IMAGE_URL = "notification/images/";
        public static String GET_APP_VERSION = "metadata/getAppVersionCode";
        public static String POST_VERIFY_OTP = "authentication/verifyOTP";

        public static String GET_STATICS = "metadata/getstatistics";

        public static String POST_QUERIES = "askQueries/askQueries";
        public static String REPLY_ASK_QUERIES = "askQueries/pushAskQueryNotification";
        public static String UPDATE_SOCIAL_MEDIA_PROFILE = "profile/updateFbTwitterDetails";
        public static String GET_CISCO_REGISTER_HIT = "metadata/clickRegister";




        /**
         * Holds the same value as KEYS.KEY_ERROR_MESSAGE, so either constant names the same entry.
         */
        public static String ERROR_MESSAGE = "errorMessage";

        /**
         * From here on the values are display text rather than endpoint paths.
         */
        public static String LOADING_PROFILE = "Loading profile...";
        public static String ERROR_MAIL_SERVER = "Mail server not responding, Please try after some time";
        public static String ERROR_SERVER_NOT_RESPONDING = "Server not responding, Please try after some time";
        public static String ERROR_USER_NOT_EXIST = "Email-ID does not exists, Please register yourself";
        public static String ERROR_INVALID_CREDENTIALS = "Authentication failed Invalid credentials";
        public static String ERROR_PASSWORD_UPDATED = "Error while updating password, Please try after some time";
        public static String ERROR_ALL_NOTIFICATIONS ="Failed to get all notifications";

        public static String SUCCESS_PROFILE_UPDATED = "Profile updated successfully";
        public static String SUCCESS_PASSWORD_UPDATED = "Password updated successfully";
        public static String NOTIFICATION_SEND_SUCCESS = "Notification sent successfully";
        public static String REPLY_SUCCESS = "Reply successfully";
    }

    /**
     * Default keys
     */
    public static class KEYS {
        public static String KEY_USER_EMAIL_ID = "user_email_id";
        public static String KEY_USER_PASSWORD = "user_password";
        public static String KEY_PASSWORD_UPDATED = "password_updated";
        public static String KEY_USER_EVERIFIED = "user_everified";
        public static String KEY_USER_OTP = "user_otp";
        public static String KEY_STATUS = "status";
        public static String KEY_ERROR_MESSAGE = "errorMessage";
        /**
         * These flags are strings, not booleans, and String.equals is case-sensitive, so a value
         * such as "true" does not equal KEY_TRUE.
         */
        public static String KEY_FALSE = "FALSE";
        public static String KEY_TRUE = "TRUE";
        public static String KEY_SUCCESS = "SUCCESS";
        public static String KEY_IS_CONFIRM = "isConfirm";
        public static String KEY_AUTHORIZATION = "Authorization";

        public static String KEY_DATA = "data";
        public static String KEY_USER_ID = "user_id";
        public static String KEY_USER_ROLE_ID = "user_role_id";

        public static String KEY_NOTIFICATION_ID = "notifications_id";
        public static String KEY_NOTIFICATION_TITLE = "notification_title";
        public static String KEY_NOTIFICATION_BODY = "notification_body";
        public static String KEY_NOTIFICATION_CREATED_DATE = "notification_created_date";
        public static String KEY_NOTIFICATION_EVENT_TIME = "notification_event_time";
        public static String KEY_NOTIFICATION_ICON = "notification_ICON";
        public static String KEY_NOTIFICATION_IMAGEPATH = "notification_imagepath";
        public static String KEY_NOTIFICATION_READ_STATUS = "notification_readstatus";
        public static String KEY_NOTIFICATION_LINK = "notification_link";
    }

    public static class UserRoles {

        public static final String STUDENT_USER = "Student";
        public static final String SPOC_USER = "College SPOC's";
        public static final String MENTOR_USER = "Mentor";
        public static final String EVALUATOR_USER = "Evaluator";
        public static final String MINISTRY_USER = "Ministry";
        public static final String GUEST_USER = "Guest";
        public static final String STUDENT2017_USER = "Student-2017";
        public static final String ADMIN_USER = "admin";
        public static final String HACKATHON_COORDINATER_USER = "Hackathon Coordinators";
        public static final String PRIVATE_ORG_USER = "Private Organization";




        /**
         * Builds a new LinkedHashMap on each call, so callers may change the result without
         * affecting other callers, and iteration follows insertion order from Student to Private
         * Organization. For example, get(MENTOR_USER) gives 7. GUEST_USER, STUDENT2017_USER and
         * ADMIN_USER are not mapped, so get returns null for them, and unboxing that null into an
         * int throws NullPointerException.
         */
        public static HashMap<String, Integer> initializeUserRole() {
            HashMap<String, Integer> userRole = new LinkedHashMap<>();
            userRole.put(STUDENT_USER, 3);
            userRole.put(SPOC_USER, 5);
            userRole.put(MENTOR_USER, 7);
            userRole.put(EVALUATOR_USER, 8);
            userRole.put(MINISTRY_USER, 9);
            userRole.put(HACKATHON_COORDINATER_USER, 11);
            userRole.put(PRIVATE_ORG_USER,12);

            return userRole;
        }
    }

    //Default date format
    public static String DD_MMM_YYYY_HH_MM_A_FORMAT = "dd MMM, yyyy hh:mm a";

    public static String NOTI_BUNDLE_PARAM = "fromNotifications";
    public static String MESSAGE_BUNDLE_PARAM = "message";
    public static String UPDATE_NOTIFICATION_RECEVIER = "UPDATE_NOTIFICATION_EVENT";

    /**
     * Each of these seven names, once upper-cased, equals the name of a constant in
     * SIHEnums.NOTIFICATION_TYPES.
     */
    public static String EVENT_NOTI = "Event";
    public static String CONFIRMATION_NOTI = "Confirmation";
    public static String TRAINING_NOTI = "Training";
    public static String INFO_NOTI = "Info";
    public static String FORMS_NOTI = "Forms";
    public static String FORUM_NOTI = "Forum";
    public static String ALL_NOTI = "All";


    /**
     * Apart from email_id_sender, each field holds its own name as its value.
     */
    public static class MailSending{
        public static String email_verification_body="email_verification_body";
        public static String email_verification_subject="email_verification_subject";
        public static String forgot_password_subject="forgot_password_subject";
        public static String forgot_password_body="forgot_password_body";
        public static String email_id_sender="sender@mail.example";
    }

}
