/*
 * Supplies the OneDrive for Business folder listings that GetCloudDocumentsWithShare needs: a URL
 * for the children of a folder in the user's own drive, one for the top of the shared-with-me
 * view, and one for the children of a shared folder. It also supplies the parser that turns a
 * listing into Documents. When the listed folder is the root, a shared folder entry is added to
 * the JSON reply before parsing, so it appears beside the user's own items.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

import org.json.JSONObject;

public class GetOneDriveBusinessDocuments extends GetCloudDocumentsWithShare {
    public GetOneDriveBusinessDocuments(Context context, String token, Document parent) {
        super(context, token, parent);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS;
    }

    @Override
    protected String getDefaultRequestUrl() {
        String graphApiUrl = "https://graph.microsoft.com";
        String version = "1.0";
        // Lists the children of parent in the user's own drive, passing top=700 as the page size
        // query.
        String requestUrl =
                String.format("%s/v%s/me/drive/items/%s/children?top=700",
                        graphApiUrl, version, parent.getId());
        return requestUrl;
    }

    @Override
    protected String getSharedTopRequestUrl() {
        String graphApiUrl = "https://graph.microsoft.com";
        String version = "1.0";
        String requestUrl =
                String.format("%s/v%s/me/drive/sharedWithMe",
                        graphApiUrl, version);
        return requestUrl;
    }

    @Override
    protected String getSharedRequestUrl() {
        String graphApiUrl = "https://graph.microsoft.com";
        String version = "1.0";
        // Shared items sit in another drive, so they are reached through the parent's site id
        // rather than through /me/drive.
        String requestUrl =
                String.format("%s/v%s/sites/%s/drive/items/%s/children",
                        graphApiUrl, version, parent.getSiteId(), parent.getId());
        return requestUrl;
    }

    @Override
    protected Documents parseResponse(JSONObject response) {
        // Only the root listing gets the extra folder, named by Utils.getSharedFolderName. It is
        // injected into the JSON before parseList, so the parser handles it like any other child.
        if (parent.getId().equals("root")) {
            String name = Utils.getSharedFolderName(context);
            MsDocumentListParser.addSharedFolder(response, name);
        }
        Documents documents =
                MsDocumentListParser.parseList(response, CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS, parent);
        return documents;
    }
}
