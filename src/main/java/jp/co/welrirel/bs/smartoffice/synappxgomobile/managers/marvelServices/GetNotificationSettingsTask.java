/*
 * Requests the signed-in user's notification subscriptions, sending the bearer token and a JSON
 * content type. Response parsing is left to MarvelCommonTask. getExtraErrors turns a failing
 * response code into an ErrorInfo holding a message resource.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

public class GetNotificationSettingsTask extends MarvelCommonTask {

    /**
     * Constructor
     *
     * @param authToken    authToken to connect to server
     * @param context      Application Context
     */

    public GetNotificationSettingsTask(Context context, String authToken)
    {
        super(context, authToken);
    }


    @Override
    protected String getRequestUrl() {
        // String.format with no arguments returns the literal URL unchanged.
        return String.format("https://api.vendor.example/marvel/v1/subscriptions/me");
    }

    @Override
    protected Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    protected ErrorInfo getExtraErrors(String responseCode) {
        // A message id of 0 stands for no message. For example, "500" yields
        // R.string.erro_get_notifications, while "999" keeps 0.
        int errorMessageId = 0;
        // Network error code "999" carries no message of its own
        if (!"999".equals(responseCode)) {
            errorMessageId = R.string.erro_get_notifications;
        }
        return new ErrorInfo(errorMessageId, false);
    }
}
