/*
 * Receives push messages, takes a title and body from each, and sends the pair either to the app
 * screen that is in front or to a system notification. onMessageReceived reads the notification
 * payload when one is present; otherwise it parses the first data value as JSON with title and
 * body keys. It checks the visible flags of four activities in a fixed order and calls ToastNotify
 * on the first match. Only when none is visible does sendNotification build a high-priority
 * notification that reopens MainActivity. Both methods rely on the static ctx, which only
 * createChannelAndHandleNotifications sets, so that method must run with a context before any
 * notification is posted.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MeetActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.TrackpadControlActivity;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class FirebaseService extends FirebaseMessagingService  {
    private String TAG = FirebaseService.class.getSimpleName();

    /**
     * Shared context used to build notifications; assigned only in
     * createChannelAndHandleNotifications, which other code must call first.
     */
    static Context ctx;
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public static final String NOTIFICATION_CHANNEL_ID = "jp.co.welrirel.bs.smartoffice.synappxgomobile.id";
    public static final String NOTIFICATION_CHANNEL_NAME = "synappxgomobile Notification";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "Notification Hubs Demo Channel";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        String nhMessage, nhTitle;
        // Notification payloads carry the title and body directly, while data-only messages take
        // the JSON branch below.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            nhMessage = remoteMessage.getNotification().getBody();
            nhTitle = remoteMessage.getNotification().getTitle();
            Log.d("nhMessage::", nhMessage + "   nhTitle::" + nhTitle);
        } else {
            try {
                // An empty data map makes next() throw, and a missing key makes getString throw;
                // both are logged and the message is skipped.
                String strMessage = remoteMessage.getData().values().iterator().next();
                JSONObject jreader = new JSONObject(strMessage);
                nhTitle = jreader.getString("title");
                nhMessage = jreader.getString("body");

            } catch (Exception error) {
                Log.e(TAG, "Unreadable data message", error);
                return;
            }
        }

        // The flags are checked in this order, so if two were set at once only the earlier
        // activity would get the message; a system notification is posted only when all four are
        // false.
        if (MainActivity.isVisible) {
            MainActivity.mainActivity.ToastNotify(nhMessage, nhTitle);
        } else if (ShareActivity.isVisible) {
            ShareActivity.shareActivity.ToastNotify(nhMessage, nhTitle);
        } else if (MeetActivity.isVisible) {
            MeetActivity.meetActivity.ToastNotify(nhMessage, nhTitle);
        } else if (TrackpadControlActivity.isVisible) {
            TrackpadControlActivity.trackpadControlActivity.ToastNotify(nhMessage, nhTitle);
        } else {
            sendNotification(nhMessage, nhTitle);
        }
    }

    /*
     *   * This function will show notification on screen for recent notification arrived through
     * firebase messaging.
     * */
    private void sendNotification(String msg, String tMsg) {
        // Passes ctx back in for channel setup, so the channel exists before the builder below
        // posts to NOTIFICATION_CHANNEL_ID.
        createChannelAndHandleNotifications(ctx);
        Intent intent = new Intent(ctx, MainActivity.class);
        // When MainActivity is already in the task, the activities above it are closed as it is
        // opened from the notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and the same intent give every notification the same PendingIntent;
        // FLAG_IMMUTABLE stops the sender from filling in or changing the intent.
        PendingIntent contentIntentPendingIntent = PendingIntent.getActivity(
                ctx,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(tMsg)
                        .setContentText(msg)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.ic_notify_round)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

        mBuilder.setContentIntent(contentIntentPendingIntent);
        // A random id for each post means a new notification seldom replaces an earlier one, as a
        // fixed id would.
        mNotificationManager.notify(new Random().nextInt(), mBuilder.build());
    }

/*
   This method is used for creating channel and setting for notification
 *   */
    public static void createChannelAndHandleNotifications(Context context) {
        // Keeps the context for later sendNotification calls, which have no context of their own.
        ctx = context;
        @SuppressLint("WrongConstant")
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(true);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists adds no second channel, so this can run on
        // every notification.
        notificationManager.createNotificationChannel(channel);
    }
}
