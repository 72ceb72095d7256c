/*
 * Lets the user enter, photograph or delete an ID card number and tune a card reader threshold,
 * storing both in the shared profile. On creation it reads the profile from shared preferences,
 * fills the text field and slider, and shows either wizard navigation for first-time setup or a
 * settings layout. A number change goes through updateCardNumber, which refreshes an expired
 * access token first, then updateCardNumberImpl sends the number to the server and updates the
 * profile only on a success reply. Camera capture asks for permission, takes a picture and runs
 * text recognition on it. Threshold changes are saved when the user lets go of the slider or taps
 * reset.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.slider.RangeSlider;
import com.google.mlkit.vision.text.Text;

import java.io.File;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoErrorCase;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.SetCardNumberTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.mlServices.TextRecognitionService;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavWizardData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.WizardProgressView;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;

/**
 * Acts as its own listener for clicks, text changes in the card field and the keyboard Done
 * action, so onClick dispatches on the id of the clicked view.
 */
public class IdCardSetupFragment extends ConfigurableFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {


    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult;
     * results with any other code are ignored there.
     */
    private static final int REQUEST_CAMERA = 5;

    private Activity activity;
    private ImageView buttonBack;
    private ImageView buttonMenu;
    private TextView title;
    private Context context;
    private EditText cardNumber;
    private TextView errorMaxChar;
    private String idNumber;
    private Button buttonNext;
    private Button buttonSkip;
    private WizardProgressView cardWizard;
    private ProfileData profileData;
    /**
     * Copy of the profile flag, taken once in onCreateView. When true, the screen is in settings
     * mode: back is shown, Next and Skip are hidden, and updateButtonStates does nothing.
     */
    private boolean isCardSetup;
    private ProgressDialogUtils progressDialogUtils;
    private SharedPreferences prefs;

    private ImageView camera;
    private TextView cameraText;
    /**
     * Set when the camera is launched and read in onActivityResult, so it must still point to the
     * picture when the result arrives.
     */
    private File imageFile;

    private ImageView deleteCardId;

