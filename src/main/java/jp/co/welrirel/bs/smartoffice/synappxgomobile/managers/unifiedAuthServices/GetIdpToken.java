/*
 * Requests an IdP access token for one user and cloud service, first renewing the stored login
 * token when it is at or near expiry. doInBackground checks the login expiry of the repository
 * entry read in the constructor. If that token has expired it refreshes through AuthCloudLogin,
 * saves the new login token and puts it in the inherited authToken that getHeaders sends; only
 * then does doInBackgroundImpl run the request. The service is recorded with
 * Utils.setCloudServiceType before the request, and parseResponse clears it and turns the reply
 * into an IdpTokenInfo.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices;

import android.content.Context;

import com.auth0.android.result.Credentials;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIdpToken extends MarvelCommonTask {
    private String userId;
    private CloudServiceType.Service service;
    private RepositoryData repositoryData;
    private boolean isUserLogin;
    public GetIdpToken(Context context, String identifier, CloudServiceType.Service cloudService, boolean useruseLogin, String tag) {
        super(context, tag);
        userId = identifier;
        service = cloudService;
        isUserLogin = useruseLogin;
        RepositoryDataList repositoryList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        // Read once here, so doInBackground checks the login expiry stored when the task was
        // built, not when it runs.
        repositoryData = repositoryList.getRepositoryData(cloudService);
    }

    @Override
    protected String getRequestUrl() {
        return "https://idp-api.example/rmi/v1/token";
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    @Override
    protected int getRequestMethod() {
        // POST
        return 1;
    }
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Uses the inherited authToken; on the refresh path doInBackground replaces it with the
        // new login token before the request is built.
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("gsuite-scope", "https://www.googleapis.com/auth/userinfo.profile, " +
                "https://www.googleapis.com/auth/calendar.readonly, " +
                "https://www.googleapis.com/auth/calendar.events, " +
                "https://www.googleapis.com/auth/directory.readonly, " +
                "https://www.googleapis.com/auth/drive");
        headers.put("client-version", "3.10.10.1");

        return headers;
    }
    @Override
    protected Object doInBackground(Object... objects) {
        // ログイントークンの有効期限チェック
        if(AuthUtils.isTokenExpired(repositoryData.getLoginTokenExpireAt())) {
            final GetIdpToken getIdpToken = this;
            try {
                AuthCloudLogin auth = new AuthCloudLogin(context, service, isUserLogin);
                auth.refreshAccessToken(new MobileApiCallbacks() {
                    @Override
                    public void onSuccessFully(Object o, Context context) {
                        Credentials credentials = (Credentials)o;
                        String newToken = credentials.getAccessToken();
                        // Stored in the AuthUtils pattern so later isTokenExpired checks can parse
                        // it.
                        String newExpireTime = AuthUtils.getFormatDate(credentials.getExpiresAt());

                        // Local Login token更新
                        saveLoginTokenExpireAt(service, newToken, newExpireTime, GetIdpToken.this.context);
                        // Set before doInBackgroundImpl runs, so getHeaders sends the new token.
                        authToken = newToken;
                        // タスク監視クラウドタイプ設定
                        Utils.setCloudServiceType(context, String.valueOf(service));

                        // IdpToken取得
                        getIdpToken.doInBackgroundImpl(objects);

                    }

                    @Override
                    public void onFailed(Object o, Context context) {
                        // Both failure callbacks and a thrown exception end in handleError with
                        // "401", and no IdP request is sent.
                        handleError("401");
                    }

                    @Override
                    public void onFailed(Object o, String s, String s1, Context context) {
                        handleError("401");

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                handleError("401");
            }
        }
        else {
            // タスク監視クラウドタイプ設定
            Utils.setCloudServiceType(context, String.valueOf(service));
            doInBackgroundImpl(objects);
        }
        // Returns null on both paths; on the refresh path the request runs later from the success
        // callback.
        return null;
    }

    @Override
    protected Object parseResponse(JSONObject jsonObject) {
        // IdpAPIからキーを受け取ったら即時にクラウドタイプ削除
        Utils.setCloudServiceType(context, "");
        IdpTokenInfo info = new IdpTokenInfo(null, null);
        try {
            if (jsonObject.has("access_token")) {
                info.setToken(jsonObject.getString("access_token"));
            }

            // expires_in is read as seconds from now and wins over expiry_date, an absolute time
            // in milliseconds; e.g. expires_in 3600 gives now plus 3600000 ms. With neither key
            // the expiry stays null.
            if (jsonObject.has("expires_in")) {
                long expiresIn = jsonObject.getLong("expires_in");
                String tokenExpireAt = getExpirationTime(expiresIn);
                info.setTokenExpireAt(tokenExpireAt);
            }
            else if (jsonObject.has("expiry_date")) {
                long expiryDate = jsonObject.getLong("expiry_date");
                String tokenExpireAt = getGsuiteExpirationTime(expiryDate);
                info.setTokenExpireAt(tokenExpireAt);
            }
        } catch (JSONException e) {
            // A JSONException keeps whatever fields were set before it was thrown.
            e.printStackTrace();
        }
        return info;
    }

    private String getExpirationTime(long expiresIn) {
        Date current = new Date();
        long time = current.getTime() + (expiresIn * 1000);
        Date expirationTime = new Date(time);
        // Both kinds of expiry are written in the AuthUtils pattern, so IdpTokenInfo values can be
        // passed to isTokenExpired.
        SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(expirationTime);
    }

    private String getGsuiteExpirationTime(long expiryDate) {
        Date expirationTime = new Date(expiryDate);
        SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(expirationTime);
    }

    /**
     * Updates only the first entry for the service and saves the whole list; the repositoryData
     * read by the constructor is not changed.
     */
    private void saveLoginTokenExpireAt(CloudServiceType.Service cloudService, String token, String expirationTime, Context context) {
        RepositoryDataList backend = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        for (RepositoryData data: backend) {
            if (data.getService() == cloudService) {
                data.setLoginToken(token);
                data.setLoginTokenExpireAt(expirationTime);
                break;
            }
        }
        RepositoryDataUtils.putRepositoryDataList(context, "repository_data", backend);
    }

}
