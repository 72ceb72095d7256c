/*
 * Lets the user choose how data is entered (NFC, QR code or prompt) and saves the choice at once.
 * onCreateView loads the shared ProfileData and sets up the activity header. It then shows either
 * a plain settings screen or a setup-wizard step with a progress view and a Next button. Each tap
 * on an option updates the type field, bolds the matching label through updateDisplay and writes
 * the profile back to the "MarvelMobile" preferences, so the stored choice matches the bold label.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavWizardData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.WizardProgressView;

public class NfcQrCodeSetupFragment extends ConfigurableFragment implements View.OnClickListener {

    private SharedPreferences   sharedPreferences;
    private ProfileData         profileData;
    private Context             context;
    private Activity            activity;
    private boolean             isDataEntrySetup;
    /**
     * Current choice; it starts from the stored profile and is what onClick saves after every
     * click.
     */
    private DataReader.Type     type;

    private TextView            title;
    private ImageView           buttonMenu;
    private ImageView           buttonBack;

    private RelativeLayout      nfcArea;
    private RelativeLayout      qrArea;
    private RelativeLayout      promptArea;
    private TextView            nfcText;
    private TextView            qrText;
    private TextView            promptText;
    private WizardProgressView  nfcQrWizard;
    private Button              buttonNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nfc_qr_code_setup, container, false);

        context = getContext();
        activity = getActivity();
        // ProfileData.getInstance is built from these preferences, and onClick writes changes back
        // to the same file.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);

        // Title and header buttons belong to the activity, not to this layout, so they are looked
        // up on the activity and changed for the whole screen.
        title       = activity.findViewById(R.id.tvTitleScreen);
        buttonMenu  = activity.findViewById(R.id.btnmenu);
        buttonBack  = activity.findViewById(R.id.btnback);

        buttonMenu.setVisibility(View.GONE);
        isDataEntrySetup = profileData.isDataEntrySetup();
        // Back is shown only once data-entry setup is done; otherwise it is hidden.
        if (isDataEntrySetup) {
            buttonBack.setVisibility(View.VISIBLE);
        }
        else {
            buttonBack.setVisibility(View.GONE);
        }

        buttonBack.setOnClickListener(this);

        nfcArea         = view.findViewById(R.id.data_entry_nfc_area);
        qrArea          = view.findViewById(R.id.data_entry_qr_area);
        promptArea      = view.findViewById(R.id.data_entry_prompt_area);
        nfcText         = view.findViewById(R.id.data_entry_nfc);
        qrText          = view.findViewById(R.id.data_entry_qr);
        promptText      = view.findViewById(R.id.data_entry_prompt);
        nfcQrWizard     = view.findViewById(R.id.nfc_qr_wizard);
        buttonNext      = view.findViewById(R.id.data_entry_next);

        // Both the area and its label are clickable, so a tap anywhere in a row selects it;
        // onClick maps each pair to one type.
        nfcArea.setOnClickListener(this);
        qrArea.setOnClickListener(this);
        promptArea.setOnClickListener(this);

        nfcText.setOnClickListener(this);
        qrText.setOnClickListener(this);
        promptText.setOnClickListener(this);

        buttonNext.setOnClickListener(this);

        String tag = this.getTag();
        // Settings mode applies when the screen is opened from SettingsMainFragment (the tag is
        // its class name) or when data-entry or card setup is already done; it has no Next button
        // or wizard progress. Otherwise the screen is a setup-wizard step.
        if ((tag != null && tag.equalsIgnoreCase(SettingsMainFragment.class.getName())) || isDataEntrySetup || profileData.getIsCardSetup()) {
            title.setText(R.string.nfc_and_qr);

            buttonNext.setVisibility(View.GONE);
            nfcQrWizard.setVisibility(View.GONE);
        }
        else {
            title.setText(R.string.setup_nfc_and_qr);

            // Wizard progress comes from NavManager, so this step shows its place in the setup
            // flow.
            NavWizardData wizardData = NavManager.getInstance().getWizardData(getContext());
            nfcQrWizard.setConfig(wizardData);
            nfcQrWizard.setVisibility(View.VISIBLE);
        }

        // Bold the stored choice before the user taps anything.
        type = DataReader.getType(profileData);
        updateDisplay(type);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Option taps only change type; Next and Back navigate and leave type as it was.
        switch (view.getId()) {
            case R.id.data_entry_nfc:
            case R.id.data_entry_nfc_area:
                type = DataReader.Type.NFC;
                break;

            case R.id.data_entry_qr:
            case R.id.data_entry_qr_area:
                type = DataReader.Type.QR_CODE;
                break;

            case R.id.data_entry_prompt:
            case R.id.data_entry_prompt_area:
                type = DataReader.Type.PROMPT;
                break;

            case R.id.data_entry_next:
                NavManager.getInstance().navigateToNextView(this);
                break;
            case R.id.btnback:
                activity.onBackPressed();
                break;
        }

        // Runs for every click, so Next and Back also re-save the current type; DataReader.setType
        // updates the profile, and setProfileData then persists it.
        updateDisplay(type);
        DataReader.setType(type, profileData);
        profileData.setProfileData(sharedPreferences);
    }

    private void updateDisplay(DataReader.Type type) {
        // One label is made bold for each of the three types handled here, and the other two are
        // reset.
        switch (type) {
            case NFC:
                nfcText.setTypeface(Typeface.DEFAULT_BOLD);
                qrText.setTypeface(Typeface.DEFAULT);
                promptText.setTypeface(Typeface.DEFAULT);
                break;

            case QR_CODE:
                nfcText.setTypeface(Typeface.DEFAULT);
                qrText.setTypeface(Typeface.DEFAULT_BOLD);
                promptText.setTypeface(Typeface.DEFAULT);
                break;

            case PROMPT:
                nfcText.setTypeface(Typeface.DEFAULT);
                qrText.setTypeface(Typeface.DEFAULT);
                promptText.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }
    }
}
