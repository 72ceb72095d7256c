/*
 * Asks Microsoft Graph for the current user's proxyAddresses and builds a UserInfo from the part
 * after the colon in each entry. This is the kind of UserInfo that GetMsDocPermissions hands to
 * its parser.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMsUserInfo extends CloudTask {
	private CloudServiceType.Service service;

	public GetMsUserInfo(Context context, CloudServiceType.Service service,
			String accessToken) {
		super(context, service, accessToken);
	}

	@Override
	protected String getRequestUrl() {
		return String.format("%s/v%s/me?$select=proxyAddresses",
				"https://graph.microsoft.com",
				"1.0");
	}

	@Override
	protected UserInfo parseResponse(JSONObject data) {
		String[] temp;
		List<String> listMail = new ArrayList<String>();
		try {
			 JSONArray mailArr = data.getJSONArray("proxyAddresses");
			 for (int i = 0; i < mailArr.length(); i++) {
				 String mail = (String) mailArr.get(i);
				 // Extract the mailaddress after SMTP:
				 temp = mail.split(":");
				 if (temp.length == 2) {
				 	listMail.add(temp[1]);
				 }
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new UserInfo(listMail);
	}
}
