/*
 * Runs the cloud storage step: it lists repositories stored under "repository_data", and a tap
 * runs a cloud login for that service. A successful login's access token is exchanged through
 * GetIdpToken for an IdP token. The updated item is then written back to storage and the list is
 * refreshed. A long press offers to remove stored credentials, and Next or Skip hand control to
 * NavManager. When opened from settings, or once cloud setup is complete, the wizard controls are
 * hidden and the screen only edits repositories. Otherwise Next is enabled only while at least one
 * repository is initialized.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.auth0.android.jwt.JWT;
import com.auth0.android.result.Credentials;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthCloudCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthCloudLogin;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.GetIdpToken;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.IdpTokenInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavWizardData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.WizardProgressView;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.RepositoryListAdapter;

public class CloudSetupFragment extends FullOrientationFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Cleared by onConfigurationChanged so that the next onViewCreated keeps the in-memory list
     * instead of reloading it from storage; onViewCreated then sets it back to true.
     */
    private Boolean isFirstTimeCreate = true;

    ProgressDialogUtils progressDialogUtils;
    private Boolean isScanSetup;
    private Boolean isCloudSetup;
    private ImageView buttonMenu;
    private ImageView buttonBack;
    private ImageButton btnAdminSkip;
    private ImageButton buttonRefresh;
    private TextView settings;
    private ProfileData profileData;
    private SharedPreferences sharedPreferences;
    private Button buttonNext;
    private Button buttonSkip;
    private WizardProgressView cloudWizard;

    private Activity activity;
    private Context context;
    private ListView lvRepositoryDataList;
    private RepositoryDataList repositoryDataList;
    private RepositoryListAdapter repositoryListAdapter;
    private TextView tittle;
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_cloud_setup, viewGroup, false);

        context = getContext();
        activity = getActivity();
        Intent i = ((Activity)context).getIntent();
        i.getAction();
        i.getDataString();

        this.progressDialogUtils = new ProgressDialogUtils(activity);

        profileData = ProfileData.getInstance(sharedPreferences);
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        isScanSetup = profileData.isScanSetup();
        isCloudSetup = profileData.isCloudSetup();
        tittle = activity.findViewById(R.id.tvTitleScreen);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);
        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);
        // Back is offered only after cloud setup has been completed once; during the first wizard
        // pass there is nothing to return to.
        if (isCloudSetup) {
            buttonBack.setVisibility(View.VISIBLE);
        } else {
            buttonBack.setVisibility(View.GONE);
        }
        buttonBack.setOnClickListener(this);

        buttonNext = view.findViewById(R.id.btnNext);
        buttonSkip = view.findViewById(R.id.btnSkip);
        cloudWizard = view.findViewById(R.id.cloud_wizard);
        lvRepositoryDataList = view.findViewById(R.id.repository_list);

        buttonNext.setOnClickListener(this);
        buttonSkip.setOnClickListener(this);
        lvRepositoryDataList.setOnItemLongClickListener(this);
        NavWizardData wizard_data = null;
        String TAG = getTag();
        // A tag equal to the settings fragment's class name marks the settings entry. Either that
        // or a completed cloud setup hides Next, Skip and the progress bar. Otherwise the wizard
        // data from NavManager configures the progress view.
        if ((TAG != null && TAG.equalsIgnoreCase(SettingsMainFragment.class.getName())) || isCloudSetup) {
            buttonNext.setVisibility(View.GONE);
            buttonSkip.setVisibility(View.GONE);
            cloudWizard.setVisibility(View.GONE);
            tittle.setText(R.string.cloud_repo_setup);
        } else {
            tittle.setText(R.string.cloud_setup_title);
            wizard_data = NavManager.getInstance().getWizardData(getContext());
            cloudWizard.setConfig(wizard_data);
            cloudWizard.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On first creation the list comes from storage. After a configuration change the list
        // still held in the field is reused, so changes not yet saved stay visible.
        if (isFirstTimeCreate) {
            repositoryDataList =
                    RepositoryDataUtils.getRepositoryDataList(context,
                            "repository_data");
            repositoryListAdapter = new RepositoryListAdapter(context, repositoryDataList, this);
            lvRepositoryDataList.setAdapter(repositoryListAdapter);
        } else {
            isFirstTimeCreate = true;
            repositoryListAdapter = new RepositoryListAdapter(context, repositoryDataList, this);
            lvRepositoryDataList.setAdapter(repositoryListAdapter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFirstTimeCreate = false;

        // An open removal dialog is dismissed and shown again so it is drawn for the new
        // configuration; the field keeps the same dialog and listeners.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Credentials may have changed while the screen was paused, so the Next state is
        // recomputed on every resume.
        updateButtonStates();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnNext || id == R.id.btnSkip) {
            // The toast is only informational; navigation proceeds either way, and Next and Skip
            // lead to the same place.
            if (profileData.isMeetShareSetup() && profileData.getSetupOption().equalsIgnoreCase("Collaborate")) {
                Toast.makeText(context, getString(R.string.skip_meet_setup), Toast.LENGTH_LONG).show();
            }
            NavManager.getInstance().navigateToNextView(this);
        } else if (id == R.id.btnback) {
            activity.onBackPressed();
        }
    }

    /**
     * Maps a storage service to the connection name passed to the login. The three Microsoft
     * business services share "Microsoft365"; for example TEAMS and SHAREPOINT both yield it. Any
     * service not listed yields an empty string.
     */
    private String getNonSsoConnectionId(AuthUtils.UserLogin ssoUserType, RepositoryData data) {
        String connectionId = "";
        switch (data.getService()) {
            case ONEDRIVE_FOR_BUSINESS:
            case TEAMS:
            case SHAREPOINT:
                connectionId = "Microsoft365";
                break;
            case ONEDRIVE:
                connectionId = "windowslive";
                break;
            case BOX:
                connectionId = "custom-box";
                break;
            case GOOGLE_DRIVE:
                connectionId = "custom-google";
                break;
            case DROPBOX:
                connectionId = "Dropbox";
                break;
            default:
                connectionId = "";
                break;
        }

        return connectionId;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click position indexes straight into repositoryDataList, so the adapter must show
        // the items in the same order.
        RepositoryData data = repositoryDataList.get(i);
        data.getId();
        String connectionId = getNonSsoConnectionId(AuthUtils.getUserLogin(profileData), data);
        CloudServiceType.Service service = data.getService();
        // The login flag is captured before the login, because onSuccess later sets it to false.
        // GetIdpToken receives the value the item had when it was tapped.
        boolean isLogin = data.isUserLogin();

        AuthCloudLogin authCloudLogin = new AuthCloudLogin(context, service);
        // The email stored before this login is kept so a switch to a different account can be
        // detected after the IdP token arrives.
        String finalLoggedInEmail = data != null ? data.getAccountEmail() : null;
        authCloudLogin.login(getActivity(), connectionId, new AuthCloudCallbacks() {
            @Override
            public void onSuccess(Credentials credentials) {
                String accessToken = credentials.getAccessToken();
                String refreshToken = credentials.getRefreshToken();
                java.util.Date expireAt = credentials.getExpiresAt();
                String tokenExpireAt = AuthUtils.getFormatDate(expireAt);
                JWT jwt = new JWT(credentials.getIdToken());
                // The namespaced email claim is tried first, and the standard "email" claim is
                // used only when that one is absent.
                String loginEmail = jwt.getClaim("https://marvel.sharp.com/email").asString();

                if (loginEmail == null) {
                    loginEmail = jwt.getClaim("email").asString();
                }
                // Set Access Token
                data.setLoginToken(accessToken);
                // The item is changed in place before the token check. These login fields reach
                // storage only through putRepositoryDataList in the IdP success path; on failure
                // they remain only in memory.
                data.setLoginTokenExpireAt(tokenExpireAt);
                // Set Refresh Token
                data.setRefreshToken(refreshToken);
                data.setUserLogin(false);
                data.setAccountEmail(loginEmail);

                // setup success
                if (accessToken != null && !accessToken.isEmpty()) {
                    String msg = context.getString(R.string.msg_please_wait);
                    progressDialogUtils.showProgressDialog(msg);
                    // The callback is registered before execute so the result can be handled
                    // whenever the request finishes. The progress dialog is hidden in every
                    // callback branch.
                    GetIdpToken getIdpToken = new GetIdpToken(getContext(), "", service, isLogin, accessToken);
                    getIdpToken.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object o, Context ctx) {
                            progressDialogUtils.hideProgressDialog();
                            // Scan storage settings for this service are cleared only when an
                            // earlier email existed and differs from the new one. The recent cache
                            // is cleared on every success.
                            if (finalLoggedInEmail != null && !finalLoggedInEmail.equals(data.getAccountEmail())) {
                                AuthUtils.clearScanCloudStorageSettings(ctx, data.getService());
                            }
                            AuthUtils.clearRecentCache(ctx);
                            IdpTokenInfo idpTokenInfo = (IdpTokenInfo) o;
                            String idpToken = idpTokenInfo.getToken();
                            String tokenExpireAt = idpTokenInfo.getTokenExpireAt();
                            data.setToken(idpToken);
                            data.setTokenExpireAt(tokenExpireAt);
                            // SharePoint items are saved inactive after login; every other service
                            // is marked active.
                            if (data.getService() == CloudServiceType.Service.SHAREPOINT) {
                                data.setActive(false);
                            } else {
                                data.setActive(true);
                            }
                            IconUtils iconUtils = new IconUtils();
                            data.setIcon(iconUtils.getRepoIconResId(data.getId(), true));
                            // The whole list is saved back under the same key it was read from.
                            // Then the adapter redraws and Next is re-evaluated, since this item
                            // may be the first one initialized.
                            RepositoryDataUtils.putRepositoryDataList(getContext(),
                                    "repository_data", repositoryDataList);
                            repositoryListAdapter.notifyDataSetChanged();
                            updateButtonStates();
                        }

                        @Override
                        public void onFailed(Object result, Context ctx) {
                            progressDialogUtils.hideProgressDialog();
                            // Both failure overloads do the same thing: they reset the cloud
                            // service type to an empty string and show the invalid-token message.
                            Utils.setCloudServiceType(ctx, "");
                            String cloudErrorMsg = ctx.getResources().getString(R.string.error_storage_token_invalid);
                            Toast.makeText(getContext(), cloudErrorMsg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed(Object result, String code, String message, Context ctx) {
                            progressDialogUtils.hideProgressDialog();
                            Utils.setCloudServiceType(ctx, "");
                            String cloudErrorMsg = ctx.getResources().getString(R.string.error_storage_token_invalid);
                            Toast.makeText(getContext(), cloudErrorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    getIdpToken.execute();
                } else {
                    String cloudErrorMsg = context.getResources().getString(R.string.error_storage_token_invalid);
                    Toast.makeText(getContext(), cloudErrorMsg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                context.getResources().getString(R.string.msg_login_no_license);
            }
        });
    }

    /**
     * Removal is offered only for initialized items and never for the storage tied to the current
     * sign-in. For example, with an Office login a long press on SharePoint, Teams or OneDrive for
     * Business sets expr to false and no dialog opens. A GSuite login blocks Google Drive the same
     * way.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

        RepositoryData data = repositoryDataList.get(i);
        AuthUtils.UserLogin ssoUserType = AuthUtils.getUserLogin(profileData);

        Boolean expr = true;
        if (ssoUserType == AuthUtils.UserLogin.OFFICE_LOGIN) {
            if (data.getService().equals(CloudServiceType.Service.TEAMS) ||
                    data.getService().equals(CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS) ||
                    data.getService().equals(CloudServiceType.Service.SHAREPOINT)
            ) {
                expr = false;
            }
        } else if (ssoUserType == AuthUtils.UserLogin.GSUITE_LOGIN) {
            if (data.getService().equals(CloudServiceType.Service.GOOGLE_DRIVE)) {
                expr = false;
            }
        }

        if (expr && data.isInit()) {
            String message = getString(R.string.msg_remove_credentials);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.tv_confirmation))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.tv_remove), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // After the credentials are cleared, the list is reloaded from storage
                            // rather than edited in memory. A new adapter is then bound to that
                            // list.
                            AuthUtils.clearCloudStorage(context, data.getService());
                            repositoryDataList =
                                    RepositoryDataUtils.getRepositoryDataList(context,
                                            "repository_data");
                            repositoryListAdapter = new RepositoryListAdapter(context, repositoryDataList, CloudSetupFragment.this);
                            lvRepositoryDataList.setAdapter(repositoryListAdapter);
                            AuthUtils.clearScanCloudStorageSettings(context, data.getService());
                            updateButtonStates();
                        }
                    })
                    .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            // The dialog is kept in a field so onConfigurationChanged can find it and show it
            // again.
            dialog = builder.create();
            dialog.show();
        }
        return false;
    }

    /**
     * The loop runs the fragment count plus two times. On each pass, whatever fragment currently
     * sits in the homefragment container is removed and one back stack entry is popped.
     */
    private void clearStack() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            for (int i = 0; i <= fm.getFragments().size() + 1; i++) {
                Fragment f = fm.findFragmentById(R.id.homefragment);
                if (f != null) {
                    fm
                            .beginTransaction()
                            .remove(f)
                            .commit();
                    fm.popBackStack();
                }
            }
        }
    }

    /**
     * Button styling applies only in wizard mode, while cloud setup is not yet complete. For
     * example, zero initialized repositories disable Next with the decline styling, and one or
     * more enable it with white text.
     */
    private void updateButtonStates() {
        if (!isCloudSetup && activity != null) {
            if (repositoryDataList.getInitializedDataList().size() > 0) {
                // update buttons
                buttonNext.setEnabled(true);
                buttonNext.setTextColor(activity.getColor(R.color.white));
                buttonNext.setBackground(activity.getDrawable(R.drawable.button_enable));
            } else {
                // update buttons

                buttonNext.setEnabled(false);
                buttonNext.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                buttonNext.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            }
        }
    }
}
