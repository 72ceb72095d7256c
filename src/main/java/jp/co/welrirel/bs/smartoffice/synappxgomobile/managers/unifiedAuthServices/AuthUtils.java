/*
 * Keeps the stored cloud repository list in step with sign-in state and supplies the date helpers
 * used for token expiry. Methods that change repositories load the list saved under
 * "repository_data" through RepositoryDataUtils, change entries in memory and write the whole list
 * back as their last step, so nothing is persisted if an earlier step throws. Expiry strings are
 * written by getFormatDate and read back by isTokenExpired with the same pattern. Scan
 * destinations tied to a service can be removed alongside its repository entry.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.DocumentListViewModel;

public class AuthUtils {
    /**
     * ユーザ識別タイプ
     */
    public enum UserLogin {
        OFFICE_LOGIN,
        GSUITE_LOGIN,
        /**
         * getUserLogin returns this for any provider string it does not recognise, and
         * setUpCloudStorages then changes no tokens.
         */
        NO_LOGIN
    }
    //IDPアクセストークンの有効期限 60*20*1000
    public static long TOKEN_EXPIRES_IN = 1200000;

    /**
     * Ten minutes in milliseconds; isTokenExpired subtracts it from the parsed expiry, so a token
     * counts as expired this long before its real end.
     */
    private static long TOKEN_EXPIRES_MARGIN = 60*10*1000;

    /**
     * 日付を文字列に変換
     * @param date　日付
     * @return 日付文字列
     */
    public static String getFormatDate(Date date) {
        // A null date yields an empty string, which isTokenExpired cannot parse and so reports as
        // expired.
        if (date != null) {
            // Same pattern and English locale as the parsers in isTokenExpired and GetIdpToken, so
            // the output parses back at one-second precision whatever the device language.
            SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
            df.setTimeZone(TimeZone.getDefault());
            return df.format(date);
        }
        return "";
    }

    /**
     * トークンの有効期限チェック
     * @param expireDate 有効期限
     * @return 有効・無効
     */
    public static boolean isTokenExpired(String expireDate){
        // Starts as expired, so any failure below, including an unparsable or null string, makes
        // the caller treat the token as expired.
        Boolean isExpired = true;
        try {
            SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
            df.setTimeZone(TimeZone.getDefault());
            Date dateExpire = df.parse(expireDate);

            Date nowDate = new Date();
            long nowTime =  nowDate.getTime();
            // 有効期限10分前からトークンを更新する
            long expireTime = dateExpire.getTime() - TOKEN_EXPIRES_MARGIN;
            // Strict comparison: with an expiry of 12:30:00 the cut-off is 12:20:00, so a check at
            // 12:19:59 returns false and one at 12:20:00 returns true.
            if (nowTime < expireTime) {
                isExpired = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    /**
     * 遅らせた時間の現地時刻を計算
     * @param timeShift 遅らせた時間(mSec)
     * @return 時刻文字列
     */
    public static String getDelayedTime(long timeShift) {
        Date nowDate = new Date();
        // Example: a shift of 1200000 (TOKEN_EXPIRES_IN) gives the current time plus 20 minutes,
        // formatted by getFormatDate; a negative shift gives a past time.
        long delayedTime =  nowDate.getTime() + timeShift;
        Date delayedDate = new Date(delayedTime);
        return getFormatDate(delayedDate);
    }

    /**
     * Auth0メソッドからユーザログインを取得
     * @param profile 認証結果
     * @return　ユーザが使用した認証
     */
    public static UserLogin getUserLogin(ProfileData profile) {
        UserLogin userLogin = UserLogin.NO_LOGIN;
        // Matched case-insensitively; any other provider string leaves NO_LOGIN.
        String enterpriseName = profile.getAuth0Provider();

        if (enterpriseName.equalsIgnoreCase("waad")) {
            userLogin = UserLogin.OFFICE_LOGIN;
        }
        else if (enterpriseName.equalsIgnoreCase("google-apps")) {
            userLogin = UserLogin.GSUITE_LOGIN;
        }
        return userLogin;
    }

    /**
     * ログインの結果から、クラウドストレージ情報更新
     * @param context コンテキスト
     * @param profile 認証結果
     * @param userLogin 認証タイプ
     * @param enabled リポジトリ有効
     */
    public static void setUpCloudStorages(Context context, ProfileData profile, UserLogin userLogin, boolean enabled) {
        // Working copy of the stored list; changes are persisted by the put at the end of this
        // method.
        RepositoryDataList backend = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");

        // These indices are passed straight to get(); each service must already exist in the
        // stored list, except Teams on logout.
        int officeIdx = backend.getRepositoryFromService(CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS);
        int sharepointIdx = backend.getRepositoryFromService(CloudServiceType.Service.SHAREPOINT);
        int teamsIdx = backend.getRepositoryFromService(CloudServiceType.Service.TEAMS);
        int gsuiteIdx = backend.getRepositoryFromService(CloudServiceType.Service.GOOGLE_DRIVE);


        // NO_LOGIN skips every token change and only makes the four known entries configurable
        // again.
        if (userLogin != UserLogin.NO_LOGIN) {

            // ログインによる更新
            List<Integer> updateIndexList = new ArrayList<>();

            // An office login updates OneDrive for Business, SharePoint and Teams together; a G
            // Suite login updates only Google Drive, and only when that entry is not already
            // active.
            if (userLogin == UserLogin.OFFICE_LOGIN) {
                updateIndexList.add(officeIdx);
                updateIndexList.add(sharepointIdx);
                updateIndexList.add(teamsIdx);
            } else if (userLogin == UserLogin.GSUITE_LOGIN) {
                // すでにログインしている場合google-appsログインは不可
                if (!backend.get(gsuiteIdx).isActive()) {
                    updateIndexList.add(gsuiteIdx);
                }
            }

            for (Integer idx : updateIndexList) {
                RepositoryData repo = backend.get(idx);

                // Each selected entry receives the same profile tokens, expiry strings and email,
                // so the services of one login share credentials.
                repo.setToken(profile.getIdpToken());
                repo.setTokenExpireAt(profile.getIdpTokenExpireAt());
                repo.setLoginToken(profile.getAuth0Token());
                repo.setLoginTokenExpireAt(profile.getTokenExpiryDate());
                repo.setRefreshToken(profile.getRefreshToken());
                repo.setAccountEmail(profile.getEmail());
                repo.setUserLogin(true);
                // Sharepointは有効にしない
                if (enabled) {
                    if (repo.getService() != CloudServiceType.Service.SHAREPOINT) {
                        repo.setActive(true);
                    } else {
                        repo.setActive(false);
                    }
                } else {
                    repo.setActive(repo.isActive());
                }

                // Icon is picked again for the logged-in state.
                repo.setIcon(new IconUtils().getRepoIconResId(repo.getId(), true));
            }

            // Every entry is first reset to configurable, so locks left by an earlier login are
            // cleared before the new ones are applied.
            for (RepositoryData repo : backend) {
                repo.setConfigurable(true);
            }
            // ログイン既にしている場合設定不可
            if (userLogin == UserLogin.OFFICE_LOGIN) {
                // An office login locks its three services; a G Suite login leaves every entry
                // configurable.
                backend.get(officeIdx).setConfigurable(false);
                backend.get(sharepointIdx).setConfigurable(false);
                backend.get(teamsIdx).setConfigurable(false);
            } else if (userLogin == UserLogin.GSUITE_LOGIN) {
            }

        } else {
            // ログアウトの場合のデフォルト
            backend.get(officeIdx).setConfigurable(true);
            backend.get(sharepointIdx).setConfigurable(true);
            // Google and enterprise users' lists hold no Teams entry.
            if (teamsIdx >= 0) {
                backend.get(teamsIdx).setConfigurable(true);
            }
            backend.get(gsuiteIdx).setConfigurable(true);
        }


        // Saves the whole list, including the configurable flags changed on every entry.
        RepositoryDataUtils.putRepositoryDataList(context, "repository_data", backend);
    }

    /**
     * ログが消したクラウドストレージ情報削除
     * @param context コンテキスト
     * @param userLogin 認証タイプ
     */
    public static void clearCloudStorages(Context context, UserLogin userLogin) {
        // Same load, modify and save cycle as setUpCloudStorages; with NO_LOGIN the list is
        // written back unchanged.
        RepositoryDataList backend = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");

        if (userLogin != UserLogin.NO_LOGIN) {

            // ログインによる更新
            List<Integer> updateIndexList = new ArrayList<>();

            int officeIdx = backend.getRepositoryFromService(CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS);
            int sharepointIdx = backend.getRepositoryFromService(CloudServiceType.Service.SHAREPOINT);
            int teamsIdx = backend.getRepositoryFromService(CloudServiceType.Service.TEAMS);
            int gsuiteIdx = backend.getRepositoryFromService(CloudServiceType.Service.GOOGLE_DRIVE);

            // Same grouping as setUpCloudStorages, but Google Drive is cleared whether or not it
            // is active.
            if (userLogin == UserLogin.OFFICE_LOGIN) {
                updateIndexList.add(officeIdx);
                updateIndexList.add(sharepointIdx);
                updateIndexList.add(teamsIdx);
            } else if (userLogin == UserLogin.GSUITE_LOGIN) {
                updateIndexList.add(gsuiteIdx);
            }

            for (Integer idx : updateIndexList) {
                RepositoryData repo = backend.get(idx);

                // Tokens and expiries are nulled and the entry is marked logged out and inactive;
                // the account email is left as stored.
                repo.setToken(null);
                repo.setTokenExpireAt(null);
                repo.setLoginToken(null);
                repo.setLoginTokenExpireAt(null);
                repo.setRefreshToken(null);
                repo.setUserLogin(false);
                repo.setActive(false);

                // Icon is picked again for the logged-out state.
                repo.setIcon(new IconUtils().getRepoIconResId(repo.getId(), false));
            }

        }

        RepositoryDataUtils.putRepositoryDataList(context, "repository_data", backend);
    }
    /**
     * ログアウト（Auth0Logout）で指定されたクラウドストレージ情報削除
     * @param context コンテキスト
     * @param service クラウドストレージ分類
     */
    public static void clearCloudStorage(Context context, CloudServiceType.Service service) {
        RepositoryDataList backend = RepositoryDataUtils.getAllRepositoryList(context, "repository_data");


        RepositoryData repo = backend.getRepositoryData(service);

        // Clears one service's login the same way clearCloudStorages does, and also empties the
        // document list cache.
        repo.setToken(null);
        repo.setTokenExpireAt(null);
        repo.setLoginToken(null);
        repo.setLoginTokenExpireAt(null);
        repo.setRefreshToken(null);
        repo.setUserLogin(false);
        repo.setActive(false);
        // Runs before the save; clearRecentCache catches its own exceptions, so the save below
        // still happens.
        clearRecentCache(context);
        repo.setIcon(new IconUtils().getRepoIconResId(repo.getId(), false));

        RepositoryDataUtils.putRepositoryDataList(context, "repository_data", backend);

    }
    static public void clearRecentCache(Context context) {
        try {
            // The context must be a ViewModelStoreOwner such as an activity; any other context
            // fails the cast, the exception is printed and the cache stays as it was.
            // ViewModelProvider returns the DocumentListViewModel already held by that owner or
            // creates one.
            DocumentListViewModel documentListViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(DocumentListViewModel.class);
            documentListViewModel.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * ログが消したクラウドストレージ情報削除
     * @param context コンテキスト
     */
    public static void clearAllCloudStorageWhileUpgrade(Context context) {
        RepositoryDataList backend = RepositoryDataUtils.getAllRepositoryList(context, "repository_data");
        // Clears every entry whatever its service or login type, without touching the document
        // cache.
        for (RepositoryData repo : backend) {
            repo.setToken(null);
            repo.setTokenExpireAt(null);
            repo.setLoginToken(null);
            repo.setLoginTokenExpireAt(null);
            repo.setRefreshToken(null);
            repo.setUserLogin(false);
            repo.setActive(false);

            repo.setIcon(new IconUtils().getRepoIconResId(repo.getId(), false));
        }
        RepositoryDataUtils.putRepositoryDataList(context, "repository_data", backend);
    }

    /**
     * 全クラウドストレージ情報とスキャン先を削除
     * @param context コンテキスト
     */
    public void clearCloudStorageSettings(Context context) {
        RepositoryDataList backend = RepositoryDataUtils.getAllRepositoryList(context, "repository_data");
        for (RepositoryData repo : backend) {
            // Each clearCloudStorage call reloads and saves the list itself, so this loop only
            // supplies the services and the cleared entries build up in storage one save at a
            // time.
            clearCloudStorage(context, repo.getService());
        }
        UnifiedScanDestinationList destinationList = UnifiedScanDestinationList.getInstance();
        int count = destinationList.getDestinations(context).size(); // スキャン先リスト
        // Walks from the last index down, so deleting index i never shifts the indices still to be
        // visited; an empty list skips the loop.
        for ( int i = count-1; i >= 0; i-- ) {

            // スキャン先を一時的に選択していた場合の対応
            destinationList.deleteDestination(context, i);
            // A selection still pointing at the deleted index is reset to -1.
            if ( destinationList.getSelected(context) == i ) {
                destinationList.setSelected(context, -1);
            } // else do nothing
        }
    }

    /**
     * クラウド削除之整合性のためスキャンク
     * @param context
     * @param service
     */
    public static void clearScanCloudStorageSettings(Context context, CloudServiceType.Service service) {
        UnifiedScanDestinationList destinationList = UnifiedScanDestinationList.getInstance();
        int count = destinationList.getDestinations(context).size(); // スキャン先リスト
        for ( int i = count-1; i >= 0; i-- ) {
            // Services are compared by their string form, ignoring case; only matching
            // destinations are removed, again from the end so earlier indices stay valid.
            if (destinationList.getDestination(context, i).getService().toString().equalsIgnoreCase(service.toString())) {
                // スキャン先を一時的に選択していた場合の対応
                destinationList.deleteDestination(context, i);
                if (destinationList.getSelected(context) == i) {
                    destinationList.setSelected(context, -1);
                } // else do nothing
            }
        }
    }
    public static void addLoginScopes(final CloudServiceType.Service cloudType, Map<String, Object> values){
        // Only the four services listed get an ms_scope entry; any other service leaves values
        // untouched.
        switch (cloudType) {
            case ONEDRIVE_FOR_BUSINESS:
            case ONEDRIVE:
            case SHAREPOINT:
            case TEAMS:
                 // Comma-separated scopes; offline_access asks for a refresh token, which
                 // setUpCloudStorages later copies from the profile.
                 values.put("ms_scope", "openid,profile,email,Sites.Read.All,offline_access,User.Read");
                break;
            default:
                break;
        }
    }
    public static void addLoginPrompt(final CloudServiceType.Service cloudType, Map<String, Object> values){
        switch (cloudType) {
            case ONEDRIVE_FOR_BUSINESS:
            case ONEDRIVE:
            case SHAREPOINT:
            case TEAMS:
            case GOOGLE_DRIVE:
                // The OpenID Connect prompt=login value asks the provider to show its sign-in step
                // even when a session exists; services not listed get no prompt entry.
                values.put("prompt", "login");
                break;
            default:
                break;
        }
    }
}
