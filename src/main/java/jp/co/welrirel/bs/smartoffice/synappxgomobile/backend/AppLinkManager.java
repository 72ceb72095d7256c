/*
 * Checks whether the app may open links for a given host and, when it may not, sends the user to
 * the system settings screen where this can be changed. promptToEnableLink relies on isLinkEnabled
 * with Method.ANY and does nothing before Android 12 (API 31).
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.backend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.verify.domain.DomainVerificationManager;
import android.content.pm.verify.domain.DomainVerificationUserState;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Map;

public class AppLinkManager {
	public static void promptToEnableLink(Context context, String hostname) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!isLinkEnabled(context, Method.ANY, hostname)) {
				Intent intent = new Intent();
				Uri uri = Uri.parse("package:" + context.getPackageName());

				// Samsung devices use the app details settings screen instead
				String manufacturer = Build.MANUFACTURER;
				// Samsung devices get the general app details screen and other makers get the
				// open-by-default settings screen; both target this package through the package:
				// URI.
				if (manufacturer.equalsIgnoreCase("samsung")) {
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				} else {
					intent.setAction(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS);
				}

				intent.setData(uri);
				context.startActivity(intent);
			}
		}
	}

	public enum Method {
		AUTO,
		MANUAL,
		ANY
	}

	/**
	 * Below API 31 this returns true without checking. On API 31 and later it looks up the exact
	 * host in the system's per-host state map: AUTO needs the verified state, MANUAL needs the
	 * user-selected state, and ANY accepts either. A host absent from the map, or a
	 * NameNotFoundException for the package, gives false.
	 */
	public static boolean isLinkEnabled(Context context, Method ofAnyType, String hostname) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				DomainVerificationManager verificationManager =
						context.getSystemService(DomainVerificationManager.class);

				DomainVerificationUserState state =
						verificationManager.getDomainVerificationUserState(context.getPackageName());

				Map<String, Integer> hostToStateMap = state.getHostToStateMap();
				for (String hostname_ : hostToStateMap.keySet()) {
					if (hostname_.equals(hostname)) {
						Integer linkState = hostToStateMap.get(hostname_);
						switch (ofAnyType) {
							case AUTO:
								return linkState == DomainVerificationUserState.DOMAIN_STATE_VERIFIED;
							case MANUAL:
								return linkState == DomainVerificationUserState.DOMAIN_STATE_SELECTED;
							case ANY:
								return linkState == DomainVerificationUserState.DOMAIN_STATE_VERIFIED
										|| linkState == DomainVerificationUserState.DOMAIN_STATE_SELECTED;
						}
					}
				}
				return false;
			} else {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
}
