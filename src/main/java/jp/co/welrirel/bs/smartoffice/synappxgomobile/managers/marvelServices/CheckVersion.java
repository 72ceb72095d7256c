/*
 * Asks the version-check endpoint, via a Volley GET, about the client version stored in
 * ProfileData, and reports the outcome through onFinishCallBackListener. The constructor resolves
 * the version header once from the MarvelMobile preferences. doInBackground only builds and
 * enqueues the request and returns null at once, so the result arrives later in the Volley
 * listeners, not as the task's return value. The listener must be registered before execution,
 * since both Volley callbacks dereference it. On success it receives the body's message string; on
 * error it receives a code and type parsed from the error body when that body is JSON.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.MarvelMobileConst;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion extends MarvelAsyncTask {

	private String url;
	/**
	 * Stays empty unless a response carries message, so a success without one reports an empty
	 * string.
	 */
	private String versionCheckResult = "";
	protected ProfileData profileData;
	protected SharedPreferences sharedPreferences;
	private String clientVersion;

	public CheckVersion(Context context, boolean isProgressBar) {
		super(context, isProgressBar);
		sharedPreferences = this.context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
		profileData = ProfileData.getInstance(sharedPreferences);
		url = "https://api.example/rmi/v1/checkVersion";
		// An empty stored version falls back to a fixed default string for the client-version
		// header.
		if(profileData.getClientVersion().isEmpty())
			clientVersion = "3.1.20.1";
		else clientVersion = profileData.getClientVersion();
	}

	@Override
	protected Object doInBackground(Object[] param) {
		JSONObject params = new JSONObject();
		RequestQueue queue = Volley.newRequestQueue(context);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						onFinishCallBackListener.onSuccessFully(
								parseListFileResponse(response), context);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null) {
							if (error.networkResponse.data != null) {
								try {
									String responseBody = new String(error.networkResponse.data, "utf-8");
									JSONObject errorObject = new JSONObject(responseBody);
									// Code precedence is the errorCode field, then the statusCode
									// field, then the HTTP status; for example, a 404 with body {}
									// yields "404".
									String errorCode = errorObject.has("errorCode") ? errorObject.getString("errorCode")
											: errorObject.has("statusCode") ? errorObject.getString("statusCode")
											: String.valueOf(error.networkResponse.statusCode);
									if (errorObject.has("message")) {
										errorObject.getString("message");
									}
									// A body without error-type passes an empty type to the
									// four-argument onFailed.
									String errorType = errorObject.has("error-type") ? errorObject.getString("error-type") : "";
									onFinishCallBackListener.onFailed(error, errorCode, errorType, context);
								} catch (Exception e) {
									e.printStackTrace();
									onFinishCallBackListener.onFailed(error, context);
								}
							} else {
								onFinishCallBackListener.onFailed(error, context);
							}
						} else {
							onFinishCallBackListener.onFailed(error, context);
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json");
				params.put("client-type", "SYNAPPX_GO");
				params.put("client-version", clientVersion);
				params.put("operating-system", "ANDROID");
				params.put("os-version", MarvelMobileConst.deviceOSVersion);
				return params;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				// An empty body is delivered to the listener as a null response
				if (response.data == null || response.data.length == 0) {
					return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
				}
				return super.parseNetworkResponse(response);
			}
		};
		queue.add(request);
		return null;
	}

	/**
	 * Returns the message field, or the last stored value (initially empty) when the response is
	 * null or lacks message. A JSONException is logged, and the same fallback is returned.
	 */
	private String parseListFileResponse(JSONObject response) {
		try {
			if (response != null && response.has("message")) {
				versionCheckResult = response.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return versionCheckResult;
	}
}
