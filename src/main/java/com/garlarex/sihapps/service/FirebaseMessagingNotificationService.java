/*
 * Handles every incoming push message in handleIntent before passing it on to the default Firebase
 * handling. It reads the message extras, works out the notification id from the parallel group_id
 * and id arrays, and builds a NotificationDTO. When the id is positive it saves the DTO through
 * NotificationDAO and broadcasts an update. It always shows a system notification, with a big
 * picture when an image downloads. The icon tag chooses the small icon, the type id and the extra
 * handed to the opened activity, and the user's registration state chooses between HomeActivity
 * and LoginActivity.
 */
package com.garlarex.sihapps.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garlarex.sihapps.R;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.models.NotificationDTO;
import com.garlarex.sihapps.utils.GeneralUtils;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.LoginActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class FirebaseMessagingNotificationService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseMsgService";
    /**
     * handleIntent overwrites both fields from the extras on every message, so they only ever hold
     * the latest message's title and image URL.
     */
    public String notificationTitle, imageUrl = null;



    /**
     * Matches the tag without regard to case, so "EVENT" and "event" both give icon_event. A null
     * tag, or any tag not listed, keeps the default app_icon.
     */
    private int getNotificationIcon(String tag) {
        int iconValue = R.mipmap.app_icon;

        if (tag == null) {
            return iconValue;
        }
        else {
            if (tag.equalsIgnoreCase("info")) {
                iconValue = R.mipmap.icon_information;
            } else if (tag.equalsIgnoreCase("event")) {
                iconValue = R.mipmap.icon_event;
            } else if (tag.equalsIgnoreCase(Constants.CONFIRMATION_NOTI)) {
                iconValue = R.mipmap.icon_confirmation;
            } else if (tag.equalsIgnoreCase("training")) {
                iconValue = R.mipmap.icon_traning;
            } else if (tag.equalsIgnoreCase("forms")) {
                iconValue = R.mipmap.icon_forms;
            }

            return iconValue;
        }

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(RemoteMessage.Notification notification, Bitmap bitmap) {
        String messageBody = notification.getBody();
        String notificationtitle = notification.getTitle();
        // The payload's icon field doubles as the message tag. It picks the small icon and is
        // passed to the opened activity under MESSAGE_BUNDLE_PARAM.
        String messageTag = notification.getIcon();
        Intent intent = new Intent();

        // Registered users open HomeActivity and others open LoginActivity. Both get the same
        // notification extras.
        if(SharedPreferenceUtil.getInstance().getPreferenceIsUserRegistered()){
            intent.setClass(FirebaseMessagingNotificationService.this,HomeActivity.class);
        }else{
            intent.setClass(FirebaseMessagingNotificationService.this,LoginActivity.class);
        }
        intent.putExtra(Constants.NOTI_BUNDLE_PARAM,true);
        intent.putExtra(Constants.MESSAGE_BUNDLE_PARAM,messageTag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once. Request code 0 is shared with the
        // other overload.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The device's default notification sound plays for every notification built here.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon(messageTag))
                .setContentTitle(notificationtitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // With a bitmap, the expanded view shows the picture with the body as its summary. Without
        // one, the notification shows title and text only.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(notificationtitle);
            bigPictureStyle.setSummaryText(messageBody);
            bigPictureStyle.bigPicture(bitmap);
            notificationBuilder.setStyle(bigPictureStyle);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the one already shown, not adding a
        // second.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * This is the overload that handleIntent calls. It takes the strings directly instead of a
     * RemoteMessage.Notification. FLAG_UPDATE_CURRENT on request code 0 makes an existing pending
     * intent take the new extras, so a tap delivers the latest message tag.
     */
    private void sendNotification(String notificationTitle, String messageBody,
                                  String messageTag, Bitmap bitmap) {
        Intent intent = new Intent();
        if(SharedPreferenceUtil.getInstance().getPreferenceIsUserRegistered()){
            intent.setClass(FirebaseMessagingNotificationService.this,HomeActivity.class);
        }else{
            intent.setClass(FirebaseMessagingNotificationService.this,LoginActivity.class);
        }
        intent.putExtra(Constants.NOTI_BUNDLE_PARAM,true);
        intent.putExtra(Constants.MESSAGE_BUNDLE_PARAM,messageTag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon(messageTag))
                        .setContentTitle(notificationTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(notificationTitle);
            bigPictureStyle.setSummaryText(messageBody);
            bigPictureStyle.bigPicture(bitmap);
            notificationBuilder.setStyle(bigPictureStyle);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Id 0 again, so a message shown by either overload replaces the one on screen.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Downloads and decodes the image on the calling thread, so handleIntent waits for it. A null
     * or empty URL returns null without connecting. A bad URL, a timeout, an I/O failure or any
     * other exception is printed and gives null. BitmapFactory also returns null for data it
     * cannot decode as an image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        if (imageUrl == null || imageUrl.length() < 1) return null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            // 20 * 1000 ms is 20 seconds, applied separately to connecting and to each read.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }


    /**
     * Runs for each message intent delivered to this service, and hands the intent to the default
     * handling at the end. It expects getExtras() to return a bundle.
     */
    @Override
    public void handleIntent(Intent intent){
        // Saves the current FCM token on every message, so the stored token is current even if no
        // token refresh was seen.
        SharedPreferenceUtil.getInstance().setUserFCMToken(FirebaseInstanceId.getInstance().getToken());
        String notificationBody = intent.getExtras().getString("body");
        notificationTitle= intent.getExtras().getString("title");
        String notificationTag= intent.getExtras().getString("icon");
        String notificationLink = intent.getExtras().getString("link");

        // Bundle.getLong gives 0 when google.sent_time is absent, and that 0 is then formatted as
        // the created date.
        long create_date = intent.getExtras().getLong("google.sent_time");
        String event_time = intent.getExtras().getString("event_time");
        long local_date;
        imageUrl = intent.getExtras().getString("image");

        // Starts as now but is replaced below by the sent time. It returns to near now only when
        // the id fails to parse.
        local_date = System.currentTimeMillis() ;

        // Concatenating with "" turns the numeric role id into the string used as a groupIds key.
        // For example, role 4 becomes the key "4".
        String userRoleId = "" + SharedPreferenceUtil.getInstance().getPrefUserRoleId();

        // LinkedHashMap keeps the keys in the order they appear in group_id.
        HashMap<String, String> groupIds = new LinkedHashMap<>();
        // Stays "0" if the lookup below throws. A "0" id parses to 0, which skips storage.
        String notificationId = "0";

        try {
            local_date = intent.getExtras().getLong("google.sent_time");

            // get() returns an Object, and only String values are parsed as arrays. Any other type
            // leaves groupIds empty, so notificationId becomes null.
            Object grpObj = intent.getExtras().get("group_id");
            Object idsObj = intent.getExtras().get("id");

            // group_id and id are parallel JSON array strings, paired by index. Example: group_id
            // ["1","4"] and id ["17","23"] give {1=17, 4=23}, so notificationId becomes 17. A
            // shorter id array gives "" for the unpaired keys, and a repeated group key keeps its
            // last id.
            if(grpObj instanceof String){
                System.out.println("array group id "+grpObj);
                System.out.println("array IDs"+idsObj);
                JSONArray groupIdArray;
                try {
                    // The id array is parsed first. A missing id extra becomes the text "null",
                    // which fails to parse as a JSONArray. The exception is caught and groupIds
                    // stays empty.
                    JSONArray idArray = new JSONArray("" + idsObj);
                    groupIdArray = new JSONArray("" + grpObj);
                    for (int i = 0; i < groupIdArray.length(); i++) {
                        groupIds.put(groupIdArray.optString(i), idArray.optString(i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // the id for key "1" wins over the one for the user's role
            notificationId = (groupIds.containsKey("1") ? groupIds.get("1") : groupIds.get(userRoleId));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Filled in step by step below. It is saved only when its parsed id is positive.
        NotificationDTO notificationDTO = new NotificationDTO();
        // The group that gave the id, so that the synced copy of this row is not stored again.
        notificationDTO.setNotification_group_id(groupIds.containsKey("1") ? "1" : userRoleId);

        // getExtras returns a copy, so the two added values are written back with putExtras. That
        // way super.handleIntent sees the same flag and tag as the tapped notification.
        Bundle bundle = intent.getExtras();
        bundle.putBoolean(Constants.NOTI_BUNDLE_PARAM,true);
        bundle.putString(Constants.MESSAGE_BUNDLE_PARAM,notificationTag);
        intent.putExtras(bundle);

        // Tag to type id: info is 1, event is 2, confirmation is 3, training is 4, forms is 5 and
        // forum is 6. An empty tag, ALL_NOTI or any other tag keeps 0.
        int notiType_id = 0;
        if(!TextUtils.isEmpty(notificationTag) && !notificationTag.equalsIgnoreCase(Constants.ALL_NOTI)){
            if(notificationTag.equalsIgnoreCase(Constants.INFO_NOTI)){
                notiType_id = 1;
            }else if(notificationTag.equalsIgnoreCase(Constants.CONFIRMATION_NOTI)){
                notiType_id = 3;
                // Options are copied only when confirmation_1 is present. Any of confirmation_2 to
                // confirmation_5 that is missing is stored as null.
                if(intent.hasExtra("confirmation_1")){
                    String conformation_option_1= intent.getExtras().getString("confirmation_1");
                    String conformation_option_2 = intent.getExtras().getString("confirmation_2");
                    String conformation_option_3 = intent.getExtras().getString("confirmation_3");
                    String conformation_option_4 = intent.getExtras().getString("confirmation_4");
                    String conformation_option_5 = intent.getExtras().getString("confirmation_5");

                    notificationDTO.setConfirmation_1(conformation_option_1);
                    notificationDTO.setConfirmation_2(conformation_option_2);
                    notificationDTO.setConfirmation_3(conformation_option_3);
                    notificationDTO.setConfirmation_4(conformation_option_4);
                    notificationDTO.setConfirmation_5(conformation_option_5);
                }

            }else if(notificationTag.equalsIgnoreCase(Constants.EVENT_NOTI)){
                notiType_id = 2;
            }else if(notificationTag.equalsIgnoreCase(Constants.FORUM_NOTI)){
                notiType_id = 6;
            }else if(notificationTag.equalsIgnoreCase(Constants.TRAINING_NOTI)){
                notiType_id = 4;
            }else if(notificationTag.equalsIgnoreCase(Constants.FORMS_NOTI)){
                notiType_id = 5;
            }
        }


        // The created date set here is replaced below by the formatted local_date. That value is
        // the same sent time unless the id fails to parse.
        notificationDTO.setNotification_created_date(GeneralUtils.getMillisecondsToDateTimeString(create_date, Constants.DD_MMM_YYYY_HH_MM_A_FORMAT));
        // Fetched before storing and showing, so a slow image delays both the database write and
        // the notification.
        Bitmap bitmap = getBitmapfromUrl(imageUrl);
        notificationDTO.setNotification_icon(notificationTag);
        notificationDTO.setNotification_type_id(notiType_id);
        notificationDTO.setNotification_title(notificationTitle);
        notificationDTO.setNotification_description(notificationBody);
        notificationDTO.setNotification_link(notificationLink);
        // event_time is read as epoch milliseconds from its string. When it is missing or empty,
        // the current time is used instead.
        notificationDTO.setEvent_notification_time(TextUtils.isEmpty(event_time) ? new Date().getTime() : Long.parseLong(event_time));
        notificationDTO.setImage_url(imageUrl);
        try{
            // A null or non-numeric notificationId throws here. It is null when there is no key "1" and no
            // key for the role. In that case neither the id nor the notification time is stored,
            // and local_date becomes two seconds before now.
            notificationDTO.setNotifications_id(Integer.parseInt(notificationId));
            // The last notification time advances only for messages whose id parsed, and it takes
            // the message's sent time, not the local clock.
            SharedPreferenceUtil.getInstance().setPrefNotificationTime(local_date);
        }catch(NumberFormatException e){
            e.printStackTrace();
            local_date = System.currentTimeMillis() - 2000;
        }

        // With a sent time of 0 and a parsed id, this records the epoch start formatted in
        // DD_MMM_YYYY_HH_MM_A_FORMAT.
        notificationDTO.setNotification_created_date(GeneralUtils.getMillisecondsToDateTimeString(local_date, Constants.DD_MMM_YYYY_HH_MM_A_FORMAT));
        // Only a parsed id above 0 is saved and announced. A default "0" still reaches the system
        // notification below.
        if(notificationDTO.getNotifications_id() > 0) {
            new NotificationDAO().addNotification(notificationDTO);
            // Any receiver registered for UPDATE_NOTIFICATION_RECEVIER is told that stored
            // notifications changed.
            sendBroadcast(new Intent(Constants.UPDATE_NOTIFICATION_RECEVIER));
        }

        // Shown whether or not the DTO was stored, using the tag for the icon and the downloaded
        // bitmap if there is one.
        sendNotification(notificationTitle,  notificationBody,
                notificationTag, bitmap);

        super.handleIntent(intent);


    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {

            String imageUri = remoteMessage.getData().get("image");
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            String icon = remoteMessage.getData().get("icon");

        }
    }
}
