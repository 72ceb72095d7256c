/*
 * Fetches an identity-provider access token for the stored user id and keeps it, with its expiry,
 * in the profile. The base task sends the POST with the body and headers built here. parseResponse
 * then reads the reply, turns whichever expiry field is present into a formatted date string, sets
 * both values on the profile and passes the profile to setProfileData with the shared preferences.
 * The returned value is the token, or an empty string when the reply is null or has no
 * access_token.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.annotation.SuppressLint;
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

public class GetAndStoreIdpToken extends MarvelCommonTask {
    public GetAndStoreIdpToken(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.service.example/rmi/v1/token";
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject in = new JSONObject();
        try {
            in.put("userid",profileData.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return in;
    }
    @Override
    protected Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        // This task sends only the bearer token and a client-version header, not the profile
        // identity headers the other tasks send.
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("client-version", "3.10.10.1");
        return headers;
    }

    @Override
    protected Object parseResponse(JSONObject jsonResponse) {
        String token = "";
        try {
            if(jsonResponse!=null){
            if (jsonResponse.has("access_token")) {
                token = jsonResponse.getString("access_token");
                // expires_in counts seconds from now, while expiry_date is an absolute epoch time
                // in milliseconds. If both are present, expires_in wins. If neither is present,
                // the expiry stored earlier is kept while the token is replaced.
                if(jsonResponse.has("expires_in")) {
                    long tokenExpireAt = jsonResponse.getLong("expires_in");
                    String expireAt = getExpirationTime(tokenExpireAt);
                    profileData.setIdpTokenExpireAt(expireAt);
                }else if(jsonResponse.has("expiry_date")) {
                    long tokenExpireAt = jsonResponse.getLong("expiry_date");
                    String expireAt = getGsuiteExpirationTime(tokenExpireAt);
                    profileData.setIdpTokenExpireAt(expireAt);
                }
                // The token is set on the profile only after the expiry has been handled, and
                // setProfileData follows both setters.
                profileData.setIdpToken(token);
                profileData.setProfileData(sharedPreferences);
            }}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    private String getExpirationTime(long expiresIn) {
        // The lifetime is converted to milliseconds and added to now; for example, expiresIn 3600
        // gives now plus 3,600,000 ms, one hour ahead.
        long expiredTime = new Date().getTime()+expiresIn*1000;
        Date myDate = new Date(expiredTime);
        // The pattern matches the English Date.toString layout and is formatted in the device's
        // default time zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        TimeZone utc = TimeZone.getDefault();
        dateFormat.setTimeZone(utc);
        return dateFormat.format(myDate);
    }

    private String getGsuiteExpirationTime(long expiresIn) {
        // Here the argument is already an epoch time in milliseconds, so it is used as is, with no
        // offset from now.
        Date myDate = new Date(expiresIn);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        TimeZone utc = TimeZone.getDefault();
        dateFormat.setTimeZone(utc);
        return dateFormat.format(myDate);
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

}
