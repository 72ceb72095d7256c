package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;

/**
 * use to manage Active Repository List
 */
public class RepositoryDataUtils {

    /**
     * check whether a repository list is saved
     *
     * @param context     Context
     * @param listTag     list tag used for save repository list
     */
    public static boolean isRepositoryDataList( Context context, String listTag ) {
        // An empty stored string counts the same as a missing key.
        return !PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() ).getString(
            listTag, "" )
                .equalsIgnoreCase( "" );
    }

    /**
     * use to save repository list
     *
     * @param context      Context
     * @param listTag      list tag used for save repository list
     * @param repositoryDataList Repository List
     */
    public static void putRepositoryDataList(
            Context context, String listTag, RepositoryDataList repositoryDataList ) {
        String jsonData = ( new Gson() ).toJson( repositoryDataList );
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(
            context.getApplicationContext() ).edit();
        mEditor.putString( listTag, jsonData );
        // commit writes synchronously and blocks until the write finishes, so a later read in the
        // same process sees the new list.
        mEditor.commit();
    }

    /**
     * use to fetch repository list
     *
     * @param context Context
     * @param listTag list tag used for save repository list
     */
    public static RepositoryDataList getRepositoryDataList(
            Context context, String listTag ) {
        RepositoryDataList returnList = getRepositoryDataListDetails(context,listTag);

        // The profile is read from its own private preferences file, apart from the default
        // preferences that hold the list.
        ProfileData profile = ProfileData.getInstance( context.getSharedPreferences( "MarvelMobile", Context.MODE_PRIVATE ) );
        if ( profile != null ) {
            profile.getAuth0Provider();
            if ( Utils.isGSuiteLogin( context ) || Utils.isEnterpriseUser( context ) ) {
                for ( RepositoryData data : returnList ) {
                    if ( data.getService() == CloudServiceType.Service.TEAMS ) {
                        // Returns at once after removing, because removing an element during a
                        // for-each over an ArrayList and then continuing would throw
                        // ConcurrentModificationException. Only the first TEAMS entry is removed.
                        returnList.remove( data );
                        return returnList;
                    }
                }
            } else {
                //Check and add Teams when it is empty
                Boolean isFound = false;
                for ( RepositoryData data : returnList ) {
                    if ( data.getService().equals( CloudServiceType.Service.TEAMS ) ) {
                        isFound = true;
                    }
                }
                if ( !isFound ) {
                    // Inserting at index 3 requires at least 3 entries already in the list; with
                    // fewer, add throws IndexOutOfBoundsException, so an empty saved list fails
                    // here.
                    returnList.add( 3, new RepositoryData( context.getString( R.string.teams ), "teams", CloudServiceType.Service.TEAMS, R.drawable.icon_teams_setup_disable ));
                }
            }
        }
        return returnList;
    }

    public static RepositoryDataList getRepositoryDataListDetails( Context context, String listTag ) {
        String jsonData = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() ).getString(
                listTag, "" );
        RepositoryDataList returnList = new RepositoryDataList();
        if ( !jsonData.equalsIgnoreCase( "" ) ) {
            Type type = new TypeToken<RepositoryDataList>() {
            }.getType();
            // Gson gives null for JSON that holds only null, and the callers iterate the result
            // without checking.
            returnList = new Gson().fromJson( jsonData, type );
        }
        return returnList;
    }

    /**
     * use to fetch all repository list
     *
     * @param context Context
     * @param listTag list tag used for save repository list
     */
    public static RepositoryDataList getAllRepositoryList( Context context, String listTag ) {
        RepositoryDataList returnList = getRepositoryDataListDetails(context,listTag);

        ProfileData profile = ProfileData.getInstance( context.getSharedPreferences( "MarvelMobile", Context.MODE_PRIVATE ) );
        if ( profile != null ) {
            //Check and add Teams when it is empty
            Boolean isFound = false;
            for ( RepositoryData data : returnList ) {
                if ( data.getService().equals( CloudServiceType.Service.TEAMS ) ) {
                    isFound = true;
                }
            }
            if ( !isFound ) {
                // Same index rule as the other insert: the stored list must hold at least three
                // entries. This variant adds TEAMS whatever the login type.
                returnList.add( 3, new RepositoryData( context.getString( R.string.teams ), "teams", CloudServiceType.Service.TEAMS, R.drawable.icon_teams_setup_disable ));
            }
        }
        return returnList;
    }
}
