/*
 * Lets the user view and change three cloud-print settings, color mode, two-sided printing and
 * staple, which are held as display strings in PrintFromCloudProperties. onCreateView turns each
 * stored string into its position in the matching string table, falling back to 0, then shows the
 * text and an icon for the duplex mode. onClick opens one dialog per setting. Picking an item
 * updates the index field and the label, writes the chosen string into the properties and then
 * calls setPrintCloudProperties with the shared preferences. Color and staple use a single-choice
 * list dialog, while duplex builds its radio buttons by hand in a custom layout.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFromCloudProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

public class PrintFromCloudSettingsChangeFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private TextView tittle, tvPrintColor, tvTwoSidedPrint, tvPrintStaple, tvPrintPapersize;
    private ImageView buttonMenu, buttonBack, buttonPrintSettings, twoSidedPrintImage;
    /**
     * Positions in the string tables for color, duplex and staple; they also select the checked
     * item when a dialog opens. 0, the first entry, is the default. paperSize is never changed
     * here.
     */
    private int colorMode = 0, paperSize = 0, twoSidedPrint = 0, staple = 0;
    private PrintFromCloudProperties printProperties;
    private View rlPrintColorMode, rlPrintDuplex, rlPrintStaple;
    /**
     * Only the most recently opened dialog is kept, for onConfigurationChanged and for the duplex
     * listeners that dismiss it.
     */
    AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_print_from_cloud_settings_change,
                container, false);
        context = getContext();
        activity = getActivity();
        sharedPreferences = activity
                .getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);

        tittle = (TextView) activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.title_print_cloud_files_settings);

        buttonMenu = (ImageView) activity.findViewById(R.id.btnmenu);
        buttonBack = (ImageView) activity.findViewById(R.id.btnback);
        buttonPrintSettings = (ImageView) activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);

            // The back button replaces the menu button and is routed to this fragment's onClick.
            buttonMenu.setVisibility(View.GONE);
            buttonBack.setVisibility(View.VISIBLE);
            buttonBack.setOnClickListener(this);
        tvPrintColor = (TextView) view.findViewById(R.id.printColorText);
        tvTwoSidedPrint = (TextView) view.findViewById(R.id.twoSidedPrintText);
        tvPrintStaple = (TextView) view.findViewById(R.id.printStapleText);
        rlPrintColorMode = view.findViewById(R.id.rlPrintColorMode);
        rlPrintDuplex = view.findViewById(R.id.rlPrintDuplex);
        rlPrintStaple = view.findViewById(R.id.rlPrintStaple);
        twoSidedPrintImage = view.findViewById(R.id.twoSidedPrintImage);

        printProperties = PrintFromCloudProperties.getInstance(sharedPreferences, context);

        // The index is found by exact string match. For example, with a table {A, B, C} and a
        // stored value of B, colorMode becomes 1. A null value, or one missing from the table,
        // leaves 0, so the label shows the first entry.
        if (printProperties.getColor() != null) {
            colorMode = 0;
            for (int i = 0; i < printProperties.stringTableByColorMode(context).length; i++) {
                if (printProperties.stringTableByColorMode(context)[i].equals(printProperties.getColor())) {
                    colorMode = i;
                    break;
                }

            }
        } else {
            colorMode = 0;
        }
        if (printProperties.getTwoSidedPrint() != null) {
            twoSidedPrint = 0;
            for (int i = 0; i < printProperties.stringTableByTwoSidedPrint(context).length; i++) {
                if (printProperties.stringTableByTwoSidedPrint(context)[i].equals(printProperties.getTwoSidedPrint())) {
                    twoSidedPrint = i;
                    break;
                }

            }
        } else {
            twoSidedPrint = 0;
        }
        if (printProperties.getStaple() != null) {
            staple = 0;
            for (int i = 0; i < printProperties.stringTableByStaple(context).length; i++) {
                if (printProperties.stringTableByStaple(context)[i].equals(printProperties.getStaple())) {
                    staple = i;
                    break;
                }

            }
        } else {
            staple = 0;
        }

        // Indexing with these positions assumes every table has at least one entry.
        tvPrintColor.setText(printProperties.stringTableByColorMode(context)[colorMode]);
        tvTwoSidedPrint.setText(printProperties.stringTableByTwoSidedPrint(context)[twoSidedPrint]);
        tvPrintStaple.setText(printProperties.stringTableByStaple(context)[staple]);

        // The icon is chosen by a case-insensitive match against the long-edge and short-edge
        // strings; any other text gets the one-sided icon.
        if (printProperties.stringTableByTwoSidedPrint(context)[twoSidedPrint].equalsIgnoreCase(getString(R.string.print_two_sided_long_edge))) {
            twoSidedPrintImage.setImageResource(R.drawable.icon_2_sided_book_view_1x);
        } else if (printProperties.stringTableByTwoSidedPrint(context)[twoSidedPrint].equalsIgnoreCase(getString(R.string.print_two_sided_short_edge))) {
            twoSidedPrintImage.setImageResource(R.drawable.icon_2_sided_tablet_view_1x);
        } else {
            twoSidedPrintImage.setImageResource(R.drawable.icon_1_sided_view_1x);
        }

        rlPrintColorMode.setOnClickListener(this);
        rlPrintDuplex.setOnClickListener(this);
        rlPrintStaple.setOnClickListener(this);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the activity handles the change itself, an open dialog is dismissed and the same
        // instance is shown again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Writes go through this reference, while the tables and labels are read through
        // printProperties.
        PrintFromCloudProperties printFromCloudProperties = PrintFromCloudProperties.getInstance(sharedPreferences, context);
        switch (v.getId()) {
            case R.id.rlPrintColorMode:
                Utils.preventDoubleClick(v);
                //colorMode
                String[] mColorKey = printProperties.stringTableByColorMode(context);
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.color)
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setSingleChoiceItems(mColorKey, colorMode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int item) {
                                colorMode = item;
                                tvPrintColor.setText(printProperties.stringTableByColorMode(context)[colorMode]);
                                printFromCloudProperties.setColor(printProperties.stringTableByColorMode(context)[colorMode]);
                                // Called after the setter, so it receives the object with the new
                                // color already in it.
                                printFromCloudProperties.setPrintCloudProperties(sharedPreferences);
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                break;
            case R.id.rlPrintDuplex:
                Utils.preventDoubleClick(v);
                //twosidePrint

                String[] mDuplexKey = printProperties.stringTableByTwoSidedPrint(context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.two_sided_print));

                LayoutInflater inflater = getLayoutInflater();
                // The view is inflated without a parent because the dialog becomes its parent once
                // it is set on the builder.
                View dialogView = inflater.inflate(R.layout.print_properties_alert_dialog, null);
                builder.setView(dialogView);
                dialog = builder.create();

                RadioGroup radioGroup = dialogView.findViewById(R.id.print_duplex_radio_group);

                for (int i = 0; i < mDuplexKey.length; i++) {
                    RadioButton radioButton = new RadioButton(context);
                    radioButton.setText(mDuplexKey[i]);
                    radioButton.setTextSize(18);
                    radioButton.setCompoundDrawablePadding(20);
                    // Set the custom padding values (in pixels)
                    float scale = getResources().getDisplayMetrics().density;
                    int leftPaddingInDp = 20; // Change this value to adjust the left padding
                    int paddingLeftInPixels = (int) ((leftPaddingInDp * scale) + 0.5f);

                    radioButton.setPadding(paddingLeftInPixels + radioButton.getPaddingLeft(), 30, 20, 30);

                    // The current option is checked before the group listener is attached, so
                    // opening the dialog saves nothing.
                    if (i == twoSidedPrint) {
                        radioButton.setChecked(true);
                    }

                    // Set the drawable based on the option text
                    if (mDuplexKey[i].equalsIgnoreCase(getString(R.string.print_two_sided_long_edge))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_2_sided_book_popup_1x, 0);
                    } else if (mDuplexKey[i].equalsIgnoreCase(getString(R.string.print_two_sided_short_edge))) {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_2_sided_tablet_popup_1x, 0);
                    } else {
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_1_sided_popup_1x, 0);
                    }

                    // Tapping the option that is already checked fires no checked-change event, so
                    // this click listener is what closes the dialog in that case. For a new option
                    // the group listener also runs and saves the choice.
                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Buttons are added in table order, so a button's child index equals its table
                    // index. This holds only while the layout's radio group starts with no
                    // children of its own.
                    radioGroup.addView(radioButton);
                }

                radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    RadioButton radioButtonSelected = group.findViewById(group.getCheckedRadioButtonId());
                    // The index comes from the checked button's position in the group, not from
                    // its view id, because the buttons are created without ids.
                    twoSidedPrint = group.indexOfChild(radioButtonSelected);
                    tvTwoSidedPrint.setText(printProperties.stringTableByTwoSidedPrint(context)[twoSidedPrint]);
                    if (printProperties.stringTableByTwoSidedPrint(context)[twoSidedPrint].equalsIgnoreCase(getString(R.string.print_two_sided_long_edge))) {
                        twoSidedPrintImage.setImageResource(R.drawable.icon_2_sided_book_view_1x);
                    } else if (printProperties.stringTableByTwoSidedPrint(context)[twoSidedPrint].equalsIgnoreCase(getString(R.string.print_two_sided_short_edge))) {
                        twoSidedPrintImage.setImageResource(R.drawable.icon_2_sided_tablet_view_1x);
                    } else {
                        twoSidedPrintImage.setImageResource(R.drawable.icon_1_sided_view_1x);
                    }
                    // As with color, the setter runs before setPrintCloudProperties is called, so
                    // the new duplex string is included.
                    printFromCloudProperties.setTwoSidedPrint(printProperties.stringTableByTwoSidedPrint(context)[twoSidedPrint]);
                    printFromCloudProperties.setPrintCloudProperties(sharedPreferences);
                    dialog.dismiss();
                });

                dialog.show();
                // The cancel text comes from the custom layout, and tapping it closes the dialog
                // without changing the setting.
                TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                break;

            case R.id.rlPrintStaple:
                Utils.preventDoubleClick(v);
                //staple

                String[] mStapleKey = printProperties.stringTableByStaple(context);
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.tv_staple)
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setSingleChoiceItems(mStapleKey, staple, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int item) {
                                staple = item;
                                tvPrintStaple.setText(printProperties.stringTableByStaple(context)[staple]);
                                printFromCloudProperties.setStaple(printProperties.stringTableByStaple(context)[staple]);
                                printFromCloudProperties.setPrintCloudProperties(sharedPreferences);
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                break;
            case R.id.btnback:
                // Back is handled by the activity, and any choices made are already stored, since
                // each one is written as soon as it is picked.
                activity.onBackPressed();
                break;
        }

    }
}
