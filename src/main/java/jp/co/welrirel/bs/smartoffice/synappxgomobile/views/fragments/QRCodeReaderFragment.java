/*
 * Starts a QR code scan as soon as the view is created and uses the scanned code to run a scan or
 * copy job on a device. The code must be JSON holding sessionKey, deviceId and endpoint. Together
 * with the serial number and the saved scan settings, these feed a GoLiteScanTask for the action
 * named by the lite_Action argument. When the job succeeds, GetDeviceInfoTask fetches the device
 * model name and stores it in the profile; once that call succeeds, the fragment moves on to the
 * scan or copy result screen. A cancelled scan, an unreadable code or any failed request shows a
 * message and ends in navigateBack.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.CopyProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteScanItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.goLiteServices.GetDeviceInfoTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.goLiteServices.GoLiteScanTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.QrOrientationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeReaderFragment extends Fragment {
    /**
     * Session key, device id and endpoint are filled from the scanned code, and the serial number
     * from the profile, before each task is built; action comes from the arguments.
     */
    private String endpoint, serialNumber, sessionKey, msgLoading, deviceId, action;
    private Activity activity;
    private View view;
    private SharedPreferences sharedPreferences;
    private GoLiteScanItem goLiteScanItem;
    private Context context;
    private ProfileData profileData;
    private CopyProperties copyProperties;
    private boolean isCanceled = Boolean.FALSE;
    /**
     * Becomes true once the user presses OK on the network failure dialog; after that, later
     * network failures in this fragment show no dialog.
     */
    private boolean isCanceledNtwrkDialog = Boolean.FALSE;
    private boolean isShowingDialog = Boolean.FALSE;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Profile, copy settings and scan settings are all loaded before the scan starts, because
        // the scan result handler uses them directly.
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        goLiteScanItem = Utils.getGoLiteScanItem(context);
        profileData = ProfileData.getInstance(sharedPreferences);
        copyProperties = CopyProperties.getInstance(sharedPreferences, context);
        // Restores the dialog flags when the fragment is recreated, so a network dialog the user
        // already dismissed stays suppressed.
        if (savedInstanceState != null) {
            isCanceled = savedInstanceState.getBoolean("IS_CANCELED", false);
            isCanceledNtwrkDialog = savedInstanceState.getBoolean("IS_CANCELED_NETWORK_DIALOG",false);
            isShowingDialog  = savedInstanceState.getBoolean("IS_SHOWING_UTILS_DIALOG", false);
        }
        // The scanner accepts only QR codes, may rotate with the device, shows no prompt text and
        // uses QrOrientationActivity as its capture screen; initiateScan starts it at once, and
        // the result comes back through onActivityResult.
        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setPrompt("");
        intentIntegrator.setCaptureActivity(QrOrientationActivity.class);
        intentIntegrator.initiateScan();
        // Reading the action after starting the scan still works, because the scan result is only
        // handled later, after this method has returned.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            action = bundle.getString("lite_Action", "");
        }
        return view;
    }

    private void showNetworkDialog(Context context1){
        AlertDialog.Builder
                builder = new AlertDialog.Builder(context1);
        // Not cancelable, so only the OK button closes it, and that button is the only place the
        // suppression flag is set.
        builder.setMessage(R.string.msg_network_failure).setCancelable(false).setPositiveButton(R.string.btn_ok, (dialog, id) -> {
            dialog.dismiss();
            isCanceledNtwrkDialog = Boolean.TRUE;
        });
        builder.show();
    }

    private void successNavigation() {
        try {
            if (getActivity() != null) {
                // Compared ignoring case; an action that is neither scan nor copy leaves the user
                // on this screen. Any exception thrown while navigating is printed and swallowed.
                if (action.equalsIgnoreCase("scan")) {
                    NavManager.getInstance().navigateToView(R.id.action_QRCodeReaderFragment_to_scanFragment);
                }
                if (action.equalsIgnoreCase("copy")) {
                    NavManager.getInstance().navigateToView(R.id.action_QRCodeReaderFragment_to_copySuccessFragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A second request, made only after the scan or copy job succeeded, using the device id,
     * session key and endpoint taken from the QR code.
     */
    private void getDeviceInfo() {

        serialNumber = profileData.getSerialNumber();
        GetDeviceInfoTask getDeviceInfoTask = new GetDeviceInfoTask(context, deviceId, sessionKey, serialNumber, endpoint);
        getDeviceInfoTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object object, Context context) {
                Log.d("GetDeviceInfo success", object==null ? "" : object.toString());

                // Expects a JSONObject holding device_info.model_name; a missing key or a result
                // of another type is caught here, so the model name is not saved but navigation
                // still goes ahead.
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    String modelName = jsonObject.getJSONObject("device_info").
                            getString("model_name").toString();
                    profileData.setLiteDeviceInfo(modelName);
                    profileData.setProfileData(sharedPreferences);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                successNavigation();

            }

            @Override
            public void onFailed(Object object, Context context) {
                if (object != null) {

                    Log.d("GetDeviceInfo Failed", object.toString());
                }
                navigateBack();}

            @Override
            public void onFailed(Object object, String errorCode, String error,
                                 Context context) {
                if (object != null) {
                    Log.d("Failed GetDeviceInfo", errorCode + "::" + error + ":::" + object.toString());
                } else {
                    Log.d("Failed GetDeviceInfo", errorCode + "::" + error + ":::");
                }
                navigateBack();
            }
        });
        getDeviceInfoTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that belong to another request code, and
        // those are ignored; a result with null contents means the scanner closed without reading
        // a code.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                data.getStringExtra("SCAN_RESULT");
                data.getStringExtra("SCAN_RESULT_FORMAT");
                try {
                    // On a JSONException the QR code is reported as not recognised and the user
                    // is returned without running the task below.
                    JSONObject jsonObject = new JSONObject(result.getContents());
                    // getString throws when a key is missing, so valid JSON that lacks, for
                    // example, endpoint takes the same error path as text that is not JSON at all.
                    sessionKey = jsonObject.getString("sessionKey");
                    deviceId = jsonObject.getString("deviceId");
                    endpoint = jsonObject.getString("endpoint");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showDialog(context, getString(R.string.error_go_lite_qr_code_not_correct));
                    navigateBack();
                    return;
                }
                msgLoading = getString(R.string.msg_please_wait);

                // Addresses are gathered from the saved scan settings even when scan-to-me is
                // selected, in which case this list is not used.
                ArrayList<ScanEmailItem> emailList = goLiteScanItem.getEmailList();
                ArrayList<String> emails = new ArrayList<>();
                for (ScanEmailItem scan : emailList) {
                    emails.add(scan.getEmail());
                }
                // Example: addresses a@x and b@x become "a@x,b@x,", and the trailing comma is
                // removed to give "a@x,b@x"; an empty list gives an empty string because nothing
                // is appended or deleted. With scan-to-me selected, the value is only the
                // scan-to-me address.
                StringBuilder scanToEmail = new StringBuilder();
                if (!goLiteScanItem.getScanToMeSelected()) {
                    for (String email : emails) {
                        scanToEmail = scanToEmail.append(email).append(",");
                    }
                    if (scanToEmail.length() >= 1) {
                        scanToEmail = scanToEmail.deleteCharAt(scanToEmail.length() - 1);
                    }
                } else {
                    scanToEmail = scanToEmail.append(goLiteScanItem.getIsScanToMeEmail());
                }

                // Read from the profile just before the task is built, so the task gets the serial
                // number currently stored.
                serialNumber = profileData.getSerialNumber();
                GoLiteScanTask goLiteScanTask = new GoLiteScanTask(context, true, action,
                        deviceId, msgLoading, sessionKey, serialNumber, goLiteScanItem, scanToEmail.toString(), copyProperties, endpoint);
                goLiteScanTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                    @Override
                    public void onSuccessFully(Object object, Context context) {
                        Log.d("GO Lite Scan or Copy success", object.toString());
                        // The result screen is reached only through the device info callback, not
                        // directly from here.
                        getDeviceInfo();

                    }

                    @Override
                    public void onFailed(Object object, Context context) {
                        if (object != null) {
                            Log.d("GO Lite Scan or Copy Failed", object.toString());
                            // Any failure other than a Volley network or no-connection error is
                            // reported as an unrecognised QR code; in this overload a null object
                            // skips every dialog.
                            if (!(object instanceof NetworkError)
                                    && !(object instanceof NoConnectionError)) {
                                Utils.showDialog(context, getString(R.string.error_go_lite_qr_code_not_correct));
                            } else {
                                // The network dialog is skipped when a dialog from Utils is
                                // already showing or the user has dismissed one before, so
                                // repeated failures do not stack dialogs.
                                if (Utils.isDialogShowing() == Boolean.TRUE
                                        || isCanceledNtwrkDialog == Boolean.TRUE) {
                                    //Do not something
                                } else {
                                    showNetworkDialog(context);
                                }
                            }
                        }
                        // Every failure path ends by leaving this screen, whether or not a dialog
                        // was shown.
                        navigateBack();
                    }

                    @Override
                    public void onFailed(Object object, String errorCode, String error, Context context) {
                        if (object != null) {
                            Log.d("Failed GO Lite Scan or Copy ", errorCode + "::" + error + ":::" + object.toString());
                        } else {
                            Log.d("Failed GO Lite Scan or Copy ", errorCode + "::" + error + ":::");
                        }
                        // Unlike the two-argument overload, a null object here fails both
                        // instanceof checks and so shows the wrong-code dialog.
                        if (!(object instanceof NetworkError) && !(object instanceof NoConnectionError)) {
                            Utils.showDialog(context, getString(R.string.error_go_lite_qr_code_not_correct));
                        } else {
                            if (Utils.isDialogShowing() == Boolean.TRUE
                                    || isCanceledNtwrkDialog == Boolean.TRUE) {
                                //Do not something
                            } else {
                                showNetworkDialog(context);
                            }

                        }
                        navigateBack();
                    }
                });
                goLiteScanTask.execute();
            } else {
                // The scanner returned no contents, so no task runs.
                Toast.makeText(getActivity(), getString(R.string.qr_code_error_msg), Toast.LENGTH_LONG).show();
                navigateBack();
            }
        }

    }

    /**
     * Goes to the goLiteScanFragment or copyFragment destination when the user has turned on the
     * QR prompt option for that action, which is set in QrCodeReaderConfirmationFragment;
     * otherwise it presses back in the activity.
     */
    private void navigateBack() {
        if (action.equalsIgnoreCase("scan") && profileData.isQrPromptDialogScan()) {
            NavManager.getInstance().navigateToView(R.id.action_QRCodeReaderFragment_to_goLiteScanFragment);
        } else if (action.equalsIgnoreCase("copy") && profileData.isQrPromptDialogCopy()) {
            NavManager.getInstance().navigateToView(R.id.action_QRCodeReaderFragment_to_copyFragment);
        } else {
            getActivity().onBackPressed();
        }

    }

}
