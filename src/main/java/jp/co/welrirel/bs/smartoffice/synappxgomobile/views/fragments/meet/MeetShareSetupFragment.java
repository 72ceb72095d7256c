/*
 * Lets the user choose what a tap does by default (always meet, always share or prompt), set three
 * meeting switches, and link or relink a Zoom account. Every change goes into the ProfileData
 * singleton and is then written back to the shared preferences file. The same layout serves as a
 * wizard step with a Next button, or as a settings page opened from SettingsMainFragment or after
 * setup is done. Each onResume refreshes the Zoom link status. Tapping the Zoom label revokes any
 * existing link before logging in again. Both Zoom paths first refresh an expired Auth0 token and
 * continue only from the refresh's success callback.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetZoomLinkStatus;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetZoomUrlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.ZoomRevokeTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavWizardData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.WizardProgressView;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ConfigurableFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SettingsMainFragment;

public class MeetShareSetupFragment extends ConfigurableFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ImageView buttonMenu;
    private ImageView buttonBack;
    private Button buttonNext;
    private Context context;
    private Activity activity;
    private SwitchCompat isMeetUploadFilesRequired;
    private SwitchCompat isMeetControlSleep;
    private SwitchCompat switch_show_private_meetings;
    private String mParam1;
    private String mParam2;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private TextView tittle;
    /**
     * Read once in onCreateView. It decides whether Back is shown and whether the screen acts as a
     * wizard step.
     */
    private Boolean isMeetShareSetup;
    private WizardProgressView meetShareWizard;
    private TextView tvAlwaysMeet;
    private TextView tvAlwaysShare;
    private TextView tvPromptMe;
    private RelativeLayout rlAlwaysMeet;
    private RelativeLayout rlAlwaysShare;
    private RelativeLayout rlPromptMe;
    private TextView zoomConfig;
    /**
     * Shared by the Zoom network callbacks, which show and hide the same dialog.
     */
    ProgressDialogUtils progressDialogUtils;

    public MeetShareSetupFragment() {
        // Required empty public constructor
    }

    public static MeetShareSetupFragment newInstance(String param1, String param2) {
        MeetShareSetupFragment fragment = new MeetShareSetupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meet_share_setup, container, false);
        context = getContext();
        activity = getActivity();
        // The same preferences file ProfileData loads from. Each setter call below is followed by
        // setProfileData(sharedPreferences), so changes are saved at once.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", 0);
        tittle = activity.findViewById(R.id.tvTitleScreen);
        progressDialogUtils = new  ProgressDialogUtils(getActivity());
        profileData = ProfileData.getInstance(sharedPreferences);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        // Back appears only once setup is done. During first-time setup it is hidden.
        isMeetShareSetup = profileData.isMeetShareSetup();
        if(isMeetShareSetup) {
            buttonBack.setVisibility(View.VISIBLE);
        } else{
            buttonBack.setVisibility(View.GONE);
        }
        buttonBack.setOnClickListener(this);
        buttonNext = view.findViewById(R.id.btnNext);
        meetShareWizard = view.findViewById(R.id.meet_wizard);
        tvAlwaysMeet = view.findViewById(R.id.always_meeting);
        tvAlwaysShare = view.findViewById(R.id.always_share);
        tvPromptMe = view.findViewById(R.id.prompt_me);
        rlAlwaysMeet = view.findViewById(R.id.rl_always_meeting);
        rlAlwaysShare = view.findViewById(R.id.rl_always_share);
        rlPromptMe = view.findViewById(R.id.rl_prompt_me);
        zoomConfig = view.findViewById(R.id.tv_configure_zoom);

        rlAlwaysMeet.setOnClickListener(this);
        rlAlwaysShare.setOnClickListener(this);
        rlPromptMe.setOnClickListener(this);
        zoomConfig.setOnClickListener(this);
        buttonNext.setOnClickListener(this);

        String fragmentName = getTag();
        // Settings mode applies when the fragment tag equals SettingsMainFragment's class name, or
        // when setup is already done. It hides Next and the progress bar. Otherwise the wizard
        // data from NavManager sets up the progress view.
        if((fragmentName != null && fragmentName.equalsIgnoreCase(SettingsMainFragment.class.getName())) || isMeetShareSetup) {
            tittle.setText(R.string.meet_and_share);
            buttonNext.setVisibility(View.GONE);
            meetShareWizard.setVisibility(View.GONE);
        } else {
            tittle.setText(R.string.setup_meet_and_share);
            NavWizardData wzData  = NavManager.getInstance().getWizardData(getContext());
            meetShareWizard.setConfig(wzData);
            meetShareWizard.setVisibility(View.VISIBLE);
        }

        // Each switch is set from ProfileData before its listener is attached. The initial
        // setChecked therefore does not call onCheckedChanged and rewrite the same value.
        isMeetUploadFilesRequired = view.findViewById(R.id.saveChangesAfterMeeting);
        isMeetUploadFilesRequired.setChecked(profileData.getMeetUploadFilesRequired());
        isMeetUploadFilesRequired.setOnCheckedChangeListener(this);

        isMeetControlSleep = view.findViewById(R.id.sleepModeOn);
        isMeetControlSleep.setChecked(profileData.getMeetControlSleep());
        isMeetControlSleep.setOnCheckedChangeListener(this);

        switch_show_private_meetings = view.findViewById(R.id.switch_private_Event);
        switch_show_private_meetings.setChecked(profileData.getShowPrivateEvent());
        switch_show_private_meetings.setOnCheckedChangeListener(this);

        // The label reads "edit" only when the profile is both marked configured and linked. Any
        // other combination offers "configure".
        if(profileData.isZoomConfigured() && profileData.getZoomLinked()){
            zoomConfig.setText(R.string.tv_edit);
        }else {
            zoomConfig.setText(R.string.tv_configure);
        }

        // Bolds the label matching the stored default action.
        selectedPreference();
        return view;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnback:
                activity.onBackPressed();
                break;

            case R.id.btnNext:
                // NavManager decides which wizard step follows this one.
                NavManager.getInstance().navigateToNextView(this);
                break;
            // Each option bolds its own label, stores its key string and saves at once. The three
            // keys must match the cases in selectedPreference, or the choice will not be shown
            // bold when the screen is reopened.
            case R.id.rl_always_meeting:
                tvAlwaysMeet.setTypeface(Typeface.DEFAULT_BOLD);
                tvAlwaysShare.setTypeface(Typeface.DEFAULT);
                tvPromptMe.setTypeface(Typeface.DEFAULT);
                profileData.setMeetShareSetup("AlwaysMeet");
                profileData.setProfileData(sharedPreferences);
                break;
            case R.id.rl_always_share:
                tvAlwaysMeet.setTypeface(Typeface.DEFAULT);
                tvAlwaysShare.setTypeface(Typeface.DEFAULT_BOLD);
                tvPromptMe.setTypeface(Typeface.DEFAULT);
                profileData.setMeetShareSetup("AlwaysShare");
                profileData.setProfileData(sharedPreferences);
                break;
            case R.id.rl_prompt_me:
                tvAlwaysMeet.setTypeface(Typeface.DEFAULT);
                tvAlwaysShare.setTypeface(Typeface.DEFAULT);
                tvPromptMe.setTypeface(Typeface.DEFAULT_BOLD);
                profileData.setMeetShareSetup("MeetPromptMe");
                profileData.setProfileData(sharedPreferences);
                break;
            // Starts the Zoom link flow, including the token refresh and the revoke when already
            // configured.
            case R.id.tv_configure_zoom:
                doZoomLogin();
                break;
            default:
        }
    }
    /**
     * Checks the network, then the Auth0 token expiry. A valid token goes straight to
     * getZoomToken. An expired token with a refresh token is refreshed first. On success, a
     * modified role restarts into MainActivity; otherwise getZoomToken runs on the UI thread,
     * since the callback may arrive off it. An expired token without a refresh token, or a failed
     * refresh, ends with no status check.
     */
    private void doGetZoomToken() {
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }
        String expiryDate = profileData.getTokenExpiryDate();
        boolean isTokenExpired =  AuthUtils.isTokenExpired(expiryDate);
        if (isTokenExpired) {
            if (profileData.getRefreshToken() != null) {
                MobileApiCallbacks callbacks = new MobileApiCallbacks() {
                    @Override
                    public void onSuccessFully(Object result, Context mContext) {
                        if (profileData.getRoleModified()) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            startActivity(intent);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getZoomToken();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Object result, Context mContext) {

                    }


                    @Override
                    public void onFailed(Object result, String accessToken, String refreshToken, Context mContext) {
                        //callback fail
                    }
                };
                // An exception while starting the refresh is only printed, so the Zoom label keeps
                // its current text.
                try {
                    Auth0Login auth0Login = new Auth0Login();
                    auth0Login.refreshAccessToken(context, callbacks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            getZoomToken();
        }
    }

    /**
     * Follows the same network and token checks as doGetZoomToken, then chooses the Zoom step. An
     * already configured profile is revoked first, since zoomRevoke leads into zoomLogin. An
     * unconfigured one goes straight to zoomLogin. The role-modified restart and the silent
     * failure cases behave as in doGetZoomToken.
     */
    private void doZoomLogin() {
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }
        String expiryDate = profileData.getTokenExpiryDate();
        boolean isTokenExpired =  AuthUtils.isTokenExpired(expiryDate);
        if (isTokenExpired) {
            if (profileData.getRefreshToken() != null) {
                MobileApiCallbacks callbacks = new MobileApiCallbacks() {
                    @Override
                    public void onSuccessFully(Object result, Context mContext) {
                        if (profileData.getRoleModified()) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            startActivity(intent);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (profileData.isZoomConfigured()){
                                        zoomRevoke();
                                    }else {
                                        zoomLogin();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Object result, Context mContext) {

                    }

                    @Override
                    public void onFailed(Object result, String accessToken, String refreshToken, Context mContext) {
                        //callback fail
                    }
                };
                try {
                    Auth0Login auth0Login = new Auth0Login();
                    auth0Login.refreshAccessToken(context, callbacks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (profileData.isZoomConfigured()){
                zoomRevoke();
            }else {
                zoomLogin();
            }
        }
    }

    /**
     * Shows the wait dialog and runs GetZoomLinkStatus with the stored Auth0 token. On a response,
     * the dialog is hidden. If the response text is non-empty and the profile reports linked, the
     * profile is marked configured and saved. The Zoom label is then recomputed from both flags,
     * even for an empty response.
     */
    private void getZoomToken() {
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }
        String Auth0token =  profileData.getAuth0Token();
        String message =  getString(R.string.msg_please_wait);
        progressDialogUtils.showProgressDialog(message);
        GetZoomLinkStatus getZoomLinkStatus = new GetZoomLinkStatus(context, Auth0token);
        getZoomLinkStatus.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                Log.d("success", "Zoom LINK STATUS :::" +  profileData.getZoomLinked().toString());
                progressDialogUtils.hideProgressDialog();
                if (response != null && !response.toString().isEmpty()) {
                    if  (profileData.getZoomLinked()) {
                        profileData.setZoomConfigured(true);
                        profileData.setProfileData(sharedPreferences);
                    }
                }
                    if ( profileData.isZoomConfigured() &&  profileData.getZoomLinked()) {
                        zoomConfig.setText(R.string.tv_edit);
                    } else {
                        zoomConfig.setText(R.string.tv_configure);
                    }
            }
        });
        getZoomLinkStatus.execute();
    }

    /**
     * Opens Zoom's logout page in the browser first, then requests the authorization URL with the
     * Auth0 token. On success, the dialog is hidden and the URL is opened with a redirect
     * parameter. On error, the configured flag is cleared and saved, and the label goes back to
     * "configure".
     */
    private void zoomLogin() {
        String Auth0token =  profileData.getAuth0Token();
        String message =  getString(R.string.msg_please_wait);
        progressDialogUtils.showProgressDialog(message);
        Intent intent= new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://zoom.us/logout"));
        startActivity(intent);
        GetZoomUrlTask getZoomUrl = new GetZoomUrlTask(context,Auth0token);
        getZoomUrl.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                Log.d("success", "Zoom Login URL::::" + response.toString());
                progressDialogUtils.hideProgressDialog();
                // The appended redirect uses the app's own URI scheme, so the browser returns into
                // the app after authorization.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response  +"&redirect_uri=synappxgo://zoom/settings/callback/"));
                        startActivity(intent);
            }

            @Override
            public void onError(Object response, String errorType, String error, Context context) {
                Log.d("Failure", "Get Zoom Login URL" + errorType);
                profileData.setZoomConfigured(false);
                profileData.setProfileData(sharedPreferences);
                zoomConfig.setText(R.string.tv_configure);
            }
        });
        getZoomUrl.execute();

    }

    /**
     * Revokes the current Zoom link, and only in the success callback starts zoomLogin, so a
     * relink always runs revoke then login in that order. No progress dialog is passed to this
     * callback.
     */
    private void zoomRevoke() {
        String Auth0token =  profileData.getAuth0Token();
        String message =  getString(R.string.msg_please_wait);
        ZoomRevokeTask zoomRevokeTask = new ZoomRevokeTask(context, Auth0token);
        zoomRevokeTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(){
            @Override
            public void onResponse(Object response, Context context) {
                Log.d("success", response.toString());
                zoomLogin();
            }
        });
        zoomRevokeTask.execute();
    }

    /**
     * A null preference, or a string other than the three keys, leaves every label in its layout
     * font.
     */
    private void selectedPreference() {
        if (profileData.getMeetShareSetup() != null) {
            switch (profileData.getMeetShareSetup()) {
                case "AlwaysMeet":
                    tvAlwaysMeet.setTypeface(Typeface.DEFAULT_BOLD);
                    tvAlwaysShare.setTypeface(Typeface.DEFAULT);
                    tvPromptMe.setTypeface(Typeface.DEFAULT);
                    break;
                case "AlwaysShare":
                    tvAlwaysMeet.setTypeface(Typeface.DEFAULT);
                    tvAlwaysShare.setTypeface(Typeface.DEFAULT_BOLD);
                    tvPromptMe.setTypeface(Typeface.DEFAULT);
                    break;
                case "MeetPromptMe":
                    tvAlwaysMeet.setTypeface(Typeface.DEFAULT);
                    tvAlwaysShare.setTypeface(Typeface.DEFAULT);
                    tvPromptMe.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
                    default:
            }
        }
    }

    /**
     * Refreshes the Zoom status each time the screen becomes visible, including the return from
     * the browser after login.
     */
    @Override
    public void onResume() {
        super.onResume();
        doGetZoomToken();
    }


    /**
     * Repeats fragment count plus two times. Each pass removes whatever fragment sits in the home
     * container and pops the back stack.
     */
    private void clearStack(String tag ){
        if(getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            int backStackCount = fragmentManager.getFragments().size();
            for (int i = 0; i <= backStackCount + 1; i++) {

                Fragment currentFragment = fragmentManager.findFragmentById(R.id.homefragment);
                if (currentFragment != null) {
                        fragmentManager.beginTransaction().remove(currentFragment).commit();
                        fragmentManager.popBackStack();
                }
            }
        }
    }

    /**
     * Each switch writes its own checked state into ProfileData and saves it. The sleep switch
     * also applies the keep-screen-on flag at once through keepAwake.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity activity = new MainActivity();
        switch (buttonView.getId()){
            case R.id.sleepModeOn :
                keepAwake();
                profileData.setMeetControlSleep(isMeetControlSleep.isChecked());
                profileData.setProfileData(sharedPreferences);
                break;
            case R.id.saveChangesAfterMeeting :
                profileData.setMeetUploadFilesRequired(isMeetUploadFilesRequired.isChecked());
                profileData.setProfileData(sharedPreferences);
                break;
            case R.id.switch_private_Event :
                   profileData.setShowPrivateEvent(switch_show_private_meetings.isChecked());
                   profileData.setProfileData(sharedPreferences);

                break;

            default:break;
        }
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the host window to match the sleep switch. It requires
     * the fragment to be attached, since it reads getActivity().
     */
    public void keepAwake(){
        if(isMeetControlSleep.isChecked()) {
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
