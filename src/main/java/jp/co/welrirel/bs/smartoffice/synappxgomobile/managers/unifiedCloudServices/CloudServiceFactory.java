/*
 * Maps a service enum value to a new provider object on each call, and hands out a new
 * CloudServices for queries that span several providers.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

public class CloudServiceFactory {
    /**
     * HIDDEN has no case, so it yields null; a null argument makes the switch throw
     * NullPointerException.
     */
    public static CloudService getService(CloudServiceType.Service service) {
        CloudService cloudService = null;

        switch (service) {
            case ONEDRIVE:
                cloudService = new OneDriveService();
                break;
            case ONEDRIVE_FOR_BUSINESS:
                cloudService = new OneDriveBusinessService();
                break;
            case SHAREPOINT:
                cloudService = new SharePointService();
                break;
            case TEAMS:
                cloudService = new TeamsService();
                break;
            case BOX:
                cloudService = new BoxService();
                break;
            case DROPBOX:
                cloudService = new DropboxService();
                break;
            case GOOGLE_DRIVE:
                cloudService = new GoogleDriveService();
                break;
        }

        return cloudService;
    }

    public static CloudServices getServices() {
        return new CloudServices();
    }
}
