/*
 * Asks the log service where a diagnostics log archive should be uploaded. It POSTs a JSON body
 * holding the device id and archive file name, and turns the JSON reply into a LogUrlData.
 * Logger.getUrlAndSendLogs builds this task, registers a callback and executes it. On success that
 * callback reads the uri from the returned LogUrlData and uploads the zipped logs to it. Three
 * specific service error codes are mapped to the diagnostics-log error message.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices;

import android.content.Context;

import com.android.volley.Request;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("LanguageDetectionInspection")
public class GetLogUrlTask extends MarvelCommonTask
{
    private String deviceId;
    private String fileName;

    public GetLogUrlTask(Context parentContext, String token, String deviceId, String fileName) {
        super(parentContext, token);
        this.deviceId = deviceId;
        this.fileName = fileName;
    }

    @Override
    protected String getRequestUrl() {
        return String.format("https://log-api.example/marvel/v1/generateBlobSasUrl");
    }

    @Override
    protected JSONObject getRequestJson() {
        // org.json drops a key whose value is null, so a null deviceId or fileName leaves that key
        // out of the body instead of sending JSON null.
        JSONObject requestJson = new JSONObject();
        try
        {
            // 必須情報
            requestJson.put("deviceId", deviceId);
            requestJson.put("filename", fileName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return requestJson;
    }
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected ErrorInfo getExtraErrors(String errorCode) {
        // Any code other than the three listed leaves the detail at 0, so only those codes get the
        // diagnostics-log message.
        int errorDetail = 0;
        switch (errorCode) {
            case "18":
            case "49":
            case "57":
                errorDetail = R.string.diagnostics_log_info_error;
                break;
        }
        return new ErrorInfo(errorDetail, false);
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        // Keys missing from the reply leave their fields null. If a JSONException occurs, the
        // fields read before it are kept and the partly filled object is still returned.
        LogUrlData urlData = new LogUrlData();
        try {
            // 各種情報がレスポンスにあれば格納する
            if (response.has("token")) {
                urlData.setToken(response.getString("token"));
            }
            if (response.has("hostname")) {
                urlData.setHostName(response.getString("hostname"));
            }
            if (response.has("pathname")) {
                urlData.setPathName(response.getString("pathname"));
            }
            if (response.has("uri")) {
                urlData.setUri(response.getString("uri"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return urlData;
    }
}
