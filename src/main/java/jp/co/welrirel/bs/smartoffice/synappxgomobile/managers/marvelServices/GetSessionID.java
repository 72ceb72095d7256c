/*
 * Sends a message whose action is "printJobList" to one device by POSTing to that device's message
 * endpoint. Response parsing is left to MarvelCommonTask.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionID extends MarvelCommonTask {

  private String deviceId;

  public GetSessionID(Context context, String authToken, String deviceId) {
    super(context, authToken);
    this.deviceId = deviceId;
  }

  @Override
  protected String getRequestUrl() {
    // The device id fills the %s slot, in either the fixed template or the template returned by
    // profileData.getSendMessage() once setup is activated.
    return !profileData.getSetupActivated() ? String.format("https://api.vendor.example/marvel/v1/devices/%s/message", deviceId) : String.format(profileData.getSendMessage(), deviceId);
  }

  @Override
  protected JSONObject getRequestJson() {
    JSONObject jsonObject = new JSONObject();
    try {
      // The body is always {"action":"printJobList"}; the catch only satisfies the checked
      // exception that put declares.
      jsonObject.put("action", "printJobList");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  @Override
  protected int getRequestMethod() {
    return Request.Method.POST;
  }

}
