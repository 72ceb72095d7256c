/*
 * Builds the settings menu screen: it takes over the activity's shared title bar, shows or hides
 * each settings row according to the stored profile role, and greys out rows whose feature is not
 * available. Every tap on the screen goes through a single onClick. onCreateView must run first,
 * since it loads ProfileData from the "MarvelMobile" preferences and wires every listener that
 * onClick later dispatches on. Some rows navigate by string key through FragmentUtils and others
 * by resource ID through NavManager. A tap counter on a hidden view is the only state kept between
 * clicks.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;

public class SettingsMainFragment extends ConfigurableFragment implements View.OnClickListener {

    private View view;
    private View cloudSetupViewLine;
    private View mfpSetupViewLine;
    private View shareSetupLine;
    private View notificationsetup;
    private View nfcTagSetup;
    private View cloudSetup;
    private View mfpSettings;
    private View settingView;
    private View copySetup;
    private View shareToDisplaySetup;
    private View meetShareSetup;
    private View idCardSetup;
    private View diagnosticsSetup;
    private View nfcQrCodeSetup;

    private ImageView buttonMenu;
    private ImageView buttonBack;
    private ImageView buttonPrintSettings;
    private TextView tittle;
    private TextView settings;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private TextView countMe;
    /**
     * Counts taps on the hidden view; it is set back to 0 each time onCreateView runs, so the
     * count never carries over when this screen is rebuilt.
     */
    private int cntMe;

    private View meetShareSetupLine;
    private View idCardSetupLine;
    private View copySetupLine;
    private View nfcQrCodeSetupLine;

    private TextView tvMeetingSettings;
    private TextView tvScanPrintSettings;
    private TextView tvIdCardSettings;
    private TextView tvCopySettings;

    private ImageView meetingSettingsArrow;
    private ImageView scanPrintSettingsArrow;
    private ImageView copySettingsArrow;
    private ImageView idCardSettingsArrow;

    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings_main, container, false);
        activity = getActivity();
        // Profile data comes from the same "MarvelMobile" preferences file the setup screens use,
        // and it must be loaded before the role and license checks below.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        // Title, menu, back and print-settings controls belong to the hosting activity rather than
        // this layout, so they are looked up through activity and reset every time this screen is
        // created.
        tittle = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.menu_settings);


        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        // The activity's back button reports to this fragment, which is why onClick has a case for
        // R.id.btnback.
        buttonBack.setOnClickListener(this);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        settingView = view.findViewById(R.id.settings_view);
        settingView.setOnClickListener(this);

        nfcTagSetup = view.findViewById(R.id.ll_tag_setup);
        nfcTagSetup.setOnClickListener(this);
        cloudSetup = view.findViewById(R.id.ll_cloud_setup);
        cloudSetup.setOnClickListener(this);
        mfpSettings = view.findViewById(R.id.ll_mfp_settings);
        mfpSettings.setOnClickListener(this);
        shareToDisplaySetup = view.findViewById((R.id.ll_share_settings));
        shareToDisplaySetup.setOnClickListener(this);
        copySetup = view.findViewById((R.id.ll_copy_settings));
        copySetup.setOnClickListener(this);
        idCardSetup = view.findViewById((R.id.ll_id_card_settings));
        idCardSetup.setOnClickListener(this);
        meetShareSetup = view.findViewById((R.id.ll_meet_share_settings));
        meetShareSetup.setOnClickListener(this);
        tvMeetingSettings = view.findViewById(R.id.meet_share_settings);
        meetingSettingsArrow = view.findViewById(R.id.ic_rtarrow_meet_share_settings);
        tvScanPrintSettings = view.findViewById(R.id.mfp_settings);
        scanPrintSettingsArrow = view.findViewById(R.id.ic_rtarrow_mfp_setings);
        tvCopySettings = view.findViewById(R.id.copy_settings);
        copySettingsArrow = view.findViewById(R.id.ic_rtarrow_copy_setings);
        tvIdCardSettings = view.findViewById(R.id.tv_id_card_settings);
        idCardSettingsArrow = view.findViewById(R.id.ic_rtarrow_id_card_setings);
        nfcQrCodeSetup = view.findViewById((R.id.ll_nfc_qr_settings));
        nfcQrCodeSetup.setOnClickListener(this);

        notificationsetup = view.findViewById(R.id.ll_notifications);
        notificationsetup.setOnClickListener(this);

        diagnosticsSetup = view.findViewById(R.id.ll_diagnostics);
        diagnosticsSetup.setOnClickListener(this);

        // Divider lines are looked up separately so each role branch can hide a line together with
        // the row it belongs to.
        cloudSetupViewLine = view.findViewById(R.id.view_cloud_setup);
        mfpSetupViewLine = view.findViewById(R.id.view_mfp_setup);
        shareSetupLine = view.findViewById(R.id.view_share_setup);
        copySetupLine = view.findViewById((R.id.view_copy_setup));
        idCardSetupLine = view.findViewById((R.id.view_id_card_setup));
        meetShareSetupLine = view.findViewById((R.id.view_meet_share_setup));
        nfcQrCodeSetupLine = view.findViewById((R.id.view_nfc_qr_setup));

        // The fifth tap on this hidden view opens the PIN-protected developer settings.
        countMe = view.findViewById(R.id.tv_hidden);
        countMe.setOnClickListener(this);

        // Role comparison ignores case. "BA user" forces the tag, scan/print and notification rows
        // visible and leaves the rest as inflated. "BA" shows tag and notifications and hides the
        // cloud, scan/print, share, copy, ID card, meeting and NFC/QR rows with their lines.
        // "user" hides tag setup, notifications and settings_view. Any other role hides the tag,
        // scan/print and notification rows.
        if (profileData.getRole().equalsIgnoreCase("BA user")) {
            nfcTagSetup.setVisibility(View.VISIBLE);
            mfpSettings.setVisibility(View.VISIBLE);
            notificationsetup.setVisibility(View.VISIBLE);
        } else if (profileData.getRole().equalsIgnoreCase("BA")) {
            nfcTagSetup.setVisibility(View.VISIBLE);
            cloudSetup.setVisibility(View.GONE);
            cloudSetupViewLine.setVisibility(View.GONE);
            mfpSetupViewLine.setVisibility(View.GONE);
            mfpSettings.setVisibility(View.GONE);
            shareToDisplaySetup.setVisibility(View.GONE);
            shareSetupLine.setVisibility(View.GONE);
            notificationsetup.setVisibility(View.VISIBLE);
            copySetup.setVisibility(View.GONE);
            copySetupLine.setVisibility(View.GONE);
            idCardSetup.setVisibility(View.GONE);
            idCardSetupLine.setVisibility(View.GONE);
            meetShareSetup.setVisibility(View.GONE);
            meetShareSetupLine.setVisibility(View.GONE);
            nfcQrCodeSetup.setVisibility(View.GONE);
            nfcQrCodeSetupLine.setVisibility(View.GONE);
        } else if (profileData.getRole().equalsIgnoreCase("user")) {
            nfcTagSetup.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
            mfpSettings.setVisibility(View.VISIBLE);
            shareSetupLine.setVisibility(View.VISIBLE);
            notificationsetup.setVisibility(View.GONE);
            idCardSetupLine.setVisibility(View.GONE);

        } else {
            nfcTagSetup.setVisibility(View.GONE);
            mfpSettings.setVisibility(View.GONE);
            notificationsetup.setVisibility(View.GONE);
        }

        // Without a meeting license, or for an enterprise user, the meeting row is only styled as
        // disabled and stays clickable; onClick repeats this same test, so the tap then does
        // nothing.
        if (profileData.getIsMeetingLicense() && !Utils.isEnterpriseUser(getContext())) {
            tvMeetingSettings.setTextColor(activity.getColor(R.color.black));
            meetingSettingsArrow.setImageResource(R.drawable.icon_arrow_right);
        } else {
            tvMeetingSettings.setTextColor(activity.getColor(R.color.gray_menu_view));
            meetingSettingsArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
        }

        // Scan/print, copy and ID card rows share one MFP test, so they are always styled alike.
        if (profileData.getIsMfpConfigured()) {
            tvScanPrintSettings.setTextColor(activity.getColor(R.color.black));
            scanPrintSettingsArrow.setImageResource(R.drawable.icon_arrow_right);
            tvCopySettings.setTextColor(activity.getColor(R.color.black));
            copySettingsArrow.setImageResource(R.drawable.icon_arrow_right);
            tvIdCardSettings.setTextColor(activity.getColor(R.color.black));
            idCardSettingsArrow.setImageResource(R.drawable.icon_arrow_right);
        } else {
            tvScanPrintSettings.setTextColor(activity.getColor(R.color.gray_menu_view));
            scanPrintSettingsArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
            tvCopySettings.setTextColor(activity.getColor(R.color.gray_menu_view));
            copySettingsArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
            tvIdCardSettings.setTextColor(activity.getColor(R.color.gray_menu_view));
            idCardSettingsArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
        }
        // Unlike the meeting row, these three rows are really disabled when no MFP is configured,
        // so a tap on them never reaches onClick.
        mfpSettings.setEnabled(profileData.getIsMfpConfigured());
        copySetup.setEnabled(profileData.getIsMfpConfigured());
        idCardSetup.setEnabled(profileData.getIsMfpConfigured());

        Utils.vanillaSupport(activity);
        cntMe = 0;
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's ID; any ID without a case falls to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_tag_setup:
                // Tag setup, diagnostics and notifications navigate by string key through
                // FragmentUtils; the other rows pass resource IDs to NavManager.
                FragmentUtils.navigateToDestination("SettingsMainFragment_admin_setup", null, getContext());

                break;

            case R.id.ll_diagnostics:
                FragmentUtils.navigateToDestination("SettingsMainFragment_diagnostics", null, getContext());
                break;

            case R.id.ll_cloud_setup:
                NavManager.getInstance().navigateToView(R.id.cloudSetupFragment);

                break;

            case R.id.ll_mfp_settings:
                NavManager.getInstance().navigateToView(R.id.scanSetupFragment);

                break;

            case R.id.ll_share_settings:
                NavManager.getInstance().navigateToView(R.id.action_settingsMainFragment_to_shareToDisplaySetupFragment);
                break;

            case R.id.ll_notifications:
                FragmentUtils.navigateToDestination("SettingsMainFragment_notifications", null, getContext());
                break;

            case R.id.btnback:
                // Hands the press to the activity's own back handling instead of navigating from
                // here.
                activity.onBackPressed();
                break;

            case R.id.ll_copy_settings:
                NavManager.getInstance().navigateToView(R.id.action_settingsMainFragment_to_copySettingsFragment);
                break;

            case R.id.ll_meet_share_settings:
                if (profileData.getIsMeetingLicense() && !Utils.isEnterpriseUser(getContext())) {
                    NavManager.getInstance().navigateToView(R.id.action_settingsMainFragment_to_meetShareSetupFragment);
                }
                break;

            case R.id.ll_id_card_settings:
                NavManager.getInstance().navigateToView(R.id.action_settingsMainFragment_to_idCardSetupFragment);
                break;
            case R.id.tv_hidden:
                cntMe++;
                // The test is equality rather than >=, so only the fifth tap navigates. A sixth or
                // later tap does nothing until onCreateView resets the counter.
                if (cntMe == 5) {
                    NavManager.getInstance().navigateToView(R.id.editSettings);
                }
                break;
            case R.id.ll_nfc_qr_settings:
                NavManager.getInstance().navigateToView(R.id.action_settingsMainFragment_to_nfcQrCodeSetupFragment);
                break;
            default:
                break;
        }
    }
}
