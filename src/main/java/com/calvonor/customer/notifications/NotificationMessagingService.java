/*
 * Turns incoming push messages into system notifications. Freshchat messages go to the Freshchat
 * SDK. Any other message with a data payload supplies a title, a description and an optional
 * image_url. When the URL is non-empty, the image is downloaded right away and shown in an
 * expanded picture notification; otherwise, or on a download error, a plain one is shown. Both
 * notification builders open MainActivity through a one-shot pending intent and post under the
 * same id, so each new notification replaces the one before. The imageUrl and bigPicture fields
 * are rewritten by every message.
 */
package com.calvonor.customer.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.calvonor.customer.Activity.MainActivity;
import com.calvonor.customer.R;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/** Receives push notifications and shows them. */
public class NotificationMessagingService extends FirebaseMessagingService {

    protected final static String TAG = NotificationMessagingService.class.getSimpleName();
    private String imageUrl;
    private Bitmap bigPicture;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Checked first, so a Freshchat message never reaches the data branch even if it carries
        // data.
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            handleFreshchatMessage(remoteMessage);
        } else if(remoteMessage.getData().size()>0 && remoteMessage.getData() != null){
            Map<String, String> data = remoteMessage.getData();
            // Missing keys give null, which is passed on unchanged to the notification builders.
            imageUrl = data.get("image_url");
            String title = data.get("title");
            String description = data.get("description");

            try {

                // A null or empty URL skips the download; text that is not a valid URL, such as
                // one with no protocol, throws MalformedURLException and falls back below.
                if(imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
                    URL url = new URL(imageUrl);
                    // Blocking download on the thread running onMessageReceived; the stream is
                    // closed right after decoding.
                    InputStream imageStream = url.openConnection().getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image, and that
                    // null is passed on.
                    bigPicture = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    showBigPictureNotification(title, description, bigPicture);
                }else{
                    showNotification(title, description);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Without its picture the message is still shown, as a plain notification.
                showNotification(title, description);
            } catch (IOException e) {
                // Connection or read failures fall back the same way.
                e.printStackTrace();
                showNotification(title, description);
            }

        }
    }

    /**
     * The config is set on the Freshchat instance before handleFcmMessage, so it applies to this
     * message's notification.
     */
    private void handleFreshchatMessage(RemoteMessage message) {
        FreshchatNotificationConfig freshchatNotificationConfig = new FreshchatNotificationConfig().setNotificationSoundEnabled(true)
                .launchActivityOnFinish("MainActivity.class")
                .launchActivityOnFinish(MainActivity.class.getName())
                .setPriority(1);
        Freshchat.getInstance(getApplicationContext()).setNotificationConfig(freshchatNotificationConfig);
        // If message is a Freshchat message, it is handled here.
        Freshchat.getInstance(this).handleFcmMessage(message);
    }


    /**
     * Request code 100 with FLAG_ONE_SHOT gives a pending intent that can be sent once. build()
     * exists only from Jelly Bean, so older versions use getNotification() with the same settings.
     */
    private void showNotification(String title, String message) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                100,
                intent,
                PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title).setContentText(message)
                    .setSound(defaultSoundUri)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .build();
        } else {
            notification = new Notification.Builder(getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setSound(defaultSoundUri)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.mipmap.ic_launcher))
                    .getNotification();
        }
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1, notification);
    }

    /**
     * BigPictureStyle needs Jelly Bean; on older versions this falls back to showNotification and
     * the downloaded bitmap is not used.
     */
    private void showBigPictureNotification(String title, String message, Bitmap bigPicture) {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                100,
                intent,
                PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The expanded view shows the picture with the title and the message as summary; when
            // collapsed, the content title and text set below are shown.
            Notification.BigPictureStyle style = new Notification.BigPictureStyle();
            style.setBigContentTitle(title);
            style.setSummaryText(message);
            style.bigPicture(bigPicture);
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSound(defaultSoundUri)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.mipmap.ic_launcher))
                    .setStyle(style)
                    .build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1, notification);
        }else{
            showNotification(title, message);
        }
    }

}
