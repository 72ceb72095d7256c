/*
 * Maps a Google Drive file's capabilities object to a read-only flag; getRequestFields names the
 * field the request must ask for so that parse finds it.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDocPermissionsParser {

    public static String getRequestFields() {
        return "capabilities";
    }

    public static Permissions parse(JSONObject root, CloudServiceType.Service service) {
        Permissions permissions = new Permissions();

        Boolean readOnly = false;
        try {
            // readOnly becomes true only when canEdit is present and false; a missing capabilities
            // object throws, is caught, and leaves the result writable.
            JSONObject capabilities = root.getJSONObject("capabilities");
            Boolean canEdit = false;
            if (capabilities.has("canEdit")) {
                canEdit = capabilities.getBoolean("canEdit");
                if (canEdit) {
                    readOnly = false;
                } else {
                    readOnly = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        permissions.setReadOnly(readOnly);

        return permissions;
    }
}
