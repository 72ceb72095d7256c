/*
 * Lists Google Drive files that were modified in the last PAST_DAYS days and are not trashed,
 * using the Drive v3 files endpoint. getRequestUrl builds a q filter from getPastTime and a fields
 * list from GoogleDocumentListParser, then URL-encodes both. parseResponse hands the reply back to
 * that same parser.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class GetRecentGoogleDriveDocuments extends GetRecentCloudDocuments{
    private static int PAST_DAYS = 30;

    public GetRecentGoogleDriveDocuments(Context context, String token) {
        super(context, token);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.GOOGLE_DRIVE;
    }

    @Override
    protected String getRequestUrl() {
        // The cutoff string is quoted inside the query, which gives modifiedTime > '<cutoff>' and
        // trashed = false.
        String query =
                String.format("modifiedTime > '%s' and trashed = false", getPastTime(PAST_DAYS));
        String fields = GoogleDocumentListParser.getRequestFields();
        String url =
                String.format("%s/drive/v%s/files", "https://www.googleapis.com", "3");
        String tmpStr1 = "";
        String tmpStr2 = "";
        try {
            // If encoding throws, the matching parameter stays an empty string. UTF-8 is a charset
            // every Java platform must support, so in practice both are encoded.
            tmpStr1 = URLEncoder.encode(query, "UTF-8");
            tmpStr2 = URLEncoder.encode(fields, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both parts are already encoded here, so the spaces, quotes and commas in them cannot
        // break the query string.
        url = String.format("%s?q=%s&fields=%s", url, tmpStr1, tmpStr2);

        return url;
    }

    /**
     * get past time
     * @param addPastDays number of days before now
     * @return format is "yyyy-MM-dd'T'HH:mm:ss"
     */
    private String getPastTime(int addPastDays) {
        final Date currentTime = new Date();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        // A negative Calendar.DATE amount steps back whole days, rolling month and year as needed,
        // and keeps the current time of day.
        calendar.add(Calendar.DATE, -addPastDays);
        final Date resultTime = calendar.getTime();

        // The format uses the device's default time zone and adds no zone suffix; Locale.ENGLISH
        // keeps the digits ASCII whatever the device locale is.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        final String strPastTime = sdf.format(resultTime);

        return strPastTime;
    }

    @Override
    protected Documents parseResponse(JSONObject response) {
        Documents documents = GoogleDocumentListParser.parseList(response);
        return documents;
    }
}
