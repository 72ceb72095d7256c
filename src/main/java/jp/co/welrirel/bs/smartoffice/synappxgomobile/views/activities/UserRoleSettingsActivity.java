/*
 * Shows a settings screen guarded by a PIN. At first only the PIN area is visible. Entering a PIN
 * equal to today's date in the device's time zone reveals the form and the save button. The role
 * spinner is filled from a fixed list and preselected from ProfileData. The two NFC fields and the
 * EULA checkbox are filled from the same ProfileData, which is loaded from the "MarvelMobile"
 * preferences. onClick handles both the PIN check and the save, which writes the NFC fields and
 * the checkbox back to ProfileData and leaves the screen.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

/**
 * This activity is for user to choose role from list.
 */
public class UserRoleSettingsActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private SharedPreferences sharedPrefrences;
    private ProfileData profileData;
    private TextView title;
    private Spinner userRole;
    private String role, getMFPId, getDisplayId, pinValue;
    private LinearLayout settingForm, buttonArea, pinValidation, userRoleData;
    private Button checkPin, savebtn;
    private EditText pinEntered, printNfc, shareNfc;
    private CheckBox eulaDebug;
    /**
     * Backing list for the spinner adapter. It is appended to rather than replaced, so it holds
     * the five roles once only as long as addUserRoles runs once.
     */
    List<String> userRoleList = new ArrayList<>();

    /**
     * This method is called by the system when activity is created.
     *
     * @param savedInstanceState saved model of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_role_settings);
        sharedPrefrences = getSharedPreferences("MarvelMobile", MODE_PRIVATE);
        // ProfileData must be loaded here, before any view reads it, because the checkbox, the
        // spinner selection and the NFC fields below are all seeded from it.
        profileData = ProfileData.getInstance(sharedPrefrences);

        title = findViewById(R.id.tvTitleScreen);

        userRole = findViewById(R.id.user_role);
        userRole.setOnItemSelectedListener(this);

        title.setText(getString(R.string.menu_settings));

        savebtn = findViewById(R.id.button_save);
        savebtn.setOnClickListener(this);

        settingForm = findViewById(R.id.ll_input_form);
        // The form, the buttons and the role area start hidden while the PIN area is visible;
        // onClick reveals the form only after a matching PIN.
        settingForm.setVisibility(View.GONE);

        buttonArea = findViewById(R.id.ll_button_area);
        buttonArea.setVisibility(View.GONE);

        pinValidation = findViewById(R.id.ll_pin_validation);
        pinValidation.setVisibility(View.VISIBLE);

        checkPin = findViewById(R.id.btn_validate_pin);
        checkPin.setOnClickListener(this);

        pinEntered = findViewById(R.id.edtv_enter_pin);
        pinEntered.setOnClickListener(this);

        userRoleData = findViewById(R.id.ll_usr_role);
        userRoleData.setVisibility(View.GONE);

        eulaDebug = findViewById(R.id.chk_enable_eula);
        eulaDebug.setOnClickListener(this);
        eulaDebug.setChecked(profileData.getEulaDebug());


        addUserRoles();

        // addUserRoles must run first because it installs the adapter and the selection. Without
        // them getSelectedItem returns null and toString throws.
        role = userRole.getSelectedItem().toString();

        printNfc = findViewById(R.id.edit_nfc_for_print);
        printNfc.setOnClickListener(this);

        shareNfc = findViewById(R.id.edit_nfc_for_display);
        shareNfc.setOnClickListener(this);

        // An empty stored NFC value leaves the field with whatever text the layout gives it.
        if (!profileData.getNfcForMfp().isEmpty()) {
            printNfc.setText(profileData.getNfcForMfp());
        }

        if (!profileData.getNfcForDisplay().isEmpty()) {
            shareNfc.setText(profileData.getNfcForDisplay());
        }
    }

    /**
     * This method will return true if PIN submitted by user is valid.
     *
     * @param pin PIN submitted by user.
     */
    public boolean validatePin(String pin) {
        // The expected PIN is built from the current time in the device's default time zone. It is
        // eight characters: two-digit day, two-digit week-based year (pattern letter Y), two-digit
        // month, then the week-based year again. The entered text must match exactly, so extra
        // spaces or missing leading zeros fail.
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("ddYYMMYY");
        sdf.setTimeZone(TimeZone.getTimeZone(tz.getID()));
        String today = sdf.format(new Date());
        return today.contentEquals(pin);
    }

    /**
     * This method will add roles to the list and displayed to the user.
     */
    public void addUserRoles() {
        userRoleList.add("BA USER");
        userRoleList.add("BA");
        userRoleList.add("USER");
        userRoleList.add("No License");
        userRoleList.add("As per Auth0");
        ArrayAdapter<String> userRoleAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, userRoleList);
        userRoleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        userRole.setAdapter(userRoleAdapter);
        String selectedRole = profileData.getRole();

        // A stored role that is null, empty or not one of the five labels (indexOf returns -1)
        // falls back to index 4, "As per Auth0". The lookup is case-sensitive, so "ba" also falls
        // back.
        if (profileData.getRole() != null && !profileData.getRole().equals("")) {
            int spinnerPosition = userRoleList.indexOf(profileData.getRole());
            if(spinnerPosition >= 0){
                userRole.setSelection(spinnerPosition);
            } else {
                userRole.setSelection(4);
            }
        } else {
            userRole.setSelection(4);
        }
    }

    /**
     * This method will set selected role.
     *
     * @param parentView spinner holding the roles.
     * @param selectedItemView view of the selected item.
     * @param position This is specific to item position of spinner.
     * @param id This will have row id of item selected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // Keeps role in step with the spinner after each selection change, whether the user or the
        // code made it.
        role = userRole.getSelectedItem().toString();
    }

    /**
     * This method is invoked when the nothing is selected.
     *
     * @param parent parent view.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * This method is invoked when clicked on any button of the screen.
     *
     * @param view view of the screen.
     */
    @Override
    public void onClick(View view) {
        // Taps on the PIN field, the NFC fields and the checkbox also arrive here, but they match
        // no case and do nothing.
        switch (view.getId()) {
            case R.id.btn_validate_pin:
                pinValue = pinEntered.getText().toString();
                Boolean validated = validatePin(pinValue);
                if (validated) {
                    KeyboardUtils.hideSoftKeyboard(this, view);
                    pinValidation.setVisibility(View.GONE);
                    settingForm.setVisibility(View.VISIBLE);
                    buttonArea.setVisibility(View.VISIBLE);
                } else {
                    // A wrong PIN hides the form and the button area again, even if an earlier
                    // correct PIN had shown them, and then shows an error dialog.
                    KeyboardUtils.hideSoftKeyboard(this, view);
                    pinValidation.setVisibility(View.VISIBLE);
                    settingForm.setVisibility(View.GONE);
                    buttonArea.setVisibility(View.GONE);
                    Utils.showDialog(this, getString(R.string.msg_invalid_pin));
                }
                break;
            case R.id.button_save:
                // Surrounding whitespace is trimmed before the IDs are stored, and the checkbox
                // state is saved with them. setProfileData then receives the same preferences
                // object loaded in onCreate, and onBackPressed closes the screen.
                getMFPId = printNfc.getText().toString().trim();
                getDisplayId = shareNfc.getText().toString().trim();
                profileData.setNfcForMfp(getMFPId);
                profileData.setNfcForDisplay(getDisplayId);
                profileData.setEulaDebug(eulaDebug.isChecked());
                profileData.setProfileData(sharedPrefrences);
                onBackPressed();
                break;
        }
    }
}
