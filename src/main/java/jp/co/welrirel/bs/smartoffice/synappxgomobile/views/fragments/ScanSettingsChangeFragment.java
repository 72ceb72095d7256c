/*
 * Shows and edits one set of scan settings: color mode, resolution, page size, file format,
 * two-sided scan, blank page skip, compression and compression ratio. Each setting is held as an
 * int index into two parallel arrays from ScanProperties: a stringTableBy... array of display
 * labels and a raw value array. onCreateView fills the indices, one onClick opens a choice dialog
 * per row, and each choice updates the index and its label. When the profile is a free version or
 * has no MFP configured, the indices come from fragment arguments and leave through a navigation
 * Bundle on back. Otherwise they are read from and written back to ScanProperties and
 * SharedPreferences.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;

/**
 * Acts as the single click listener for every settings row and for the host activity's back
 * button, dispatching on the view id.
 */
public class ScanSettingsChangeFragment extends Fragment implements View.OnClickListener {

    /**
     * Opened in onCreateView. It feeds ProfileData and ScanProperties and receives every
     * setScanProperties write.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Each index selects a label in the matching stringTableBy... array and a stored value in the
     * matching raw array, so those arrays must keep the same order and length. The initial values
     * hold only until onCreateView overwrites them, or for fields that path never touches.
     */
    private int colorMode = 0;
    private int fileFormat = 0;
    private int resolution = 1;
    private int paperSize = 0;
    private int twoSidedScan = 0;
    private int blankPageSkip = 1;
    /**
     * Indexes either compressionMonochrome() or compression(), depending on whether the current
     * color mode is monochrome. It must stay valid for whichever table is current, which is why a
     * color change across the monochrome boundary resets it.
     */
    private int compression = 0;
    private int compressionRatio = 1;

    /**
     * Cached in onCreateView and used later by the dialog builders and listeners.
     */
    private Context context;
    private Activity activity;
    private ScanProperties scanProperties;

    /**
     * Value labels that show the current choice for each row.
     */
    private TextView tvColor;private TextView tvResolution;private TextView tvPagesize;
    private TextView tvFileformat; private TextView tvTwoSidedScan; private TextView tvBlankPageSkip;
    private TextView tvCompression;private TextView tvcompressionRatio ;

    private TextView tvSaveSettings;
    /**
     * These views belong to the host activity's layout, not this fragment's. They are looked up
     * through the activity, and this screen only changes their visibility and the back button's
     * listener.
     */
    private ImageView buttonMenu;
    private ImageView buttonBack;
    private TextView tittle;
    private ImageView buttonPrintSettings;
    private ImageView btnAddFav;
    private ImageView btnShowFavList;
    /**
     * Holds the most recently built dialog for the resolution, page size, two-sided, blank page,
     * compression, ratio and file format choices, so onConfigurationChanged can re-show it. The
     * color mode dialog is kept in a local variable instead and is not re-shown.
     */
    AlertDialog dialog;

