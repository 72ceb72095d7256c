/*
 * Drives a TabLayout from a list of TabInfo entries, where each tab position is used as the index
 * of its entry. setTabConfig must run before the other methods: it stores the layout and list,
 * gets the activity-scoped TabDataViewModel and registers a listener that passes the selected
 * tab's bundle to that view model. The navigate methods map a destination to its list index, can
 * replace that entry's bundle, and then select the tab, which fires the listener. getInstance
 * returns one shared instance.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;

import java.util.Iterator;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.TabDataViewModel;

public class Navigator {
    private static Navigator navigator;
    private TabLayout tabLayout = null;
    private List<TabInfo> tabInfoList = null;
    private FragmentManager fragmentManager = null;
    private TabDataViewModel viewModel = null;

    public static Navigator getInstance(){
        if (navigator == null) {
            navigator = new Navigator();
        }

        return navigator;
    }

    public void setTabConfig(FragmentActivity activity, TabLayout tabLayout, List<TabInfo> tabInfoList){
        this.tabLayout = tabLayout;
        this.tabInfoList = tabInfoList;

        // Scoping to the activity lets other components of that activity that ask the same
        // provider share this view model.
        viewModel = new ViewModelProvider(activity).get(TabDataViewModel.class);

        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // The tab position is used as the tabInfoList index, so tabs must be added in
                    // list order. A -1 from an unmatched tab makes get throw, and the catch only
                    // prints the error.
                    int position = getTabPosition(tab);
                    TabInfo tabInfo = tabInfoList.get(position);
                    Bundle bundle = tabInfo.getBundle();
                    viewModel.selectData(bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public int getTabIndex() {
        return tabLayout.getSelectedTabPosition();
    }

    private int getTabPosition(TabLayout.Tab tab) {
        int result = -1;

        // The loop scans every tab without stopping early, so it returns the last position whose
        // tab is the same object, or -1.
        int tabIndex = tabLayout.getTabCount();
        for (int i = 0; i < tabIndex; i ++){
            if (tabLayout.getTabAt(i) == tab){
                result = i;
            }
        }

        return result;
    }

    public void navigate(NavConsts.Destination id) {
        int index = getIndex(id);

        TabLayout.Tab tab = tabLayout.getTabAt(index);
        tab.select();
    }

    public void navigate(NavConsts.Destination id, Bundle bundle){
        int index = getIndex(id);

        // The bundle is replaced before select so the listener sends the new one. If the tab is
        // already selected, TabLayout reports a reselection, which does nothing here.
        updateItem(index, bundle);

        TabLayout.Tab tab = tabLayout.getTabAt(index);
        tab.select();
    }

    public void clearNavigation(NavConsts.Destination id){
        int index = getIndex(id);

        // Clears the entry's bundle without selecting the tab.
        updateItem(index, null);
    }

    public void navigateToDefaultDestination(){
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();
    }

    public void setFragmentManager(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    /**
     * This is a linear search. With three entries and no match it returns 3, one past the last
     * index.
     */
    private int getIndex(NavConsts.Destination id){
        int index = 0;

        Iterator<TabInfo> iterator = tabInfoList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == id){
                return index;
            }

            index ++;
        }

        return index;
    }

    /**
     * The tab is not selected, so the view model gets this bundle only when the tab is next
     * selected.
     */
    public void updateData(NavConsts.Destination id, Bundle bundle) {
        int index = getIndex(id);

        updateItem(index, bundle);
    }

    private void updateItem(int index, Bundle bundle) {
        // Out-of-range indexes, such as the list size that getIndex returns when nothing matches,
        // are ignored.
        if ((index >= 0) && (index < tabInfoList.size())) {
            try {
                TabInfo tabInfo = tabInfoList.get(index);
                tabInfo.setBundle(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
