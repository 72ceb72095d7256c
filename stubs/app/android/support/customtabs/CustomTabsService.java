package android.support.customtabs;

import android.app.Service;

/**
 * Stands in for the support library's CustomTabsService: the service a browser offers for custom
 * tabs, found by its action.
 */
public abstract class CustomTabsService extends Service {

    public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
}
