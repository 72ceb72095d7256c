/*
 * Shows the stored copy job settings and lets the user change them. Each change goes back through
 * the CopyProperties singleton and its setCopyProperties(sharedPreferences) call. onCreateView
 * loads the stored values, maps each one to its position in the matching CopyProperties option
 * arrays and fills the row labels, then disables the two-sided binding and copy ratio rows
 * according to ProfileData. onClick builds a fresh AlertDialog for the tapped row: radio lists for
 * option settings, or spinner dialogs for copies and copy ratio whose arrows share onTouch and the
 * handler-driven repeat runnables. The index fields, the dialog field and the counting flag are
 * the state these handlers share, and every handler relies on fields that onCreateView assigns
 * first.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.CopyProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

/**
 * Registered as click listener for the setting rows and the activity back button, and as touch
 * listener for the four spinner arrows, so onClick and onTouch both dispatch on the view ID.
 */
public class CopySettingsFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Both delays are in milliseconds and go straight into spinHandler.postDelayed: this one
     * before the first repeat, INCREMENT_DELAY between later repeats.
     */
    private static int INITIAL_DELAY = 1000;
    private static int INCREMENT_DELAY = 25;
    private String mParam1;
    private String mParam2;

    private TextView tvCopies,
            tvTwoSidedCopy, tvTwoSidedBinding, tvColorMode, tvStaple, tvPaperSelect, tvCopyRatio, tvcardShot, tittle, twoSidedBindingText, copyRatioText;

    private ImageView buttonMenu, buttonBack, buttonPrintSettings, twoSidedBindingArrow, copyRatioArrow;

    private View rlCopies, rltwoSidedCopy, rlTwoSidedBinding, rlColoMode, rlStaple, rlPaperselect, rlCopyRatio, rlCardShot;

    private Activity activity;
    private Context context;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private CopyProperties copyProperties;
    private int copies = 0;
    /**
     * These fields hold the positions of the current choices in the CopyProperties option arrays.
     * One index selects both the stored value, e.g. twoSidedCopy()[i], and its label,
     * stringTableByTwoSidedCopy(context)[i]. They stay 0 when a stored value matches no entry.
     */
    private int twoSidedCopy = 0;
    private int twoSidedBinding = 0;
    private int colorMode = 0;
    private int staple = 0;
    private int paperSelect = 0;
    private int copyRatio = 0;
    private int cardShot = 0;

    //copies input range
    private int minCopiesValue = 1, maxCopiesValue = 999;
    /**
     * Stands for an empty or non-positive copies field; updateCopiesView treats it like the
     * minimum, so the down arrow shows disabled.
     */
    private int zeroCopyValue = 0;
    //Copy ratio input range
    private int minCopyRatio = 25, maxCopyRatio = 400;

    /**
     * Spinner views of whichever copies or copy-ratio dialog was built last; they are reassigned
     * on every open and read by the count and update methods.
     */
    EditText edtCopies;
    TextView edtCopyRatio;
    ImageView copyRatioUpArrow, upArrow, downArrow, copyRatioDownArrow;
    /**
     * Most recently created settings dialog. Each onClick case overwrites it, then copies it into
     * a local so the listeners keep dismissing their own dialog even after another case replaces
     * the field.
     */
    AlertDialog dialog = null;

    // These keep track of interaction between user clicks and initial and
    // repetitive delays in responding to those clicks.
    private Handler spinHandler = new Handler();
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL. Each spin runnable checks it
     * before stepping and reposting, so clearing it ends the repeat loop at the next tick instead
     * of removing the callback.
     */
    private boolean counting = false;
    private String fragmentTag = "";

    // Keeps increasing the copies while the up arrow is held.
    private Runnable spinCopyUpRunnable = new Runnable() {
        public void run() {
            // While counting stays true this ticks every 25 ms. At 999 countUpCopies leaves the
            // field unchanged, but the loop keeps reposting until release.
            if (counting) {
                countUpCopies();
                spinHandler.postDelayed(this, INCREMENT_DELAY);
            }
        }
    };

    // Keeps decreasing the copies while the down arrow is held.
    private Runnable spinCopyDownRunnable = new Runnable() {
        public void run() {
            // Same loop as the up runnable; once the field reads 1, each tick leaves it unchanged.
            if (counting) {
                countDownCopies();
                spinHandler.postDelayed(this, INCREMENT_DELAY);
            }
        }
    };

    // Keeps increasing the copy ratio while the up arrow is held.
    private Runnable spinCopyRatioUpRunnable = new Runnable() {
        public void run() {
            // Steps the ratio once per tick after the initial delay; at 400 the step is skipped,
            // but reposting continues while counting.
            if (counting) {
                countUpCopyRatio();
                spinHandler.postDelayed(this, INCREMENT_DELAY);
            }
        }
    };

    // Keeps decreasing the copy ratio while the down arrow is held.
    private Runnable spinCopyRatioDownRunnable = new Runnable() {
        public void run() {
            // Mirror of the ratio up loop; at 25 each tick leaves the ratio unchanged.
            if (counting) {
                countDownCopyRatio();
                spinHandler.postDelayed(this, INCREMENT_DELAY);
            }
        }
    };

    public CopySettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle, which the framework keeps across fragment
     * re-creation; onCreate reads them back into mParam1 and mParam2.
     */
    public static CopySettingsFragment newInstance(String param1, String param2) {
        CopySettingsFragment fragment = new CopySettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null when the fragment was built with the bare constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_copy_settings, container, false);
        context = getContext();
        activity = getActivity();
        // This preferences instance is handed to both singletons and later passed to
        // setCopyProperties on every change, so reads and writes go to the same file.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        // The title and toolbar buttons belong to the hosting activity's layout, so they are
        // looked up on the activity, not on the inflated view. The activity layout must contain
        // these IDs.
        tittle = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.copy_settings);

        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        // Only the back button stays visible here, and its clicks reach the btnback case of
        // onClick.
        buttonPrintSettings.setVisibility(View.GONE);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        fragmentTag = getTag();

        // Fetched after sharedPreferences is assigned, because getInstance receives it.
        copyProperties = CopyProperties.getInstance(sharedPreferences, context);


        tvCopies = view.findViewById(R.id.copiesText);
        tvTwoSidedCopy = view.findViewById(R.id.twoSidedCopyText);
        tvTwoSidedBinding = view.findViewById(R.id.twoSidedBindingText);
        tvColorMode = view.findViewById(R.id.colorModeText);
        tvStaple = view.findViewById(R.id.stapleText);
        tvPaperSelect = view.findViewById(R.id.paperSelectText);
        tvCopyRatio = view.findViewById(R.id.copyRatioText);

        rlCopies = view.findViewById(R.id.rlCopies);
        rltwoSidedCopy = view.findViewById(R.id.rlTwoSidedCopy);
        rlTwoSidedBinding = view.findViewById(R.id.rlTwoSidedBinding);
        rlColoMode = view.findViewById(R.id.rlColorMode);
        rlStaple = view.findViewById(R.id.rlStaple);
        rlPaperselect = view.findViewById(R.id.rlPaperSelect);
        rlCopyRatio = view.findViewById(R.id.rlCopyRatio);
        twoSidedBindingText = view.findViewById(R.id.two_sided_binding_Btn);
        twoSidedBindingArrow = view.findViewById(R.id.twoSidedBindingArrow);
        copyRatioText = view.findViewById(R.id.copyRatioBtn);
        copyRatioArrow = view.findViewById(R.id.copyRatioArrow);

        rlCopies.setOnClickListener(this);
        rltwoSidedCopy.setOnClickListener(this);
        rlTwoSidedBinding.setOnClickListener(this);
        rlColoMode.setOnClickListener(this);
        rlStaple.setOnClickListener(this);
        rlPaperselect.setOnClickListener(this);
        rlCopyRatio.setOnClickListener(this);

        // show the stored copies value
        tvCopies.setText(String.valueOf(copyProperties.getCopies()));

        // get the values to initialize
        for (int i = 0; i < copyProperties.twoSidedCopy().length; i++) {

            // Linear search for the stored value among the option values. The matching index sets
            // the label from the parallel string table and the field later used to pre-check the
            // dialog. Example: if the stored value equals twoSidedCopy()[2], the label becomes
            // stringTableByTwoSidedCopy(context)[2] and twoSidedCopy is 2. With no match the label
            // keeps its layout text and the index stays 0.
            if (copyProperties.twoSidedCopy()[i].equals(copyProperties.getTwoSidedCopy())) {

                tvTwoSidedCopy.setText(copyProperties.stringTableByTwoSidedCopy(context)[i]);
                twoSidedCopy = i;
                break;
            }
        }

        for (int i = 0; i < copyProperties.twoSidedBinding().length; i++) {

            // Same lookup for two-sided binding; the index decides which radio button starts
            // checked in the binding dialog.
            if (copyProperties.twoSidedBinding()[i].equals(copyProperties.getTwoSidedBinding())) {

                tvTwoSidedBinding.setText(copyProperties.stringTableByTwoSidedBinding(context)[i]);
                twoSidedBinding = i;
                break;
            }
        }

        for (int i = 0; i < copyProperties.colorMode().length; i++) {

            // Same lookup for color mode.
            if (copyProperties.colorMode()[i].equals(copyProperties.getColorMode())) {

                tvColorMode.setText(copyProperties.stringTableByColorMode(context)[i]);
                colorMode = i;
                break;
            }
        }

        for (int i = 0; i < copyProperties.staple().length; i++) {

            // Same lookup for staple.
            if (copyProperties.staple()[i].equals(copyProperties.getStaple())) {

                tvStaple.setText(copyProperties.stringTableByStaple(context)[i]);
                staple = i;
                break;
            }
        }

        for (int i = 0; i < copyProperties.paperSelect().length; i++) {

            // Same lookup for paper select. An index below 6 later lands in the first dialog
            // column, 6 or more in the second.
            if (copyProperties.paperSelect()[i].equals(copyProperties.getPaperSelect())) {

                tvPaperSelect.setText(copyProperties.stringTableByPaperSelect(context)[i]);
                paperSelect = i;
                break;
            }
        }

        // The ratio is shown straight from the stored integer with a percent sign, e.g. 100
        // becomes "100%"; no lookup table is involved.
        tvCopyRatio.setText(String.valueOf(copyProperties.getCopyRatio()) + "%");


        //Check 1to1 - Two sided copy check
        if (copyProperties.stringTableByTwoSidedCopy(context)[twoSidedCopy].equalsIgnoreCase(getString(R.string.one_to_one))
                && profileData.getIsMfpConfigured()) {
            // The binding row is disabled when the current two-sided copy label is the one-to-one
            // label and a device is configured. The check compares display labels, so it relies on
            // the string table using the same text as R.string.one_to_one. A disabled row does not
            // pass taps on to onClick; the colour and arrow changes only show that state.
            rlTwoSidedBinding.setEnabled(false);
            twoSidedBindingText.setTextColor(context.getColor(R.color.settings_disabled));
            tvTwoSidedBinding.setTextColor(context.getColor(R.color.settings_disabled));
            twoSidedBindingArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
        } else {
            // Any other two-sided mode enables the row. This branch runs before the free-version
            // check below, which can disable the row again.
            rlTwoSidedBinding.setEnabled(true);
            twoSidedBindingText.setTextColor(context.getColor(R.color.black));
            tvTwoSidedBinding.setTextColor(context.getColor(R.color.btn_second_selected_color));
            twoSidedBindingArrow.setImageResource(R.drawable.icon_arrow_right);
        }

        //FREE VERSION- Two sided binding and Copy Ratio check
        if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()) {
            /*Two sided Binding-Disable*/
            rlTwoSidedBinding.setEnabled(false);
            // Runs after the one-to-one block and overrides it. Example: a free-version profile
            // with a two-sided mode other than one-to-one is enabled above and disabled here.
            twoSidedBindingText.setTextColor(context.getColor(R.color.settings_disabled));
            tvTwoSidedBinding.setTextColor(context.getColor(R.color.settings_disabled));
            twoSidedBindingArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
            /*Copy Ratio-Disable*/
            rlCopyRatio.setEnabled(false);
            // Only the labels change here: the ratio shows 100% and the binding shows its first
            // option. The values stored in CopyProperties and the twoSidedBinding index stay as
            // loaded.
            tvCopyRatio.setText("100%");
            // Show the first two sided binding option
            tvTwoSidedBinding.setText(copyProperties.stringTableByTwoSidedBinding(context)[0]);
            copyRatioText.setTextColor(context.getColor(R.color.settings_disabled));
            tvCopyRatio.setTextColor(context.getColor(R.color.settings_disabled));
            copyRatioArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus, or key events would not
        // reach the listener below. Doing this in onResume reapplies it each time the fragment
        // returns to the foreground.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Non-down events are consumed without action, so back navigation runs once, on
                // the down event, and the matching up event does nothing more.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.onBackPressed();
                    return true;
                }
                // Other keys on the down event are left unhandled, so default handling still
                // applies.
                return false;
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Every case builds a new dialog on each tap, so its checked option and arrow icons always
        // come from the current index fields and stored values.
        switch (view.getId()) {
            case R.id.rlCopies:
                Utils.preventDoubleClick(view);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.copies));
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent because the AlertDialog hosts the view; the dialog's
                // views are found in this layout, not in the fragment view.
                View dialogLayout = inflater.inflate(R.layout.copies_properties_alert_dialog, null);
                builder.setView(dialogLayout);
                dialog = builder.create();
                edtCopies = dialogLayout.findViewById(R.id.tv_copies);
                upArrow = dialogLayout.findViewById(R.id.up_arrow);
                downArrow = dialogLayout.findViewById(R.id.down_arrow);

                // The field starts with the stored count, not the row label. The range filter is
                // installed after this text is set.
                edtCopies.setText(String.valueOf(copyProperties.getCopies()));
                InputFilter copiesInputRange = new CopiesInputRangeFilter();
                InputFilter[] filtersCopies = new InputFilter[]{copiesInputRange};
                edtCopies.setFilters(filtersCopies);
                // Sets the arrow icons for the starting count before any typing.
                updateCopiesView(copyProperties.getCopies());

                edtCopies.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // The watcher rewrites the field when its text starts with '0'. Example:
                        // typing 0 in front of 5 gives "05", which the range filter accepts
                        // because it parses to 5. This callback drops the first character and sets
                        // "5". That setText re-enters the watcher, which then stops because "5"
                        // has no leading zero.
                        if (charSequence.length() == 1 && charSequence.equals("0"))
                            edtCopies.setText("");
                        if (charSequence.length() > 0 && charSequence.charAt(0) == '0') {
                            charSequence = charSequence.subSequence(1, charSequence.length());
                            edtCopies.setText(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Empty or non-positive text is shown with the zero-value icons: up
                        // enabled, down disabled. parseInt relies on the range filter having
                        // rejected any insertion that does not parse as a number.
                        if (editable != null && !editable.toString().isEmpty() && Integer.parseInt(editable.toString()) > 0) {
                            int value = Integer.parseInt(editable.toString());
                            updateCopiesView(value);
                        } else {
                            updateCopiesView(zeroCopyValue);
                        }
                    }
                });
                edtCopies.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // When the field is empty on Enter or IME Done, the stored count is put
                        // back. Returning false leaves the event unconsumed, so the keyboard's
                        // default action still runs.
                        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                || i == EditorInfo.IME_ACTION_DONE) {
                            if (textView.getText().toString() == null || textView.getText().toString().isEmpty()) {
                                edtCopies.setText(String.valueOf(copyProperties.getCopies()));
                            }
                            return false;
                        }
                        return false;
                    }
                });
                // Both arrows go to the shared onTouch, which tells them apart by view ID.
                upArrow.setOnTouchListener(this);
                downArrow.setOnTouchListener(this);
                // Back presses and outside taps cannot close this dialog. The tv_cancel handler
                // below is where it closes and where the count is written.
                dialog.setCancelable(false);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                TextView tv_cancel = dialogLayout.findViewById(R.id.tv_cancel);
                AlertDialog copiesDialog = dialog;
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On close, a positive typed count replaces the row label and is
                        // persisted; empty or zero text keeps the previous stored value. Example:
                        // "12" sets copies to 12 and writes it through setCopyProperties.
                        if (edtCopies.getText().toString() != null && !edtCopies.getText().toString().isEmpty() && Integer.parseInt(edtCopies.getText().toString()) > 0) {
                            tvCopies.setText(edtCopies.getText().toString());
                            copyProperties.setCopies(Integer.parseInt(edtCopies.getText().toString()));
                            copyProperties.setCopyProperties(sharedPreferences);
                        }
                        copiesDialog.dismiss();
                    }
                });

                break;

            case R.id.rlTwoSidedCopy:
                Utils.preventDoubleClick(view);
                AlertDialog.Builder builderTwoSided = new AlertDialog.Builder(context);
                String[] twoSidedCopyList;

                builderTwoSided.setTitle(getString(R.string.two_sided_copy));
                // set the custom layout
                LayoutInflater twoSidedCopyLayoutInflater = getLayoutInflater();
                View layout = twoSidedCopyLayoutInflater.inflate(R.layout.print_properties_alert_dialog, null);
                builderTwoSided.setView(layout);
                dialog = builderTwoSided.create();
                AlertDialog alertDialog = dialog;

                // The radio group from print_properties_alert_dialog is filled with buttons built
                // in code, one per label of stringTableByTwoSidedCopy.
                RadioGroup radioGroupTwoSided = layout.findViewById(R.id.print_duplex_radio_group);

                TextView tvcancel = layout.findViewById(R.id.tv_cancel);

                tvcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                twoSidedCopyList = copyProperties.stringTableByTwoSidedCopy(context);
                for (int i = 0; i < twoSidedCopyList.length; i++) { // 2 sided

                    RadioButton radioButton = new RadioButton(context);

                    radioButton.setText(twoSidedCopyList[i]);
                    radioButton.setTextSize(18);

                    radioButton.setCompoundDrawablePadding(20);
                    // Left padding is the button's own padding plus 20 dp in pixels, rounded by
                    // adding 0.5 and truncating. Example: at density 2.0, 20 * 2.0 + 0.5 = 40.5,
                    // so 40 px are added.
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (20 * scale + 0.5f);
                    int paddingright = radioButton.getPaddingLeft() + dpAsPixels;
                    radioButton.setPadding(paddingright, 30, 20, 30);

                    // Pre-checks the current choice. The group's change listener is attached only
                    // after the loop, so adding this pre-checked button does not run it and
                    // nothing is written when the dialog opens.
                    if (i == twoSidedCopy)
                        radioButton.setChecked(true);
                    RadioGroup.LayoutParams params =
                            new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 200;
                    radioButton.setLayoutParams(params);

                    // Icons are picked by comparing each label with resource strings; a label
                    // matching none of the three named cases gets the remaining icon.
                    if (twoSidedCopyList[i].equalsIgnoreCase(getString(R.string.one_to_one))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_1to1_1x), null);
                    } else if (twoSidedCopyList[i].equalsIgnoreCase(getString(R.string.one_to_two))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_2to1_1x), null);
                    } else if (twoSidedCopyList[i].equalsIgnoreCase(getString(R.string.two_to_two))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_2to2_1x), null);
                    } else {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_copy_1to2_1x), null);
                    }

                    // Tapping the option that is already checked fires no checked change, so this
                    // click listener is what closes the dialog in that case.
                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    radioGroupTwoSided.addView(radioButton);
                }

                radioGroupTwoSided.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {

                        // indexOfChild maps the checked button back to its array position. This
                        // relies on the group holding only the buttons added above, in array
                        // order.
                        RadioButton radio = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        twoSidedCopy = radioGroup.indexOfChild(radio);
                        tvTwoSidedCopy.setText(copyProperties.stringTableByTwoSidedCopy(context)[twoSidedCopy]);
                        // Stores the option value, not the label, then persists the whole property
                        // set.
                        copyProperties.setTwoSidedCopy(copyProperties.twoSidedCopy()[twoSidedCopy]);
                        copyProperties.setCopyProperties(sharedPreferences);

                        //Two sided binding on off control
                        if (!profileData.isFreeVersion() && profileData.getIsMfpConfigured()) {
                            // Only a paid, configured profile lets the copy mode toggle the
                            // binding row; otherwise the row stays disabled as onCreateView left
                            // it.
                            if (copyProperties.stringTableByTwoSidedCopy(context)[twoSidedCopy].equalsIgnoreCase(getString(R.string.one_to_one))) {
                                //1to1 two sided copy
                                rlTwoSidedBinding.setEnabled(false);
                                twoSidedBindingText.setTextColor(context.getColor(R.color.settings_disabled));
                                tvTwoSidedBinding.setTextColor(context.getColor(R.color.settings_disabled));
                                twoSidedBindingArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
                                // Switching to one-to-one also resets the binding index to 0,
                                // shows that option's label and stores the value "false" for
                                // binding, so the disabled row is paired with the first option.
                                twoSidedBinding = 0;
                                tvTwoSidedBinding.setText(copyProperties.stringTableByTwoSidedBinding(context)[twoSidedBinding]);
                                copyProperties.setTwoSidedBinding("false");
                                copyProperties.setCopyProperties(sharedPreferences);

                            } else {
                                //other two sided copy modes
                                rlTwoSidedBinding.setEnabled(true);
                                twoSidedBindingText.setTextColor(context.getColor(R.color.black));
                                tvTwoSidedBinding.setTextColor(context.getColor(R.color.btn_second_selected_color));
                                twoSidedBindingArrow.setImageResource(R.drawable.icon_arrow_right);
                            }
                        }
                        alertDialog.dismiss();
                    }
                });
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;

            case R.id.rlTwoSidedBinding:
                Utils.preventDoubleClick(view);

                AlertDialog.Builder builderTwoSidePrint = new AlertDialog.Builder(context);
                String[] duplex;

                builderTwoSidePrint.setTitle(getString(R.string.two_sided_binding));
                // set the custom layout
                LayoutInflater inflateTwoSidePrint = getLayoutInflater();
                // Uses its own layout but the same radio group and cancel IDs as the other option
                // dialogs.
                View layoutTwoSidePrint = inflateTwoSidePrint.inflate(R.layout.two_sided_binding_properties_alert_dialog, null);
                builderTwoSidePrint.setView(layoutTwoSidePrint);
                dialog = builderTwoSidePrint.create();
                AlertDialog alertDialog1 = dialog;


                RadioGroup radioGroup1 = layoutTwoSidePrint.findViewById(R.id.print_duplex_radio_group);

                TextView tvTwoSidePrintCancel = layoutTwoSidePrint.findViewById(R.id.tv_cancel);

                tvTwoSidePrintCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog1.dismiss();
                    }
                });
                duplex = copyProperties.stringTableByTwoSidedBinding(context);
                for (int i = 0; i < duplex.length; i++) { // 2 sided
                    RadioButton radioButton = new RadioButton(context);

                    radioButton.setText(duplex[i]);
                    radioButton.setTextSize(18);

                    radioButton.setCompoundDrawablePadding(20);
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (20 * scale + 0.5f);
                    int paddingright = radioButton.getPaddingLeft() + dpAsPixels;
                    radioButton.setPadding(paddingright, 30, 20, 30);

                    if (i == twoSidedBinding)
                        radioButton.setChecked(true);
                    // Unlike the other option lists, these buttons get no right margin.
                    radioButton.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    // The same-as-original label gets its own icon; any other binding label gets
                    // the bind icon.
                    if (duplex[i].equalsIgnoreCase(getString(R.string.same_as_original))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_original_1to1_1x), null);
                    } else {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_sided_bind_1to1_1x), null);
                    }

                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog1.dismiss();
                        }
                    });

                    radioGroup1.addView(radioButton);
                }

                radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton radio = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        twoSidedBinding = radioGroup.indexOfChild(radio);
                        // Option 0 shows its own label; every other index shows the
                        // R.string.tv_change_binding text instead. Example: picking index 1 stores
                        // twoSidedBinding()[1], but the row reads the tv_change_binding text.
                        if (twoSidedBinding == 0) {
                            tvTwoSidedBinding.setText(copyProperties.stringTableByTwoSidedBinding(context)[twoSidedBinding]);
                        } else {
                            tvTwoSidedBinding.setText(getString(R.string.tv_change_binding));
                        }
                        copyProperties.setTwoSidedBinding(copyProperties.twoSidedBinding()[twoSidedBinding]);
                        copyProperties.setCopyProperties(sharedPreferences);
                        alertDialog1.dismiss();
                    }
                });
                if (!alertDialog1.isShowing()) {
                    alertDialog1.show();
                }

                break;

            case R.id.rlColorMode:
                Utils.preventDoubleClick(view);
                // setup the alert builder
                AlertDialog.Builder colorModeBuilder = new AlertDialog.Builder(context);
                String[] colorModeList;
                colorModeBuilder.setTitle(getString(R.string.color));

                // set the custom layout
                LayoutInflater colorModeLayoutInflater = getLayoutInflater();
                // Color mode reuses the print properties dialog layout and its radio group ID.
                View color_Mode_Layout = colorModeLayoutInflater.inflate(R.layout.print_properties_alert_dialog, null);
                colorModeBuilder.setView(color_Mode_Layout);

                dialog = colorModeBuilder.create();
                RadioGroup colorModeRadioGroup = color_Mode_Layout.findViewById(R.id.print_duplex_radio_group);

                TextView colorModeTvCancel = color_Mode_Layout.findViewById(R.id.tv_cancel);

                AlertDialog colorModeDialog = dialog;

                colorModeTvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorModeDialog.dismiss();
                    }
                });

                colorModeList = copyProperties.stringTableByColorMode(context);
                for (int i = 0; i < colorModeList.length; i++) {
                    RadioButton radioButton = new RadioButton(context);

                    radioButton.setText(colorModeList[i]);
                    radioButton.setTextSize(18);

                    radioButton.setCompoundDrawablePadding(20);
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (20 * scale + 0.5f);
                    int paddingright = radioButton.getPaddingLeft() + dpAsPixels;
                    radioButton.setPadding(paddingright, 30, 10, 30);

                    if (i == colorMode)
                        radioButton.setChecked(true);

                    RadioGroup.LayoutParams params =
                            new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 160;
                    radioButton.setLayoutParams(params);

                    // Auto and color labels get their own icons; any other label falls to the mono
                    // icon.
                    if (colorModeList[i].equalsIgnoreCase(getString(R.string.print_auto))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_auto_1x), null);
                    } else if (colorModeList[i].equalsIgnoreCase(getString(R.string.print_color))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_color_1x), null);
                    } else {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_mono_1x), null);
                    }

                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            colorModeDialog.dismiss();
                        }
                    });

                    colorModeRadioGroup.addView(radioButton);
                }

                colorModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton radio = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        // Same mapping as the other lists: the checked child index becomes
                        // colorMode, which then picks both the label and the stored value from the
                        // parallel arrays.
                        colorMode = radioGroup.indexOfChild(radio);
                        tvColorMode.setText(copyProperties.stringTableByColorMode(context)[colorMode]);
                        copyProperties.setColorMode(copyProperties.colorMode()[colorMode]);
                        copyProperties.setCopyProperties(sharedPreferences);
                        colorModeDialog.dismiss();

                    }
                });
                if (!colorModeDialog.isShowing()) {
                    colorModeDialog.show();
                }
                break;

            case R.id.rlStaple:
                Utils.preventDoubleClick(view);
                // setup the alert builder
                AlertDialog.Builder stapleBuilder = new AlertDialog.Builder(context);
                String[] stapleList;
                stapleBuilder.setTitle(getString(R.string.staple));

                // set the custom layout
                LayoutInflater stapleLayoutInflater = getLayoutInflater();
                View staple_Layout = stapleLayoutInflater.inflate(R.layout.print_properties_alert_dialog, null);
                stapleBuilder.setView(staple_Layout);

                dialog = stapleBuilder.create();
                RadioGroup stapleRadioGroup = staple_Layout.findViewById(R.id.print_duplex_radio_group);

                TextView stapleTvCancel = staple_Layout.findViewById(R.id.tv_cancel);

                AlertDialog stapleDialog = dialog;

                stapleTvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stapleDialog.dismiss();
                    }
                });

                stapleList = copyProperties.stringTableByStaple(context);
                for (int i = 0; i < stapleList.length; i++) {
                    RadioButton radioButton = new RadioButton(context);
                    radioButton.setText(stapleList[i]);
                    radioButton.setTextSize(18);

                    radioButton.setCompoundDrawablePadding(20);
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (20 * scale + 0.5f);
                    int paddingright = radioButton.getPaddingLeft() + dpAsPixels;
                    radioButton.setPadding(paddingright, 30, 10, 30);
                    if (i == staple)
                        radioButton.setChecked(true);
                    RadioGroup.LayoutParams params =
                            new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 130;  // Here is the setting margin
                    radioButton.setLayoutParams(params);

                    // Four labels get their own icons; any label outside those cases gets no
                    // drawable at all.
                    if (stapleList[i].equalsIgnoreCase(getString(R.string.saddle_stitch))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_saddle_1x), null);
                    } else if (stapleList[i].equalsIgnoreCase(getString(R.string.one_staple_left))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_1_staple_1x), null);
                    } else if (stapleList[i].equalsIgnoreCase(getString(R.string.two_staples))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_2_staples_1x), null);
                    } else if (stapleList[i].equalsIgnoreCase(getString(R.string.stapleless_staple))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_stapleless_1x), null);
                    } else {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }

                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stapleDialog.dismiss();
                        }
                    });

                    stapleRadioGroup.addView(radioButton);
                }

                stapleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton radio = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        // The child index picks both the label and the value from staple() before
                        // the set is persisted.
                        staple = radioGroup.indexOfChild(radio);
                        tvStaple.setText(copyProperties.stringTableByStaple(context)[staple]);
                        copyProperties.setStaple(copyProperties.staple()[staple]);
                        copyProperties.setCopyProperties(sharedPreferences);
                        stapleDialog.dismiss();
                    }
                });


                if (!stapleDialog.isShowing()) {
                    stapleDialog.show();
                }
                break;

            case R.id.rlPaperSelect:
                Utils.preventDoubleClick(view);
                // setup the alert builder
                AlertDialog.Builder paperSelectBuilder = new AlertDialog.Builder(context);
                String[] paperSelectList;

                paperSelectBuilder.setTitle(getString(R.string.paper_select));
                // set the custom layout
                LayoutInflater paperSelectLayoutInflater = getLayoutInflater();
                View paper_Select_Layout = paperSelectLayoutInflater.inflate(R.layout.paperselect_copy_properties_alert_dialog, null);
                paperSelectBuilder.setView(paper_Select_Layout);

                dialog = paperSelectBuilder.create();
                // Paper options are split over two radio groups: indexes 0 to 5 in the first, 6
                // onwards in the second. The list must hold at least six labels, or the first loop
                // reads past its end.
                RadioGroup paperSelectRadioGroup1 = paper_Select_Layout.findViewById(R.id.copy_first_radio_group);
                RadioGroup paperSelectRadioGroup2 = paper_Select_Layout.findViewById(R.id.copy_second_radio_group);


                TextView paperSelectTvCancel = paper_Select_Layout.findViewById(R.id.tv_cancel);

                AlertDialog staplepaperSelectDialog = dialog;

                paperSelectTvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        staplepaperSelectDialog.dismiss();
                    }
                });

                paperSelectList = copyProperties.stringTableByPaperSelect(context);

                // the first six options go into the first column
                for (int i = 0; i <= 5; i++) {
                    RadioButton radioButton = new RadioButton(context);
                    radioButton.setText(paperSelectList[i]);
                    radioButton.setTextSize(18);
                    radioButton.setCompoundDrawablePadding(20);
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (20 * scale + 0.5f);
                    int paddingright = radioButton.getPaddingLeft() + dpAsPixels;
                    radioButton.setPadding(paddingright, 30, 10, 30);
                    // Only the group holding the current paperSelect index gets a checked button.
                    // Example: paperSelect 7 checks nothing in this loop and checks the second
                    // button of the next loop.
                    if (i == paperSelect)
                        radioButton.setChecked(true);
                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            staplepaperSelectDialog.dismiss();
                        }
                    });
                    paperSelectRadioGroup1.addView(radioButton);
                }

                // the remaining options go into the second column
                for (int i = 6; i < paperSelectList.length; i++) {
                    RadioButton radioButton = new RadioButton(context);
                    radioButton.setText(paperSelectList[i]);
                    // Second-column labels are kept on a single line.
                    radioButton.setSingleLine(true);
                    radioButton.setTextSize(18);
                    radioButton.setCompoundDrawablePadding(20);
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (20 * scale + 0.5f);
                    int paddingright = radioButton.getPaddingLeft() + dpAsPixels;
                    radioButton.setPadding(paddingright, 30, 20, 30);
                    if (i == paperSelect)
                        radioButton.setChecked(true);

                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            staplepaperSelectDialog.dismiss();
                        }
                    });

                    paperSelectRadioGroup2.addView(radioButton);
                }

                paperSelectRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton radio = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        paperSelect = radioGroup.indexOfChild(radio);
                        tvPaperSelect.setText(copyProperties.stringTableByPaperSelect(context)[paperSelect]);
                        copyProperties.setPaperSelect(copyProperties.paperSelect()[paperSelect]);
                        copyProperties.setCopyProperties(sharedPreferences);
                        staplepaperSelectDialog.dismiss();
                    }
                });


                // The two groups do not uncheck each other. Each selection dismisses the dialog,
                // and the next open rebuilds it with only the stored index checked.
                paperSelectRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton radio = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        // The +6 offset turns a second-column child index back into an array
                        // index. Example: the third button in the second column has child index 2,
                        // so paperSelect becomes 8.
                        paperSelect = radioGroup.indexOfChild(radio) + 6;
                        tvPaperSelect.setText(copyProperties.stringTableByPaperSelect(context)[paperSelect]);
                        copyProperties.setPaperSelect(copyProperties.paperSelect()[paperSelect]);
                        copyProperties.setCopyProperties(sharedPreferences);
                        staplepaperSelectDialog.dismiss();
                    }
                });


                if (!staplepaperSelectDialog.isShowing()) {
                    staplepaperSelectDialog.show();
                }

                break;

            case R.id.rlCopyRatio:
                Utils.preventDoubleClick(view);
                // setup the alert builder
                AlertDialog.Builder copyRatioBuilder = new AlertDialog.Builder(context);

                copyRatioBuilder.setTitle(getString(R.string.copy_ratio));
                // set the custom layout
                LayoutInflater copyRatioLayoutInflater = getLayoutInflater();
                View copyRatio_Layout = copyRatioLayoutInflater.inflate(R.layout.copyratio_properties_alert_dialog, null);
                copyRatioBuilder.setView(copyRatio_Layout);

                dialog = copyRatioBuilder.create();
                // The ratio dialog reuses the tv_copies ID inside its own layout; here it is a
                // TextView whose text the arrows step.
                edtCopyRatio = copyRatio_Layout.findViewById(R.id.tv_copies);
                copyRatioUpArrow = copyRatio_Layout.findViewById(R.id.up_copy_ratio_arrow);
                copyRatioDownArrow = copyRatio_Layout.findViewById(R.id.down_copy_ratio_arrow);
                edtCopyRatio.setText(String.valueOf(copyProperties.getCopyRatio()));
                // Installed after the initial text, so the stored ratio is displayed before the
                // filter sees any change.
                InputFilter copyRatioInputRange = new CopyRatioInputRangeFilter();
                InputFilter[] filtersCopyRatio = new InputFilter[]{copyRatioInputRange};
                edtCopyRatio.setFilters(filtersCopyRatio);
                // Initial arrow icons follow the same rules as updateCopyRatioView: at 25 down
                // shows disabled, at 400 up shows disabled.
                if (copyProperties.getCopyRatio() == minCopyRatio) {
                    copyRatioUpArrow.setImageResource(R.drawable.icon_spinner_up_1x);
                    copyRatioDownArrow.setImageResource(R.drawable.icon_spinner_down_disable_1x);
                } else if (copyProperties.getCopyRatio() == maxCopyRatio) {
                    copyRatioUpArrow.setImageResource(R.drawable.icon_spinner_up_disable_1x);
                    copyRatioDownArrow.setImageResource(R.drawable.icon_spinner_down_1x);
                } else {
                    copyRatioUpArrow.setImageResource(R.drawable.icon_spinner_up_1x);
                    copyRatioDownArrow.setImageResource(R.drawable.icon_spinner_down_1x);
                }
                copyRatioUpArrow.setOnTouchListener(this);
                copyRatioDownArrow.setOnTouchListener(this);
                // Back presses and outside taps cannot close this dialog; the tv_cancel handler
                // below closes it and is also where the ratio is saved.
                dialog.setCancelable(false);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                TextView tvCancel = copyRatio_Layout.findViewById(R.id.tv_cancel);
                AlertDialog copyRatioDialog = dialog;
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any non-empty text is saved, and the row label gets a percent sign.
                        // Example: "150" shows "150%" and sets the stored ratio to 150.
                        if (edtCopyRatio.getText().toString() != null && !edtCopyRatio.getText().toString().isEmpty()) {
                            tvCopyRatio.setText(edtCopyRatio.getText().toString() + "%");
                            copyProperties.setCopyRatio(Integer.parseInt(edtCopyRatio.getText().toString()));
                            copyProperties.setCopyProperties(sharedPreferences);
                        }
                        copyRatioDialog.dismiss();
                    }
                });
                break;

            case R.id.btnback:
                // The toolbar back button takes the same path as the hardware back key handled in
                // onResume.
                activity.onBackPressed();
                break;

        }
    }


    /**
     * Only swaps arrow icons; the range check in countUpCopies and countDownCopies is what
     * actually stops the value. Example: 1 or 0 disables down, 999 disables up, and anything else
     * enables both.
     */
    private void updateCopiesView(int copies) {
        if (copies == minCopiesValue || copies == zeroCopyValue) {
            upArrow.setImageResource(R.drawable.icon_spinner_up_1x);
            downArrow.setImageResource(R.drawable.icon_spinner_down_disable_1x);
        } else if (copies == maxCopiesValue) {
            upArrow.setImageResource(R.drawable.icon_spinner_up_disable_1x);
            downArrow.setImageResource(R.drawable.icon_spinner_down_1x);
        } else {
            upArrow.setImageResource(R.drawable.icon_spinner_up_1x);
            downArrow.setImageResource(R.drawable.icon_spinner_down_1x);
        }
    }

    /**
     * Shared touch handler for both spinner dialogs. ACTION_DOWN steps the value once straight
     * away, then starts auto-repeat after INITIAL_DELAY (1000 ms), repeating every INCREMENT_DELAY
     * (25 ms). For example, holding the arrow for 2 s gives about 1 + 40 steps. Repeating stops at
     * the next runnable tick after ACTION_UP or ACTION_CANCEL clears counting. A new press first
     * removes any callback that is still queued.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int vId = view.getId();
        int aId = event.getAction();
        if (aId == MotionEvent.ACTION_DOWN) {
            spinHandler.removeCallbacksAndMessages(null);
            counting = true;
            if (vId == R.id.up_arrow) {
                countUpCopies();
                spinHandler.postDelayed(spinCopyUpRunnable, INITIAL_DELAY);
            } else if (vId == R.id.down_arrow) {
                countDownCopies();
                spinHandler.postDelayed(spinCopyDownRunnable, INITIAL_DELAY);
            } else if (vId == R.id.up_copy_ratio_arrow) {
                countUpCopyRatio();
                spinHandler.postDelayed(spinCopyRatioUpRunnable, INITIAL_DELAY);
            } else if (vId == R.id.down_copy_ratio_arrow) {
                countDownCopyRatio();
                spinHandler.postDelayed(spinCopyRatioDownRunnable, INITIAL_DELAY);
            }
        } else if (aId == MotionEvent.ACTION_UP || aId == MotionEvent.ACTION_CANCEL) {
            counting = false;
        }
        // Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP or ACTION_CANCEL
        // coming to this listener, so counting can be cleared.
        return true;
    }

    /**
     * Steps from the text in the field rather than the stored count, so typed values are stepped
     * too. Example: empty text counts as 0 and becomes 1; "999" would become 1000, which is out of
     * range, so the field stays at 999.
     */
    private void countUpCopies() {
        Integer count1 = 0;
        String value = edtCopies.getText().toString();
        if (value.length() > 0) {
            count1 = Integer.parseInt(value);
        } else if (value.isEmpty()) {
            count1 = zeroCopyValue;
        } else {
            count1 = copyProperties.getCopies();
        }
        count1 += 1;
        if ((count1 >= minCopiesValue) && (count1 <= maxCopiesValue)) {
            edtCopies.setText(count1.toString());
            updateCopiesView(count1);
        }
    }

    /**
     * Decreases the 'copies' property
     */
    private void countDownCopies() {
        // An empty field steps down from the stored count instead. Example: empty with a stored 5
        // gives 4; "1" would give 0, so the field stays at 1.
        Integer count1 = 0;
        String value = edtCopies.getText().toString();
        if (value.length() > 0) {
            count1 = Integer.parseInt(value);
        } else {
            count1 = copyProperties.getCopies();
        }
        count1 -= 1;
        if ((count1 >= minCopiesValue) && (count1 <= maxCopiesValue)) {
            edtCopies.setText(count1.toString());
            updateCopiesView(count1);
        }
    }

    /**
     * Rejects any edit whose resulting text is not an integer from 1 to 999. Returning null keeps
     * the edit as typed; returning "" replaces the inserted text with nothing.
     */
    private class CopiesInputRangeFilter implements InputFilter {
        private int minCopyValue = minCopiesValue, maxCopyValue = maxCopiesValue;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Remove the string out of destination that is to be replaced
                String newVal = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()).toString();
                // Example: with "12" in the field and the cursor at the end, typing 3 builds
                // "123", which is in range and kept; typing 4 next would build "1234" and is
                // dropped.
                int input = Integer.parseInt(newVal);
                if (maxCopiesValue > minCopiesValue) {
                    if (input >= minCopiesValue && input <= maxCopiesValue)
                        return null;
                } else {
                    if (input < maxCopiesValue) {
                        return "";
                    } else if (input > minCopiesValue) {
                        return "";
                    }
                    return null;
                }
            } catch (NumberFormatException nfe) {
                // Text that does not parse, including the empty result of deleting the last digit,
                // falls through to "". For a deletion the source is already empty, so returning ""
                // still lets the deletion happen.
                nfe.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Same splicing approach as the copies filter, keeping only ratios from 25 to 400. The bounds
     * are copied from the outer fields when the filter is created.
     */
    private class CopyRatioInputRangeFilter implements InputFilter {
        private int minCopyRatioValue = minCopyRatio, maxCopyRatioValue = maxCopyRatio;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Remove the string out of destination that is to be replaced
                String newVal = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()).toString();
                // Filters also run on setText, so each stepped value passes through here. Example:
                // countUpCopyRatio from 399 sets "400", which is in range and kept.
                int input = Integer.parseInt(newVal);
                // The else branch accepts values between reversed bounds; with 25 and 400 the
                // first branch applies.
                if (maxCopyRatioValue > minCopyRatioValue) {
                    if (input >= minCopyRatioValue && input <= maxCopyRatioValue)
                        return null;
                } else {
                    if (input >= maxCopyRatioValue && input <= minCopyRatioValue)
                        return null;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Increases the 'copy ratio' property
     */

    private void countUpCopyRatio() {
        // Parses the displayed ratio directly, so the field must hold a number. Example: 100 steps
        // to 101; 400 would step to 401, which fails the range check, leaving the field at 400.
        Integer count1 = Integer.parseInt(edtCopyRatio.getText().toString());
        count1 += 1;
        if ((count1 >= minCopyRatio) && (count1 <= maxCopyRatio)) {
            edtCopyRatio.setText(String.valueOf(count1));
            updateCopyRatioView(count1);
        }
    }

    /**
     * Decreases the 'copy ratio' property
     */
    private void countDownCopyRatio() {
        // Example: 25 would step to 24, which fails the range check, so the field stays at 25.
        Integer count1 = Integer.parseInt(edtCopyRatio.getText().toString());
        count1 -= 1;
        if ((count1 >= minCopyRatio) && (count1 <= maxCopyRatio)) {
            edtCopyRatio.setText(String.valueOf(count1));
            updateCopyRatioView(count1);
        }
    }

    /**
     * Icon-only update mirroring updateCopiesView, without its zero case.
     */
    private void updateCopyRatioView(int count1) {
        if (count1 == minCopyRatio) {
            copyRatioUpArrow.setImageResource(R.drawable.icon_spinner_up_1x);
            copyRatioDownArrow.setImageResource(R.drawable.icon_spinner_down_disable_1x);
        } else if (count1 == maxCopyRatio) {
            copyRatioUpArrow.setImageResource(R.drawable.icon_spinner_up_disable_1x);
            copyRatioDownArrow.setImageResource(R.drawable.icon_spinner_down_1x);
        } else {
            copyRatioUpArrow.setImageResource(R.drawable.icon_spinner_up_1x);
            copyRatioDownArrow.setImageResource(R.drawable.icon_spinner_down_1x);
        }
    }


    // Re-shows the current dialog if it is visible
    private void updateDialogDisplay() {
        // Guarded on null because no dialog exists until a row has been tapped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.show();
        }
    }
}
