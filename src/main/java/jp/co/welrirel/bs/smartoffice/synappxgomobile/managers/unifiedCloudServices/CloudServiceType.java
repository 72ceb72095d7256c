/*
 * Lists the supported storage services plus HIDDEN and groups them by vendor; HIDDEN is
 * CloudTask's default service and makes it skip its error handling.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

public class CloudServiceType {
    public enum Service {TEAMS, ONEDRIVE_FOR_BUSINESS, SHAREPOINT, ONEDRIVE, GOOGLE_DRIVE, DROPBOX, BOX, HIDDEN };

    /**
     * True for the four Microsoft-backed values; both checks return false for HIDDEN and throw
     * NullPointerException on null.
     */
    public static boolean isMicrosoftService(Service service) {
        boolean isMicrosoft = false;

        switch (service) {
            case ONEDRIVE:
            case ONEDRIVE_FOR_BUSINESS:
            case SHAREPOINT:
            case TEAMS:
                isMicrosoft = true;
                break;
        }

        return isMicrosoft;
    }

    public static boolean isGoogleService(Service service) {
        boolean isGoogle = false;

        switch (service) {
            case GOOGLE_DRIVE:
                isGoogle = true;
                break;
        }

        return isGoogle;
    }
}
