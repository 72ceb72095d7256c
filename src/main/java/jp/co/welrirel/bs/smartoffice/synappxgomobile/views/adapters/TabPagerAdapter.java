/*
 * Pages through a list of tab descriptions. It builds each tab's fragment by reflection and takes
 * the page titles from the same list, so the page count and page order follow the list.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.TabInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.TabFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<TabInfo> infoList;

    public TabPagerAdapter(FragmentManager fm, List<TabInfo> infoList){
        super(fm);
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public TabFragment getItem(int position) {
        if (position >= 0 && position <infoList.size()) {
            try {
                TabInfo info = infoList.get(position);
                // Each TabInfo type must itself declare a static newInstance(Bundle) that returns
                // a TabFragment. getDeclaredMethod skips inherited methods, and invoke is given no
                // target object.
                return (TabFragment) info.getType().getDeclaredMethod("newInstance", Bundle.class)
                        .invoke(null, info.getBundle());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for positions outside the list and after any exception printed above.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= 0 && position <infoList.size()) {
            return infoList.get(position).getTitle();
        }
        // Out-of-range positions get an empty title.
        return "";
    }
}
