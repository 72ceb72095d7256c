package android.support.customtabs;

import android.content.Intent;

/**
 * Stands in for the support library's CustomTabsIntent: the view intent that opens a page in a
 * browser, in the session's browser when there is one. The caller sets the page's URI as its
 * data and starts it.
 */
public final class CustomTabsIntent {

    private static final String EXTRA_TITLE_VISIBILITY_STATE = "android.support.customtabs.extra.TITLE_VISIBILITY";
    private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public static final class Builder {

        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        /**
         * No session extra is added, unlike the library; only the package is set.
         */
        public Builder(CustomTabsSession session) {
            if (session != null && session.getComponentName() != null) {
                intent.setPackage(session.getComponentName().getPackageName());
            }
        }

        public Builder setShowTitle(boolean showTitle) {
            intent.putExtra(EXTRA_TITLE_VISIBILITY_STATE, showTitle ? 1 : 0);
            return this;
        }

        public Builder setToolbarColor(int color) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }
    }
}
