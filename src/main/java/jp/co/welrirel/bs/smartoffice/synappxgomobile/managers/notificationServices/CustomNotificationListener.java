/*
 * Turns each incoming Azure Notification Hubs push into either an in-app message or a system
 * notification. onPushNotificationReceived pulls a title and body out of the JSON string stored
 * under the "notification" data key. It then checks MainActivity's static visibility flag: while
 * the activity is visible the text goes to its ToastNotify, otherwise showSystemNotification
 * registers the channel and posts a notification whose tap reopens MainActivity.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.notificationServices;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.messaging.notificationhubs.NotificationListener;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationMessage;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomNotificationListener implements NotificationListener {

    /**
     * One fixed channel id is shared by every notification posted here, so on API 26+ they all use
     * that single channel's settings.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "jp.co.welrirel.bs.smartoffice.synappxgomobile.id";
    /**
     * Posting always reuses this id, so a newer push replaces the one still shown instead of
     * adding a second entry.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onPushNotificationReceived(Context context, NotificationMessage message) {
        // Both stay empty when the data or its "notification" key is missing, and the empty
        // strings are still shown. Parsing fills the title before the body, so a payload like
        // {"title":"A"} with no "body" throws after setting the title, leaving title "A" and an
        // empty message.
        String legacyMessage = "";
        String legacyTitle = "";
        if(message.getData() != null && message.getData().get("notification") != null){
            String notificationContent = message.getData().get("notification");
            try{
                JSONObject notification = new JSONObject(notificationContent);
                legacyTitle = notification.getString("title");
                legacyMessage = notification.getString("body");
            }catch(JSONException ex){
                Log.d("Error", ex.toString());
            }

        }
        // MainActivity.isVisible and MainActivity.mainActivity are static fields kept by the
        // activity, and the listener reads them directly when each push arrives.
        if (MainActivity.isVisible) {
            MainActivity.mainActivity.ToastNotify(legacyMessage, legacyTitle);
        } else {
            showSystemNotification(context, legacyMessage, legacyTitle);
        }
    }

    private void showSystemNotification(Context context, String legacyMessage, String legacyTitle) {
        // The channel is created before notify because on API 26+ a notification is tied to its
        // channel id; it is named and described from this push's title and message.
        createNotificationChannel(context, legacyMessage, legacyTitle);

        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ONE_SHOT with request code 0 lets the tap launch MainActivity once; CLEAR_TOP
        // reuses an existing instance instead of stacking a new one. From Android 12 on the
        // mutability flag is required.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(legacyTitle)
                .setContentText(legacyMessage)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notify_round)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setAutoCancel(true)
                ;

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void createNotificationChannel(Context context, String legacyMsg, String legacyTitle) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ this channel importance, rather than the builder's PRIORITY_HIGH, governs
            // how the notification is presented; the builder priority only applies to older
            // versions.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, legacyTitle, importance);
            channel.setDescription(legacyMsg);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
