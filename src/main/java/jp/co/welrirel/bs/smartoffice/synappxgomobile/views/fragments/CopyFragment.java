/*
 * Shows the copy options for a device (number of copies, two-sided mode, color mode, staple),
 * saves every change through the CopyProperties singleton into shared preferences, and on Start
 * Copy either opens a QR-code flow or sends a copy job to the device. Device details arrive in the
 * fragment arguments or from an NFC tap relayed by the activity-scoped NfcDeviceViewModel. The tap
 * data, its time and the background-tap flag are static, so they outlive a single fragment
 * instance. doCopy sends the job only when a tap is no older than five minutes; otherwise it asks
 * for a fresh tap. The job runs through copyTask, which opens the success screen when the response
 * arrives.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import java.util.Date;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.NfcReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.CopyProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.CopyTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

/**
 * Acts as its own listener for clicks on the toolbar and option views, for NFC results, and for
 * press-and-hold touches on the copy-count arrows.
 */
public class CopyFragment extends ConfigurableFragment implements View.OnClickListener, NfcApiCallback, View.OnTouchListener {


    /**
     * Static, so a tap stored by one instance is still seen by the next; doCopy and copyTask clear
     * it once it is used up or has gone stale.
     */
    private static NfcData nfcData = null;
    /**
     * Time of the last usable tap in epoch milliseconds; doCopy turns it into elapsed minutes and
     * only accepts five or fewer.
     */
    private static long nfcTime = 0;
    /**
     * True when a tap was stored without its data being read yet, or when the arguments say so;
     * copyTask keeps nfcData for the success screen only while this is true.
     */
    private static Boolean isBackgroundNfcTap = false;
    /**
     * Milliseconds between repeated steps while an arrow is held down.
     */
    private static int INCREMENT_DELAY = 25;
    /**
     * Milliseconds an arrow must be held before repeating starts. Holding "up" for two seconds
     * gives one step at once and then a step every 25 ms for the last second, about 41 steps in
     * all, stopping at 999.
     */
    private static int INITIAL_DELAY = 1000;
    private TextView twoSidedCopyText, colorModeText, stapleText;
    private ImageView buttonMenu, buttonBack, buttonPrintSettings, buttonRefresh;
    private Context context;
    private Activity activity;
    private DeviceDataItem deviceDataItem;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private String deviceName, sessionId, deviceLocation, deviceId, deviceIp;
    private TextView copiesText, tvTwoSidedCopy, tvColorMode, tvStaple, title;
    private EditText tvCopies;
    private Button startCopy;
    private CopyProperties copyProperties;
    private NfcDeviceViewModel nfcDeviceViewModel;
    private ImageView upArrow, downArrow;
    /**
     * Index of the chosen two-sided option within the CopyProperties tables; the option dialog
     * uses it to pre-check a radio button.
     */
    private int twoSidedCopy = 0;
    /**
     * Index of the chosen color mode within the CopyProperties tables.
     */
    private int colorMode = 0;
    /**
     * Index of the chosen staple option within the CopyProperties tables.
     */
    private int staple = 0;
    private String workspaceName = "", workspaceId = "";
    /**
     * Bounds for the copy count, used by updateView and by the arrow steps.
     */
    private int minCopiesValue = 1;
    private int maxCopiesValue = 999;
    /**
     * Stands for an empty or zero text field; updateView draws it the same way as the minimum.
     */
    private int zeroCopyValue = 0;


    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; the arrow repeat runnables run on it.
     */
    private Handler spinHandler = new Handler();
    /**
     * Set on press and cleared on release; each repeat runnable checks it before it steps and
     * reschedules.
     */
    private boolean counting = false;
    private ProgressDialogUtils progressDialogUtils;
    /**
     * The option dialog built most recently; every cancel and radio handler dismisses this shared
     * field, and updateDialogDisplay re-shows it.
     */
    AlertDialog copyDialog = null;
    /**
     * onConfigurationChanged sets this to false so the next onCreateView keeps the device fields
     * it already holds instead of reading the arguments again; that pass then sets it back to
     * true.
     */
    private Boolean isFirstTimeCreate = true;
    private NfcDeviceData nfcDeviceData;

    /**
     * Returns a fragment without arguments; onCreateView takes device and tap data only from
     * arguments set before the fragment is shown.
     */
    public static CopyFragment newInstance(String param1, String param2) {
        CopyFragment fragment = new CopyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_copy, container, false);
        // Context and activity are cached here for use by the click, dialog and network callbacks
        // later on.
        context = getContext();
        activity = getActivity();
        progressDialogUtils = new ProgressDialogUtils(activity);

