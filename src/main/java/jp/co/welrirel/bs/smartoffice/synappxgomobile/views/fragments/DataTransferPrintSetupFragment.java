/*
 * Shows print settings for a file handed over in the data-transfer flow and starts the print
 * through DataTransferActivity. The arguments carry the token, file id, device and NFC data;
 * FragmentUtils saves them under "print_setup" when present and restores them when the fragment is
 * created without arguments, so a later instance still gets the last values. The print button
 * sends them to the activity, and the host's print-settings button opens the cloud print settings
 * screen.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.DataTransferActivity;

public class DataTransferPrintSetupFragment extends ConfigurableFragment implements View.OnClickListener {
    private Bundle bundle;
    private DeviceDataItem deviceDataItem;
    private NfcData nfcData;
    private ImageView buttonBack;
    private String token, fileId;
    private TextView tittle;
    private Button printButton;
    private ImageView buttonPrintSettings;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_transfer_print_setup, container, false);
        printButton = view.findViewById(R.id.data_transfer_print);
        printButton.setOnClickListener(this);
        Activity activity = getActivity();
        tittle = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.print_settings);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        // The host's shared print-settings button is shown here and routed to this fragment's
        // onClick, while the other screens hide it.
        buttonPrintSettings.setVisibility(View.VISIBLE);
        buttonPrintSettings.setOnClickListener(this);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonBack.setVisibility(View.GONE);
        bundle = getArguments();
        if (bundle != null) {
            FragmentUtils.saveState("print_setup", bundle);
        } else {
            this.bundle = FragmentUtils.restoreState("print_setup");
        }
        // Missing string keys fall back to empty strings, so printFile receives "" rather than
        // null for the token or file id.
        if (bundle != null) {
            token = bundle.getString("Token", "");
            deviceDataItem = bundle.getParcelable("DeviceDataItem");
            nfcData = bundle.getParcelable("NfcData");
            fileId = bundle.getString("FileId", "");
        }
        return view;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.data_transfer_print) {
            // Printing only happens when the host is a DataTransferActivity; in any other host the
            // tap does nothing.
            if (getActivity() != null && getActivity() instanceof DataTransferActivity) {
                ((DataTransferActivity) getActivity()).printFile(getContext(), token, deviceDataItem, nfcData, fileId);
            }
        } else if (id == R.id.btn_PrintSettings) {
            if (getActivity() != null && getActivity() instanceof DataTransferActivity) {
                // Puts a new PrintFromCloudSettingsChangeFragment into the homefragment container
                // of the host activity.
                FragmentUtils.goToFragment((DataTransferActivity) getActivity(), R.id.homefragment, new PrintFromCloudSettingsChangeFragment());
            }
        }
    }
}
