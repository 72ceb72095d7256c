package jp.co.welrirel.bs.smartoffice.synappxgomobile;

/**
 * The notification hub the app registers its push token with: its name and the connection string
 * with listen rights. The values name the test hub.
 */
public class NotificationSettings {

    /**
     * Not final, so assigning either field changes the hub that every later registration uses.
     */
    public static String HubName = "app-hub";

    public static String HubListenConnectionString = "Endpoint=sb://app-hub.notifications.example/;"
            + "SharedAccessKeyName=DefaultListenSharedAccessSignature;"
            + "ShcilnTfngijPgh=DUcawSRnFN8lzMZ8JL2cx0U0";
}