        // Scoped to the activity, so NFC results the activity posts reach whichever copy screen is
        // observing.
        nfcDeviceViewModel = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);


        // Runs on a normal create. After a configuration change the device fields held by this
        // instance are kept as they are.
        if (isFirstTimeCreate) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // The keys read below must match the ones writers use; replaceFragment writes the
                // same "IsBackgrounfTapNfc" key.
                nfcData = bundle.getParcelable("NfcData");
                deviceDataItem = bundle.getParcelable("DeviceDataItem");
                if (deviceDataItem != null) {
                    deviceName = deviceDataItem.getDeviceName();
                    deviceLocation = deviceDataItem.getLocation();
                    deviceId = deviceDataItem.getDeviceId();
                    deviceIp = deviceDataItem.getNetworkAddress();
                    workspaceName = deviceDataItem.getWorkSpaceName();
                    workspaceId = deviceDataItem.getWorkSpaceID();
                }
                // A missing session id becomes an empty string, not null.
                sessionId = bundle.getString("sessionID", "");
                // Defaults to false, so a bundle without this key ends any earlier background-tap
                // state.
                isBackgroundNfcTap = bundle.getBoolean("IsBackgrounfTapNfc", false);
            }
            // The tap time is read only when a bundle was given and the tap was a background one.
            if (isBackgroundNfcTap && bundle != null) {
                nfcTime = bundle.getLong("NfcTime", 0);
            }
        } else {
            // Resets the flag so only one create after a configuration change skips the arguments.
            isFirstTimeCreate = true;
        }

        // The same preferences file backs both singletons below, and every option change is
        // written back to it.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        copyProperties = CopyProperties.getInstance(sharedPreferences, context);
        profileData = ProfileData.getInstance(sharedPreferences);
        // The title and the toolbar buttons belong to the activity layout, not this fragment's
        // view, so they are looked up on the activity and set again each time the view is created.
        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.copy);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.VISIBLE);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        buttonPrintSettings.setOnClickListener(this);
        startCopy = view.findViewById(R.id.btn_start_copy);
        startCopy.setOnClickListener(this);
        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);

        tvCopies = view.findViewById(R.id.tv_copies);
        tvTwoSidedCopy = view.findViewById(R.id.tv_two_sided_copy);
        tvColorMode = view.findViewById(R.id.tv_color_mode);
        tvStaple = view.findViewById(R.id.tv_staple);

        copiesText = view.findViewById(R.id.copies);
        twoSidedCopyText = view.findViewById(R.id.two_sided_copy);
        colorModeText = view.findViewById(R.id.color_mode);
        stapleText = view.findViewById(R.id.staple);

        copiesText.setText(getString(R.string.copies) + ":");
        twoSidedCopyText.setText(getString(R.string.two_sided_copy) + ":");
        colorModeText.setText(getString(R.string.copy_color));
        stapleText.setText(getString(R.string.staple) + ":");

        tvCopies.setOnClickListener(this);
        tvTwoSidedCopy.setOnClickListener(this);
        tvColorMode.setOnClickListener(this);
        tvStaple.setOnClickListener(this);

        // Rejects any keystroke whose resulting number would fall outside 1 to 999.
        tvCopies.setFilters(new InputFilter[]{new CopiesInputRangeFilter()});
        upArrow = view.findViewById(R.id.up_arrow);
        downArrow = view.findViewById(R.id.down_arrow);

        // Saves a typed count when Done or Enter is pressed, so the count persists without using
        // the arrows.
        tvCopies.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                try {
                    if (((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                        // An empty field is first refilled with the saved count, so the parse
                        // below reads that value rather than failing.
                        if (textView.getText().toString() == null || textView.getText().toString().isEmpty()) {
                            tvCopies.setText(String.valueOf(copyProperties.getCopies()));
                        }
                        // Only positive values are stored; a parse failure is caught below and
                        // only printed.
                        if (Integer.parseInt(textView.getText().toString()) > 0) {
                            copyProperties.setCopies(Integer.parseInt(textView.getText().toString()));
                            copyProperties.setCopyProperties(sharedPreferences);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        // Keeps the field free of leading zeros and keeps the arrow icons in step with whatever
        // the field shows.
        tvCopies.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1 && s.equals("0")) {
                    tvCopies.setText("");
                }
                // Drops one leading zero per pass, and the setText starts the watcher again.
                // Deleting the "1" from "10" leaves "0", which becomes an empty field.
                if (s.length() > 0 && s.charAt(0) == '0') {
                    CharSequence zeroNRemoved = s.subSequence(1, s.length());
                    tvCopies.setText(zeroNRemoved);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only the arrow icons change here; an empty or zero field draws the same icons as
                // the minimum.
                if (s != null && !s.toString().isEmpty()) {
                    if (Integer.parseInt(s.toString()) > 0) {
                        int copiesInput = Integer.parseInt(s.toString());
                        updateView(copiesInput);
                    } else {
                        updateView(zeroCopyValue);
                    }
                } else {
                    updateView(zeroCopyValue);
                }
            }
        });

        // Both arrows share onTouch, which tells them apart by view id.
        upArrow.setOnTouchListener(this);
        downArrow.setOnTouchListener(this);


        // Sets the arrows for the saved count; onResume puts the count itself into the field.
        updateView(copyProperties.getCopies());

        // Finds the saved two-sided value in the value table and shows the label at the same index
        // from the parallel string table. If nothing matches, the layout's default text stays and
        // the index stays 0.
        for (int i = 0; i < (copyProperties.twoSidedCopy()).length; i++) {
            if (copyProperties.twoSidedCopy()[i].equals(copyProperties.getTwoSidedCopy())) {
                tvTwoSidedCopy.setText(copyProperties.stringTableByTwoSidedCopy(context)[i]);
                twoSidedCopy = i;

                // The icon is chosen by comparing the localized label, so the string resources and
                // the label table must agree; any label not listed falls through to the last icon.
                if (copyProperties.stringTableByTwoSidedCopy(context)[i].equalsIgnoreCase(getString(R.string.one_to_one))) {
                    tvTwoSidedCopy.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_1to1_1x), null);
                } else if (copyProperties.stringTableByTwoSidedCopy(context)[i].equalsIgnoreCase(getString(R.string.one_to_two))) {
                    tvTwoSidedCopy.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_2to1_1x), null);
                } else if (copyProperties.stringTableByTwoSidedCopy(context)[i].equalsIgnoreCase(getString(R.string.two_to_two))) {
                    tvTwoSidedCopy.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_2to2_1x), null);
                } else {
                    tvTwoSidedCopy.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_1to2_1x), null);
                }
                break;
            }
        }

        // Same lookup as above for color mode: a value match gives the index and the label, and
        // the label picks the icon.
        for (int i = 0; i < (copyProperties.colorMode()).length; i++) {
            if (copyProperties.colorMode()[i].equals(copyProperties.getColorMode())) {
                tvColorMode.setText(copyProperties.stringTableByColorMode(context)[i]);
                colorMode = i;

                if (copyProperties.stringTableByColorMode(context)[i].equalsIgnoreCase(getString(R.string.print_auto))) {
                    tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_auto_1x), null);
                } else if (copyProperties.stringTableByColorMode(context)[i].equalsIgnoreCase(getString(R.string.print_color))) {
                    tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_color_1x), null);
                } else {
                    tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_mono_1x), null);
                }
                break;
            }
        }


        // Same lookup for staple; a label matching none of the known staple types gets no icon at
        // all.
        for (int i = 0; i < (copyProperties.staple()).length; i++) {
            if (copyProperties.staple()[i].equals(copyProperties.getStaple())) {
                tvStaple.setText(copyProperties.stringTableByStaple(context)[i]);
                staple = i;

                if (copyProperties.stringTableByStaple(context)[i].equalsIgnoreCase(getString(R.string.saddle_stitch))) {
                    tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_saddle_1x), null);
                } else if (copyProperties.stringTableByStaple(context)[i].equalsIgnoreCase(getString(R.string.one_staple_left))) {
                    tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_1_staple_1x), null);
                } else if (copyProperties.stringTableByStaple(context)[i].equalsIgnoreCase(getString(R.string.two_staples))) {
                    tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_staples_1x), null);
                } else if (copyProperties.stringTableByStaple(context)[i].equalsIgnoreCase(getString(R.string.stapleless_staple))) {
                    tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_stapleless_1x), null);
                } else {
                    tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
            }
        }

        // Nothing from an earlier observer callback is kept once the view is rebuilt.
        nfcDeviceData = null;
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the field from the saved count each time the screen returns, which also
        // refreshes the arrows through the text watcher.
        tvCopies.setText(String.valueOf(copyProperties.getCopies()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Makes the next onCreateView keep the current device fields.
        isFirstTimeCreate = false;
        // Dismisses and re-shows an open option dialog so it is laid out again for the new
        // configuration.
        updateDialogDisplay();
    }

    /**
     * Checks each edit against the copy range before the field accepts it.
     */
    private class CopiesInputRangeFilter implements InputFilter {
        /**
         * These bounds belong to the filter itself and shadow the fragment's fields of the same
         * names.
         */
        private int minCopiesValue = 1;
        private int maxCopiesValue = 999;

        public CopiesInputRangeFilter() {

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {

                // The candidate is the old text followed by the new characters, whatever the
                // cursor position. With "99" and a typed "9" it checks 999 and accepts; with "999"
                // and a typed "1" it checks 9991 and rejects. Non-digit or empty input throws and
                // is rejected.
                int input = Integer.parseInt(dest.toString() + source.toString());
                // Accepts the bounds in either order by passing them to isInRange as lower and
                // upper.
                if (maxCopiesValue > minCopiesValue) {
                    if (isInRange(minCopiesValue, maxCopiesValue, input))
                        return null;
                } else {
                    if (isInRange(maxCopiesValue, minCopiesValue, input))
                        return null;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            // Returning an empty string drops the edit, while returning null above keeps it
            // unchanged.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Inclusive range test that works whichever of a and b is larger: isInRange(1, 999,
            // 999) is true and isInRange(1, 999, 0) is false.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }

    }


    /**
     * Only swaps arrow images; it never changes the count. The down arrow looks disabled at 0 or
     * 1, the up arrow at 999, and both look enabled in between.
     */
    private void updateView(int copiesInput) {

        if (copiesInput == minCopiesValue || copiesInput == zeroCopyValue) {
            upArrow.setImageResource(R.drawable.icon_spinner_up_1x);
            downArrow.setImageResource(R.drawable.icon_spinner_down_disable_1x);
        } else if (copiesInput == maxCopiesValue) {
            upArrow.setImageResource(R.drawable.icon_spinner_up_disable_1x);
            downArrow.setImageResource(R.drawable.icon_spinner_down_1x);
        } else {
            upArrow.setImageResource(R.drawable.icon_spinner_up_1x);
            downArrow.setImageResource(R.drawable.icon_spinner_down_1x);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Closes the keyboard so a half-typed value does not stay open while the arrows change the
        // field.
        KeyboardUtils.hideSoftKeyboard(activity, getView());
        int id = v.getId();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A callback still queued from an earlier press is removed first.
                spinHandler.removeCallbacksAndMessages(null);
                counting = true;
                if (id == R.id.up_arrow) {
                    countUp();   // Once before initial delay
                    spinHandler.postDelayed(spinUpRunnable, INITIAL_DELAY);
                } else if (id == R.id.down_arrow) {
                    countDown();  // Once before initial delay
                    spinHandler.postDelayed(spinDownRunnable, INITIAL_DELAY);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                counting = false;
                break;
        }
        // Consuming the event is what makes the matching up and cancel events arrive here, so they
        // can clear counting.
        return true;
    }

    /**
     * Reschedules itself every INCREMENT_DELAY while counting is true; after release the next run
     * sees false and stops the chain.
     */
    private Runnable spinUpRunnable = new Runnable() {
        @Override
        public void run() {
            if (counting) {
                countUp();
                spinHandler.postDelayed(this, INCREMENT_DELAY);
            }
        }
    };

    /**
     * Mirror of the up runnable, stepping down.
     */
    private Runnable spinDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (counting) {
                countDown();
                spinHandler.postDelayed(this, INCREMENT_DELAY);
            }
        }
    };

    /**
     * Reads the field, adds one and, only if the result stays within 1 to 999, writes it to the
     * field and to preferences. An empty field counts as 0, so the first press gives 1; at 999 the
     * press does nothing.
     */
    private void countUp() {
        Integer counter = 0;
        try {
            String tempCopyValue = tvCopies.getText().toString();
            if (tempCopyValue.length() > 0) {
                counter = Integer.parseInt(tempCopyValue);
            } else if (tempCopyValue.isEmpty()) {
                counter = zeroCopyValue;
            } else {
                counter = copyProperties.getCopies();
            }
            // The range check after the increment is what stops the count at 999 with no error.
            counter = counter + 1;
            if (counter >= minCopiesValue && counter <= maxCopiesValue) {
                tvCopies.setText(counter.toString());
                copyProperties.setCopies(counter);
                // Each step is written to preferences, so holding an arrow saves on every repeat.
                copyProperties.setCopyProperties(sharedPreferences);
                updateView(counter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like countUp, but an empty field starts from the saved count. At 1 the result 0 fails the
     * range check and the field is left as it is.
     */
    private void countDown() {
        Integer counter = 0;
        try {
            String tempCopyValue = tvCopies.getText().toString();
            if (tempCopyValue.length() > 0) {
                counter = Integer.parseInt(tempCopyValue);
            } else {
                counter = copyProperties.getCopies();
            }
            counter = counter - 1;
            if (counter >= minCopiesValue && counter <= maxCopiesValue) {
                tvCopies.setText(counter.toString());
                copyProperties.setCopies(counter);
                copyProperties.setCopyProperties(sharedPreferences);
                updateView(counter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

        // The option views open a dialog, Start Copy begins a job, and the toolbar buttons
        // navigate.
        switch (v.getId()) {
            case R.id.btn_PrintSettings:
                NavManager.getInstance().navigateToView(R.id.action_copyFragment_to_copySettingsFragment);
                break;
            case R.id.btn_start_copy:

                // Closes the keyboard before the typed count is read below.
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                // The typed count is saved as Done would save it, for both the copy and QR paths.
                try {
                    String typedCopies = tvCopies.getText().toString();
                    // Stores the typed count the same way Done does, so the QR flow and the copy
                    // job both see it even when Done was never pressed.
                    if (!typedCopies.isEmpty() && Integer.parseInt(typedCopies) > 0) {
                        copyProperties.setCopies(Integer.parseInt(typedCopies));
                        copyProperties.setCopyProperties(sharedPreferences);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // A free version or a profile with no MFP set up goes to a QR screen with "copy"
                // under "lite_Action"; isQrPromptDialogCopy picks the reader itself or its
                // confirmation screen.
                if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()) {
                    if (profileData.isQrPromptDialogCopy()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("lite_Action", "copy");
                        NavManager.getInstance().navigateToView(R.id.action_copyFragment_to_QRCodeReaderFragment, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("lite_Action", "copy");
                        NavManager.getInstance().navigateToView(R.id.action_copyFragment_to_qrCodeReaderConfirmationFragment, bundle);
                    }
                } else {
                    // With no network only a dialog is shown. With a valid token the copy starts
                    // at once; an expired token is refreshed first, and with no refresh token the
                    // user is logged out.
                    if (NetworkUtils.isActiveNetwork(activity)) {
                        if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                            doCopy();
                        } else {
                            if (profileData.getRefreshToken() != null) {
                                try {
                                    Auth0Login auth0Login = new Auth0Login();
                                    auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                                        @Override
                                        public void onFailed(@Nullable Object o, String error, String errorCode, Context context) {

                                        }

                                        @Override
                                        public void onFailed(Object t, Context context) {
                                            doSessionOut();

                                        }

                                        @Override
                                        public void onSuccessFully(Object responseObject, Context context) {

                                            // If the refresh shows the role has changed, the
                                            // profile is saved as a free version and MainActivity
                                            // is started again instead of copying.
                                            if (profileData.getRoleModified()) {
                                                profileData.setFreeVersion(true);
                                                profileData.setProfileData(sharedPreferences);
                                                Intent intent = new Intent(activity, MainActivity.class);
                                                startActivity(intent);
                                            } else {
                                                // doCopy touches views and dialogs, so it is posted
                                                // to the UI thread.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        doCopy();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Any exception while starting the refresh is treated as a
                                    // lost session.
                                    e.printStackTrace();
                                    doSessionOut();
                                }
                            } else {
                                doSessionOut();
                            }
                        }
                    } else {
                        Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                    }

                }
                break;
            case R.id.btnback:
                activity.onBackPressed();
                break;
            case R.id.tv_color_mode:
                // Each option dialog is built anew on every tap, with one radio button per label
                // in table order.
                Utils.preventDoubleClick(v);
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                AlertDialog.Builder builderColorMode = new AlertDialog.Builder(context);
                builderColorMode.setTitle(getString(R.string.color));
                LayoutInflater colorModeInflater = getLayoutInflater();
                View colorModeDialogLayout = colorModeInflater.inflate(
                        R.layout.print_properties_alert_dialog, null);
                builderColorMode.setView(colorModeDialogLayout);
                copyDialog = builderColorMode.create();
                RadioGroup colorModeRadioGroup = colorModeDialogLayout.findViewById(R.id.print_duplex_radio_group);
                TextView color_cancel = colorModeDialogLayout.findViewById(R.id.tv_cancel);
                color_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyDialog.dismiss();
                    }
                });
                String[] colorModes = copyProperties.stringTableByColorMode(context);

                for (int i = 0; i < colorModes.length; i++) {

                    RadioButton rdbtn = new RadioButton(context);
                    rdbtn.setText(colorModes[i]);
                    rdbtn.setTextSize(18);
                    rdbtn.setCompoundDrawablePadding(20);
                    // Turns 20 dp into pixels, rounding to the nearest: density 2.0 gives 40.5,
                    // stored as 40.
                    final float scale = getResources().getDisplayMetrics().density;
                    int pixelPadding = (int) (20 * scale + 0.5f);
                    rdbtn.setPadding(rdbtn.getPaddingLeft() + pixelPadding, 30, 10, 30);

                    // Checked before the change listener is attached, so the pre-selection does
                    // not save anything.
                    if (i == colorMode) {
                        rdbtn.setChecked(true);
                    }

                    LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 160;
                    rdbtn.setLayoutParams(params);
                    if (colorModes[i].equalsIgnoreCase(getString(R.string.print_auto))) {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_auto_1x), null);
                    } else if (colorModes[i].equalsIgnoreCase(getString(R.string.print_color))) {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_color_1x), null);
                    } else {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_mono_1x), null);
                    }
                    // Tapping any option closes the dialog; tapping the one already checked closes
                    // it without firing the change listener, so nothing is saved.
                    rdbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copyDialog.dismiss();
                        }
                    });
                    colorModeRadioGroup.addView(rdbtn);
                }
                colorModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                        // The child index is used as the table index, which holds only while these
                        // buttons are the group's only children and were added in table order.
                        colorMode = group.indexOfChild(radioButton);
                        tvColorMode.setText(copyProperties.stringTableByColorMode(context)[colorMode]);

                        if (copyProperties.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(getString(R.string.print_auto))) {
                            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_auto_1x), null);
                        } else if (copyProperties.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(getString(R.string.print_color))) {
                            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_color_1x), null);
                        } else {
                            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_mono_1x), null);
                        }

                        // The value from the option table is saved, not the localized label.
                        copyProperties.setColorMode(copyProperties.colorMode()[colorMode]);
                        copyProperties.setCopyProperties(sharedPreferences);
                        copyDialog.dismiss();
                    }

                });

                copyDialog.show();
                break;
            case R.id.tv_staple:
                Utils.preventDoubleClick(v);
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                AlertDialog.Builder builderStaple = new AlertDialog.Builder(context);
                builderStaple.setTitle(getString(R.string.staple));
                LayoutInflater stapleInflater = getLayoutInflater();
                View stapleDialogLayout = stapleInflater.inflate(
                        R.layout.print_properties_alert_dialog, null);
                builderStaple.setView(stapleDialogLayout);
                copyDialog = builderStaple.create();
                RadioGroup stapleRadioGroup = stapleDialogLayout.findViewById(R.id.print_duplex_radio_group);
                TextView staple_cancel = stapleDialogLayout.findViewById(R.id.tv_cancel);
                staple_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyDialog.dismiss();
                    }
                });

                String[] stapleType = copyProperties.stringTableByStaple(context);
                for (int i = 0; i < stapleType.length; i++) {

                    RadioButton rdbtn = new RadioButton(context);
                    rdbtn.setText(stapleType[i]);
                    rdbtn.setTextSize(18);
                    rdbtn.setCompoundDrawablePadding(20);
                    final float scale = getResources().getDisplayMetrics().density;
                    int pixelPadding = (int) (20 * scale + 0.5f);
                    rdbtn.setPadding(rdbtn.getPaddingLeft() + pixelPadding, 30, 10, 30);

                    // The staple dialog follows the same pattern as the color one: pre-check the
                    // current index, then attach the listener after the loop.
                    if (i == staple) {
                        rdbtn.setChecked(true);
                    }

                    LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 130;
                    rdbtn.setLayoutParams(params);
                    if (stapleType[i].equalsIgnoreCase(getString(R.string.saddle_stitch))) {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_saddle_1x), null);
                    } else if (stapleType[i].equalsIgnoreCase(getString(R.string.one_staple_left))) {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_1_staple_1x), null);
                    } else if (stapleType[i].equalsIgnoreCase(getString(R.string.two_staples))) {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_staples_1x), null);
                    } else if (stapleType[i].equalsIgnoreCase(getString(R.string.stapleless_staple))) {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_stapleless_1x), null);
                    } else {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }

                    rdbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copyDialog.dismiss();
                        }
                    });

                    stapleRadioGroup.addView(rdbtn);
                }
                stapleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                        // As with color, the child index must line up with the staple tables.
                        staple = group.indexOfChild(radioButton);
                        tvStaple.setText(copyProperties.stringTableByStaple(context)[staple]);
                        if (copyProperties.stringTableByStaple(context)[staple].equalsIgnoreCase(getString(R.string.saddle_stitch))) {
                            tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_saddle_1x), null);
                        } else if (copyProperties.stringTableByStaple(context)[staple].equalsIgnoreCase(getString(R.string.one_staple_left))) {
                            tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_1_staple_1x), null);
                        } else if (copyProperties.stringTableByStaple(context)[staple].equalsIgnoreCase(getString(R.string.two_staples))) {
                            tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_staples_1x), null);
                        } else if (copyProperties.stringTableByStaple(context)[staple].equalsIgnoreCase(getString(R.string.stapleless_staple))) {
                            tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_stapleless_1x), null);
                        } else {
                            tvStaple.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }

                        // Saves the staple value at that index and closes the dialog.
                        copyProperties.setStaple(copyProperties.staple()[staple]);
                        copyProperties.setCopyProperties(sharedPreferences);
                        copyDialog.dismiss();
                    }

                });
                copyDialog.show();
                break;
            case R.id.tv_two_sided_copy:
                Utils.preventDoubleClick(v);
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.two_sided_copy));
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(
                        R.layout.print_properties_alert_dialog, null);
                builder.setView(dialogLayout);
                copyDialog = builder.create();
                RadioGroup twoSidedCopyRadioGroup = dialogLayout.findViewById(R.id.print_duplex_radio_group);


                TextView cancel = dialogLayout.findViewById(R.id.tv_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyDialog.dismiss();
                    }
                });
                String[] sideTypes = copyProperties.stringTableByTwoSidedCopy(context);
                for (int i = 0; i < sideTypes.length; i++) {

                    RadioButton rdbtn = new RadioButton(context);
                    rdbtn.setText(sideTypes[i]);
                    rdbtn.setTextSize(18);
                    rdbtn.setCompoundDrawablePadding(20);
                    final float scale = getResources().getDisplayMetrics().density;
                    int pixelPadding = (int) (20 * scale + 0.5f);
                    rdbtn.setPadding(rdbtn.getPaddingLeft() + pixelPadding, 30, 20, 30);
                    // Pre-checks the current two-sided choice before the listener is attached.
                    if (i == twoSidedCopy) {
                        rdbtn.setChecked(true);
                    }

                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 200;
                    rdbtn.setLayoutParams(params);
                    if (sideTypes[i].equalsIgnoreCase(getString(R.string.one_to_one))) {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_1to1_1x), null);
                    } else if (sideTypes[i].equalsIgnoreCase(getString(R.string.one_to_two))) {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_2to1_1x), null);
                    } else if (sideTypes[i].equalsIgnoreCase(getString(R.string.two_to_two))) {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_2to2_1x), null);
                    } else {
                        rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_1to2_1x), null);
                    }

                    rdbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copyDialog.dismiss();
                        }
                    });
                    twoSidedCopyRadioGroup.addView(rdbtn);
                }

                twoSidedCopyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                        // As with the other dialogs, the child index must line up with the
                        // two-sided tables.
                        twoSidedCopy = group.indexOfChild(radioButton);
                        tvTwoSidedCopy.setText(copyProperties.stringTableByTwoSidedCopy(context)[twoSidedCopy]);
                        if (copyProperties.stringTableByTwoSidedCopy(context)[twoSidedCopy].equalsIgnoreCase(getString(R.string.one_to_one))) {
                            tvTwoSidedCopy.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_1to1_1x), null);
                            // Choosing the one_to_one label also saves the binding as "false"; the
                            // other choices leave the stored binding as it was.
                            copyProperties.setTwoSidedBinding("false");
                            copyProperties.setCopyProperties(sharedPreferences);
                        } else if (copyProperties.stringTableByTwoSidedCopy(context)[twoSidedCopy].equalsIgnoreCase(getString(R.string.one_to_two))) {
                            tvTwoSidedCopy.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_2to1_1x), null);
                        } else if (copyProperties.stringTableByTwoSidedCopy(context)[twoSidedCopy].equalsIgnoreCase(getString(R.string.two_to_two))) {
                            tvTwoSidedCopy.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_2to2_1x), null);
                        } else {
                            tvTwoSidedCopy.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_1to2_1x), null);
                        }
                        // Saves the chosen two-sided value from the table and closes the dialog.
                        copyProperties.setTwoSidedCopy(copyProperties.twoSidedCopy()[twoSidedCopy]);
                        copyProperties.setCopyProperties(sharedPreferences);
                        copyDialog.dismiss();
                    }


                });
                copyDialog.show();
                break;
        }
    }


    /**
     * Adapts a view-model payload to the callback below, always treating the tap data as read.
     */
    void nfcSuccess(NfcDeviceData nfcDeviceData) {
        nfcSuccess(nfcDeviceData.getDeviceDataItem(), nfcDeviceData.getNfcData(), true);
    }

    @Override
    public void nfcSuccess(DeviceDataItem deviceDataItem, NfcData nfcData, Boolean isDataReaded) {
        if (deviceDataItem != null) {
            this.deviceDataItem = deviceDataItem;
            deviceName = deviceDataItem.getDeviceName();
            deviceLocation = deviceDataItem.getLocation();
            deviceId = deviceDataItem.getDeviceId();
            deviceIp = deviceDataItem.getNetworkAddress();
            workspaceName = deviceDataItem.getWorkSpaceName();
            workspaceId = deviceDataItem.getWorkSpaceID();
        }
        // Stored statically so doCopy and copyTask can reach it later, including from a new
        // instance.
        CopyFragment.nfcData = nfcData;
        if (isDataReaded) {
            isBackgroundNfcTap = false;
            // Clearing the arguments stops a later onCreateView from reading this tap again.
            setArguments(null);
            // The type comes from the item passed in, not the field updated above.
            String devicetype = deviceDataItem.getDeviceType();
            if ("mfp".equalsIgnoreCase(devicetype)) {
                copyTask();
            } else {
                Utils.showDialog(context, Utils.getDeviceTypeError(devicetype, context));
            }
        } else {
            progressDialogUtils.hideProgressDialog();
            // Starts the five-minute window that doCopy checks.
            nfcTime = new Date().getTime();
            isBackgroundNfcTap = true;
        }
    }


    /**
     * Hands the device and tap data to the success screen, under the same keys onCreateView reads.
     * The activity check skips navigation once the fragment is no longer attached, since this runs
     * from an async response.
     */
    private void replaceFragment(NfcData nfcData) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("DeviceDataItem", deviceDataItem);
            bundle.putParcelable("NfcData", nfcData);
            bundle.putBoolean("IsBackgrounfTapNfc", isBackgroundNfcTap);
            NavManager.getInstance().navigateToView(R.id.action_copyFragment_to_copySuccessFragment, bundle);
        }
    }

    /**
     * Logs out through the login helper; used whenever a token cannot be refreshed.
     */
    private void doSessionOut() {
        Auth0Login auth0Login = new Auth0Login();
        auth0Login.logout(context);
    }

    private void doCopy() {
        // A stored tap is reused if it is five minutes old or less. A tap 4 minutes old gives 4,
        // passes, and the time is reset to now, so each copy starts a new window; at 6 minutes the
        // tap is dropped and a new tap is asked for.
        if (nfcData != null) {
            long timeInMin = Utils.getTimeInMin(nfcTime);
            if (timeInMin <= 5) {
                nfcTime = new Date().getTime();
                copyTask();
            } else {
                nfcData = null;
                isBackgroundNfcTap = false;
                // The prompt is skipped when a dialog is already showing, so two tap prompts are
                // never stacked.
                if (!Utils.isDialogShowing()) {
                    NfcReader.startProcess(activity, R.string.tv_tap_nfc_for_copy);

                    // The observer hands the tap to nfcSuccess and then clears the stored tap and
                    // the field copy of the payload.
                    nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                        @Override
                        public void onChanged(NfcDeviceData nfcDeviceData) {
                            nfcSuccess(nfcDeviceData);
                            nfcData = null;
                            CopyFragment.this.nfcDeviceData = null;
                        }
                    });
                }
            }
        } else {
            // With no stored tap, a profile that holds NFC data for the MFP has MainActivity load
            // it; otherwise the user is asked to tap.
            if (!profileData.getNfcForMfp().isEmpty()) {
                // The activity check keeps the cast from failing when the fragment sits in another
                // activity.
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).loadNFCdata();
                }
            } else {
                if (!Utils.isDialogShowing()) {
                    NfcReader.startProcess(activity, R.string.tv_tap_nfc_for_copy);
                    nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                        @Override
                        public void onChanged(NfcDeviceData nfcDeviceData) {
                            nfcSuccess(nfcDeviceData);
                            nfcData = null;
                            CopyFragment.this.nfcDeviceData = null;
                        }
                    });
                }
            }
        }

    }

    private void copyTask() {
        // A tap that was read directly is used up here; only a background tap is kept, to be
        // passed to the success screen.
        if (!isBackgroundNfcTap) {
            nfcData = null;
        }

        final String authToken = profileData.getAuth0Token();
        // Sends the job with the saved copy options and the device and workspace fields set from
        // the arguments or the last tap.
        CopyTask copyTask = new CopyTask(context, "copy", deviceId, authToken, copyProperties, workspaceName, workspaceId, deviceIp);
        copyTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object responseObject, Context context) {
                // nfcData is read when the response arrives, not when the task is built.
                replaceFragment(nfcData);
            }
        });
        copyTask.execute();
    }

    private void updateDialogDisplay() {
        // Only an open dialog is dismissed and shown again; nothing happens when none exists or it
        // is closed.
        if (copyDialog != null && copyDialog.isShowing()) {
            copyDialog.dismiss();
            copyDialog.show();
        }
    }
}
