/*
 * Searches Google Drive by building a GET query URL that finds non-trashed files whose full text
 * contains the search text. The response is parsed by the shared GoogleDocumentListParser.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SearchGoogleDriveDocuments extends SearchCloudDocuments {
    public SearchGoogleDriveDocuments(Context c, String token, String searchText) {
        super(c, token, searchText);
    }

    @Override
    protected String getRequestUrl() {
        // The search text is placed inside single quotes, with backslashes and quotes escaped.
        String q = String.format("fullText contains '%s' and trashed = false",
                String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'"));
        String fields = GoogleDocumentListParser.getRequestFields();
        String url = String.format("%s/drive/v%s/files", "https://www.googleapis.com", "3");
        String enc_q = "";
        String enc_fields = "";
        try {
            // If encoding fails, q and fields stay "", and the URL is still returned. For example,
            // the text it's becomes the query fullText contains 'it\'s' and trashed = false before
            // encoding.
            enc_q = URLEncoder.encode(q, "UTF-8");
            enc_fields = URLEncoder.encode(fields, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format("%s?q=%s&fields=%s", url, enc_q, enc_fields);
    }

    @Override
    protected Documents parseResponse(JSONObject json) {
        return GoogleDocumentListParser.parseList(json);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.GOOGLE_DRIVE;
    }
}
