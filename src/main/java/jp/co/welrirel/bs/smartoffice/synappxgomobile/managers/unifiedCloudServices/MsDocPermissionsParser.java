/*
 * Derives a read-only flag for a Microsoft document from its Graph permissions list. Each entry in
 * "value" is first checked against the user: an entry granted to specific identities counts only
 * if one of their user emails is known to userInfo. The first counted entry with the read role and
 * a view sharing link makes the result read-only; otherwise it stays writable.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsDocPermissionsParser {

    public static Permissions parse(JSONObject root, UserInfo userInfo, CloudServiceType.Service service) {
        Permissions permissions = new Permissions();
        Boolean readValid = false;
        Boolean readOnly = false;

        try {
            JSONArray value = root.getJSONArray("value");
            for (int idx = 0; idx < value.length(); idx++) {
                JSONObject valueRoot = (JSONObject) value.get(idx);

                Boolean identityValid = false;
                Boolean identityExists = false;
                // Identities without a user object never match, so an entry that names only such
                // identities is skipped.
                if (valueRoot.has("grantedToIdentitiesV2")) {
                    JSONArray grantedToIdentitiesV2 = valueRoot.getJSONArray("grantedToIdentitiesV2");
                    int identityCount = grantedToIdentitiesV2.length();
                    identityExists = identityCount > 0;
                    for (int identityIdx = 0; identityIdx < identityCount; identityIdx++) {
                        JSONObject grantedToIdentityV2 = (JSONObject) grantedToIdentitiesV2.get(identityIdx);

                        if (grantedToIdentityV2.has("user")) {
                            JSONObject user = grantedToIdentityV2.getJSONObject("user");
                            String email = user.getString("email");

                            if (userInfo != null && userInfo.contains(email)) {
                                identityValid = true;
                                break;
                            }
                        }
                    }
                }

                // Entries with no identity list, or an empty one, are always checked; with a null
                // userInfo, every entry that names identities is skipped.
                if (identityExists && identityValid == false) {
                    continue;
                }

                if (valueRoot.has("roles")) {
                    JSONArray roles = valueRoot.getJSONArray("roles");
                    readValid = false;
                    for (int rolesIdx = 0; rolesIdx < roles.length(); rolesIdx++) {
                        String role = (String) roles.get(rolesIdx);
                        if (role.equals("read")) {
                            // readValid is reset for each entry, so only an entry that has
                            // "read" and a view link makes the result read-only.
                            readValid = true;
                            break;
                        }
                    }

                    // Example: an entry with roles [write] followed by one with roles [read] and
                    // link type view gives read-only; the same read entry with an edit link leaves
                    // the result writable.
                    if (readValid && valueRoot.has("link")) {
                        JSONObject link = valueRoot.getJSONObject("link");
                        if (link.getString("type").equals("view")) {
                            readOnly = true;
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // readOnly turns true only just before the loop breaks, so a JSONException, such as a user
        // without an email, always yields writable.
        permissions.setReadOnly(readOnly);

        return permissions;
    }
}
