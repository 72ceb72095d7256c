/*
 * Prompts the user to tap an NFC tag, either to share a URL or to share or print, and on resume
 * asks DataTransferActivity to load NFC data. The two flags travel in the arguments set by the
 * two-argument constructor, and together they choose the title and whether the tap prompt and NFC
 * image are visible. In onResume the ongoing-meeting flag and the profile's stored NFC values
 * decide which loader, if any, runs.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.DataTransferActivity;

public class DataTransferPromptFragment extends ConfigurableFragment {

    private TextView title;
    private Activity activity;
    private Boolean urlShare;
    private Boolean isOngoingMeeting;
    private TextView tvTapNfc;
    private ImageView tapNfc;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;

    /** Used when the system recreates the fragment; its arguments come back with it. */
    public DataTransferPromptFragment() {
    }

    /**
     * The flags go into the arguments, so they survive when the system recreates the fragment.
     * Passing null for either Boolean throws when it is unboxed.
     */
    public DataTransferPromptFragment(Boolean urlShare, Boolean isOngoingMeeting) {
        Bundle args = new Bundle();
        args.putBoolean("urlShare", urlShare);
        args.putBoolean("isOngoingMeeting", isOngoingMeeting);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_transfer_prompt, container, false);
        // getArguments() is dereferenced directly, so an instance built with the no-argument
        // constructor must be given arguments before its view is created; a missing key reads as
        // false.
        urlShare = getArguments().getBoolean("urlShare");
        isOngoingMeeting = getArguments().getBoolean("isOngoingMeeting");
        activity = getActivity();
        title = getActivity().findViewById(R.id.tvTitleScreen);
        tvTapNfc = view.findViewById(R.id.tv_data_transfer_prompt);
        tapNfc = view.findViewById(R.id.nfcTag);
        // Sharing a URL with no meeting shows the share-URL prompt; sharing a URL during a meeting
        // hides the prompt and image; otherwise they show unless a meeting is ongoing, keeping the
        // layout's prompt text. INVISIBLE keeps their space in the layout.
        if (urlShare) {
            title.setText(R.string.btn_home_share);
            if (!isOngoingMeeting) {
                tvTapNfc.setText(R.string.tap_nfc_to_share_url);
                tvTapNfc.setVisibility(View.VISIBLE);
                tapNfc.setVisibility(View.VISIBLE);
            } else {
                tvTapNfc.setVisibility(View.INVISIBLE);
                tapNfc.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isOngoingMeeting) {
                tvTapNfc.setVisibility(View.INVISIBLE);
                tapNfc.setVisibility(View.INVISIBLE);
            } else {
                tvTapNfc.setVisibility(View.VISIBLE);
                tapNfc.setVisibility(View.VISIBLE);
            }
            title.setText(R.string.title_share_or_print);
        }
        // profileData is set here and read in onResume, which runs after the view has been
        // created.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An ongoing meeting always uses the meeting loader. Without one, nothing runs when both
        // NFC values are empty or both are set; loadNFCdata runs only when exactly one of them is
        // empty.
        if (isOngoingMeeting) {
            if (activity != null && activity instanceof DataTransferActivity) {
                ((DataTransferActivity) activity).loadNfcDataIfMeetingisOnGoing();
            }
        } else if (profileData.getNfcForDisplay().isEmpty() && profileData.getNfcForMfp().isEmpty()) {
        } else if (profileData.getNfcForDisplay().isEmpty() || profileData.getNfcForMfp().isEmpty()) {
            // Only one of the NFC tags is configured
            if (activity != null && activity instanceof DataTransferActivity) {
                ((DataTransferActivity) activity).loadNFCdata();
            }
        }
    }
}