    private TextView cardReaderReset;
    private ImageView cardReaderInfo;
    private TextView cardReaderThreshold;
    private RangeSlider cardReaderSlider;
    /**
     * Tracks the slider on every change but is written to the profile only when touch ends or
     * reset is tapped; thresholdValueDef holds the profile default that reset restores.
     */
    private int thresholdValue;
    private int thresholdValueDef;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_id_card_setup, container, false);

        //Initialize variables

        context = getContext();
        activity = getActivity();
        // Every setProfileData(prefs) call below writes the in-memory profile back to these
        // preferences.
        prefs = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(prefs);
        isCardSetup = profileData.getIsCardSetup();
        progressDialogUtils = new ProgressDialogUtils(activity);
        // The title, back and menu views belong to the activity's toolbar, not this fragment's
        // layout, so they are looked up on the activity.
        title = activity.findViewById(R.id.tvTitleScreen);
        camera = view.findViewById(R.id.camera);
        cameraText = view.findViewById(R.id.camera_text);
        camera.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        errorMaxChar = view.findViewById(R.id.errorMaxChar);
        deleteCardId = view.findViewById(R.id.deleteCardId);
        deleteCardId.setOnClickListener(this);

        //show idCard number in the edit text

        cardNumber = view.findViewById(R.id.card_number);
        // The text is set before the watcher is added, so this prefill does not reach
        // afterTextChanged; updateButtonStates is called explicitly at the end instead.
        cardNumber.setText(profileData.getIdCardNumber());
        cardNumber.setSingleLine(true);
        cardNumber.addTextChangedListener(this);
        cardNumber.setOnEditorActionListener(this);

        // The delete icon is shown only when a non-empty number is already saved.
        if(profileData.getIdCardNumber() != null && !profileData.getIdCardNumber().isEmpty()){
            deleteCardId.setVisibility(View.VISIBLE);
        }else{
            deleteCardId.setVisibility(View.GONE);
        }

        cardReaderReset = view.findViewById(R.id.card_reader_reset);
        cardReaderInfo = view.findViewById(R.id.card_reader_info);
        cardReaderThreshold = view.findViewById(R.id.card_reader_threshold);
        cardReaderSlider = view.findViewById(R.id.card_reader_slider);
        cardReaderReset.setOnClickListener(this);
        cardReaderInfo.setOnClickListener(this);
        // Fires for user drags and for programmatic setValues calls such as reset, keeping the
        // label in step. The cast truncates, so 42.7 becomes 42.
        cardReaderSlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull RangeSlider slider, float value, boolean fromUser) {
                thresholdValue = (int) value;
                cardReaderThreshold.setText(String.valueOf(thresholdValue));
            }
        });
        cardReaderSlider.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull RangeSlider slider) {}
            @Override
            public void onStopTrackingTouch(@NonNull RangeSlider slider) {
                profileData.setCardReaderThreshold(thresholdValue);
                profileData.setProfileData(prefs);
            }
        });

        thresholdValueDef = ProfileData.CARD_READER_THRESHOLD_DEFAULT;
        thresholdValue = profileData.getCardReaderThreshold();
        cardReaderSlider.setValues((float) thresholdValue);
        cardReaderThreshold.setText(String.valueOf(thresholdValue));

        buttonBack = activity.findViewById(R.id.btnback);
        buttonBack.setOnClickListener(this);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonMenu.setVisibility(View.GONE);
        // Back is offered only in settings mode; during first-time setup, Next and Skip move the
        // user on.
        if (isCardSetup) {
            buttonBack.setVisibility(View.VISIBLE);
        } else {
            buttonBack.setVisibility(View.GONE);

        }
        buttonBack.setOnClickListener(this);

        buttonNext = view.findViewById(R.id.btnNext);
        buttonSkip = view.findViewById(R.id.btnSkip);
        cardWizard = view.findViewById(R.id.id_card_wizard);
        buttonNext.setOnClickListener(this);
        buttonSkip.setOnClickListener(this);

        // The wizard is hidden when the fragment was added with the settings screen's class name
        // as its tag, or when a card is already set up; otherwise the first-time wizard is shown.
        if ((getTag() != null && getTag().equalsIgnoreCase(SettingsMainFragment.class.getName()))
                || isCardSetup) {
            initializeWizard(false);
        } else {
            initializeWizard(true);
        }
        // Sets the initial Next state, since the prefill above bypassed the text watcher.
        updateButtonStates();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores focus and the keyboard if the field was focused at the last configuration
        // change, then clears the flag so this happens once.
        if (isSearchFocused) {
            isSearchFocused = false;
            cardNumber.requestFocus();
            KeyboardUtils.showSoftKeyboard(activity, cardNumber);
        }

    }

    /**
     * Set in onConfigurationChanged and consumed by the next onResume.
     */
    private boolean isSearchFocused = Boolean.FALSE;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reset focus
        isSearchFocused = cardNumber.isFocused();
        getView().clearFocus();
    }




    //initialize cardWizard Design
    private void initializeWizard(boolean showWizard) {

        // True shows the progress wizard configured from NavManager's wizard data; false hides
        // Next, Skip and the wizard and switches to the settings title.
        if (showWizard) {
            cardWizard.setVisibility(View.VISIBLE);
            title.setText(R.string.title_id_card);
            NavWizardData wizardData = NavManager.getInstance().getWizardData(getContext());
            cardWizard.setConfig(wizardData);
        } else {
            buttonNext.setVisibility(View.GONE);
            buttonSkip.setVisibility(View.GONE);
            cardWizard.setVisibility(View.GONE);
            title.setText(R.string.title_id_card_settings);
        }
    }

    /**
     * Passes only non-empty strings of ASCII digits: "123" is true, while "", "12a" and null are
     * false.
     */
    private boolean isNumber(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("^[0-9]+$");
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.btnNext:
                // Trimmed so surrounding spaces are not sent; finishSetup is true, so a success
                // moves to the next wizard view.
                String cardNumberNext = cardNumber.getText().toString().trim();
                // Added below code to prevent multiple clicks
                Utils.preventDoubleClick(view);
                updateCardNumber(true, cardNumberNext);
                break;
            case R.id.btnSkip:
                // Skip saves the profile as it is and moves on without sending any number.
                profileData.setProfileData(prefs);
                Utils.preventDoubleClick(view);
                NavManager.getInstance().navigateToNextView(IdCardSetupFragment.this);
                break;
            case R.id.btnback:
                // Three outcomes. If the field is empty while a number is saved, the delete
                // confirmation opens. If the field is empty with nothing saved, or matches the
                // saved number ignoring case, it just goes back. Otherwise the new number is sent
                // with finishSetup false. Example: saved "1234" with field "" opens deleteCardId;
                // field "5678" calls updateCardNumber(false, "5678").
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                String cardNumberbtnback = cardNumber.getText().toString().trim();
                if (cardNumberbtnback == null || cardNumberbtnback.isEmpty() || cardNumberbtnback.equalsIgnoreCase(profileData.getIdCardNumber())) {
                    if (cardNumberbtnback.isEmpty() && profileData.getIdCardNumber() != null && !profileData.getIdCardNumber().isEmpty()) {
                        deleteCardId();
                    } else {
                        activity.onBackPressed();
                    }
                } else {
                    updateCardNumber(false, cardNumberbtnback);
                }
                break;

            case R.id.camera:
            case R.id.camera_text:
                // Without camera permission it goes through the request path; with it, the capture
                // dialog opens directly.
                if (ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                } else {
                    captureByCamera();
                }
                break;
            case R.id.card_number:
                updateButtonStates();
                break;
            case R.id.deleteCardId:
                // Added below code to prevent multiple clicks
                Utils.preventDoubleClick(view);
                deleteCardId();
                break;
            case R.id.card_reader_reset:
                // Reset writes the default to the label, profile, preferences and slider; the
                // slider's change listener then also sets thresholdValue to the default.
                cardReaderThreshold.setText(String.valueOf(thresholdValueDef));
                profileData.setCardReaderThreshold(thresholdValueDef);
                profileData.setProfileData(prefs);
                cardReaderSlider.setValues((float) thresholdValueDef);
                break;
            case R.id.card_reader_info:
                String titleText = getString(R.string.info_card_threshold_tittle);
                String messageText = getString(R.string.info_card_threshold_content);
                Utils.showDialog(context, titleText, messageText);
                break;
        }
    }

    private void requestCameraPermission() {

        // True when the user has denied the permission before without blocking further requests;
        // the explanation dialog is shown first, and the request is made only on OK.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                (Activity) context, Manifest.permission.CAMERA);

        if (shouldProvideRationale) {
            Utils.showOkCancelDialog(context, activity.getString(R.string.camera_permission), new Utils.DialogCallbacks() {
                @Override
                public void onOkClick(DialogInterface dialog, int which) {
                    // Calling requestPermissions on the fragment routes the result to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA);
                }

                @Override
                public void onCancelClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private void captureByCamera(){

        // Shows a confirmation first; only OK launches the camera, keeping the returned file for
        // onActivityResult.
        String titleText = context.getResources().getString(R.string.id_card_capture_title);
        String messageText = context.getResources().getString(R.string.id_card_capture_description);

        Utils.showOkCancelDialog(context, titleText, messageText, new Utils.DialogCallbacks() {
            @Override
            public void onOkClick(DialogInterface dialog, int which) {
                imageFile = TextRecognitionService.startActivityToTakePicture(activity);
            }

            @Override
            public void onCancelClick(DialogInterface dialog, int which) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // Capture continues only when exactly one result came back and it is granted; a denial
            // ends silently.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureByCamera();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 3 and RESULT_OK are processed, so a cancelled capture
        // leaves the field unchanged.
        if (requestCode == 3) {
        if (resultCode == Activity.RESULT_OK) {
            TextRecognitionService.findTextFromImage(getContext(), imageFile, new TextRecognitionService.TextRecognitionCallbacks() {
                @Override public void onSuccess(Text visionText) {
                    String idCardText = visionText.getText();
                    // Recognised text is trimmed and capped at 100 characters. For example, a
                    // 250-character read keeps the first 100. A capped result then trips the
                    // 100-character warning in afterTextChanged. In both branches the field gets
                    // focus and the keyboard so the user can correct the text.
                    if (idCardText.trim().length() > 100) {
                        idCardText = idCardText.trim().substring(0, 100);
                        cardNumber.setText(idCardText.trim());
                        cardNumber.requestFocus();
                        KeyboardUtils.showSoftKeyboard(activity, cardNumber);

                    } else {
                        cardNumber.setText(idCardText.trim());
                        cardNumber.requestFocus();
                        KeyboardUtils.showSoftKeyboard(activity, cardNumber);
                    }
                }

                @Override public void onFailure(Throwable throwable) {
                    // On recognition failure only a toast is shown; the field keeps its text.
                    Toast.makeText(context, R.string.id_card_capture_no_text, Toast.LENGTH_SHORT).show();
                }
            });
        }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // At 100 or more characters the warning and a red tint appear; below that they are reset
        // to black. For example, 99 characters look normal and 100 show the warning. Empty text
        // leaves the tint as it was, but the Next state is always refreshed.
        if (s != null) {
            if (!s.toString().isEmpty()) {
                if (s.toString().length() >= 100) {
                    errorMaxChar.setVisibility(View.VISIBLE);
                    ColorStateList redColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.wrong_pwd_color));
                    ViewCompat.setBackgroundTintList(cardNumber, redColor);
                } else {
                    errorMaxChar.setVisibility(View.GONE);
                    ColorStateList blackColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black));
                    ViewCompat.setBackgroundTintList(cardNumber, blackColor);
                }
            }
        }
        updateButtonStates();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done only hides the keyboard; returning false lets the default editor handling run as
        // well.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideSoftKeyboard(activity, v);
        }
        return false;
    }

    /**
     * Removes the fragment in the home container and pops the back stack, repeating for the
     * fragment count plus two passes.
     */
    private void clearStack(String fragmentTag) {
        if(getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            for(int x = 0; x <= fragmentManager.getFragments().size() + 1; x++){
                Fragment fragment = fragmentManager.findFragmentById(R.id.homefragment);
                if(fragment != null){
                    fragmentManager.beginTransaction().remove(fragment).commit();
                    fragmentManager.popBackStack();
                }
            }
        }
    }

    /**
     * The progress dialog is shown before any branch. A valid token goes straight to
     * updateCardNumberImpl. An expired token with a refresh token triggers a refresh first. With
     * no refresh token, or an exception while starting the refresh, the user is logged out.
     */
    private void updateCardNumber(Boolean finishSetup, String cardNo) {
        String message = getString(R.string.msg_please_wait);
        progressDialogUtils.showProgressDialog(message);
        String tokenExpiryDate = profileData.getTokenExpiryDate();
        if (!AuthUtils.isTokenExpired(tokenExpiryDate)) {
            updateCardNumberImpl(finishSetup, cardNo);
        } else {
            String refreshToken = profileData.getRefreshToken();
            if (refreshToken != null) {
                try {
                    new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(@Nullable Object response, Context context) {
                            // After a successful refresh, a modified role switches the profile to
                            // the free version, saves it and starts MainActivity instead of
                            // sending the number.
                            if (profileData.getRoleModified()) {
                                profileData.setFreeVersion(Boolean.TRUE);
                                profileData.setProfileData(prefs);
                                Intent intent = new Intent(activity, MainActivity.class);
                                startActivity(intent);
                            } else {
                                // Posted so that updateCardNumberImpl, which touches views, runs
                                // on the UI thread whichever thread delivers the callback.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCardNumberImpl(finishSetup, cardNo);
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFailed(@NonNull Object response, Context context) {
                            // The two-argument failure logs the user out; the four-argument
                            // failure below only hides the progress dialog.
                            doSessionOut();
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onFailed(@NonNull Object response, @Nullable String errorCode, String longErrorMessage, Context context) {
                            progressDialogUtils.hideProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    private void updateCardNumberImpl(Boolean finishSetup, String cardNo) {
        String token = profileData.getAuth0Token();
        // An empty cardNo is how deletion is requested.
        SetCardNumberTask setCardNumberTask = new SetCardNumberTask(context, token, cardNo);
        setCardNumberTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(@Nullable Object response, Context context) {
                // The response is cast to GoErrorCase, and its error flag selects between the
                // success and failure branches.
                GoErrorCase goErrorCase = (GoErrorCase) response;
                if (!goErrorCase.getError()) {
                    // An empty number clears both the field and the saved number and hides the
                    // delete icon. Otherwise the saved value is taken from the field's current
                    // trimmed text rather than from cardNo.
                    if (cardNo.isEmpty()) {
                        cardNumber.setText("");
                        profileData.setIdCardNumber("");
                        profileData.setProfileData(prefs);
                        cardNumber.setText(profileData.getIdCardNumber());
                        deleteCardId.setVisibility(View.GONE);
                    } else {
                        profileData.setIdCardNumber(cardNumber.getText().toString().trim());
                        profileData.setProfileData(prefs);
                        cardNumber.setText(profileData.getIdCardNumber());
                    }
                    // With finishSetup, it moves to the next wizard view; otherwise it goes back
                    // only if the profile says a card is set up.
                    if (finishSetup) {
                        profileData.setProfileData(prefs);
                        NavManager.getInstance().navigateToNextView(IdCardSetupFragment.this);
                    } else {
                        if (profileData.getIsCardSetup()) {
                            activity.onBackPressed();
                        }
                    }
                } else {
                    // On a server error the field is reset to the saved number, and the dialog is
                    // chosen by the error string, compared ignoring case.
                    cardNumber.setText(profileData.getIdCardNumber());
                    String errorStr = goErrorCase.getErrorStr();
                    if (errorStr.equalsIgnoreCase("invalid length")) {
                        String alertMessage = context.getString(R.string.error_id_card_invalid_length);
                        Utils.showDialog(context, alertMessage);
                    } else if (errorStr.equalsIgnoreCase("conflict")) {
                        String conflictErrorMessage = context.getString(R.string.error_id_card_conflict);
                        Utils.showDialog(context, conflictErrorMessage);
                    } else {
                        String unexpectedErrorMessage = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        Utils.showDialog(context, unexpectedErrorMessage);
                    }
                }
            }
        });
        setCardNumberTask.execute();
    }

    /**
     * Works only in setup mode. Next is enabled exactly when the untrimmed field is non-empty, so
     * "  " enables it, and clicking Next then sends the trimmed "" as an empty number.
     */
    private void updateButtonStates() {
        if (!isCardSetup && activity != null) {
            String cardNumberNext = cardNumber.getText().toString();
            if(!cardNumberNext.isEmpty()) {
                buttonNext.setEnabled(true);
                buttonNext.setTextColor(activity.getColor(R.color.white));
                buttonNext.setBackground(activity.getDrawable(R.drawable.button_enable));
            } else {
                buttonNext.setEnabled(false);
                buttonNext.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                buttonNext.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            }
        }
    }

    private void doSessionOut(){
        // Logs out through Auth0Login using the host activity.
        new Auth0Login().logout(activity);
    }

    private void deleteCardId(){
        AlertDialog.Builder deleteCardBuilder = null;
        // The keyboard is hidden before the dialog. Yes sends an empty number with finishSetup
        // false; No restores the saved number into the field.
        KeyboardUtils.hideSoftKeyboard(activity, getView());
        deleteCardBuilder = new AlertDialog.Builder(context);
        deleteCardBuilder.setMessage(R.string.delete_card_confirmation);
        deleteCardBuilder.setPositiveButton(R.string.tv_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                updateCardNumber(false, "");
            }
        })
                .setNegativeButton(R.string.tv_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cardNumber.setText(profileData.getIdCardNumber());
                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = deleteCardBuilder.create();
        alertDialog.show();
    }
}
