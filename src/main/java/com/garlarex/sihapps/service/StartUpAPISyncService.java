/*
 * Fetches app metadata from the server when the service is created and stores it on the device.
 * The response's data object supplies an app version code, which is saved in shared preferences.
 * It also supplies notification types, notification groups and user roles, which are filtered by
 * name and written through their DAOs. sendRequest builds a GET request and routes its reply to
 * processResponse. Afterwards it adds a fixed set of default roles, unless processResponse
 * reported five or more skipped roles. After handing off the request it saves the current FCM
 * token.
 */
package com.garlarex.sihapps.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.android.volley.Request;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.NotificationGroupDAO;
import com.garlarex.sihapps.dao.NotificationTypeDAO;
import com.garlarex.sihapps.dao.UserRoleDAO;
import com.garlarex.sihapps.models.NotificationGroupDTO;
import com.garlarex.sihapps.models.NotificationTypeDTO;
import com.garlarex.sihapps.models.UserRoleDTO;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpAPISyncService extends Service {

    public StartUpAPISyncService() {
    }

    /**
     * Returning null means the service cannot be bound; it only runs when started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * onCreate runs once per service instance, so a sync happens when the service is first
     * created, not on each later start of a service that is already running.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sendRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps Service's default return value and does no work, so repeated starts of a live service
     * send no new request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns how many user roles were left out by name, or 0 when the response has no data
     * object. A missing appVersionCode, notification_types or notification_groups key throws
     * JSONException to the caller; by then any earlier step may already have saved its data. A
     * failure while reading user_roles is only printed, and the count gathered so far is returned.
     */
    public int processResponse(VolleyResponse results) throws JSONException {
        JSONObject responseJson = results.getJsonObjectResponse();
        if (responseJson != null && responseJson.has("data")) {
            JSONObject data = responseJson.getJSONObject("data");
            int versionCode = data.getInt("appVersionCode");
            SharedPreferenceUtil.getInstance().setAppVersion(versionCode);
            Gson gson = new Gson();
            // getString yields the array's JSON text, which Gson then parses into DTOs; a type
            // titled TRAINING, in any letter case, is not stored.
            NotificationTypeDTO[] notificationTypeDTOS = gson.fromJson(data.getString("notification_types"), NotificationTypeDTO[].class);
            NotificationTypeDAO notificationTypeDAO = new NotificationTypeDAO();
            for (NotificationTypeDTO notificationTypeDTO :
                    notificationTypeDTOS) {
                String notification_type_title = notificationTypeDTO.getNotification_type_title();
                // A type with a null title makes equalsIgnoreCase throw here, which stops
                // processing before any groups or roles are stored.
                if (!notification_type_title.equalsIgnoreCase("TRAINING"))
                    notificationTypeDAO.addNotificationType(notificationTypeDTO);

            }

            gson = new Gson();
            NotificationGroupDTO[] notificationGroupDTOS = gson.fromJson(data.getString("notification_groups"), NotificationGroupDTO[].class);
            NotificationGroupDAO notificationGroupDAO = new NotificationGroupDAO();
            for (NotificationGroupDTO notificationGroupDTO : notificationGroupDTOS) {
                String groupName = notificationGroupDTO.getNotification_group_title();
                // Groups titled Student-2017 or Guest, compared without case, are dropped; all
                // others are added.
                if (!groupName.equalsIgnoreCase("Student-2017") && !groupName.equalsIgnoreCase("Guest"))
                    notificationGroupDAO.addNotificationGroup(notificationGroupDTO);
            }
            int skippedRoleCount = 0;
            try {
                responseJson = results.getJsonObjectResponse();
                if (responseJson != null && responseJson.has("data")) {
                    Gson gson1 = new Gson();
                    UserRoleDTO[] dtoArray = gson1.fromJson(data.getString("user_roles"), UserRoleDTO[].class);
                    UserRoleDAO userRoleDAO = new UserRoleDAO();
                    for (UserRoleDTO userRoleDTO : dtoArray) {
                        String dtoName = userRoleDTO.getRole_name();
                        // Roles with these two names are counted instead of stored; e.g. roles
                        // Admin, guest and STUDENT-2017 give one addUserRole call and a returned
                        // count of 2.
                        if (dtoName.equalsIgnoreCase("Student-2017") || dtoName.equalsIgnoreCase("Guest"))
                            skippedRoleCount++;
                        else
                            userRoleDAO.addUserRole(userRoleDTO);

                    }

                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return skippedRoleCount;
        }
        return 0;
    }

    /**
     * Builds a GET request whose tag and URL suffix are both the metadata endpoint constant, and
     * passes an anonymous callback to VollyServices.
     */
    public void sendRequest() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                VolleyRequest request = new VolleyRequest(Request.Method.GET);
                request.setRequestTAG(Constants.API.GET_ALL_METADATA);
                request.setRequestUrl(Constants.API.BASE_URL + Constants.API.GET_ALL_METADATA);
                VollyServices.getInstance().getJsonObjectRequest(new IVolleyCallback() {
                    @Override
                    public void volleyResponse(VolleyResponse results) {
                        try {
                            JSONObject jsonObject = results.getJsonObjectResponse();
                            int userRoleDuplicate = 0;
                            if (jsonObject != null && jsonObject.has("data")) {
                                userRoleDuplicate = processResponse(results);
                            } else {
                                results.getVolleyError();
                            }
                            // Too many skipped roles: keep the default roles out
                            if (userRoleDuplicate >= 5)
                                return;

                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Throwable throwable) {
                            Map<String, Integer> roleMap = Constants.UserRoles.initializeUserRole();
                            for (Map.Entry<String, Integer> entry : roleMap.entrySet()) {
                                UserRoleDTO userRoleDTO = new UserRoleDTO();
                                // Each map value becomes both _id and user_role_id, and each key
                                // becomes both role_name and role_description; e.g. an entry ("X",
                                // 3) yields _id 3, user_role_id 3, role_name X, role_description
                                // X.
                                userRoleDTO.set_id(entry.getValue());
                                String role = entry.getKey();
                                userRoleDTO.setRole_description(role);
                                userRoleDTO.setRole_name(role);
                                userRoleDTO.setUser_role_id(entry.getValue());
                                UserRoleDAO userRoleDAO = new UserRoleDAO();
                                userRoleDAO.addUserRole(userRoleDTO);
                            }
                            throw throwable;
                        }

                        Map<String, Integer> roleMap = Constants.UserRoles.initializeUserRole();
                        for (Map.Entry<String, Integer> entry : roleMap.entrySet()) {
                            UserRoleDTO userRoleDTO = new UserRoleDTO();
                            userRoleDTO.set_id(entry.getValue());
                            String role = entry.getKey();
                            userRoleDTO.setRole_description(role);
                            userRoleDTO.setRole_name(role);
                            userRoleDTO.setUser_role_id(entry.getValue());
                            UserRoleDAO userRoleDAO = new UserRoleDAO();
                            userRoleDAO.addUserRole(userRoleDTO);
                        }
                    }
                }, request);
            }
        });
        thread.run();
        // The token is read here rather than inside the callback, so storing it does not depend on
        // the response's content.
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferenceUtil.getInstance().setUserFCMToken(refreshToken);
    }
}