    // Menu items
    private View rlColorMode;
    private View rlResolution;
    private View rlPageSize;
    private View rlFileFormat;
    private View rlDuplex;
    private View rlBlankPageSkip;
    private View rlCompression;
    /**
     * Arrow icons and button texts that are greyed out, together with their rows, in the GoLite
     * path.
     */
    private ImageView pageSizeArrow;
    private ImageView compressionArrow;
    private ImageView compressionRatioArrow;
    private TextView pageSizeText;
    private TextView compressionText;
    private TextView compressionRatioText;
    private View rlPageSizeViewLine;
    private View rlCompressionViewLine;
    private View rlCompressionRatioViewLine ;
    /**
     * isFreeVersion() and getIsMfpConfigured() choose between the GoLite path, which passes values
     * through a Bundle, and the path that persists to ScanProperties.
     */
    private ProfileData profileData;
    private View rlCompressionRatio;
    /**
     * Names the screen that opened this one. "ScanSetup" (the default) makes back use a plain
     * onBackPressed; "GoLiteScan" and "GoLiteScanEditFavorite" pick an explicit navigation action.
     */
    private String fragmentName = "ScanSetup";
    /**
     * Pass-through values: read from the arguments and put back into the back Bundle without being
     * changed here.
     */
    private ArrayList<String> emailList = new ArrayList<>();
    private Boolean isScanToMe = false;
    private Boolean isAddFav = false;
    private String scanToMeEmail = "";
    /**
     * Used only when returning to the edit-favorite screen.
     */
    private int favSelectedPosition;
    private String favName;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_scan_settings, container, false);
        context = getContext();
        activity = getActivity();
        // The same preferences file is used for the profile flags and for stored scan properties.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        //Menu items
        tittle = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.title_scan_settings);
        // Only the back button stays visible on this screen. The menu, print settings and
        // favorites buttons are hidden for as long as it is shown.
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        // Back taps arrive in onClick under the btnback case.
        buttonBack.setOnClickListener(this);
        btnAddFav = activity.findViewById(R.id.btn_add_favorites);
        btnAddFav.setVisibility(View.GONE);
        btnShowFavList = activity.findViewById(R.id.btn_show_favorites);
        btnShowFavList.setVisibility(View.GONE);

        // Labels inside this fragment's own layout that display the chosen value of each row.
        tvColor = view.findViewById(R.id.colorText);
        tvResolution = view.findViewById(R.id.resolutionText);
        tvPagesize = view.findViewById(R.id.pagesizeText);
        tvFileformat = view.findViewById(R.id.fileformatText);
        tvTwoSidedScan = view.findViewById(R.id.twoSidedScanText);
        tvBlankPageSkip = view.findViewById(R.id.blankPageSkipText);
        tvCompression = view.findViewById(R.id.compressionText);
        tvcompressionRatio = view.findViewById(R.id.compressionRatioText);

        // Menu items
        rlColorMode = (View) view.findViewById(R.id.rlColorMode);
        rlResolution = (View) view.findViewById(R.id.rlResolution);
        rlPageSize = (View) view.findViewById(R.id.rlPageSize);
        rlFileFormat = (View) view.findViewById(R.id.rlFileFormat);
        rlDuplex = (View) view.findViewById(R.id.rlDuplex);
        rlBlankPageSkip = (View) view.findViewById(R.id.rlBlankPageSkip);
        rlCompression = (View) view.findViewById(R.id.rlCompression);
        rlCompressionRatio = (View) view.findViewById(R.id.rlCompressionRatio);
        pageSizeText = view.findViewById(R.id.pageSizeBtn);
        pageSizeArrow = view.findViewById(R.id.pageSizeArrow);
        compressionText = view.findViewById(R.id.compressionBtn);
        compressionArrow = view.findViewById(R.id.compressionArrow);
        compressionRatioText = view.findViewById(R.id.compressionRatioBtn);
        compressionRatioArrow = view.findViewById(R.id.compressionRatioArrow);

        // ScanProperties supplies both the label tables and the raw value arrays that every index
        // below is checked against.
        scanProperties = ScanProperties.getInstance(sharedPreferences, context);
        // GoLite path: page size, compression and compression ratio rows are disabled and drawn in
        // the disabled color. The remaining indices come from the arguments instead of storage.
        if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()){
            // A disabled view does not deliver clicks, so the page size, compression and ratio
            // cases in onClick are only reached in the persisting path.
            rlPageSize.setEnabled(false);
            tvPagesize.setTextColor(context.getColor(R.color.settings_disabled));
            pageSizeText.setTextColor(context.getColor(R.color.settings_disabled));
            pageSizeArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
            rlCompression.setEnabled(false);
            tvCompression.setTextColor(context.getColor(R.color.settings_disabled));
            compressionText.setTextColor(context.getColor(R.color.settings_disabled));
            compressionArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
            rlCompressionRatio.setEnabled(false);
            tvcompressionRatio.setTextColor(context.getColor(R.color.settings_disabled));
            compressionRatioText.setTextColor(context.getColor(R.color.settings_disabled));
            compressionRatioArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);

            // With no arguments, the field initial values stay in place and the pass-through
            // fields stay empty.
            Bundle bundle = this.getArguments();
            if (getArguments() != null) {
                fileFormat = bundle.getInt("GoLiteFileFormat",0);
                resolution = bundle.getInt("GoLiteResolution", 0);
                colorMode = bundle.getInt("GoLiteColorMode",0);
                isScanToMe = bundle.getBoolean("GoLiteIsScanToMe", false);
                // Bundle.getStringArrayList returns null when the key is absent, which replaces
                // the initial empty list.
                emailList = bundle.getStringArrayList("GoLiteEmailList");
                scanToMeEmail = bundle.getString("GoLiteScanToMeEmail", "");
                blankPageSkip =  bundle.getInt("GoLiteBlankPageSkip",1);
                twoSidedScan =  bundle.getInt("GoLiteTwoSidedScan",0);
                // The key contains a space and must match exactly the one used when the back
                // Bundle is built.
                favSelectedPosition = bundle.getInt("Selected FavPosition", 0);
                favName = bundle.getString("FavName", "");
                fragmentName = bundle.getString( "FragmentName", "ScanSetup");
                isAddFav = bundle.getBoolean("isAddFav", false);
            }

            // The file format label comes from the GoLite table. compression and compressionRatio
            // are never read from arguments here, so their labels reflect the field initial
            // values.
            tvFileformat.setText(scanProperties.stringTableByGoLiteFileFormat(context)[fileFormat]);
            tvCompression.setText(scanProperties.stringTableByCompression(context)[compression]);
            tvcompressionRatio.setText(scanProperties.stringTableByCompressionRatio(context)[compressionRatio]);
            // Overrides the compression label with a fixed text chosen by colorMode, and hides the
            // ratio row when the mode is monochrome.
            updateCompressionOptions();

        }else {
            // Persisting path: each stored raw value is matched with equals against its raw array
            // to recover an index. A missing or unmatched value falls back to 0. For example, a
            // stored resolution equal to resolution()[2] gives resolution = 2.
            if (scanProperties.getFileFormat() != null) {
                fileFormat = 0;
                for (int i = 0; i < scanProperties.fileFormat().length; i++) {
                    if (scanProperties.fileFormat()[i].equals(scanProperties.getFileFormat())) {
                        fileFormat = i;
                        break;
                    }
                }
            }else {
                fileFormat = 0;
            }
            if (scanProperties.getColor() != null) {
                colorMode = 0;
                for (int i = 0; i < scanProperties.colorMode().length; i++) {
                    if (scanProperties.colorMode()[i].equals(scanProperties.getColor())) {
                        colorMode = i;
                        break;
                    }
                }
            }else {
                colorMode = 0;
            }
            if (scanProperties.getResolution() != null) {
                resolution = 0;
                for (int i = 0; i < scanProperties.resolution().length; i++) {
                    if (scanProperties.resolution()[i].equals(scanProperties.getResolution())) {
                        resolution = i;
                        break;
                    }
                }
            }else {
                resolution = 0;
            }
            if (scanProperties.getPaperSize() != null) {
                paperSize = 0;
                for (int i = 0; i < scanProperties.pageSize().length; i++) {
                    if (scanProperties.pageSize()[i].equals(scanProperties.getPaperSize())) {
                        paperSize = i;
                        break;
                    }
                }
            }else {
                paperSize = 0;
            }

            // Monochrome is detected by comparing the display label, case-insensitively, with the
            // monochrome string. That test decides which compression table the stored compression
            // is matched against and whether the ratio row is shown.
            if(scanProperties.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(context.getString(R.string.scan_monochrome))){
                // Monochrome has no compression ratio, so the row is hidden and compressionRatio
                // keeps its initial value.
                rlCompressionRatio.setVisibility(View.GONE);
                if (scanProperties.getCompression() != null) {
                    compression = 0;
                    for (int i = 0; i < scanProperties.compressionMonochrome().length; i++) {
                        if (scanProperties.compressionMonochrome()[i].equals(scanProperties.getCompression())) {
                            compression = i;
                            break;
                        }
                    }
                }else {
                    compression = 0;
                }
                tvCompression.setText(scanProperties.stringTableByCompressionMonochrome(context)[compression]);
            }else {
                rlCompressionRatio.setVisibility(View.VISIBLE);
                if (scanProperties.getCompression() != null) {
                    compression = 0;
                    for (int i = 0; i < scanProperties.compression().length; i++) {
                        if (scanProperties.compression()[i].equals(scanProperties.getCompression())) {
                            compression = i;
                            break;
                        }
                    }
                }else {
                    compression = 0;
                }
                if (scanProperties.getCompressionRatio() != null) {
                    compressionRatio = 0;
                    for (int i = 0; i < scanProperties.compressionRatio().length; i++) {
                        if (scanProperties.compressionRatio()[i].equals(scanProperties.getCompressionRatio())) {
                            compressionRatio = i;
                            break;
                        }
                    }
                }else {
                    compressionRatio = 0;
                }
                tvCompression.setText(scanProperties.stringTableByCompression(context)[compression]);
                tvcompressionRatio.setText(scanProperties.stringTableByCompressionRatio(context)[compressionRatio]);
            }
            // Same match-or-zero lookup as above, for two-sided scan and then blank page skip.
            if (scanProperties.getTwoSidedScan() != null) {
                twoSidedScan = 0;
                for (int i = 0; i < scanProperties.twoSidedScan().length; i++) {
                    if (scanProperties.twoSidedScan()[i].equals(scanProperties.getTwoSidedScan())) {
                        twoSidedScan = i;
                        break;
                    }
                }
            }else {
                twoSidedScan = 0;
            }
            if (scanProperties.getBlankPageSkip() != null) {
                blankPageSkip = 0;
                for (int i = 0; i < scanProperties.blankPageSkip().length; i++) {
                    if (scanProperties.blankPageSkip()[i].equals(scanProperties.getBlankPageSkip())) {
                        blankPageSkip = i;
                        break;
                    }
                }
            }else {
                blankPageSkip = 0;
            }

            // The persisting path labels the file format with the full table; the GoLite path used
            // the GoLite table.
            tvFileformat.setText(scanProperties.stringTableByFileFormat(context)[fileFormat]);
        }
        // Labels shared by both paths. In the GoLite path paperSize is never set, so the page size
        // label shows index 0.
        tvColor.setText(scanProperties.stringTableByColorMode(context)[colorMode]);
        tvResolution.setText(scanProperties.stringTableByResolution(context)[resolution]);
        tvPagesize.setText(scanProperties.stringTableByPageSize(context)[paperSize]);
        tvTwoSidedScan.setText(scanProperties.stringTableByTwoSidedScan(context)[twoSidedScan]);
        tvBlankPageSkip.setText(scanProperties.stringTableByBlankPageSkip(context)[blankPageSkip]);

        // All rows get the listener, but rows disabled in the GoLite path never call it.
        rlColorMode.setOnClickListener(this);
        rlResolution.setOnClickListener(this);
        rlPageSize.setOnClickListener(this);
        rlFileFormat.setOnClickListener(this);
        rlDuplex.setOnClickListener(this);
        rlBlankPageSkip.setOnClickListener(this);
        rlCompression.setOnClickListener(this);
        rlCompressionRatio.setOnClickListener(this);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-show an open dialog so it is laid out for the new configuration
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {

        // Setters are called on this instance, and setScanProperties writes it to preferences.
        // Labels and raw arrays are read from the scanProperties field.
        ScanProperties properties;
        properties = ScanProperties.getInstance(sharedPreferences, context);

        switch (v.getId()){
            case R.id.rlColorMode:
                // preventDoubleClick is applied before each dialog opens, so a fast double tap
                // does not stack two dialogs.
                Utils.preventDoubleClick(v);
               displayColorModeWithIcon();
                break;
            case R.id.rlResolution:
                Utils.preventDoubleClick(v);
                String[] resolutions = scanProperties.stringTableByResolution(context);
                // Each single-choice dialog pre-selects the current index. Tapping an item updates
                // the index and label, persists when its condition allows, and closes the dialog.
                // Cancel leaves everything unchanged.
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.resolution)
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setSingleChoiceItems(resolutions, resolution, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                resolution = i;
                                tvResolution.setText(scanProperties.stringTableByResolution(context)[resolution]);
                                if (!profileData.isFreeVersion() || !profileData.getIsMfpConfigured()){
                                    properties.setResolution(scanProperties.resolution()[resolution]);
                                    properties.setScanProperties(sharedPreferences);
                                }
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                break;

            case R.id.rlPageSize:
                Utils.preventDoubleClick(v);
                String[] page_Sizes = scanProperties.stringTableByPageSize(context);
                dialog =  new AlertDialog.Builder(context)
                        .setTitle(R.string.page_size)
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setSingleChoiceItems(page_Sizes, paperSize, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                paperSize = i;
                                tvPagesize.setText(scanProperties.stringTableByPageSize(context)[paperSize]);
                                // Persisted without a profile check, because this row is disabled
                                // in the GoLite path.
                                properties.setPaperSize(scanProperties.pageSize()[paperSize]);
                                properties.setScanProperties(sharedPreferences);
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                break;
            case R.id.rlFileFormat:
                Utils.preventDoubleClick(v);
                // The GoLite path shows a radio list of GoLite formats that persists nothing. The
                // other path shows the full list, including the encrypted PDF password flow.
                if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()){
                    goLiteFileFormatDisplay();
                }else {
                    fileFormatDisplay();
                }
                break;
            case R.id.rlDuplex:
                Utils.preventDoubleClick(v);
                String[] duplex = scanProperties.stringTableByTwoSidedScan(context);
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.two_sided_scan)
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setSingleChoiceItems(duplex, twoSidedScan, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                twoSidedScan = i;
                                tvTwoSidedScan.setText(scanProperties.stringTableByTwoSidedScan(context)[twoSidedScan]);
                                // Two-sided scan is persisted only in the persisting path. In the
                                // GoLite path the index travels in the back Bundle instead.
                                if (!profileData.isFreeVersion() && profileData.getIsMfpConfigured()) {
                                    properties.setTwoSidedScan(scanProperties.twoSidedScan()[twoSidedScan]);
                                    properties.setScanProperties(sharedPreferences);
                                }
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                break;
            case R.id.rlBlankPageSkip:
                Utils.preventDoubleClick(v);
                String[] blank_page = scanProperties.stringTableByBlankPageSkip(context);
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.blank_page_skip)
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setSingleChoiceItems(blank_page, blankPageSkip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                blankPageSkip = i;
                                tvBlankPageSkip.setText(scanProperties.stringTableByBlankPageSkip(context)[blankPageSkip]);
                                if(!profileData.isFreeVersion() || profileData.getIsMfpConfigured()) {
                                    properties.setBlankPageSkip(scanProperties.blankPageSkip()[blankPageSkip]);
                                    properties.setScanProperties(sharedPreferences);
                                }
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                break;
            case R.id.rlCompression:
                Utils.preventDoubleClick(v);
                // The table shown is chosen by the current color mode, and the pre-selected
                // compression index is read from that same table.
                if(scanProperties.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(context.getString(R.string.scan_monochrome))) {
                    String[] compressions = scanProperties.stringTableByCompressionMonochrome(context);
                    dialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.compression)
                            .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setSingleChoiceItems(compressions, compression, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    compression = i;
                                    tvCompression.setText(scanProperties.stringTableByCompressionMonochrome(context)[compression]);
                                    // The compression row is disabled in the GoLite path, so both
                                    // compression branches persist unconditionally.
                                    properties.setCompression(scanProperties.compressionMonochrome()[compression]);
                                    properties.setScanProperties(sharedPreferences);
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }else {
                    String[] compressions = scanProperties.stringTableByCompression(context);
                    dialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.compression)
                            .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setSingleChoiceItems(compressions, compression, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    compression = i;
                                    tvCompression.setText(scanProperties.stringTableByCompression(context)[compression]);
                                    properties.setCompression(scanProperties.compression()[compression]);
                                    properties.setScanProperties(sharedPreferences);
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }
                break;
            case R.id.rlCompressionRatio:
                Utils.preventDoubleClick(v);
                // Compression ratio applies only to non-monochrome modes. The row is hidden for
                // monochrome, so this dialog opens only when a color table is in use.
                String[] compressionRatioOption = scanProperties.stringTableByCompressionRatio(context);
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.compression_ratio)
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setSingleChoiceItems(compressionRatioOption, compressionRatio, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                compressionRatio = i;
                                tvcompressionRatio.setText(scanProperties.stringTableByCompressionRatio(context)[compressionRatio]);
                                properties.setCompressionRatio(scanProperties.compressionRatio()[compressionRatio]);
                                properties.setScanProperties(sharedPreferences);
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
                break;
            case R.id.btnback:
                // GoLite choices are never persisted. When this screen was opened from a GoLite
                // screen, back must navigate explicitly with a Bundle that carries the current
                // indices; in every other case a plain back is used.
                if (!fragmentName.equalsIgnoreCase("ScanSetup") && (profileData.isFreeVersion() || !profileData.getIsMfpConfigured())) {
                    if (getActivity() != null) {
                        // The current indices and the pass-through values go into the Bundle, so
                        // the destination receives the choices made here.
                        Bundle bundle = new Bundle();
                        bundle.putInt("GoLiteColorMode", colorMode);
                        bundle.putInt("GoLiteResolution", resolution);
                        bundle.putInt("GoLiteFileFormat", fileFormat);
                        bundle.putStringArrayList("GoLiteEmailList", emailList);
                        bundle.putBoolean("GoLiteIsScanToMe",isScanToMe);
                        bundle.putString("GoLiteScanToMeEmail", scanToMeEmail);
                        bundle.putInt("GoLiteBlankPageskip", blankPageSkip);
                        bundle.putInt("GoLiteTwoSidedScan", twoSidedScan);
                        // Marks the Bundle as coming back from this settings screen.
                        bundle.putBoolean("IsScanSettings", true);
                        bundle.putBoolean("isAddFav", isAddFav);
                        // Only these two fragmentName values navigate. Any other non-"ScanSetup"
                        // name in the GoLite path leaves the screen in place.
                        if(fragmentName.equalsIgnoreCase("GoLiteScan")) {
                            NavManager.getInstance().navigateToView(R.id.action_scanSettingsChangeFragment_to_goLiteScanFragment, bundle);
                        }else if(fragmentName.equalsIgnoreCase("GoLiteScanEditFavorite")) {
                            // Favorite position and name are needed only by the edit-favorite
                            // destination.
                            bundle.putInt("Selected FavPosition", favSelectedPosition);
                            bundle.putString("FavName", favName);
                            NavManager.getInstance().navigateToView(R.id.action_scanSettingsChangeFragment_to_goLiteScanEditFavoriteFragment, bundle);
                        }
                    }
                } else {
                    activity.onBackPressed();
                }
                break;
        }
    }


    private void clearStack(String title) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            for (int i = 0; i <= fragmentManager.getFragments().size() + 1; i++) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.homefragment);
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                    fragmentManager.popBackStack();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus, or hardware key events would not reach
        // the key listener set below.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every non-DOWN event, including the back key's UP, is consumed, so only the DOWN
                // event acts and the default back handling never runs on the UP.
                if( event.getAction() != KeyEvent.ACTION_DOWN ) {
                    return true;
                }

                // Back key handling repeats the toolbar back button's routing, so both exits hand
                // back the same values.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (!fragmentName.equalsIgnoreCase("ScanSetup") && (profileData.isFreeVersion() || !profileData.getIsMfpConfigured())) {
                        if (getActivity() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("GoLiteColorMode", colorMode);
                            bundle.putInt("GoLiteResolution", resolution);
                            bundle.putInt("GoLiteFileFormat", fileFormat);
                            bundle.putStringArrayList("GoLiteEmailList", emailList);
                            bundle.putBoolean("GoLiteIsScanToMe",isScanToMe);
                            bundle.putString("GoLiteScanToMeEmail", scanToMeEmail);
                            bundle.putInt("GoLiteBlankPageskip", blankPageSkip);
                            bundle.putInt("GoLiteTwoSidedScan", twoSidedScan);
                            bundle.putBoolean("IsScanSettings", true);
                            // Unlike the toolbar path, FavName is added for both destinations
                            // here.
                            bundle.putString("FavName", favName);
                            bundle.putBoolean("isAddFav", isAddFav);
                            if(fragmentName.equalsIgnoreCase("GoLiteScan")) {
                                NavManager.getInstance().navigateToView(R.id.action_scanSettingsChangeFragment_to_goLiteScanFragment, bundle);
                            }else if(fragmentName.equalsIgnoreCase("GoLiteScanEditFavorite")) {
                                bundle.putInt("Selected FavPosition", favSelectedPosition);
                                bundle.putString("FavName", favName);
                                NavManager.getInstance().navigateToView(R.id.action_scanSettingsChangeFragment_to_goLiteScanEditFavoriteFragment, bundle);
                            }
                        }
                    } else {
                        activity.onBackPressed();
                    }
                    return true;
                }
                // Keys other than back are not consumed and keep their default handling.
                return false;
            }
        });
    }

    /**
     * Builds the color mode dialog from a custom layout with a RadioGroup so each option can show
     * an icon. Unlike the list dialogs, this dialog is never stored in the dialog field.
     */
    private void displayColorModeWithIcon() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set the dialog title
        builder.setTitle(getString(R.string.color));
        View view = getLayoutInflater().inflate(R.layout.print_properties_alert_dialog, null);
        builder.setView(view);
        // Kept local, so onConfigurationChanged does not re-show this dialog.
        final AlertDialog colorModeDialog = builder.create();

        RadioGroup radioGroup;
        radioGroup = view.findViewById(R.id.print_duplex_radio_group);

        TextView cancelButton = view.findViewById(R.id.tv_cancel);
        String [] colors = scanProperties.stringTableByColorMode(context);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorModeDialog.dismiss();
            }
        });

        // Buttons are added in table order, so the child position of each button equals its
        // colorMode index. onCheckedChanged relies on this through indexOfChild.
        for (int i = 0; i < colors.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(colors[i]);
            radioButton.setTextSize(18);
            radioButton.setCompoundDrawablePadding(20);
            float scale = getResources().getDisplayMetrics().density;
            // Adds 20 dp of left padding, rounded. At density 2.0 that is (int)(40 + 0.5) = 40 px;
            // at density 1.5 it is (int)(30 + 0.5) = 30 px. The other sides use fixed pixel
            // values.
            radioButton.setPadding(radioButton.getPaddingLeft() + (int)(20.0f*scale + 0.5f), 30, 10, 30);
            // The current mode is checked before the button is added and before the group listener
            // is set, so this pre-selection does not fire onCheckedChanged.
            if (i == colorMode) {
                radioButton.setChecked(true);
            }

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            );

            params.rightMargin = 160;
            radioButton.setLayoutParams(params);
            // The icon is chosen by label. Any label other than auto, full color or monochrome
            // gets the grayscale icon.
            if (colors[i].equalsIgnoreCase(getString(R.string.print_auto))) {
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_auto_1x), null);
            } else if (colors[i].equalsIgnoreCase(context.getString(R.string.scan_full_color))){
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_color_1x), null);
            } else if(colors[i].equalsIgnoreCase(context.getString(R.string.scan_monochrome))){
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_mono_1x), null);
            }else {
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_gray_1x), null);
            }
            // A radio button toggles before its click listener runs, so onCheckedChanged has
            // already updated colorMode. In the GoLite path updateCompressionOptions then sees the
            // new mode. The persisting path returns early because onCheckedChanged already handled
            // compression. Tapping the already-checked button changes nothing and only closes the
            // dialog.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorModeDialog.dismiss();
                    if (!profileData.isFreeVersion() && profileData.getIsMfpConfigured()) {
                        return;
                    }
                    updateCompressionOptions();
                }
            });

            radioGroup.addView(radioButton);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The old mode is captured before colorMode is overwritten, so a move across the
                // monochrome boundary can be detected.
                int initialColorMode = colorMode;
                RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                colorMode = group.indexOfChild(radioButton);
                tvColor.setText(scanProperties.stringTableByColorMode(context)[colorMode]);
                // GoLite path: only the index and label change. Nothing is persisted, and
                // compression labels are refreshed by the click listener.
                if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()) {
                    colorModeDialog.dismiss();
                    return;
                }
                ScanProperties properties = ScanProperties.getInstance(sharedPreferences, context);

                // The color and any compression changes below go out in the single
                // setScanProperties write at the end.
                properties.setColor(scanProperties.colorMode()[colorMode]);
                Boolean isMonochromeSelected = isMonoChromeSelected(colorMode, initialColorMode);

                // Compression is reset only when the mode crosses the monochrome boundary, because
                // the index then refers to a different table. Example: full color to monochrome
                // hides the ratio row and selects index 2 of the monochrome table. Monochrome to
                // grayscale selects compression 0 and ratio 1 of the color tables.
                if(initialColorMode != colorMode && isMonochromeSelected ) {
                    if(scanProperties.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(context.getString(R.string.scan_monochrome))){
                        rlCompressionRatio.setVisibility(View.GONE);
                        compression = 2;
                        tvCompression.setText(scanProperties.stringTableByCompressionMonochrome(context)[compression]);
                        properties.setCompression(scanProperties.compressionMonochrome()[compression]);
                    }else {
                        rlCompressionRatio.setVisibility(View.VISIBLE);
                        compression = 0;
                        compressionRatio = 1;
                        tvCompression.setText(scanProperties.stringTableByCompression(context)[compression]);
                        tvcompressionRatio.setText(scanProperties.stringTableByCompressionRatio(context)[compressionRatio]);
                        properties.setCompression(scanProperties.compression()[compression]);
                        properties.setCompressionRatio(scanProperties.compressionRatio()[compressionRatio]);
                    }
                }
                properties.setScanProperties(sharedPreferences);
                colorModeDialog.dismiss();

            }
        });

        colorModeDialog.show();
    }

    /**
     * Returns true when exactly one of the two modes is monochrome and the other is auto, full
     * color or grayscale, comparing labels case-insensitively. Choosing the same mode again gives
     * false. Example: previous monochrome and selected grayscale gives true; previous auto and
     * selected full color gives false.
     */
    private Boolean isMonoChromeSelected(int selectedColorMode, int previousColorMode) {
        Boolean isSelected = false;
        if(((scanProperties.stringTableByColorMode(context)[previousColorMode].equalsIgnoreCase(context.getString(R.string.print_auto)) ||
                scanProperties.stringTableByColorMode(context)[previousColorMode].equalsIgnoreCase(context.getString(R.string.scan_full_color)) ||
                scanProperties.stringTableByColorMode(context)[previousColorMode].equalsIgnoreCase(context.getString(R.string.print_grayscale))) &&
                (scanProperties.stringTableByColorMode(context)[selectedColorMode].equalsIgnoreCase(context.getString(R.string.scan_monochrome)))) ||
                ((scanProperties.stringTableByColorMode(context)[selectedColorMode].equalsIgnoreCase(context.getString(R.string.print_auto)) ||
                        scanProperties.stringTableByColorMode(context)[selectedColorMode].equalsIgnoreCase(context.getString(R.string.scan_full_color)) ||
                        scanProperties.stringTableByColorMode(context)[selectedColorMode].equalsIgnoreCase(context.getString(R.string.print_grayscale))) &&
                        (scanProperties.stringTableByColorMode(context)[previousColorMode].equalsIgnoreCase(context.getString(R.string.scan_monochrome))))){

            isSelected = true;
        }
        return isSelected;
    }

    /**
     * GoLite file format dialog. It changes only the index and label, and the encrypted PDF option
     * is disabled because this path has no password flow.
     */
    private void goLiteFileFormatDisplay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set the dialog title
        builder.setTitle(getString(R.string.file_format));
        View view = getLayoutInflater().inflate(R.layout.print_properties_alert_dialog, null);
        builder.setView(view);
        // Stored in the dialog field, so a configuration change re-shows it. The cancel text
        // closes it without changing anything.
        dialog = builder.create();

        RadioGroup radioGroup;
        radioGroup = view.findViewById(R.id.print_duplex_radio_group);

        TextView cancelButton = view.findViewById(R.id.tv_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        String [] fileFormats = scanProperties.stringTableByGoLiteFileFormat(context);
        for (int i = 0; i < fileFormats.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(fileFormats[i]);
            radioButton.setTextSize(18);
            float scale = getResources().getDisplayMetrics().density;
            radioButton.setPadding(radioButton.getPaddingLeft() + (int)(20.0f*scale + 0.5f), 30, 10, 30);
            if (i == fileFormat) {
                radioButton.setChecked(true);
            }
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            );
            params.rightMargin = 220;
            radioButton.setLayoutParams(params);
            // Disables the encrypted PDF choice.
            if(fileFormats[i].equalsIgnoreCase(getString(R.string.scan_file_encrypt_pdf))){
                radioButton.setEnabled(false);
            }
            // The checked change fires before this click listener, so the index is updated before
            // the dialog closes.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            radioGroup.addView(radioButton);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                // The child position is the format index, because buttons were added in table
                // order.
                fileFormat = group.indexOfChild(radioButton);
                tvFileformat.setText(scanProperties.stringTableByFileFormat(context)[fileFormat]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Full file format dialog. Choosing encrypted PDF opens a password dialog, and the format is
     * stored only after a valid password is confirmed.
     */
    private void fileFormatDisplay() {
        final ScanProperties properties = ScanProperties.getInstance(sharedPreferences, context);
        String[] ff = scanProperties.stringTableByFileFormat(context);
        // The stored format is captured before any change, so cancelling the password dialog can
        // restore it.
        String previousFormat = properties.getFileFormat();

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.file_format)
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setSingleChoiceItems(ff, fileFormat, new DialogInterface.OnClickListener() {
                    // A field of the anonymous listener, initialised when the dialog is built. It
                    // holds the index from before this dialog opened and is the rollback target on
                    // cancel.
                    int previousSelection = fileFormat;
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        fileFormat = i;
                        tvFileformat.setText(scanProperties.stringTableByFileFormat(context)[fileFormat]);
                        // The label and index are updated at once, but nothing is stored on this
                        // branch until the password is accepted.
                        if (scanProperties.stringTableByFileFormat(context)[fileFormat].equalsIgnoreCase(context.getString(R.string.scan_file_encrypt_pdf))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.scan_file_encrypt_pdf));
                            View view = activity.getLayoutInflater().inflate(R.layout.encrypt_pdf_pwd, null);
                            builder.setView(view);
                            EditText pwd = view.findViewById(R.id.edtPwd);
                            TextView errorPwd = view.findViewById(R.id.errorPwd);
                            // The positive button gets a null listener and is given its own
                            // listener after show(), so an invalid password keeps the dialog open.
                            // getButton returns the button only once the dialog has been shown.
                            builder.setPositiveButton(android.R.string.ok, null);

                            AlertDialog pwdDialog = builder.create();
                            pwdDialog.show();
                            // Cancelling with back or an outside tap rolls back the index, the
                            // label and the stored format, then closes the format list as well.
                            pwdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    fileFormat = previousSelection;
                                    tvFileformat.setText(scanProperties.stringTableByFileFormat(context)[fileFormat]);
                                    properties.setFileFormat(previousFormat);
                                    properties.setScanProperties(sharedPreferences);
                                    di.dismiss();
                                }
                            });
                            // Pre-fills a previously saved password so it can be confirmed without
                            // retyping.
                            if (properties.getEncryptPdfPwd() != null && !properties.getEncryptPdfPwd().isEmpty()) {
                                pwd.setText(properties.getEncryptPdfPwd());
                            }
                            pwd.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Live feedback on each edit: length is checked first, then
                                    // content. A valid password shows the blue tint and hides the
                                    // error; otherwise the matching error text and the error tint
                                    // are shown.
                                    if(Utils.isValidPasswordLength(pwd.getText().toString())) {
                                        if(Utils.isValidPassword(pwd.getText().toString())) {
                                            errorPwd.setVisibility(View.GONE);
                                            ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.bg_blue));
                                            ViewCompat.setBackgroundTintList(pwd, colorStateList);
                                        } else {
                                            errorPwd.setVisibility(View.VISIBLE);
                                            errorPwd.setText(R.string.error_wrong_pwd);
                                            ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.wrong_pwd_color));
                                            ViewCompat.setBackgroundTintList(pwd, colorStateList);
                                        }
                                    }else {
                                        errorPwd.setVisibility(View.VISIBLE);
                                        errorPwd.setText(R.string.error_wrong_pwd_length);
                                        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.wrong_pwd_color));
                                        ViewCompat.setBackgroundTintList(pwd, colorStateList);
                                    }
                                }
                            });
                            pwdDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // OK repeats the same checks. Only on success are the format
                                    // and password stored in one write, and then both dialogs
                                    // close.
                                    if(Utils.isValidPasswordLength(pwd.getText().toString())) {
                                        if (Utils.isValidPassword(pwd.getText().toString())) {
                                            errorPwd.setVisibility(View.GONE);
                                            ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.bg_blue));
                                            ViewCompat.setBackgroundTintList(pwd, colorStateList);
                                            properties.setFileFormat(scanProperties.fileFormat()[fileFormat]);
                                            properties.setEncryptPdfPwd(pwd.getText().toString());
                                            properties.setScanProperties(sharedPreferences);
                                            pwdDialog.dismiss();
                                            di.dismiss();
                                        } else {
                                            errorPwd.setVisibility(View.VISIBLE);
                                            errorPwd.setText(R.string.error_wrong_pwd);
                                            ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.wrong_pwd_color));
                                            ViewCompat.setBackgroundTintList(pwd, colorStateList);
                                        }
                                    }else {
                                        errorPwd.setVisibility(View.VISIBLE);
                                        errorPwd.setText(R.string.error_wrong_pwd_length);
                                        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.wrong_pwd_color));
                                        ViewCompat.setBackgroundTintList(pwd, colorStateList);
                                    }
                                }
                            });

                        } else {
                            // Formats other than encrypted PDF are stored at once and the list
                            // closes.
                            properties.setFileFormat(scanProperties.fileFormat()[fileFormat]);
                            properties.setScanProperties(sharedPreferences);
                            di.dismiss();
                        }
                    }

                })
                .create();
        dialog.show();
    }

    /**
     * Only sets a fixed compression label and the ratio row's visibility from colorMode. It
     * changes neither the compression index nor storage, which suits the GoLite path, where those
     * are never persisted.
     */
    private void updateCompressionOptions() {
        if(scanProperties.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(context.getString(R.string.scan_monochrome))) {
            rlCompressionRatio.setVisibility(View.GONE);
            tvCompression.setText(context.getString(R.string.scan_compression_mmr));
        }else {
            tvCompression.setText(context.getString(R.string.scan_compression_jpeg));
            rlCompressionRatio.setVisibility(View.VISIBLE);
        }
    }
}
