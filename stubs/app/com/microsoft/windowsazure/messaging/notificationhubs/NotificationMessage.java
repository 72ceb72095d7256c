package com.microsoft.windowsazure.messaging.notificationhubs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Azure Notification Hubs push message: the key/value data it carries.
 */
public class NotificationMessage {

    private final Map<String, String> data;

    public NotificationMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
