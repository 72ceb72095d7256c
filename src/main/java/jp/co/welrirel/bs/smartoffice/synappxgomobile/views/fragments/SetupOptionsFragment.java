/*
 * Lets the user pick which setup flow to follow: collaboration, document handling, or both. It
 * then records the choice and tells NavManager which setup screens to skip. Two flags hold the
 * selection. Every click flips one flag, forces the other back on through updateSetupValue and
 * redraws through updateDisplay, so the pair is never both false. Next turns the flags into a
 * setup option name and an exclusion map in setExclusions, persists the profile, and only then
 * asks NavManager for the next view.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;

public class SetupOptionsFragment extends PortraitFragment implements View.OnClickListener {

    private LinearLayout collabArea;
    private Button collabButton;
    private TextView collabText;
    private Button docButton;
    private LinearLayout docArea;
    private Button nextButton;
    private TextView docText;
    /**
     * Both start selected, which setExclusions maps to the "All" pattern if Next is pressed
     * straight away.
     */
    private boolean setupCollab = true;
    private boolean setupDoc = true;
    private ImageView buttonMenu;
    private ImageView buttonBack;
    private ProfileData profileData;
    private SharedPreferences sharedPreferences;
    private ImageView buttonPrintSettings;
    private TextView tittle;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_options, container, false);
        activity = getActivity();
        tittle = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.setup_options);

        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);



        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        // Back is hidden here too, so the toolbar offers no way out of this step.
        buttonBack.setVisibility(View.GONE);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);

        collabArea = (LinearLayout) view.findViewById(R.id.setup_option_collab);
        collabButton = (Button) view.findViewById(R.id.setup_option_collab_button);
        collabText = (TextView) view.findViewById(R.id.setup_option_collab_text);

        // Area, button and text all share this listener, so a tap anywhere on the option counts as
        // the same toggle.
        collabArea.setOnClickListener(this);
        collabButton.setOnClickListener(this);
        collabText.setOnClickListener(this);

        docArea = (LinearLayout) view.findViewById(R.id.setup_option_doc);
        docButton = (Button) view.findViewById(R.id.setup_option_doc_button);
        docText = (TextView) view.findViewById(R.id.setup_option_doc_text);

        docArea.setOnClickListener(this);
        docButton.setOnClickListener(this);
        docText.setOnClickListener(this);

        nextButton = (Button) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        updateDisplay(setupCollab, setupDoc);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setup_option_collab:
            case R.id.setup_option_collab_button:
            case R.id.setup_option_collab_text:
                // Example: from both true, a collab tap gives collab false and doc true. A second
                // collab tap gives both true again. From collab false and doc true, a doc tap
                // turns doc false and forces collab back to true.
                setupCollab = !setupCollab;
                setupDoc = updateSetupValue(setupDoc);
                break;
            case R.id.setup_option_doc:
            case R.id.setup_option_doc_button:
            case R.id.setup_option_doc_text:
                setupDoc = !setupDoc;
                setupCollab = updateSetupValue(setupCollab);
                break;
            case R.id.next_button:
                //根据角色，作exclusions设置
                setExclusions(setupCollab, setupDoc);

                NavManager.getInstance().navigateToNextView(this);
                break;

            default:

        }
        // Runs after every click, including Next, because each case ends in a break that lands
        // here.
        updateDisplay(setupCollab, setupDoc);
    }

    /**
     * Returns true for either input, so the option not tapped always ends up selected.
     */
    private Boolean updateSetupValue(Boolean value) {
        // 前後の状態が両方ともfalseであることを防止する
        if(value==false){
            return !value;
        }else{
            return value;
        }
    }

    private void setExclusions(boolean setupCollab, boolean setupDoc) {

        Map<Integer, Integer> exclusions = new HashMap<Integer, Integer>();

        // This role test is case-sensitive, so only exactly "user" skips the admin tag setup
        // screen.
        if(profileData.getRole().equals("user")){
            exclusions.put(R.id.adminTagSetupFragment_setup, 0);
        }
        // collab false implies doc true, because the toggles never leave both off; this pattern
        // skips the meeting share, NFC/QR and share-to-display screens.
        if (!setupCollab) {
            //documentパターン
            profileData.setSetupOption("Document");

            exclusions.put(R.id.meetShareSetupFragment_setup, 0);
            exclusions.put(R.id.nfcQrCodeSetupFragment_setup, 0);
            exclusions.put(R.id.shareToDisplaySetupFragment_setup, 0);


        } else {
            if (!setupDoc) {
                //collaborateパターン
                profileData.setSetupOption("Collaborate");


                // The meeting share screen is skipped only when the profile says it is already set
                // up; the same rule applies in the "All" pattern below.
                if (profileData.isMeetShareSetup()){
                    exclusions.put(R.id.meetShareSetupFragment_setup, 0);
                }

                exclusions.put(R.id.scanSetupFragment_setup, 0);
                exclusions.put(R.id.copySetupFragment_setup, 0);
                exclusions.put(R.id.idCardSetupFragment_setup, 0);


            } else {
                //allパターン
                profileData.setSetupOption("All");


                if (profileData.isMeetShareSetup()){
                    exclusions.put(R.id.meetShareSetupFragment_setup, 0);
                }


            }
        }

        // Persists the option name set above before the exclusions are passed on.
        profileData.setProfileData(sharedPreferences);

        NavManager.getInstance().addExclusions(getContext(), exclusions);
    }

    /**
     * Selected options get the filled button background and white text; unselected ones get the
     * disabled style and btn_second_selected_color text. Next is always enabled, since at least
     * one option is selected.
     */
    private void updateDisplay(boolean setupCollab, boolean setupDoc) {
        Drawable btnBlue = getContext().getDrawable(R.drawable.go_full_button_style);
        Drawable btnWhite = getContext().getDrawable(R.drawable.go_full_disable_button_style);

        int textWhite = getContext().getColor(R.color.white);
        int textBlack = getContext().getColor(R.color.btn_second_selected_color);

        if (setupCollab) {
            collabArea.setBackgroundResource(R.drawable.go_full_button_style);
            collabButton.setTextColor(textWhite);
            collabText.setTextColor(textWhite);
        }  else {
            collabArea.setBackgroundResource(R.drawable.go_full_disable_button_style);
            collabButton.setTextColor(textBlack);
            collabText.setTextColor(textBlack);
        }

        if (setupDoc) {
            docArea.setBackgroundResource(R.drawable.go_full_button_style);
            docButton.setTextColor(textWhite);
            docText.setTextColor(textWhite);
        } else {
            docArea.setBackgroundResource(R.drawable.go_full_disable_button_style);
            docButton.setTextColor(textBlack);
            docText.setTextColor(textBlack);
        }

        nextButton.setEnabled(true);
        nextButton.setBackgroundResource(R.drawable.go_full_button_style);
        nextButton.setTextColor(textWhite);
    }
}
