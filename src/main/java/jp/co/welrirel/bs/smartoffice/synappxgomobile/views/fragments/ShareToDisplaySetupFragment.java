/*
 * Lets the user choose how documents are shared to a display: view only, browser edit, or prompt
 * each time. Each choice bolds its title and info texts and writes the matching value into
 * ProfileData, which is saved to the "MarvelMobile" preferences at once. The screen runs either as
 * a wizard step, with a progress view and a Next button handled by NavManager, or as a settings
 * page. It is a settings page when opened from the settings or scan destination settings
 * fragments, or when share setup is already done. Under the "custom-db-synappx" home domain the
 * edit and prompt options are greyed out and disabled.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavWizardData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.WizardProgressView;

/**
 * ShareToDisplay Fragment
 *
 */

public class ShareToDisplaySetupFragment extends ConfigurableFragment implements View.OnClickListener {

    private ImageView buttonBack;
    private ImageView buttonMenu;
    private TextView tittle;
    private ImageButton btnAdminSkip;
    private WizardProgressView shareWizard;
    private Button buttonNext;
    private ProgressDialogUtils progressDialogUtils;
    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ImageView buttonPrintSettings;
    private RelativeLayout rlViewOnly;
    private RelativeLayout rlEdit;
    private RelativeLayout rlPrompt;
    private TextView viewOnly;
    private TextView edit;
    private TextView prompt;
    private ProfileData profileData;
    private TextView screenInfo;
    private TextView gsuiteNote;
    private ImageView shareToDisplayIcon;
    private TextView viewInfo;
    private TextView editInfo;
    private TextView promptInfo;
    /**
     * Read once in onCreateView; decides whether the activity's back button is shown.
     */
    private Boolean isShareSetup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_to_display_setup, container, false);
        // 初期化処理
        context = getContext();
        activity = getActivity();
        sharedPreferences = activity.getSharedPreferences("MarvelMobile",
                Context.MODE_PRIVATE);
        tittle = activity.findViewById(R.id.tvTitleScreen);
        progressDialogUtils = new ProgressDialogUtils(activity);
        profileData = ProfileData.getInstance(sharedPreferences);

        // The menu, back, print settings and admin skip buttons belong to the activity's layout,
        // so this screen sets their visibility itself each time its view is created.
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        isShareSetup = profileData.isShareSetup();
        // Back is offered only once share setup has been completed.
        if (isShareSetup) {
            buttonBack.setVisibility(View.VISIBLE);
        }else{
            buttonBack.setVisibility(View.GONE);
        }
        buttonBack.setOnClickListener(this);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        buttonNext = rootView.findViewById(R.id.btnNext);
        shareWizard = rootView.findViewById(R.id.share_to_display_wizard);
        rlViewOnly = rootView.findViewById(R.id.rlViewOnly);
        rlEdit = rootView.findViewById(R.id.rlViewEdit);
        rlPrompt = rootView.findViewById(R.id.rlPromptMe);
        screenInfo = rootView.findViewById(R.id.tv_share_to_display_info);
        gsuiteNote = rootView.findViewById(R.id.tv_share_to_display_note);
        shareToDisplayIcon = rootView.findViewById(R.id.img_logo);
        // Each option has a row, a title and an info text. All nine views share this listener, so
        // a tap on any of them selects that option.
        rlViewOnly.setOnClickListener(this);
        rlEdit.setOnClickListener(this);
        rlPrompt.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);
        viewOnly = rootView.findViewById(R.id.tv_view_only);
        edit = rootView.findViewById(R.id.tv_view_edit);
        prompt = rootView.findViewById(R.id.tv_prompt_me);
        viewInfo = rootView.findViewById(R.id.tv_view_only_info);
        editInfo = rootView.findViewById(R.id.tv_view_edit_info);
        promptInfo = rootView.findViewById(R.id.tv_prompt_me_info);
        viewOnly.setOnClickListener(this);
        edit.setOnClickListener(this);
        prompt.setOnClickListener(this);
        viewInfo.setOnClickListener(this);
        editInfo.setOnClickListener(this);
        promptInfo.setOnClickListener(this);
        String tag = getTag();
        // Settings mode applies when the caller tag is SettingsMainFragment or
        // ScanDestinationSettingsFragment, compared case-insensitively, or when share setup is
        // done. For example, a null tag with setup done still gives the settings title and no Next
        // button.
        if ((tag != null && (tag.equalsIgnoreCase(SettingsMainFragment.class.getName()) ||
                (tag.equalsIgnoreCase(ScanDestinationSettingsFragment.class.getName())))) ||
                profileData.isShareSetup()) {
            buttonNext.setVisibility(View.GONE);
            shareWizard.setVisibility(View.GONE);
            tittle.setText(R.string.tittle_share_to_display_settings);
        }else{
            tittle.setText(R.string.tittle_share_to_display);
            // Wizard mode: the progress view is configured from the current NavManager wizard data
            // before it is made visible.
            NavWizardData wizardData = NavManager.getInstance().getWizardData(this.getContext());
            shareWizard.setConfig(wizardData);
            shareWizard.setVisibility(View.VISIBLE);
        }
        // For this domain only view only stays selectable. The edit and prompt texts turn grey,
        // and both rows and their texts are disabled, so taps on them do not reach onClick.
        if (profileData.getHomeDomain().equals("custom-db-synappx")) {
            edit.setTextColor(activity.getColor(R.color.gray_menu_view));
            edit.setEnabled(Boolean.FALSE);
            editInfo.setTextColor(activity.getColor(R.color.gray_menu_view));
            editInfo.setEnabled(Boolean.FALSE);
            prompt.setTextColor(activity.getColor(R.color.gray_menu_view));
            prompt.setEnabled(Boolean.FALSE);
            promptInfo.setTextColor(activity.getColor(R.color.gray_menu_view));
            promptInfo.setEnabled(Boolean.FALSE);
            rlEdit.setEnabled(Boolean.FALSE);
            rlPrompt.setEnabled(Boolean.FALSE);
        } else {
            // Every other domain gets the same views in black and enabled.
            edit.setTextColor(activity.getColor(R.color.black));
            edit.setEnabled(Boolean.TRUE);
            editInfo.setTextColor(activity.getColor(R.color.black));
            editInfo.setEnabled(Boolean.TRUE);
            prompt.setTextColor(activity.getColor(R.color.black));
            prompt.setEnabled(Boolean.TRUE);
            promptInfo.setTextColor(activity.getColor(R.color.black));
            promptInfo.setEnabled(Boolean.TRUE);
            rlEdit.setEnabled(Boolean.TRUE);
            rlPrompt.setEnabled(Boolean.TRUE);
        }
        // Both methods write to the option views, so they run only after every findViewById above.
        // selectedPreference reflects the stored choice on first display.
        setTextValue();
        selectedPreference();
        return rootView;
    }

    /**
     * onClick
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                // Guards against a second tap before navigating to the next wizard step.
                Utils.preventDoubleClick(v);
                NavManager.getInstance().navigateToNextView(this);
                break;
            case R.id.rlViewOnly:
            case R.id.tv_view_only:
            case R.id.tv_view_only_info:
                viewOnly.setTypeface(Typeface.DEFAULT_BOLD);
                viewInfo.setTypeface(Typeface.DEFAULT_BOLD);
                edit.setTypeface(Typeface.DEFAULT);
                editInfo.setTypeface(Typeface.DEFAULT);
                prompt.setTypeface(Typeface.DEFAULT);
                promptInfo.setTypeface(Typeface.DEFAULT);
                // View only writes the same value to both the share-to-display setting and the
                // GDoc option, then setProfileData saves the profile to preferences.
                profileData.setShareToDisplaySetup("viewonly");
                profileData.setShareGDocOption("viewonly");
                profileData.setProfileData(sharedPreferences);
                break;
            case R.id.rlViewEdit:
            case R.id.tv_view_edit:
            case R.id.tv_view_edit_info:
                // The edit option mirrors view only but stores "browseredit" in both settings.
                Utils.preventDoubleClick(v);
                viewOnly.setTypeface(Typeface.DEFAULT);
                viewInfo.setTypeface(Typeface.DEFAULT);
                edit.setTypeface(Typeface.DEFAULT_BOLD);
                editInfo.setTypeface(Typeface.DEFAULT_BOLD);
                prompt.setTypeface(Typeface.DEFAULT);
                promptInfo.setTypeface(Typeface.DEFAULT);
                profileData.setShareToDisplaySetup("browseredit");
                profileData.setShareGDocOption("browseredit");
                profileData.setProfileData(sharedPreferences);
                break;
            case R.id.rlPromptMe:
            case R.id.tv_prompt_me:
            case R.id.tv_prompt_me_info:
                Utils.preventDoubleClick(v);
                viewOnly.setTypeface(Typeface.DEFAULT);
                viewInfo.setTypeface(Typeface.DEFAULT);
                edit.setTypeface(Typeface.DEFAULT);
                editInfo.setTypeface(Typeface.DEFAULT);
                prompt.setTypeface(Typeface.DEFAULT_BOLD);
                promptInfo.setTypeface(Typeface.DEFAULT_BOLD);
                // Prompt stores "Prompt" with a capital P, which selectedPreference matches
                // exactly. The GDoc option keeps its previous value, and the always-selected flag
                // is cleared.
                profileData.setShareToDisplaySetup("Prompt");
                profileData.setAlwaysSelected(false);
                profileData.setProfileData(sharedPreferences);
                break;
            case R.id.btnback:
                activity.onBackPressed();
                break;
        }
    }

    /**
     * プリファランスの値選択
     */
    private void selectedPreference() {
        // Bolds the pair that matches the stored setting. For example, "browseredit" bolds edit
        // and editInfo and sets the other four to the default typeface. The switch is
        // case-sensitive: an empty string counts as view only, while null or any other value
        // leaves the typefaces as they are.
        String settings = profileData.getShareToDisplaySetup();
        if (settings != null) {
            switch (settings) {
                case "Prompt":
                    viewOnly.setTypeface(Typeface.DEFAULT);
                    viewInfo.setTypeface(Typeface.DEFAULT);
                    edit.setTypeface(Typeface.DEFAULT);
                    editInfo.setTypeface(Typeface.DEFAULT);
                    prompt.setTypeface(Typeface.DEFAULT_BOLD);
                    promptInfo.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
                case "browseredit":
                    viewOnly.setTypeface(Typeface.DEFAULT);
                    viewInfo.setTypeface(Typeface.DEFAULT);
                    edit.setTypeface(Typeface.DEFAULT_BOLD);
                    editInfo.setTypeface(Typeface.DEFAULT_BOLD);
                    prompt.setTypeface(Typeface.DEFAULT);
                    promptInfo.setTypeface(Typeface.DEFAULT);
                    break;
                case "viewonly":
                case "":
                    viewOnly.setTypeface(Typeface.DEFAULT_BOLD);
                    viewInfo.setTypeface(Typeface.DEFAULT_BOLD);
                    edit.setTypeface(Typeface.DEFAULT);
                    editInfo.setTypeface(Typeface.DEFAULT);
                    prompt.setTypeface(Typeface.DEFAULT);
                    promptInfo.setTypeface(Typeface.DEFAULT);
                    break;
            }
        }
    }

    private void setTextValue() {
        // Applies only without a G Suite login. The intro text switches to the 365 setup message
        // and the icon to the ms settings image, and the note is hidden. The view-only and edit
        // titles get the download and open-in-browser labels; the prompt texts and the edit info
        // keep their layout values.
        if(!Utils.isGSuiteLogin(context)){
            screenInfo.setText(getString(R.string.msg_share_to_dsiplay_365_setup));
            gsuiteNote.setVisibility(View.GONE);
            viewOnly.setText(getString(R.string.download_setup));
            viewInfo.setText(getString(R.string.download_setup_info));
            edit.setText(getString(R.string.open_in_browser_setup));
            shareToDisplayIcon.setImageResource(R.drawable.img_ms_settings_1x);
        }
    }

    /**
     * バックスタックをクリア
     */
    private void clearStack( String FragmentName ) {
        Fragment fragment;
        if(getActivity() != null) {
            FragmentManager fragManager = getActivity().getSupportFragmentManager();
            int stackCount = fragManager.getFragments().size() + 1;
            for (int i = 0; i <= stackCount; ++i) {
                fragment = fragManager.findFragmentById(R.id.homefragment);
                if (fragment != null) {
                    fragManager.beginTransaction().remove(fragment).commit();
                    fragManager.popBackStack();
                }
            }
        }
    }
}
