/*
 * Shows the unlock success screen and, five seconds after each resume, moves on to the document
 * screen through FragmentUtils.goToDocFragment. onCreateView sets the activity's title to the
 * unlock label, hides the menu button and shows the back button. It also loads ProfileData from
 * the "MarvelMobile" preferences for that later navigation. While the view holds focus, the
 * hardware back key is consumed.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;

/**
 * UnlockDeviceSuccessFragment
 */
public class UnlockDeviceSuccessFragment extends ConfigurableFragment implements View.OnClickListener {

    private TextView title;
    private ImageView buttonBack;
    private ImageView buttonMenu;
    private Activity activity;
    private Context context;
    /**
     * Wait in milliseconds before goToMfpPage runs: 5000 ms is 5 seconds.
     */
    private static final int DELAY = 5000;
    private SharedPreferences sharedPrefrences;
    private ProfileData profileData;
    private Handler handler;

    /**
     * Empty constructor
     */
    public UnlockDeviceSuccessFragment() {
        // empty
    }


    /**
     * onCreateView
     * @param inflater           The LayoutInflater object that can be used to inflate views.
     * @param container          The parent view that the fragment's UI will attach to. If null, it's not attaching.
     * @param savedInstanceState If non-null, the fragment is being re-constructed from a previous saved state.
     * @return 本クラスのView
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unlock_device_success, container, false);
        context = getContext();
        activity = getActivity();
        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.btn_home_unlock);

        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        // The back button belongs to the activity's layout; this fragment installs itself as its
        // listener.
        buttonBack.setOnClickListener(this);

        sharedPrefrences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        // Loaded here, before onResume, because goToMfpPage passes it to the navigation helper.
        profileData = ProfileData.getInstance(sharedPrefrences);
        return rootView;
    }

    /**
     * onResume 画面再開時に呼ばれる
     *
     * 5秒待ってからMFP操作画面に遷移
     */
    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        // Runs 5 seconds after each resume; the pending navigation is removed on pause.
        handler.postDelayed(new Runnable() {
            public void run() {
                goToMfpPage();
            }

        }, DELAY);

        // Set backPress KeyListener
        getView().setFocusableInTouchMode(true);
        // The view must be focusable in touch mode and hold focus, or key events would not reach
        // the listener below.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Every event other than a key press, such as a key release, is consumed for all
                // keys.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                {
                    return true;
                }
                // A back key press is also consumed, so back navigation does not happen while this
                // view has focus. Any other key press returns false and is handled as usual.
                if ((keyCode == KeyEvent.KEYCODE_BACK))
                {
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * MFP画面に遷移
     */
    private void goToMfpPage(){
        // Skips navigation if the fragment is no longer attached when the delay ends; otherwise
        // the stored activity is cast to AppCompatActivity for the helper.
        if (getActivity() != null) {
            AppCompatActivity parent = (AppCompatActivity) activity;
            FragmentUtils.goToDocFragment(parent, profileData);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:


        }
    }
}
