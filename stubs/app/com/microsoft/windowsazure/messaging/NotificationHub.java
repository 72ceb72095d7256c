package com.microsoft.windowsazure.messaging;

import android.content.Context;

import com.microsoft.windowsazure.messaging.notificationhubs.NotificationListener;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the Azure Notification Hubs client (NotificationHub). No push server is reached:
 * the hub keeps every registration it is handed, and passes a message that reaches the phone to
 * the listener set on it.
 */
public class NotificationHub {

    private static final List<Registration> registrations = new ArrayList<>();
    private static NotificationListener listener;

    private final String notificationHubPath;

    /**
     * The connection string and context are taken as the hub's client takes them; no server is
     * reached, so they are not used.
     */
    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        this.notificationHubPath = notificationHubPath;
    }

    /**
     * Registers the push handle (the FCM token) with the given tags. The registration id is
     * derived from the hub, the handle and the tags, so the same registration gets the same id.
     */
    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        StringBuilder key = new StringBuilder().append(notificationHubPath).append('\n').append(pnsHandle);
        for (String tag : tags) {
            key.append('\n').append(tag);
        }
        // The real client gets its id from the hub service. Here it is a name-based UUID of the
        // path, handle and tags, so equal calls give equal ids.
        String registrationId = UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)).toString();
        Registration registration = new Registration(registrationId, pnsHandle, tags);
        synchronized (registrations) {
            registrations.add(registration);
        }
        return registration;
    }

    /**
     * The registrations handed to any hub, oldest first.
     */
    public static List<Registration> getRegistrations() {
        synchronized (registrations) {
            return new ArrayList<>(registrations);
        }
    }

    public static void setListener(NotificationListener notificationListener) {
        listener = notificationListener;
    }

    /**
     * Hands a message that reached the phone to the listener set, as the hub's delivery does;
     * without a listener the message is dropped.
     */
    public static void receive(Context context, NotificationMessage message) {
        NotificationListener current = listener;
        if (current != null) {
            current.onPushNotificationReceived(context, message);
        }
    }
}
