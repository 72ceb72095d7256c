package android.support.customtabs;

/**
 * Stands in for the support library's CustomTabsCallback: the receiver of a browser's navigation
 * events. The sign-in library passes none, so it holds nothing.
 */
public class CustomTabsCallback {
}
