package android.support.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for the support library's CustomTabsClient: binds to a browser's custom-tabs service
 * and opens sessions with that browser.
 */
public class CustomTabsClient {

    private final IBinder service;
    private final ComponentName componentName;

    CustomTabsClient(IBinder service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }

    /**
     * Binds to the custom-tabs service of the given browser package. Returns false when the
     * package offers no such service, so the caller opens the page with a plain view intent.
     */
    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        Intent intent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        intent.setPackage(packageName);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return false;
        }
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * Warming the browser up is only a speed-up; this tells whether the bound service is still
     * there to open the page.
     */
    public boolean warmup(long flags) {
        // Flags are ignored and no warm-up is sent, unlike the library, which asks the service.
        return service != null && service.isBinderAlive();
    }

    /**
     * A session ties the tabs opened later to the browser this client is bound to.
     */
    public CustomTabsSession newSession(CustomTabsCallback callback) {
        return new CustomTabsSession(componentName);
    }
}
