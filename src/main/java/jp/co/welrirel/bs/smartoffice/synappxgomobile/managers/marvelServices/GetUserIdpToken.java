/*
 * Asks the backend for an identity-provider token for the profile's user id and returns the access
 * token string. The token and its expiry are written into the inherited profile data, which is
 * then saved to shared preferences. The expiry is held as formatted text and is computed from
 * either a relative lifetime in seconds or an absolute time in milliseconds.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserIdpToken extends MarvelCommonTask {

    public GetUserIdpToken(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected String getRequestUrl() {
        return "https://backend.example/rmi/v1/token";
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonData = new JSONObject();
        try {
            // The request body holds only the user id.
            jsonData.put("userid", profileData.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        // A fixed client version is sent with every token request.
        headers.put("client-version", "3.10.10.1");

        return headers;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        String accessToken = "";
        try {
            // If access_token is absent the method returns an empty string and the stored token is
            // left as it was.
            if (response.has("access_token")) {
                accessToken = response.getString("access_token");
                profileData.setIdpToken(accessToken);
            }
            // expires_in takes precedence when both keys are present. It is relative seconds,
            // while expiry_date is absolute epoch milliseconds.
            if (response.has("expires_in")) {
                long expiresIn = response.getLong("expires_in");
                String expireAt = getExpirationTime(expiresIn);
                profileData.setIdpTokenExpireAt(expireAt);
            } else if (response.has("expiry_date")) { // Expiration time for GSuite account
                long expiresIn = response.getLong("expiry_date");
                String expireAt = getGsuiteExpirationTime(expiresIn);
                profileData.setIdpTokenExpireAt(expireAt);
            }
            // The profile is saved even when neither key was present. A JSONException above skips
            // this save, although values set before the failure stay in memory.
            profileData.setProfileData(sharedPreferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Adds the lifetime to the current clock. For example, sec = 3600 gives now + 3,600,000 ms,
     * formatted with English day and month names in the device's default time zone.
     */
    private String getExpirationTime(long sec) {
        long currentTime = (new Date().getTime()) + ((sec) * 1000);
        Date expiresAt = new Date(currentTime);
        SimpleDateFormat SimpleDateFormat =
                new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        SimpleDateFormat.setTimeZone(TimeZone.getDefault());

        return SimpleDateFormat.format(expiresAt);
    }

    private String getGsuiteExpirationTime(long sec) {
        // The value is already epoch milliseconds, so unlike getExpirationTime nothing is added or
        // multiplied.
        Date expiresAt = new Date(sec);
        SimpleDateFormat SimpleDateFormat =
                new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        SimpleDateFormat.setTimeZone(TimeZone.getDefault());

        return SimpleDateFormat.format(expiresAt);
    }
}
