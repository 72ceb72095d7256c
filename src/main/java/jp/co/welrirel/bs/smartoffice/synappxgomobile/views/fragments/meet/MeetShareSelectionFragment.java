/*
 * Shows the choice between starting a meeting and sharing after an NFC tap, using the NFC and
 * device data passed in the fragment arguments. onCreateView takes over the host activity's
 * toolbar and copies the arguments into fields. onClick either navigates to the meeting list
 * through NavManager or starts ShareActivity and finishes the host. nfcData and backgroundNfcTap
 * are static, so every instance sees the same values. onDestroy and clearNfcData are the places
 * that reset them.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Date;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ConfigurableFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ShareFragment;

public class MeetShareSelectionFragment extends ConfigurableFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so the flag outlives this instance. onCreateView sets it from the "isBackgroundTap"
     * argument, and only clearNfcData sets it back to false.
     */
    private static Boolean backgroundNfcTap = false;
    private String mParam1;
    private String mParam2;
    private Activity activity;
    private Context context;

    private Button btnMeet;
    private Button btnShare;
    private ImageView buttonBack;
    private ImageView buttonMenu;
    private ImageView buttonPrintSettings;
    private TextView title;
    private View view;
    private ProfileData profileData;

    private SharedPreferences sharedPreferences;
    /**
     * Public and static, so every instance and other classes share one value. onCreateView
     * overwrites it whenever arguments exist, and onDestroy and clearNfcData null it.
     */
    public static NfcData nfcData;
    private DeviceDataItem deviceDataItem;
    /**
     * Wall-clock time in milliseconds, taken when the view is created with non-null NFC data.
     */
    private long nfcTime;

    /**
     * Both strings are stored in the arguments Bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static MeetShareSelectionFragment newInstance(String param1, String param2) {
        MeetShareSelectionFragment fragment = new MeetShareSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MeetShareSelectionFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meet_share_selection, container, false);
        context = getContext();
        activity = getActivity();
        // These views live in the host activity's layout, not in this fragment's view, so
        // getActivity() must be non-null here. Back is shown and routed to this class's onClick,
        // while menu and print settings are hidden.
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);

        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.meet_or_share);
        btnMeet = view.findViewById(R.id.btn_Meet);
        btnMeet.setOnClickListener(this);

        btnShare = view.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);

        // With a non-null Bundle, a missing "NfcData" key yields null and clears the static
        // nfcData. With no arguments at all, the value left by an earlier instance stays.
        Bundle bundle = getArguments();
        if(bundle != null){
            nfcData = bundle.getParcelable("NfcData");
            deviceDataItem = bundle.getParcelable("DeviceDataItem");
            backgroundNfcTap = bundle.getBoolean("isBackgroundTap", false);
        }

        if(nfcData != null){
            nfcTime = new Date().getTime();
        }

        // Mode 0 is Context.MODE_PRIVATE. ProfileData is loaded from this preferences file.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", 0);
        profileData = ProfileData.getInstance(sharedPreferences);

        return view;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_Meet:
                // Drops the arguments after a background tap, so the same NFC data is not read
                // again if the view is rebuilt.
                if(backgroundNfcTap){
                    setArguments(null);
                }
                if(getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    // The meeting list always receives isBackgroundTap as true, whatever flag this
                    // screen was opened with, along with IsManualBack and the same device and NFC
                    // data.
                    bundle.putBoolean("isBackgroundTap", true);
                    bundle.putBoolean("IsManualBack", true);
                    bundle.putParcelable("NfcData", nfcData);
                    NavManager.getInstance().navigateToView(R.id.action_meetShareSelectionFragment_to_meetingListFragment, bundle);
                }
                break;
            case R.id.btn_share:
                Fragment fr = new ShareFragment();
                if (getActivity()!= null) {
                    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();


                    String tag = fr.getClass().getName();
                    Bundle bund = new Bundle();
                    bund.putParcelable("DeviceDataItem", deviceDataItem);
                    bund.putBoolean("isBackgroundTap", true);
                    bund.putParcelable("NfcData", nfcData);

                    // Sharing leaves this activity: ShareActivity starts with the device and NFC
                    // extras, and the host finishes, so Back cannot return here.
                    Intent shr = new Intent(activity, ShareActivity.class);
                    shr.putExtras(bund);
                    startActivity(shr);
                    activity.finish();
                }
                break;
            case R.id.btnback:
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Clears the shared static NFC data, so a later instance starts without it unless its own
     * arguments supply one.
     */
    @Override
    public void onDestroy() {
        nfcData = null;
        super.onDestroy();
    }
    /**
     * Acts only when the screen was opened by a background tap. It then nulls the static NFC data,
     * drops the arguments and resets the flag.
     */
    public void clearNfcData(){
        if(backgroundNfcTap){
            nfcData = null;
            setArguments(null);
            backgroundNfcTap = false;
        }
    }
}
