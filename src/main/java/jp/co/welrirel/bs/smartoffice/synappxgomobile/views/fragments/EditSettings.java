/*
 * Provides a PIN-gated settings screen that edits endpoint paths, client version, NFC identifiers,
 * role and flags, and saves them into ProfileData and SharedPreferences. onCreateView builds the
 * form hidden behind the PIN panel, fills it from any saved profile, and binds the error-injection
 * list from ErrorDebugManager. onClick drives the rest: a correct PIN reveals the form, Save
 * writes every field back and closes the screen, Clear resets injected status codes, and check-in
 * hands off to MainActivity. The form fields and the shared error list are read and written only
 * on the UI thread through these callbacks.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugInfoList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.ErrorInjectionListAdapter;

public class EditSettings extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private Button saveSettings, checkPin,doCheckin;
    private LinearLayout settingForm;
    private LinearLayout pinValidation;
    private EditText pinEntered, baseURL, getSpace, getDeviceInfo, getDeviceList,
            updateNfc, sendMessage, poolPrintFiles,printNfc,shareNfc,checkinNfc;
    private Spinner userRole;
    /**
     * Backing list for the role spinner, filled by addUserRoles; its order fixes which role each
     * spinner position means.
     */
    List<String> userRoleList = new ArrayList<>();
    /**
     * Scratch copies of the trimmed form values, filled only by the Save branch of onClick just
     * before they are written to profileData.
     */
    private String pinValue, baseUrl, spaceList, deviceInfo, deviceList, updateNFCInfo, scanPrint, getPrintFiles,getCleintVersion,getMFPId,getDisplayId,getCheckinId,UserRole;
    private EditText clientVersion;
    private CheckBox isSetupdone, isManualEdit, isDebugMode;
    private LinearLayout buttonArea;


    private ListView errorInjectionList;
    private Button clearErrors;
    /**
     * The same list object is shown by the adapter and saved on Save, so edits made through the
     * list and Clear both reach the stored copy only when Save is pressed.
     */
    ErrorDebugInfoList errorDebugInfoList;
    private ErrorInjectionListAdapter errorInjectionListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the form with the PIN panel showing and the form and buttons hidden, then fills
        // the fields from the stored profile.
        View rootView = inflater.inflate(R.layout.fragment_settings_edit, container, false);

        context = getContext();
        activity = getActivity();

        // The preferences handed to ProfileData here are the same ones Save later writes through
        // setProfileData.
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData=ProfileData.getInstance(sharedPreferences);

        settingForm = (LinearLayout) rootView.findViewById(R.id.ll_input_form);
        // The form and its buttons start hidden; only a matching PIN in onClick makes them
        // visible.
        settingForm.setVisibility(View.GONE);
        buttonArea = (LinearLayout) rootView.findViewById(R.id.ll_button_area);
        buttonArea.setVisibility(View.GONE);
        pinValidation = (LinearLayout) rootView.findViewById(R.id.ll_pin_validation);
        pinValidation.setVisibility(View.VISIBLE);
        saveSettings = (Button) rootView.findViewById(R.id.btn_save_settings);
        saveSettings.setOnClickListener(this);
        checkPin = (Button) rootView.findViewById(R.id.btn_validate_pin);
        checkPin.setOnClickListener(this);
        doCheckin = (Button) rootView.findViewById(R.id.bt_do_checkin);
        doCheckin.setOnClickListener(this);

        pinEntered = (EditText) rootView.findViewById(R.id.edtv_enter_pin);
        // Text fields and checkboxes register this fragment as click listener, but onClick has no
        // case for their ids, so their clicks fall to default and do nothing; checkbox states are
        // read only when Save is pressed.
        pinEntered.setOnClickListener(this);
        baseURL = (EditText) rootView.findViewById(R.id.edit_base_url);
        baseURL.setOnClickListener(this);
        getSpace = (EditText) rootView.findViewById(R.id.edit_get_space_list);
        getSpace.setOnClickListener(this);
        getDeviceList = (EditText) rootView.findViewById(R.id.edit_device_list);
        getDeviceList.setOnClickListener(this);
        getDeviceInfo = (EditText) rootView.findViewById(R.id.edit_get_device_info);
        getDeviceInfo.setOnClickListener(this);
        updateNfc = (EditText) rootView.findViewById(R.id.edit_update_nfc);
        updateNfc.setOnClickListener(this);
        sendMessage = (EditText) rootView.findViewById(R.id.edit_send_message);
        sendMessage.setOnClickListener(this);
        poolPrintFiles = (EditText) rootView.findViewById(R.id.edit_get_print_file);
        poolPrintFiles.setOnClickListener(this);
        userRole = (Spinner) rootView.findViewById(R.id.spinner_user_role);
        userRole.setOnItemSelectedListener(this);
        isSetupdone = (CheckBox) rootView.findViewById(R.id.setupAPI);
        isSetupdone.setOnClickListener(this);
        isManualEdit = (CheckBox) rootView.findViewById(R.id.setupNFC);
        isManualEdit.setOnClickListener(this);
        isDebugMode = (CheckBox) rootView.findViewById(R.id.debug_mode);
        isDebugMode.setOnClickListener(this);
        clientVersion = (EditText) rootView.findViewById(R.id.edit_client_version_check);
        // Default client version shown before the stored profile is checked; it is replaced below
        // when a stored version exists.
        clientVersion.setText("3.10.10.1");
        clientVersion.setOnClickListener(this);
        printNfc = (EditText) rootView.findViewById(R.id.edit_nfc_for_print);
        printNfc.setOnClickListener(this);
        shareNfc = (EditText) rootView.findViewById(R.id.edit_nfc_for_display);
        shareNfc.setOnClickListener(this);
        checkinNfc = (EditText) rootView.findViewById(R.id.edit_nfc_for_checkin);
        checkinNfc.setOnClickListener(this);

        errorInjectionList = (ListView) rootView.findViewById(R.id.list_error_injection);
        clearErrors = (Button) rootView.findViewById(R.id.clear_errors);
        clearErrors.setOnClickListener(this);
        // The adapter gets the manager's list object, so changes made through the list and by
        // Clear act on the same entries that Save hands back.
        errorDebugInfoList = ErrorDebugManager.getInstance().getErrorDebugInfoList(context);
        errorInjectionListAdapter = new ErrorInjectionListAdapter(context, errorDebugInfoList);
        errorInjectionList.setAdapter(errorInjectionListAdapter);

        // Roles are added before the saved values are loaded; the spinner is left on position 0
        // and is not set from the stored role.
        addUserRoles();
        //load data in Save settings form if Profile information is already present in shared pref.
        if (profileData.getSpaceList().length() > 0) {
            baseURL.setText(profileData.getMarvelDomain());
            // Fields show the stored path parts, not the combined URLs, so that Save rebuilds each
            // URL by prefixing the base again instead of doubling it.
            getSpace.setText(profileData.getSpaceListPart2());
            getDeviceList.setText(profileData.getDeviceListPart2());
            getDeviceInfo.setText(profileData.getDeviceInformationPart2());
            updateNfc.setText(profileData.getUpdateNFCInfoPart2());
            sendMessage.setText(profileData.getSendMessagePart2());
            poolPrintFiles.setText(profileData.getPoolPrintFilesPart2());
            isSetupdone.setChecked(profileData.getSetupActivated());
            isManualEdit.setChecked(profileData.getManualEdit());
            isDebugMode.setChecked(profileData.getDebugMode());

        }
        // check for Client Version and set
        if (profileData.getClientVersion().isEmpty()) {
            clientVersion.setText("3.10.10.1");
        } else {
            clientVersion.setText(profileData.getClientVersion());
        }
        //Check Print Nfc and set
        if (!profileData.getNfcForMfp().isEmpty()) {
            printNfc.setText(profileData.getNfcForMfp());
        }
        if (!profileData.getNfcForDisplay().isEmpty()) {
            shareNfc.setText(profileData.getNfcForDisplay());
        }
        if (!profileData.getNfcForCheckin().isEmpty()) {
            checkinNfc.setText(profileData.getNfcForCheckin());
        }

        return rootView;
    }

    public boolean validatePin(String pin) {

        // Expects the PIN to be the current date formatted with the pattern "ddYYMMYY" in the
        // device's default time zone. For example, on the 5th day of month 03 with a two-digit
        // year field of 24, the expected PIN is "05240324". The comparison is exact, so
        // surrounding spaces or a different length fail.
        TimeZone timezone = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("ddYYMMYY");
        sdf.setTimeZone(TimeZone.getTimeZone(timezone.getID()));
        String currentData = sdf.format(new Date());

        if (currentData.contentEquals(pin)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_do_checkin:
                doLogin();
                break;
            case R.id.btn_save_settings:
                // Every value is trimmed before use, so stray spaces typed around a path do not
                // end up inside the combined URLs built below.
                baseUrl = baseURL.getText().toString().trim();
                spaceList = getSpace.getText().toString().trim();
                deviceInfo = getDeviceInfo.getText().toString().trim();
                deviceList = getDeviceList.getText().toString().trim();
                updateNFCInfo = updateNfc.getText().toString().trim();
                scanPrint = sendMessage.getText().toString().trim();
                getPrintFiles = poolPrintFiles.getText().toString().trim();
                getCleintVersion = clientVersion.getText().toString().trim();
                getMFPId = printNfc.getText().toString().trim();
                getDisplayId = shareNfc.getText().toString().trim();
                getCheckinId = checkinNfc.getText().toString().trim();
                // Stores the text of the selected spinner entry, one of the four names added in
                // addUserRoles.
                UserRole = userRole.getSelectedItem().toString();

                if (isSetupdone.isChecked()) {
                    profileData.setSetupActivated(true);
                    // The role is written only when the setup box is checked; with it unchecked
                    // the previously stored role stays unchanged.
                    profileData.setRole(UserRole);
                } else {
                    profileData.setSetupActivated(false);
                }
                if (isManualEdit.isChecked()) {
                    profileData.setManualEdit(true);
                } else {
                    profileData.setManualEdit(false);
                }
                if (isDebugMode.isChecked()) {
                    profileData.setDebugMode(true);
                } else {
                    profileData.setDebugMode(false);
                }

                // Each endpoint is stored as the base URL joined directly to its path with no
                // separator added, so base "A" and path "/b" give "A/b"; the path must carry its
                // own leading slash if one is needed.
                profileData.setSpaceList(baseUrl + spaceList);
                profileData.setDeviceInformation(baseUrl + deviceInfo);
                profileData.setDeviceList(baseUrl + deviceList);
                profileData.setUpdateNFCInfo(baseUrl + updateNFCInfo);
                profileData.setSendMessage(baseUrl + scanPrint);
                profileData.setPoolPrintFiles(baseUrl + getPrintFiles);

                // Path parts and the base are also stored on their own so onCreateView can refill
                // the form and rebuild the URLs on the next save.
                profileData.setSpaceListPart2(spaceList);
                profileData.setDeviceInformationPart2(deviceInfo);
                profileData.setDeviceListPart2(deviceList);
                profileData.setUpdateNFCInfoPart2(updateNFCInfo);
                profileData.setSendMessagePart2(scanPrint);
                profileData.setPoolPrintFilesPart2(getPrintFiles);
                profileData.setMarvelDomain(baseUrl);
                profileData.setClientVersion(getCleintVersion);
                profileData.setNfcForMfp(getMFPId);
                profileData.setNfcForDisplay(getDisplayId);
                profileData.setNfcForCheckin(getCheckinId);

                // The setters above only change profileData; this call writes the values to
                // SharedPreferences, so it must stay after them.
                profileData.setProfileData(sharedPreferences);
                // Saves the error-injection entries, including any codes cleared with the Clear
                // button, before the screen closes.
                ErrorDebugManager.getInstance().setErrorDebugInfoList(context, errorDebugInfoList);
                // Closes the screen through the activity's back handling once everything is saved.
                activity.onBackPressed();

                break;
            case R.id.btn_validate_pin:
                // The PIN text is not trimmed, unlike the form fields, so it must match the date
                // string exactly.
                pinValue = pinEntered.getText().toString();
                Boolean result = validatePin(pinValue);
                if (result) {
                    // The keyboard is hidden on both outcomes; success swaps the PIN panel for the
                    // form and buttons, failure keeps the form hidden and shows the invalid-PIN
                    // dialog.
                    KeyboardUtils.hideSoftKeyboard(activity, getView());
                    pinValidation.setVisibility(View.GONE);
                    settingForm.setVisibility(View.VISIBLE);
                    buttonArea.setVisibility(View.VISIBLE);
                } else {
                    KeyboardUtils.hideSoftKeyboard(activity, getView());
                    pinValidation.setVisibility(View.VISIBLE);
                    settingForm.setVisibility(View.GONE);
                    buttonArea.setVisibility(View.GONE);
                    Utils.showDialog(context, getString(R.string.msg_invalid_pin));
                }
                break;
            case R.id.clear_errors:
                // Blanks the status code of every entry in the shared list in memory; nothing is
                // stored until Save is pressed.
                for (ErrorDebugInfo info : errorDebugInfoList) {
                    info.setStatusCode("");
                }
                // The adapter holds the same entries, so notifying it is enough to redraw the list
                // with the cleared codes.
                errorInjectionListAdapter.notifyDataSetChanged();
                break;
            default:
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a role closes the soft keyboard; the selection itself is read only when Save
        // is pressed.
        KeyboardUtils.hideSoftKeyboard(activity, getView());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void doLogin(){
        // Check-in is delegated to the host only when it is a MainActivity; in any other host, or
        // once detached, the button does nothing.
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.loadCheckinNFCdata();
        }

    }

    /**
     * Add custom user roles to spinner
     */
    public void addUserRoles() {
        // Entries are appended to the field list in this order, so position 0, selected below,
        // makes "BA USER" the starting role.
        userRoleList.add("BA USER");
        userRoleList.add("BA");
        userRoleList.add("USER");
        userRoleList.add("No License");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, userRoleList);
        // The drop-down rows use the same simple item layout as the closed spinner.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        userRole.setAdapter(dataAdapter);
        userRole.setSelection(0);

    }

    private void clearStack(String selectedval) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            for (int i = 0; i <= fragmentManager.getFragments().size(); i++) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.homefragment);
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                    fragmentManager.popBackStack();
                }
            }
        }
    }
}
