/*
 * Shows the step before QR scanning for a scan or copy action. It hides the activity's toolbar
 * buttons, sets the title and text for the lite_Action argument, and shows that action's stored QR
 * prompt setting in a radio button. Pressing the QR button opens QRCodeReaderFragment with the
 * same action, but only while a network is active. Pressing the radio button flips the stored
 * setting for the current action and saves the profile; QRCodeReaderFragment reads that same
 * setting to decide where to go back to.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;

public class QrCodeReaderConfirmationFragment extends ConfigurableFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ImageView buttonPrintSettings;
    private TextView tvQrCodeconfirmation;
    private String mParam1, action;
    private String mParam2;
    private ImageView btnAddFav, btnShowFavList, buttonMenu, buttonBack;
    private Context context;
    private Activity activity;
    private Button qrCode;
    private TextView title;
    private SharedPreferences sharedPreferences;
    private RadioButton qrPromptDialog;
    private ProfileData profileData;

    /**
     * Arguments built here carry no lite_Action, so action becomes the empty string and neither
     * the scan branch nor the copy branch sets any text or title.
     */
    public static QrCodeReaderConfirmationFragment newInstance(String param1, String param2) {
        QrCodeReaderConfirmationFragment fragment = new QrCodeReaderConfirmationFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code_reader_confirmation, container, false);
        context = getContext();
        activity = getActivity();
        // Uses the same preference file as the QR reader fragment, so both screens read and write
        // the same ProfileData values.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        tvQrCodeconfirmation = view.findViewById(R.id.tv_lite_qr_confirmation);
        qrPromptDialog = view.findViewById(R.id.QrPromptDialog);
        qrCode = view.findViewById(R.id.btn_lite_qrcode);
        title = activity.findViewById(R.id.tvTitleScreen);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        // These toolbar buttons belong to the activity and are hidden while this screen is shown;
        // onClick has no case for print settings or favourites, so clicks on them reach the
        // default branch and do nothing.
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.GONE);
        buttonPrintSettings.setVisibility(View.GONE);
        buttonPrintSettings.setOnClickListener(this);
        btnAddFav = activity.findViewById(R.id.btn_add_favorites);
        btnAddFav.setVisibility(View.GONE);
        btnShowFavList = activity.findViewById(R.id.btn_show_favorites);
        btnShowFavList.setVisibility(View.GONE);
        btnAddFav.setOnClickListener(this);
        btnShowFavList.setOnClickListener(this);
        qrCode.setOnClickListener(this);
        qrPromptDialog.setOnClickListener(this);


        Bundle bundle = this.getArguments();
        if (bundle != null) {
            action = bundle.getString("lite_Action", "");
        }
        // Both actions show the same confirmation text; only the title and the setting reflected
        // in the radio button differ.
        if (action.equalsIgnoreCase("scan")) {
            tvQrCodeconfirmation.setText(R.string.qrcode_reader_confirmation);
            title.setText(R.string.btn_scan);
            qrPromptDialog.setChecked(profileData.isQrPromptDialogScan());
        }
        if (action.equalsIgnoreCase("copy")) {
            tvQrCodeconfirmation.setText(R.string.qrcode_reader_confirmation);
            title.setText(R.string.copy);
            qrPromptDialog.setChecked(profileData.isQrPromptDialogCopy());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lite_qrcode:
                // Without an active network the scanner is not opened and an error dialog is shown
                // instead.
                if (NetworkUtils.isActiveNetwork(context)) {
                    Bundle bunnle = new Bundle();
                    bunnle.putString("lite_Action", action);
                    // Passes the action on under the same key, so QRCodeReaderFragment knows
                    // whether to run a scan or a copy.
                    NavManager.getInstance().navigateToView(R.id.action_qrCodeReaderConfirmationFragment_to_QRCodeReaderFragment, bunnle);
                } else {
                    Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                }
                break;
            case R.id.QrPromptDialog:
               // A radio button stays checked when tapped again, so its state is set from the
               // stored value instead: stored true leaves it unchecked and saves false, and stored
               // false checks it and saves true, which makes it work as an on/off switch.
               if (action.equalsIgnoreCase("scan")){
                if(profileData.isQrPromptDialogScan()){
                    qrPromptDialog.setChecked(false);
                }else {
                    qrPromptDialog.setChecked(true);
                }
                   Boolean isScan = qrPromptDialog.isChecked();
                   profileData.setQrPromptDialogScan(isScan);
                }
               if (action.equalsIgnoreCase("copy")){
                   if(profileData.isQrPromptDialogCopy()) {
                       qrPromptDialog.setChecked(false);
                   } else {
                       qrPromptDialog.setChecked(true);
                   }
                   Boolean isCopy = qrPromptDialog.isChecked();
                   profileData.setQrPromptDialogCopy(isCopy);
               }
                // Writes the profile back to shared preferences; for an action other than scan or
                // copy nothing was changed, so the current values are saved as they are.
                profileData.setProfileData(sharedPreferences);
                break;
            default:
                break;
        }
    }
}
