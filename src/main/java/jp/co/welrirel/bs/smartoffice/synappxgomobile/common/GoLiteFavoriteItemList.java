/*
 * Persists a list of favorite items as one JSON string under the key "GoLiteFavList" in the
 * default shared preferences, and reads it back. Saving and loading work on the list passed in or
 * returned and on the stored JSON, not on the elements held by the shared instance from
 * getInstance.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;

public class GoLiteFavoriteItemList extends ArrayList<GoLiteFavoriteItem>
{
    // SingleTon object
    private static GoLiteFavoriteItemList goLiteFavoriteItemList = null;
    private SharedPreferences sharedPreferences;

    public static GoLiteFavoriteItemList getInstance()
    {
        if ( goLiteFavoriteItemList == null ) {
            goLiteFavoriteItemList = new GoLiteFavoriteItemList();
        }
        return goLiteFavoriteItemList;
    }

    protected GoLiteFavoriteItemList(){
    }

    public void saveMultiFavList(Context context, ArrayList<GoLiteFavoriteItem> locFaviorites) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GoLiteFavList", new Gson().toJson(locFaviorites));
        // commit blocks until the preferences are written to storage.
        editor.commit();
    }

    public ArrayList<GoLiteFavoriteItem> getMultiFavList(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String tmp = sharedPreferences.getString("GoLiteFavList", "");
        // Gson builds a fresh GoLiteFavoriteItemList from the JSON, separate from the shared
        // instance; a missing key yields the empty default string instead.
        ArrayList<GoLiteFavoriteItem> multiFavList = gson.fromJson(tmp, GoLiteFavoriteItemList.class);

        // Fall back to an empty list when nothing has been saved yet
        if (multiFavList == null) {
            multiFavList = new ArrayList<>();
        }
        return multiFavList;
    }
}
