/*
 * Prepares shared app state when the process starts and logs when it ends. onCreate runs in a
 * fixed order. It seeds or upgrades the stored list of cloud repository entries and refreshes
 * their icons, then initializes the error debug list only when none is stored. It then starts the
 * logger and writes a start entry, registers the activity lifecycle callback, and finally loads
 * key/value settings from the app.properties asset. onTerminate unregisters that callback and logs
 * a termination entry, and other code reads the loaded settings through getAppProperty, which
 * rejects absent keys.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugInfoList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;

public class SynappxGoApplication extends Application {
    /**
     * One instance is kept in a field so onTerminate unregisters exactly the object onCreate
     * registered; passing a new instance there would leave the original registered.
     */
    private  SynappxActivityLifecycleCallbacks callback =
            new SynappxActivityLifecycleCallbacks();

    /**
     * Filled at the end of onCreate by setUpProperties and read only through getAppProperty.
     */
    private  Properties appProperties;

    @Override
    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        super.registerOnProvideAssistDataListener(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Repository setup runs before initLog, so the logger is not yet initialized while the
        // repository list is seeded or repaired.
        initRepositoryList();
        initErrorDebugInfoList();
        initLog();
        registerActivityLifecycleCallbacks(callback);
        appProperties = setUpProperties();
    }

    private void initErrorDebugInfoList() {
        ErrorDebugManager errorDebugManager = ErrorDebugManager.getInstance();

        ErrorDebugInfoList list = errorDebugManager.getErrorDebugInfoList(this);
        // A null list and an empty list both trigger initialization; a list that already has
        // entries is kept, so existing entries are not reset on each launch.
        if (list == null || (list.size() == 0)) {
            errorDebugManager.initialize(this);
        }
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(callback);
        termLog();
        super.onTerminate();
    }

    /**
     * Each callback has an empty body, so activity lifecycle events are received but cause no
     * action.
     */
    private class SynappxActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
        @Override
        public void onActivityPaused(Activity activity) {
        }
        @Override
        public void onActivityResumed(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    /**
     * Keeps the persisted repository list under the key "repository_data" in a known shape. On
     * first run it writes seven default entries, and on later runs it inserts a Teams entry if one
     * is missing. In both cases it then rewrites every entry's icon from its service and
     * initialized flag and saves the list again.
     */
    private void initRepositoryList() {
        RepositoryDataList repositoryDataList;

        Boolean isRepositoryDataList = RepositoryDataUtils.isRepositoryDataList(this,
                "repository_data");

        // 行き先のデータが存在しない場合
        if (!isRepositoryDataList) {
            // Default order is OneDrive for Business, OneDrive, SharePoint, Teams, Dropbox, Box,
            // Google Drive, and every entry starts with its disabled icon.
            repositoryDataList = new RepositoryDataList();
            repositoryDataList.add(new RepositoryData(getString(R.string.onedrive_bussiness),
                    "onedrivebiz",
                    CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS,
                    R.drawable.icon_onedrive_setup_disable));
            repositoryDataList.add(new RepositoryData(getString(R.string.onedrive),
                    "skydrive",
                    CloudServiceType.Service.ONEDRIVE,
                    R.drawable.icon_onedrive_setup_disable));
            repositoryDataList.add(new RepositoryData(getString(R.string.sharepoint),
                    "sharepoint",
                    CloudServiceType.Service.SHAREPOINT,
                    R.drawable.icon_sharepoint_setup_disable));
            repositoryDataList.add(new RepositoryData(getString(R.string.teams),
                    "teams",
                    CloudServiceType.Service.TEAMS,
                    R.drawable.icon_teams_setup_disable));
            repositoryDataList.add(new RepositoryData(getString(R.string.dropbox),
                    "dropbox",
                    CloudServiceType.Service.DROPBOX,
                    R.drawable.icon_dropbox_setup_disable));
            repositoryDataList.add(new RepositoryData(getString(R.string.box),
                    "box",
                    CloudServiceType.Service.BOX,
                    R.drawable.icon_box_setup_disable));
            repositoryDataList.add(new RepositoryData(getString(R.string.google_drive),
                    "gdrive",
                    CloudServiceType.Service.GOOGLE_DRIVE,
                    R.drawable.icon_gdrive_setup_disable));

            RepositoryDataUtils.putRepositoryDataList(this,
                    "repository_data",
                    repositoryDataList);

        // リポジトリの中に teams の情報が設定されていない場合に新しく追加する
        } else {
            repositoryDataList = RepositoryDataUtils.getRepositoryDataList(this,
                    "repository_data");
            Boolean isTeams = false;
            // The loop scans all entries without stopping early, so a Teams entry anywhere in the
            // list sets the flag.
            for (RepositoryData repositoryData: repositoryDataList) {
                CloudServiceType.Service service = repositoryData.getService();
                if (service.equals(CloudServiceType.Service.TEAMS)) {
                    isTeams = true;
                }
            }
            if (!isTeams) {
                // Index 3 puts Teams where the default list has it, after the two OneDrive entries
                // and SharePoint; for example, a stored list of six entries without Teams becomes
                // seven entries with Teams fourth.
                repositoryDataList.add(3, new RepositoryData(getString(R.string.teams),
                        "teams",
                        CloudServiceType.Service.TEAMS,
                        R.drawable.icon_teams_setup_disable));
            }
            RepositoryDataUtils.putRepositoryDataList(this,
                    "repository_data",
                    repositoryDataList);
        }

        // リポジトリアイコン救済
        for (RepositoryData repositoryData: repositoryDataList) {
            // Each entry's icon is recomputed and the stored icon id is ignored: an initialized
            // entry gets its active drawable and others get the disabled one. Both OneDrive
            // services share one icon pair.
            CloudServiceType.Service service = repositoryData.getService();
            boolean initFlag = repositoryData.isInit();

            // A service with no case below keeps 0 as its icon.
            int icon = 0;

            switch (service) {
                case ONEDRIVE_FOR_BUSINESS:
                    icon = (initFlag) ? R.drawable.icon_onedrive_setup_active
                            : R.drawable.icon_onedrive_setup_disable;
                    break;
                case ONEDRIVE:
                    icon = (initFlag) ? R.drawable.icon_onedrive_setup_active
                            : R.drawable.icon_onedrive_setup_disable;
                    break;
                case SHAREPOINT:
                    icon = (initFlag) ? R.drawable.icon_sharepoint_setup_active
                            : R.drawable.icon_sharepoint_setup_disable;
                    break;
                case TEAMS:
                    icon = (initFlag) ? R.drawable.icon_teams_setup_active
                            : R.drawable.icon_teams_setup_disable;
                    break;
                case DROPBOX:
                    icon = (initFlag) ? R.drawable.icon_dropbox_setup_active
                            : R.drawable.icon_dropbox_setup_disable;
                    break;
                case BOX:
                    icon = (initFlag) ? R.drawable.icon_box_setup_active
                            : R.drawable.icon_box_setup_disable;
                    break;
                case GOOGLE_DRIVE:
                    icon = (initFlag) ? R.drawable.icon_gdrive_setup_active
                            : R.drawable.icon_gdrive_setup_disable;
                    break;
            }
            repositoryData.setIcon(icon);
        }
        // Saved again so the refreshed icons persist; the earlier save in each branch stored the
        // list before the icons were set.
        RepositoryDataUtils.putRepositoryDataList(this, "repository_data",
                repositoryDataList);
    }

    private void initLog(){
        Logger.initialize(this);
        Logger.log(Logger.Level.Info, this, "Starting Synappx Go application");
    }

    private void termLog(){
        Logger.log(Logger.Level.Info, this, "Terminating Synappx Go application");
    }


    /**
     * Opens app.properties from the assets folder and loads it into a fresh Properties object; an
     * IOException from either step is printed rather than rethrown.
     */
    private Properties setUpProperties() {
        Properties properties = new Properties();
        AssetManager assetManager = getApplicationContext().getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open("app.properties");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return properties;
    }

    public String getAppProperty(String key) {
        // containsKey is checked first so a missing key raises IllegalArgumentException instead of
        // returning null; for example, a missing key x gives the message "Missing value for key
        // x!".
        if (!appProperties.containsKey(key)) {
            throw new IllegalArgumentException(MessageFormat.format("Missing value for key {0}!",
                    key));
        }

        return appProperties.getProperty(key);
    }
}
