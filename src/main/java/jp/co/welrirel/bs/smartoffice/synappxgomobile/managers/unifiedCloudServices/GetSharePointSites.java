/*
 * Turns the Graph site search reply into a list of virtual folders, one per site, which
 * GetSharePointDocuments later recognises as site entries. Each entry keeps the site id as its own
 * id and has uploads turned off. Its name is the first non-empty value of displayName, name, or
 * the last path segment of webUrl, and getLastSegment handles the webUrl case.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSharePointSites extends GetCloudDocuments {

    public GetSharePointSites(Context context, String accessToken, Document parent){
        super(context, accessToken, parent);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.SHAREPOINT;
    }

    @Override
    protected String getRequestUrl() {
        return String.format("%s/v%s/sites?search=", "https://graph.microsoft.com", "1.0");
    }

    @Override
    protected Documents parseResponse(JSONObject root) {
        Documents files = new Documents();
        try {
            JSONArray sites = root.getJSONArray("value");

            Document document;
            List<Document> list = new ArrayList<>();

            for (int idx = 0; idx < sites.length(); idx++) {
                document = new Document();
                JSONObject site = (JSONObject) sites.get(idx);

                document.setId(site.getString("id")); // siteに対するkey

                // displayName or name or webUrl
                String displayName = site.has("displayName") ? site.getString("displayName") : null;
                String sitename = site.has("name") ? site.getString("name") : null;
                String webUrl = site.has("webUrl") ? site.getString("webUrl") : null;

                // If all three are missing or empty, no name is set on the document.
                if (displayName != null && !displayName.isEmpty()) {
                    document.setName(displayName);
                } else if (sitename != null && !sitename.isEmpty()) {
                    document.setName(sitename);
                } else if (webUrl != null && !webUrl.isEmpty()) {
                    String lastSegString = getLastSegment(webUrl);
                    String lastSegement = lastSegString;
                    document.setName(lastSegement);
                }
                document.setType(Documents.Type.FOLDER.toString());
                document.setVirtual(true);
                document.setCanUploadFiles(false);
                document.setParent(parent);
                document.setService(CloudServiceType.Service.SHAREPOINT);

                list.add(document);
            }
            // This runs only after the loop, so a JSONException on any site, such as a missing id,
            // leaves the returned Documents without the entries parsed before it.
            files.setDocuments(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return files;
    }

    /**
     * Returns the text after the last slash: "a/b/Sales" gives "Sales", "a/b/" gives an empty
     * string, and null input or text with no slash gives null.
     */
    public static String getLastSegment(String src) {
        String retsegment = null;
        if (src != null) {
            int lastSlashIndex = src.lastIndexOf("/");

            if (lastSlashIndex >= 0) {
                retsegment = src.substring(lastSlashIndex + 1);
            }
        }
        return retsegment;
    }
}
