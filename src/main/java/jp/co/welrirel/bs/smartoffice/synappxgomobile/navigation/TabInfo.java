/*
 * Pairs a tab destination with its title, TabFragment subclass and argument bundle. Navigator
 * replaces the bundle and hands it to the view model when the tab is selected.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation;

import android.os.Bundle;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.TabFragment;

public class TabInfo {
    private NavConsts.Destination id;
    private String title;
    private Class<?> type;
    private Bundle bundle;

    public NavConsts.Destination getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public Class<?> getType() {
        return type;
    }
    public Bundle getBundle() {
        return bundle;
    }
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The generic bound allows only TabFragment subclasses at construction, though getType returns
     * Class<?>.
     */
    public <T extends TabFragment> TabInfo(NavConsts.Destination id, String title, Class<T> type, Bundle bundle) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.bundle = bundle;
    }
}
