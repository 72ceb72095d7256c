/*
 * Shows a rolling passcode built from the MFA barcode URI stored in ProfileData and lets the user
 * send the current value. While the fragment is resumed, a Handler-driven runnable regenerates the
 * code once per second and writes it to both the screen and the passcode field; onPause removes
 * the pending run. Tapping Send hands that field, the device id taken from the arguments and the
 * stored Auth0 token to SendPasscodeTask, then navigates back; Cancel and the activity's back
 * button only navigate back.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Token;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.SendPasscodeTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

public class SendPasscodeFragment extends ConfigurableFragment implements View.OnClickListener{

    /**
     * Argument key whose boolean value is read in onCreateView, defaulting to false when the key
     * is absent.
     */
    public static final String INITIAL_PASSCODE = "INITIAL_PASSCODE";
    private Activity activity;
    private Context context;
    private ImageView backButton;
    private Button sendButton;
    private Button cancelButton;
    private TextView passcodeText;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;

    private boolean isInitialPasscode = false;
    private String displayMode = "";
    private String barcodeUrl = "";
    /**
     * Written by generatePasscode on every tick and read when Send is tapped, so the value sent is
     * whatever was shown last; it stays empty if no code was ever generated.
     */
    private String passcode = "";
    private String deviceId = "";

    private static final int PASSCODE_UPDATE_INTERVAL = 1000;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler passcodeHandler = new Handler();

    Runnable passcodeGenerator = new Runnable() {
        @Override
        public void run() {
            generatePasscode();

            // The runnable reschedules itself after each run, even when generation returned early,
            // so the loop keeps going until stopPasscodeTask removes the pending post.
            passcodeHandler.postDelayed(passcodeGenerator, PASSCODE_UPDATE_INTERVAL);
        }
    };

    private void startPasscodeTask() {
        // With no stored barcode URI the loop never starts, so the text view keeps its layout
        // content and passcode stays empty.
        if (!profileData.getMfaBarcodeUri().isEmpty()) {
            // Calling run directly produces the first code immediately instead of after a
            // one-second delay, and that call schedules the following ones.
            passcodeGenerator.run();
        }
    }

    private void stopPasscodeTask() {
        passcodeHandler.removeCallbacks(passcodeGenerator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_send_passcode, container, false);
        context = getContext();
        activity = getActivity();
        // The back button and header title belong to the host activity's layout, not rootView, so
        // this fragment replaces the activity button's click listener.
        backButton = activity.findViewById(R.id.btnback);
        passcodeText = rootView.findViewById(R.id.passcode_text);
        sendButton = rootView.findViewById(R.id.send_button);
        cancelButton = rootView.findViewById(R.id.cancel_button);

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Activity.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);

        TextView headerTitle = activity.findViewById(R.id.tvSendPasscode);
        headerTitle.setVisibility(View.GONE);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            isInitialPasscode = bundle.getBoolean(INITIAL_PASSCODE, false);
            displayMode = bundle.getString("DISPLAY_MODE", "");
            deviceId = bundle.getString("DeviceId", "");
        }

        // Read once here only to decide on the warning toast; generatePasscode reads the URI from
        // profileData again on every tick.
        barcodeUrl = profileData.getMfaBarcodeUri();

        if (barcodeUrl.isEmpty()) {
            String message = context.getResources().getString(R.string.mfa_not_configured);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startPasscodeTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPasscodeTask();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                // The screen is left right after the send starts, without waiting for its result;
                // the result is reported through the progress dialog and toasts on the callback's
                // context.
                sendPasscode(passcode);
                goBack();
                break;

            case R.id.cancel_button:
                goBack();
                break;

            case R.id.btnback:
                goBack();
                break;

            default:
                break;
        }
    }

    private void goBack() {
        activity.onBackPressed();
    }

    private void generatePasscode() {
        String clearBarcodeUrl = profileData.getMfaBarcodeUri();

        Token token = null;
        try {
            // A fresh Token is built from the URI on each tick; if the URI is rejected, the
            // previous passcode and displayed text are left unchanged.
            token = new Token(clearBarcodeUrl);
        } catch (Token.TokenUriInvalidException e) {
            e.printStackTrace();
            return;
        }

        passcode = token.generateCodes().getCurrentCode();
        passcodeText.setText(passcode);
    }

    private void sendPasscode(String passcode){
        final ProgressDialogUtils progressDialogUtils = new ProgressDialogUtils(getActivity());
        progressDialogUtils.showProgressDialog(getString(R.string.msg_please_wait));

        String auth0Token = profileData.getAuth0Token();

        SendPasscodeTask sendPasscodeTask = new SendPasscodeTask(getContext(), passcode, deviceId, auth0Token, true);
        sendPasscodeTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object o, Context context) {
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailed(Object params, Context context) {
                progressDialogUtils.hideProgressDialog();
                Toast.makeText(context, context.getResources().getString(R.string.error_mfa_send_passcode_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(Object params, String errorCode, String errorMessage, Context context) {
                progressDialogUtils.hideProgressDialog();

                // Error code "101" shows the agent-not-connected message formatted with
                // errorMessage; any other code falls back to the generic send-failure text.
                if (errorCode.equalsIgnoreCase("101")) {
                    Toast.makeText(context, String.format(context.getResources().getString(R.string.error_agent_not_connected), errorMessage), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_mfa_send_passcode_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
        sendPasscodeTask.execute();
    }
}
