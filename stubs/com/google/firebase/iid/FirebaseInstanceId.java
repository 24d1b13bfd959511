/*
 * Stand-in for Firebase's FirebaseInstanceId (the Firebase version the app calls is not served by
 * any registry). getToken() makes one random token per install, keeps it in this stand-in's own
 * SharedPreferences file, and when it first makes it starts the app's service for
 * com.google.firebase.INSTANCE_ID_EVENT, so that the service's onTokenRefresh() runs.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class FirebaseInstanceId {

    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS_NAME = "firebase_instance_id_standin";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context context = ActivityThread.currentApplication();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
            Intent intent = new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
                context.startService(new Intent(intent)
                        .setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
            }
        }
        return token;
    }
}
