package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.bleServices.UnlockDeviceTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.UnlockNotifyTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

/**
 * Home screen of a signed-in user: print/scan/copy, share, unlock, meetings and check-in.
 */
public class HomeFragment extends ConfigurableFragment implements View.OnClickListener {

    /**
     * Checked in onRequestPermissionsResult so that only this fragment's Bluetooth request leads
     * to an unlock.
     */
    private static final int REQUEST_BLUETOOTH = 1;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;

    /**
     * Empty constructor
     */
    public HomeFragment() {
        // empty
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Kept for onClick and the task callbacks, which run while no getActivity call is made.
        activity = getActivity();
        // The same preferences file that AppDriver.profile reads in the tests; renaming it loses
        // the stored profile.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);

        // The toolbar belongs to the activity and keeps what the last screen set, so home sets
        // every part of it.
        TextView title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.app_name);
        activity.findViewById(R.id.btnmenu).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btnback).setVisibility(View.GONE);
        activity.findViewById(R.id.btn_PrintSettings).setVisibility(View.GONE);
        activity.findViewById(R.id.btn_refresh).setVisibility(View.GONE);
        activity.findViewById(R.id.adminSkip).setVisibility(View.GONE);
        activity.findViewById(R.id.btn_add_favorites).setVisibility(View.GONE);
        activity.findViewById(R.id.btn_show_favorites).setVisibility(View.GONE);

        view.findViewById(R.id.btn_home_print_scan_copy).setOnClickListener(this);
        view.findViewById(R.id.btn_home_share).setOnClickListener(this);
        view.findViewById(R.id.btn_home_unlock).setOnClickListener(this);
        view.findViewById(R.id.btn_home_check_in).setOnClickListener(this);
        View meet = view.findViewById(R.id.btn_home_meet);
        meet.setOnClickListener(this);
        // Meetings need the meeting licence and a Microsoft or Google sign-in, as in settings.
        meet.setVisibility(profileData.getIsMeetingLicense() && !Utils.isEnterpriseUser(activity) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_print_scan_copy:
                // The install status is refreshed first; it decides between the MFP screen and the
                // QR-code (free) screen. Home is not popped, the actions start from here.
                ProgressDialogUtils progressDialogUtils = new ProgressDialogUtils(activity);
                progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
                // The flag is not read here; the dialog is hidden before navigating, on every
                // answer.
                Utils.getMfpConfig(activity, sharedPreferences, profileData, new Utils.MfpConfigCallback() {
                    @Override
                    public void onChanged(boolean isConfigured) {
                        progressDialogUtils.hideProgressDialog();
                        FragmentUtils.goToDocFragment((AppCompatActivity) activity, profileData, R.id.homefragment);
                    }
                });
                break;
            case R.id.btn_home_share:
                // As from the meet-or-share screen: the share screen returns to a new main screen.
                startActivity(new Intent(activity, ShareActivity.class));
                activity.finish();
                break;
            case R.id.btn_home_meet:
                NavManager.getInstance().navigateToView(R.id.meetingListFragment);
                break;
            case R.id.btn_home_unlock:
                if (hasBluetoothPermissions()) {
                    unlock();
                } else {
                    // Requested through the fragment so the result comes back to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH);
                }
                break;
            case R.id.btn_home_check_in:
                // With the dialog showing, the next tap counts as a foreground tap: a check-in tag
                // checks in (only on home), any other device comes back here.
                Utils.showCheckInDialog(activity);
                // A new observer is added on every tap; it lives as long as the activity, not this
                // view.
                new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class).observe(getActivity(), new MarvelObserverCallback() {
                    @Override
                    public void onChanged(NfcDeviceData nfcDeviceData) {
                        Utils.showDialog(activity, Utils.getCheckinError(nfcDeviceData.getDeviceDataItem().getDeviceType(), activity));
                    }
                });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial ends here with no message; the user must tap unlock again to be asked again.
        if (requestCode == REQUEST_BLUETOOTH && hasBluetoothPermissions()) {
            unlock();
        }
    }

    /**
     * Scanning and connecting need runtime permissions from Android 12 on.
     */
    private boolean hasBluetoothPermissions() {
        // Below Android 12 this is true without a check, so the request above is only made on 12
        // and later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Sends the ID card number to the nearest card reader; on success the unlock screen follows,
     * which moves on to the MFP screen.
     */
    private void unlock() {
        // The card number and threshold are read at tap time, so a profile change applies to the
        // next tap.
        UnlockDeviceTask unlockDeviceTask = new UnlockDeviceTask(activity, true, profileData.getIdCardNumber(), profileData.getCardReaderThreshold());
        unlockDeviceTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object data, Context screenContext) {
                // The unlock is logged with the backend; the reader has no device id here.
                UnlockNotifyTask unlockNotifyTask = new UnlockNotifyTask(activity, profileData.getAuth0Token(), null);
                // Its result is not awaited; navigation below happens at once, whatever the notify
                // call returns.
                unlockNotifyTask.registerOnFinishCallBackListener(new MarvelApiCallbacks());
                unlockNotifyTask.execute();
                NavManager.getInstance().navigateToView(R.id.unlockDeviceSuccessFragment);
            }

            @Override
            public void onFailed(Object data, Context screenContext) {
                // Some failures are reported from a background thread.
                activity.runOnUiThread(() -> Utils.showDialog(activity, activity.getString(R.string.error_unlock_failed)));
            }

            @Override
            public void onFailed(Object data, String title, String message, Context context) {
                // Title and message are dropped, so every failure shows the same generic dialog.
                onFailed(data, context);
            }
        });
        unlockDeviceTask.execute();
    }
}
