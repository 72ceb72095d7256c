package android.support.customtabs;

import android.content.ComponentName;

/**
 * Stands in for the support library's CustomTabsSession: a session with the browser whose
 * custom-tabs service was bound.
 */
public final class CustomTabsSession {

    private final ComponentName componentName;

    CustomTabsSession(ComponentName componentName) {
        this.componentName = componentName;
    }

    ComponentName getComponentName() {
        return componentName;
    }
}
