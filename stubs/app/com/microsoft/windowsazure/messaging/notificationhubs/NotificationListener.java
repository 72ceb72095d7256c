package com.microsoft.windowsazure.messaging.notificationhubs;

import android.content.Context;

/**
 * Stands in for the Azure Notification Hubs listener: told of each push message that reaches the
 * phone.
 */
public interface NotificationListener {

    void onPushNotificationReceived(Context context, NotificationMessage message);
}
