/*
 * Sends a one-time passcode to a named device with an authenticated POST and reports whether the
 * device-side result signalled an error. The constructor fixes the device URL from machineName.
 * doInBackgroundImpl builds the JSON body, enqueues the request and returns null immediately, so
 * the outcome reaches onFinishCallBackListener only through the Volley listeners.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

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
import java.util.Locale;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPasscodeTask extends MarvelTask {
	private String url;
	private String otp;
	/**
	 * This field hides the inherited authToken; getHeaders reads this copy, which holds the same
	 * constructor argument.
	 */
	private String authToken;


	public SendPasscodeTask(Context context, String otp, String machineName, String authToken, boolean isProgressBar) {
		super(context, authToken, isProgressBar);
		this.otp = otp;
		this.authToken = authToken;
		url = String.format("https://api.example/marvel/v1/devices/%s/message", machineName);
	}

	@Override
	protected Object doInBackgroundImpl(Object[] param) {
		// The body has the shape
		// {"action":"showcontent","contentInfo":[{"otp":…,"type":"remote_browser_mfa"}]}. A
		// JSONException while building it is only logged, and the request is still sent with
		// whatever was already put.
		JSONObject params = new JSONObject();
		try {
			params.put("action", "showcontent");
			JSONArray jsonArrayContentInfo = new JSONArray();
			JSONObject parmsContentInfo = new JSONObject();
			parmsContentInfo.put("otp", this.otp);
			parmsContentInfo.put("type", "remote_browser_mfa");
			jsonArrayContentInfo.put(parmsContentInfo);
			params.put(
					"contentInfo",
					jsonArrayContentInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestQueue queue = Volley.newRequestQueue(context);
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response != null) {
								// Only the first element of result is inspected. Success requires
								// its error field to read as the text false, ignoring case.
								JSONObject jsonObjectResponse = (JSONObject) response.getJSONArray("result").get(0);
								String isError = jsonObjectResponse.getString("error");
								if (isError.equalsIgnoreCase("false")) {
									onFinishCallBackListener.onSuccessFully(response, context);
								} else {
									// On a device-side error, both errorCode and agentName must be
									// present; if either is missing it throws, and the generic
									// failure below handles it.
									String errorCode = jsonObjectResponse.getString("errorCode");
									String agentName = jsonObjectResponse.getString("agentName");
									onFinishCallBackListener.onFailed(response, errorCode, agentName, context);
								}
							} else {
								onFinishCallBackListener.onFailed("", context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFinishCallBackListener.onFailed("", context);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every transport or HTTP error, whatever its status, is reported the same
						// way, with an empty string.
						onFinishCallBackListener.onFailed("", context);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer "
						+ authToken);
				headers.put("Content-Type", "application/json");
				// Sends the device's default language code, for example "ja" under a Japanese
				// locale.
				headers.put("x-mobile-lang", Locale.getDefault().getLanguage());
				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				// An empty body becomes a null response, which onResponse reports as a failure
				// instead of Volley raising a parse error.
				if (response.data == null || response.data.length == 0) {
					return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
				}
				return super.parseNetworkResponse(response);
			}
		};
		queue.add(request);
		return null;
	}
}
