/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications that open
 * MainActivity. onMessageReceived copies the known keys from the data map into fields and hands
 * them to sendNotification. That method makes sure the notification channel exists, downloads an
 * optional image while it waits, packs the deep-link fields into the launch Intent, and posts a
 * big-picture or big-text notification. A time-based id taken per notification serves as both the
 * PendingIntent request code and the notification id, so successive pushes normally neither
 * replace one another nor share a pending intent.
 */
package com.garvelor.bollywoodadda.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvelor.bollywoodadda.R;
import com.garvelor.bollywoodadda.activities.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyGcmListenerService";
    /**
     * These fields are cleared for each message, so a key missing from one message stays empty
     * instead of keeping what an earlier message left on this instance.
     */
    private String message, url, assetcode, asset_type, asset_name, push_id, push_date;
    private String title = "";
    private String image,badge,start_date,end_date,push_type;
    /**
     * Set by generateUniqueId at the start of each sendNotification before it is used.
     */
    private int uniqueId = 0;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        message = url = image = assetcode = asset_type = asset_name = push_id = push_date = null;
        // Reset to "" rather than null, so a message without a "title" key shows an empty title.
        title = "";
        if (remoteMessage.getData() != null) {
            try {
                if (remoteMessage.getData().containsKey("alert")) {
                    message = remoteMessage.getData().get("alert");
                }
                if (remoteMessage.getData().containsKey("url")) {
                    url = remoteMessage.getData().get("url");
                }
                if (remoteMessage.getData().containsKey("image")) {
                    image = remoteMessage.getData().get("image");
                }
                if (remoteMessage.getData().containsKey("title")) {
                    title = remoteMessage.getData().get("title");
                }
                if (remoteMessage.getData().containsKey("assetcode")){
                    assetcode = remoteMessage.getData().get("assetcode");
                }
                if (remoteMessage.getData().containsKey("asset_type")){
                    asset_type = remoteMessage.getData().get("asset_type");
                }
                if (remoteMessage.getData().containsKey("asset_name")){
                    asset_name = remoteMessage.getData().get("asset_name");
                }if (remoteMessage.getData().containsKey("push_id")){
                    push_id = remoteMessage.getData().get("push_id");
                }if (remoteMessage.getData().containsKey("push_date")){
                    push_date = remoteMessage.getData().get("push_date");
                }

                // Runs even when none of the keys were present, in which case the notification
                // text is null.
                sendNotification(message, url, image, assetcode, asset_type, asset_name, push_id, push_date, title);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String message,String deepUrl, String image,String mappedId, String asset_type, String asset_name, String push_id, String push_date, String title) {

        try {
            generateUniqueId();
            createNotificationChannel();
            Bitmap bitmap = null;
            // The download runs only for a non-blank image string and blocks this call until the
            // stream is decoded. An IOException or an undecodable stream leaves bitmap null, and
            // the notification is still posted.
            if (image!= null && image.trim().length()> 0){
                try {
                    URL url = new URL(image);
                    HttpURLConnection connection=(HttpURLConnection)url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input=connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url",deepUrl);
            bundle.putString("code",mappedId);
            bundle.putString("asset_type",asset_type);
            bundle.putString("asset_name",asset_name);
            bundle.putString("push_id",push_id);
            bundle.putString("push_date",push_date);
            intent.putExtras(bundle);
            // CLEAR_TOP brings an existing MainActivity to the front by finishing the activities
            // above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("NOTIFICATION_PLAY");
            // PendingIntent matching ignores extras, so the distinct request code is what keeps
            // each notification's extras from being merged into an earlier pending intent.
            // FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = null;
            // The picture style is chosen only when the image string is longer than 5 characters.
            // For example, "  " skips both the download and this branch, while a full image
            // address downloads and uses the picture style. If that download failed, the picture
            // style gets a null bitmap.
            if (image != null && image.length() > 5) {

                // The channel id must match the one created in createNotificationChannel, or API
                // 26+ devices will not show the notification.
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setContentText(message)
                        .setChannelId(this.getResources().getString(R.string.default_notification_channel_id))
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setSound(defaultSoundUri)
                        .setColor(getColor())
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message))
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentTitle(title)
                        .setColor(getColor())
                        .setChannelId(this.getResources().getString(R.string.default_notification_channel_id))
                        .setSound(defaultSoundUri)
                        .setContentText(message)
                        .setContentIntent(pendingIntent);
            }
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing uniqueId as the notification id ties this notification to the request code
            // of its pending intent.
            notificationManager.notify(uniqueId /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateUniqueId() {
        // The cast keeps only the low 32 bits of the millisecond clock, so ids can be negative and
        // repeat about every 2^32 ms, which is about 49.7 days. Two messages within the same
        // millisecond get the same id.
        uniqueId = (int) System.currentTimeMillis();
    }

    /**
     * From Lollipop on, the platform draws small icons from their alpha channel only, so a
     * separate icon is used there; older versions get the full-colour launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_other : R.mipmap.icon;
    }

    /**
     * A 0 return leaves no accent color on versions before Lollipop, where the color field is not
     * drawn.
     */
    private int getColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getColor(this, R.color.notification);
        }
        return 0;
    }

    /**
     * Called for every message; when a channel with this id already exists, the system keeps it
     * and updates only its name and description.
     */
    private void createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.default_notification_channel_name);
            String description = getString(R.string.default_notification_channel_descriptions);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
