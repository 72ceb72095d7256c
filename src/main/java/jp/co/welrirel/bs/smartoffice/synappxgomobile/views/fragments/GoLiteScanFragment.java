/*
 * Drives a scan-setup screen where the user picks color mode, resolution and file format, chooses
 * between sending to one own address or to a list of addresses, and saves or applies favorites
 * before starting the scan flow. The current settings live in a GoLiteScanItem loaded through
 * Utils and written back with Utils.saveGoLiteScanItem after each change, while the int fields
 * hold the position of each choice within that item's option arrays. onCreateView binds views and
 * listeners, and onViewCreated fills the indices and the visible recipient list from the stored
 * item or from arguments handed back by the settings screen. onClick routes the toolbar buttons,
 * mode toggles, add button, setting rows and favorites. The recipients shown sit in
 * scanEmailItemList, and the scan button is enabled only while that list is non-empty; contact
 * addresses for autocomplete are read on a background thread and merged on the UI thread.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavCallbackInterface;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavoriteItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavoriteItemList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteScanItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailDeleteCallbackInterface;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.EmailContactAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.GoLiteFavoriteListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.GoLiteScanEmailListAdapter;

/**
 * Serves as the click listener for every view registered in onCreateView, and as the delete
 * callback of the recipient list adapter, so removing a row ends up in onClickDeleteEmail.
 */
public class GoLiteScanFragment extends ConfigurableFragment implements View.OnClickListener, ScanEmailDeleteCallbackInterface{

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Cached in onCreateView and used by most handlers afterwards, so those handlers must not run
     * before the view has been created.
     */
    private Context context;
    private Activity activity;
    private SharedPreferences preferences;
    private SharedPreferences sharedPreferences;
    /**
     * Built from the shared preferences opened in onCreateView; the scan button consults it to
     * choose the next screen.
     */
    private ProfileData profileData;
    private TextView title;
    /**
     * Static captions next to the setting values; their text is set once in onCreateView.
     */
    private TextView scanTomeText,colorModeText,DpiText,fileFormatText;
    private ImageView buttonBack;
    private ImageView buttonMenu;
    private ImageView buttonRefresh;
    private ImageView buttonPrintSettings;
    private ImageView btnShowFavList;
    private ImageView btnAddFav;
    /**
     * Address input with contact autocomplete; in scan-to-me mode it is disabled while an own
     * address is shown.
     */
    private AutoCompleteTextView edtEmail;
    private EmailContactAdapter listEmails;
    RecyclerView emailList;
    private TextView tvScanToMe, tvScanToEmailList ;
    /**
     * Positions within the option arrays of goLiteScanItem, not the option values themselves.
     * onViewCreated replaces these defaults when arguments are passed or a stored value matches an
     * option, and every place that saves maps them back through the arrays, e.g. colorMode 2 is
     * saved as colorMode()[2].
     */
    private int colorMode = 0, resolution = 1, fileFormat = 0, blankPageSkip = 0, twoSidedScan = 0;
    /**
     * Show the label of the current choice and double as the buttons that open the selection
     * dialogs.
     */
    private TextView tvColorMode, tvResolution, tvFileFormat;
    private Button scan;
    private ImageButton btnAddEmail;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CONTACT = 6;
    /**
     * Created once, on the first-time pass of onViewCreated; later passes and the favorite handler
     * reattach this same instance.
     */
    GoLiteScanEmailListAdapter adapter;
    GoLiteFavoriteListAdapter favoriteListAdapter;
    /**
     * Recipients currently shown and the sole input to updateScanButton. In scan-to-me mode the
     * code adds at most one entry; in list mode the add handler caps it at
     * GO_LITE_EMAIL_MAX_COUNT.
     */
    ArrayList<ScanEmailItem> scanEmailItemList = new ArrayList<>();
    /**
     * Backing list for the autocomplete adapter; getContact refills this same object in place with
     * contact addresses.
     */
    ArrayList<String> emails= new ArrayList<>();
    private GoLiteScanItem goLiteScanItem;
    /**
     * Reassigned by each setting and favorites dialog; the callbacks of a dialog dismiss whatever
     * this field holds when they run.
     */
    AlertDialog scanDialog = null;
    /**
     * Null until onViewCreated sets it and unboxed in several handlers, so those handlers depend
     * on onViewCreated having run first.
     */
    private Boolean isScanToMe;
    /**
     * Upper bound on rows in list mode; with 10 rows the add handler rejects a further valid
     * address and shows a limit message.
     */
    static final int GO_LITE_EMAIL_MAX_COUNT=10;
    AlertDialog scanToMeDialog = null;
    AlertDialog addFavDialog = null;
    /**
     * Stays true until the first configuration change; afterwards onViewCreated neither reloads
     * stored settings nor rebuilds the adapter, and just reapplies the fields.
     */
    private Boolean isFirstTimeCreate = true;
    /**
     * Captured in onConfigurationChanged and read in onResume to give focus and the keyboard back
     * to the address field.
     */
    private Boolean isEmailFocused = false;
    /**
     * Set when a stored favorite is already marked selected, or when the user applies one; it
     * gates the check that deselects a favorite no longer matching the current settings.
     */
    private Boolean isFavoriteSelected = false;
    /**
     * Shared favorites store; every read goes through getMultiFavList, and every change is
     * persisted with saveMultiFavList.
     */
    private GoLiteFavoriteItemList goLiteFavoriteItemList;

    /**
     * The framework recreates fragments through this no-argument constructor, so the favorites
     * store is fetched here rather than in a factory.
     */
    public GoLiteScanFragment() {
        // Required empty public constructor
        goLiteFavoriteItemList = GoLiteFavoriteItemList.getInstance();
    }

    /**
     * Stores both strings as arguments so onCreate can read them back, including after the
     * fragment is recreated.
     */
    public static GoLiteScanFragment newInstance(String param1, String param2) {
        GoLiteScanFragment fragment = new GoLiteScanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Toolbar views are looked up on the activity rather than on rootView, so this screen sets
     * their title, visibility and click listeners itself; the fragment's own layout views are
     * bound from rootView. Returns the inflated root unattached, because the container adds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_go_lite_scan, container, false);

        context = getContext();

        activity = getActivity();
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);

        // Starts from the last saved settings; several click handlers load the item again before
        // editing so they begin from what was last stored.
        goLiteScanItem = Utils.getGoLiteScanItem(context);

        profileData = ProfileData.getInstance(sharedPreferences);

        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.btn_scan);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.VISIBLE);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        buttonPrintSettings.setOnClickListener(this);
        scan = rootView.findViewById(R.id.btn_lite_scan);
        scan.setOnClickListener(this);
        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);
        btnAddFav = activity.findViewById(R.id.btn_add_favorites);
        btnAddFav.setVisibility(View.VISIBLE);
        btnShowFavList = activity.findViewById(R.id.btn_show_favorites);
        btnShowFavList.setVisibility(View.VISIBLE);
        btnAddFav.setOnClickListener(this);
        btnShowFavList.setOnClickListener(this);
        tvScanToMe = rootView.findViewById(R.id.free_scan_to_me);
        tvScanToEmailList = rootView.findViewById(R.id.free_scan_to_email_list);
        tvScanToMe.setOnClickListener(this);
        tvScanToEmailList.setOnClickListener(this);
        tvColorMode = rootView.findViewById(R.id.tv_free_color_mode);
        tvResolution = rootView.findViewById(R.id.tv_resolution_dpi);
        tvFileFormat = rootView.findViewById(R.id.tv_scan_file_format);
        colorModeText = rootView.findViewById(R.id.free_color_mode);
        DpiText = rootView.findViewById(R.id.resolution_dpi);
        fileFormatText = rootView.findViewById(R.id.scan_file_format);

        edtEmail = rootView.findViewById(R.id.edt_email);
        // Only toggles the add icon as text changes; the add handler still validates the address
        // itself.
        edtEmail.addTextChangedListener(emailsTextWatcher);
        btnAddEmail = rootView.findViewById(R.id.img_free_email_add);
        btnAddEmail.setOnClickListener(this);
        emailList = rootView.findViewById(R.id.free_email_list);
        emailList.setHasFixedSize(true);
        emailList.setLayoutManager(new LinearLayoutManager(context));
        // Built over the emails list, which getContact later fills through clear and addAll on the
        // same object before notifying.
        listEmails = new EmailContactAdapter(context, emails);

        edtEmail.setAdapter(listEmails);

        colorModeText.setText(getString(R.string.copy_color));
        DpiText.setText(getString(R.string.resolution) + ":");
        fileFormatText.setText(getString(R.string.file_format) + ":");
        tvColorMode.setOnClickListener(this);
        tvResolution.setOnClickListener(this);
        tvFileFormat.setOnClickListener(this);

        return rootView;
    }

    /**
     * Restores the screen state from one of three sources. With IsScanSettings set in the
     * arguments, which happens on return from the settings screen, the argument indices and
     * recipients are used and then saved. On a first pass without that flag, the stored
     * GoLiteScanItem is used. When isFirstTimeCreate is false, nothing is reloaded and the
     * existing fields and adapter are simply reapplied. The mode toggles and scan button are
     * refreshed in every case.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        // Contacts are loaded only on the first pass, and only while this fragment is the current
        // one according to FragmentUtils; the cast requires the host to be an AppCompatActivity.
        if (isFirstTimeCreate && FragmentUtils.getCurrentFragment((AppCompatActivity) context) instanceof GoLiteScanFragment) {
            showContacts();
        }

        // Defaults used when the fragment has no arguments; the first-time branch below then
        // behaves as if IsScanSettings were false.
        Boolean isScanSettings = false;
        ArrayList<String> newEmailArrayList = null;
        String newScanToMeEmail = "";

        Bundle bundle = this.getArguments();

        // Argument values override the field defaults, and a missing key falls back to the given
        // default; for example, a bundle without GoLiteResolution gives resolution index 1.
        if(bundle!=null){
            colorMode = bundle.getInt("GoLiteColorMode",0);
            resolution = bundle.getInt("GoLiteResolution",1);
            fileFormat = bundle.getInt("GoLiteFileFormat",0);
            newEmailArrayList = bundle.getStringArrayList("GoLiteEmailList");
            isScanToMe = bundle.getBoolean("GoLiteIsScanToMe",false);
            newScanToMeEmail = bundle.getString("GoLiteScanToMeEmail","");
            blankPageSkip = bundle.getInt("GoLiteBlankPageskip",1);
            twoSidedScan = bundle.getInt("GoLiteTwoSidedScan",0);
            isScanSettings = bundle.getBoolean("IsScanSettings",false);
        }

        if(isFirstTimeCreate){

            ArrayList<String> mditemStringArrayList = new ArrayList<>();

            // Each index is found by comparing the stored value against its option array and
            // taking the first match. When nothing matches, the index keeps its earlier value. For
            // example, if colorMode() held three options and getColor() equalled the third,
            // colorMode becomes 2.
            if(!isScanSettings){
                for (int i=0;i<goLiteScanItem.colorMode().length;i++) {
                    if (goLiteScanItem.colorMode()[i].equals(goLiteScanItem.getColor())) {
                        colorMode = i;
                        break;
                    }
                }
                for (int i = 0; i < goLiteScanItem.resolution().length; i++) {
                    if (goLiteScanItem.resolution()[i].equals(goLiteScanItem.getResolution())) {
                        resolution = i;
                        break;
                    }
                }
                for (int i = 0; i < goLiteScanItem.goLiteFileFormat().length; i++) {
                    if (goLiteScanItem.goLiteFileFormat()[i].equals(goLiteScanItem.getFileFormat())) {
                        fileFormat = i;
                        break;
                    }
                }
                for (int i = 0; i < goLiteScanItem.blankPageSkip().length; i++) {
                    if (goLiteScanItem.blankPageSkip()[i].equals(goLiteScanItem.getBlankPageSkip())) {
                        blankPageSkip = i;
                        break;
                    }
                }
                for (int i = 0; i < goLiteScanItem.twoSidedScan().length; i++) {
                    if (goLiteScanItem.twoSidedScan()[i].equals(goLiteScanItem.getTwoSidedScan())) {
                        twoSidedScan = i;
                        break;
                    }
                }
                isScanToMe = goLiteScanItem.getScanToMeSelected();

                scanEmailItemList.clear();
                // In scan-to-me mode the list shows the stored own address as one removable row,
                // and stays empty when that address is null or empty. In list mode the field is
                // replaced by the stored list returned by getEmailList.
                if (isScanToMe) {
                    ScanEmailItem scanEmailItem = new ScanEmailItem();
                    if(goLiteScanItem.getIsScanToMeEmail()!=null) {
                        scanEmailItem.setEmail(goLiteScanItem.getIsScanToMeEmail());

                        if (scanEmailItem.getEmail() != null && !scanEmailItem.getEmail().isEmpty()) {
                            scanEmailItem.setImgId(R.drawable.icon_list_minus);
                            scanEmailItemList.add(scanEmailItem);
                        }
                    } else{
                        // A null own address leaves a fresh empty list, so the scan button ends up
                        // disabled.
                        scanEmailItemList = new ArrayList<>();
                    }
                } else {
                    scanEmailItemList = goLiteScanItem.getEmailList();
                }
            } else {
                // Runs before the recipients are rebuilt, so the scan button briefly reflects the
                // old list; the updateView call at the end of this method sets it again from the
                // rebuilt list.
                updateView();
                scanEmailItemList.clear();
                if (isScanToMe) {
                    ScanEmailItem scanEmailItem = new ScanEmailItem();
                    scanEmailItem.setEmail(newScanToMeEmail);
                    if (scanEmailItem.getEmail() != null && !scanEmailItem.getEmail().isEmpty()) {
                        scanEmailItem.setImgId(R.drawable.icon_list_minus);
                        scanEmailItemList.add(scanEmailItem);
                    }
                } else {
                    // getStringArrayList returns null for a missing key, so this branch relies on
                    // the settings screen always passing GoLiteEmailList; blank entries are
                    // skipped.
                    for (String email: newEmailArrayList) {
                        ScanEmailItem scanEmailItem = new ScanEmailItem();
                        scanEmailItem.setEmail(email);
                        if (scanEmailItem.getEmail() != null && !scanEmailItem.getEmail().isEmpty()) {
                            scanEmailItem.setImgId(R.drawable.icon_list_minus);
                            scanEmailItemList.add(scanEmailItem);
                        }
                    }
                }

                // Maps each argument index back to its option value and saves it, so the stored
                // item matches what the screen shows; an index outside an array's bounds would
                // throw here.
                goLiteScanItem.setColor(goLiteScanItem.colorMode()[colorMode]);
                goLiteScanItem.setResolution(goLiteScanItem.resolution()[resolution]);
                goLiteScanItem.setFileFormat(goLiteScanItem.goLiteFileFormat()[fileFormat]);
                goLiteScanItem.setBlankPageSkip(goLiteScanItem.blankPageSkip()[blankPageSkip]);
                goLiteScanItem.setTwoSidedScan(goLiteScanItem.twoSidedScan()[twoSidedScan]);
                Utils.saveGoLiteScanItem(context, goLiteScanItem);
            }

            // The adapter is built over whichever list object scanEmailItemList holds at this
            // point, which may be the one returned by getEmailList.
            adapter = new GoLiteScanEmailListAdapter(context, scanEmailItemList);

            ArrayList<GoLiteFavoriteItem> goLiteFavoriteItems = goLiteFavoriteItemList.getMultiFavList(context);
            // isFavoriteSelected becomes true if any stored favorite is marked selected; the flag
            // is never cleared here.
            for (GoLiteFavoriteItem item: goLiteFavoriteItems) {
                if (item.getSelected()) { isFavoriteSelected = true; }
            }
        }

        // Reads the stored item's flag rather than the isScanToMe field. In scan-to-me mode the
        // input is disabled once an own address is listed, since only one is allowed.
        if(goLiteScanItem.getScanToMeSelected()){
            tvScanToMe.setBackgroundColor(context.getColor(R.color.bg_blue));
            tvScanToMe.setTextColor(context.getColor(R.color.white));
            edtEmail.setHint(getString(R.string.my_email_address));
            if (scanEmailItemList.size() < 1) {
                edtEmail.setEnabled(true);
            } else {
                edtEmail.setEnabled(false);
            }
            tvScanToEmailList.setBackgroundColor(context.getColor(R.color.transparent));
            tvScanToEmailList.setTextColor(context.getColor(R.color.black));
        }else{
            tvScanToEmailList.setBackgroundColor(context.getColor(R.color.bg_blue));
            tvScanToEmailList.setTextColor(context.getColor(R.color.white));
            edtEmail.setHint(getString(R.string.tv_hint_email_Addr));
            edtEmail.setEnabled(true);
            tvScanToMe.setBackgroundColor(context.getColor(R.color.transparent));
            tvScanToMe.setTextColor(context.getColor(R.color.black));
        }

        // The delete callback is set on every pass, before the adapter is attached, so row
        // removals always reach onClickDeleteEmail.
        adapter.setMscanEmailDeleteCallbackInterface(this);
        emailList.setAdapter(adapter);

        // Runs last so the labels and the scan button reflect the final indices and recipient
        // list.
        updateView();
    }

    /**
     * Puts focus and the soft keyboard back on the address field if it had focus when the
     * configuration last changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isEmailFocused) {
            getView().setFocusableInTouchMode(true);
            edtEmail.requestFocus();
            KeyboardUtils.showSoftKeyboard(activity, edtEmail);
        }
    }

    /**
     * Called instead of recreation when the activity handles the change itself. It marks later
     * onViewCreated passes as not first, records whether the address field had focus for onResume,
     * clears focus, and redisplays any open dialog.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        isFirstTimeCreate = false;
        isEmailFocused = edtEmail.isFocused();
        this.getView().clearFocus();
        updateDialogDisplay();
    }

    /**
     * Either loads contacts straight away or asks for permission; after a grant,
     * onRequestPermissionsResult calls this again, and this time it takes the loading branch.
     */
    private void showContacts() {
        // Check the runtime permission before reading the contacts
        if (ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestContactPermission();
        } else {
            getContact();
        }
    }

    /**
     * shouldShowRequestPermissionRationale is true once the user has denied the permission without
     * blocking further prompts; in that case an explanation dialog comes first. The fragment's own
     * requestPermissions is used so the result arrives in this fragment's
     * onRequestPermissionsResult.
     */
    private void requestContactPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_CONTACTS)) {
            Utils.showOkCancelDialog(context, activity.getString(R.string.contact_permission), new Utils.DialogCallbacks() {
                @Override
                public void onOkClick(final DialogInterface dialog, int which) {
                    // After user click OK then we request the permission again.
                    requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT);
                }

                @Override
                public void onCancelClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // We don't request permission if the user has canceled.
                }
            });
        } else {
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Only the contacts request is handled. The code needs exactly one result, and it must be
        // a grant; a denial or an empty result leaves autocomplete without contact addresses.
        switch (requestCode) {
            case REQUEST_CONTACT:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showContacts();
                }
                break;

            default:
        }
    }

    /**
     * Runs the contacts query off the main thread and merges the results on the UI thread. Merging
     * through a HashSet drops duplicates and does not keep order; for example, emails [a, b]
     * merged with found [b, c] gives the three entries a, b, c in hash order.
     */
    private void getContact() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The addresses are merged on the UI thread into the same list the autocomplete
                // adapter was built with, so the adapter sees them after the notify call.
                final ArrayList<String> found = getNameEmailDetails();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Set<String> emailSet = new HashSet<>(emails);
                        emailSet.addAll(found);
                        emails.clear();
                        emails.addAll(emailSet);
                        listEmails.notifyDataSetChanged();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Walks every contact and runs one extra email query per contact, so the cost grows with the
     * number of contacts. Returns the non-empty addresses found, with duplicates removed and no
     * particular order. Must run with READ_CONTACTS granted, since it is called only after
     * showContacts has checked that.
     */
    private ArrayList<String> getNameEmailDetails() {

        ContentResolver cr = activity.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        ArrayList<String> found = new ArrayList<>();
        // With no cursor or no contacts, nothing is added and an empty list is returned.
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                // Selects the email rows of this one contact by binding its id as the selection
                // argument; this local cursor shadows the emailList field inside the loop.
                Cursor emailList = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                while (emailList.moveToNext()) {
                    String address = emailList.getString(emailList.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                    if (!TextUtils.isEmpty(address)) {
                        found.add(address);
                    }
                }
                // Each per-contact cursor is closed before the next query, so only one is open at
                // a time besides the outer cursor.
                emailList.close();
            }
            cur.close();
        }
        // Remove duplicate addresses
        Set<String> emailSet = new HashSet<>();
        emailSet.addAll(found);
        return new ArrayList<>(emailSet);
    }

    /**
     * Dispatches on the id of the clicked view; every id handled here was registered with this
     * listener in onCreateView.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnback:
                // The keyboard is hidden before leaving, so it does not remain over the previous
                // screen.
                KeyboardUtils.hideSoftKeyboard(activity, this.getView());
                activity.onBackPressed();
                break;

            case R.id.btn_PrintSettings:
                // Packs the current indices, mode and stored address strings for the settings
                // screen under the same keys onViewCreated reads on return. The list comes from
                // the stored item, not from scanEmailItemList, and the own address may be null.
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    ScanSettingsChangeFragment scanSettingsChangeFragment = new ScanSettingsChangeFragment();
                    ArrayList<String> newEmailArrayList = new ArrayList<>();
                    for (ScanEmailItem item: goLiteScanItem.getEmailList()) {
                        newEmailArrayList.add(item.getEmail());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FragmentName", "GoLiteScan");
                    bundle.putInt("GoLiteColorMode",colorMode);
                    bundle.putInt("GoLiteResolution",resolution);
                    bundle.putInt("GoLiteFileFormat",fileFormat);
                    bundle.putInt("GoLiteBlankPageSkip",blankPageSkip);
                    bundle.putInt("GoLiteTwoSidedScan",twoSidedScan);
                    bundle.putStringArrayList("GoLiteEmailList",newEmailArrayList);
                    bundle.putBoolean("GoLiteIsScanToMe",isScanToMe);
                    bundle.putString("GoLiteScanToMeEmail",goLiteScanItem.getIsScanToMeEmail());
                    scanSettingsChangeFragment.setArguments(bundle);
                    NavManager.getInstance().navigateToView(R.id.action_goLiteScanFragment_to_scanSettingsChangeFragment,bundle);
                }

                break;
            case R.id.btn_lite_scan:
                KeyboardUtils.hideSoftKeyboard(activity, this.getView());
                // The ProfileData flag picks between the QR reader and the confirmation screen;
                // both receive lite_Action set to scan.
                if(profileData.isQrPromptDialogScan()){
                    Bundle scanBundle = new Bundle();
                    scanBundle.putString("lite_Action", "scan");
                    NavManager.getInstance().navigateToView(R.id.action_goLiteScanFragment_to_QRCodeReaderFragment, scanBundle);
                }else{
                    Bundle scanBundle = new Bundle();
                    scanBundle.putString("lite_Action", "scan");
                    NavManager.getInstance().navigateToView(R.id.action_goLiteScanFragment_to_qrCodeReaderConfirmationFragment, scanBundle);
                }

                break;

            case R.id.free_scan_to_me:

                // Starts from the stored settings; the text is cleared only when switching over
                // from list mode, so a half-typed own address survives a repeated tap.
                goLiteScanItem = Utils.getGoLiteScanItem(context);


                if(!isScanToMe){
                    edtEmail.setText("");
                }

                isScanToMe = true;
                goLiteScanItem.setScanToMeSelected(isScanToMe);
                Utils.saveGoLiteScanItem(context, goLiteScanItem);

                tvScanToMe.setBackgroundColor(context.getColor(R.color.bg_blue));
                tvScanToMe.setTextColor(context.getColor(R.color.white));
                edtEmail.setHint(getString(R.string.my_email_address));
                tvScanToEmailList.setBackgroundColor(context.getColor(R.color.transparent));
                tvScanToEmailList.setTextColor(context.getColor(R.color.black));
                scanEmailItemList.clear();
                adapter.notifyDataSetChanged();
                ScanEmailItem scanToMeItem = new ScanEmailItem();
                // The stored own address becomes the single row only if it is non-null and
                // non-empty; otherwise the list stays empty and updateScanButton disables
                // scanning.
                if(goLiteScanItem.getIsScanToMeEmail()!=null && !goLiteScanItem.getIsScanToMeEmail().isEmpty()) {
                    scanToMeItem.setEmail(goLiteScanItem.getIsScanToMeEmail());
                    scanToMeItem.setImgId(R.drawable.icon_list_minus);
                    scanEmailItemList.add(scanToMeItem);
                }
                adapter.notifyDataSetChanged();
                if (scanEmailItemList.size() < 1) {
                    edtEmail.setEnabled(true);
                } else {
                    edtEmail.setEnabled(false);
                }
                updateScanButton();
                break;
            case R.id.free_scan_to_email_list:

                // Leaving scan-to-me mode discards typed text; the stored address list is then
                // copied into the shown list, which is refilled in place and not replaced.
                if(isScanToMe){
                    edtEmail.setText("");
                }

                goLiteScanItem = Utils.getGoLiteScanItem(context);

                tvScanToEmailList.setBackgroundColor(context.getColor(R.color.bg_blue));
                tvScanToEmailList.setTextColor(context.getColor(R.color.white));
                edtEmail.setHint(getString(R.string.tv_hint_email_Addr));
                edtEmail.setEnabled(true);
                tvScanToMe.setBackgroundColor(context.getColor(R.color.transparent));
                tvScanToMe.setTextColor(context.getColor(R.color.black));

                isScanToMe = false;
                goLiteScanItem.setScanToMeSelected(isScanToMe);
                Utils.saveGoLiteScanItem(context, goLiteScanItem);

                scanEmailItemList.clear();
                scanEmailItemList.addAll(goLiteScanItem.getEmailList());
                adapter.notifyDataSetChanged();

                updateScanButton();
                break;

            // Reads the trimmed input and does nothing when it is not a valid address. In
            // scan-to-me mode it accepts one address, locks the input and saves it as the own
            // address. In list mode it rejects case-insensitive duplicates with a dialog and saves
            // the whole list. For example, with 9 rows a new valid address becomes the tenth, and
            // the next valid one is cleared and answered with the limit message.
            case R.id.img_free_email_add:

                goLiteScanItem = Utils.getGoLiteScanItem(context);
                KeyboardUtils.hideSoftKeyboard(activity, this.getView());
                String emailAddress  = edtEmail.getText().toString().trim();

                if(isScanToMe) {
                    // The adapter's row count stands in for the list size here, so an own address
                    // already shown blocks a second one.
                    if (adapter.getItemCount() < 1) {
                        if (Utils.isValidEmail(emailAddress)) {
                            ScanEmailItem scanEmailItem = new ScanEmailItem(emailAddress,R.drawable.icon_list_minus);
                            scanEmailItemList.add(scanEmailItem);
                            adapter.notifyItemInserted(scanEmailItemList.size() - 1);
                            adapter.notifyDataSetChanged();
                            edtEmail.setText("");
                            btnAddEmail.setImageResource(R.drawable.icon_email_list_add_disable_1x);
                            edtEmail.setEnabled(false);
                            goLiteScanItem.setIsScanToMeEmail(emailAddress);
                            Utils.saveGoLiteScanItem(context, goLiteScanItem);
                        }
                    }
                }else{
                    if(adapter.getItemCount()<GO_LITE_EMAIL_MAX_COUNT) {
                        if (Utils.isValidEmail(emailAddress)) {
                            if (!isDuplicateEmail(emailAddress)) {
                                ScanEmailItem scanEmailItem = new ScanEmailItem(emailAddress,R.drawable.icon_list_minus);
                                scanEmailItemList.add(scanEmailItem);
                                adapter.notifyItemInserted(scanEmailItemList.size()-1);
                                adapter.notifyDataSetChanged();
                                edtEmail.setText("");
                                btnAddEmail.setImageResource(R.drawable.icon_email_list_add_disable_1x);
                                // The shown list object itself is stored as the address list
                                // before saving.
                                goLiteScanItem.setEmailList(scanEmailItemList);
                                Utils.saveGoLiteScanItem(context, goLiteScanItem);
                            } else {
                                Utils.showDialog(context, getString(R.string.msg_duplicate_email));
                            }
                        }
                    }else{
                        if (Utils.isValidEmail(emailAddress)) {
                            edtEmail.setText("");
                            btnAddEmail.setImageResource(R.drawable.icon_email_list_add_disable_1x);
                            Utils.showDialog(context, getString(R.string.msg_error_limit_email));
                        }
                    }
                }

                updateScanButton();
                break;

            // Builds one radio button per color label and checks the one at the current index. The
            // selected button's child position becomes the new index, which is mapped through
            // colorMode() and saved. For example, tapping the third button gives index 2, and
            // colorMode()[2] is saved.
            case R.id.tv_free_color_mode:
                Utils.preventDoubleClick(v);
                KeyboardUtils.hideSoftKeyboard(activity, this.getView());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.color));
                LayoutInflater inflater = getLayoutInflater();
                View customLayout = inflater.inflate(R.layout.print_properties_alert_dialog, null);
                builder.setView(customLayout);

                scanDialog = builder.create();

                RadioGroup rg = customLayout.findViewById(R.id.print_duplex_radio_group);
                TextView tvCancel = customLayout.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scanDialog.dismiss();
                    }
                });

                String[] choices = goLiteScanItem.stringTableByColorMode(context);
                for (int i = 0; i < choices.length; i++) {
                    RadioButton rb = new RadioButton(context);
                    rb.setText(choices[i]);
                    rb.setTextSize(18);
                    rb.setCompoundDrawablePadding(20);

                    float scale = getResources().getDisplayMetrics().density;
                    // Converts 20 dp to pixels, rounding to the nearest pixel; at density 2.0 this
                    // is 40.5, which truncates to 40.
                    int dpAsPixels = (int) (20*scale + 0.5f);
                    rb.setPadding(rb.getPaddingLeft()+dpAsPixels, 30, 10, 30);

                    // Checked before the change listener is attached below, so the initial state
                    // does not trigger a save.
                    if (i == colorMode) rb.setChecked(true);

                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 160;
                    rb.setLayoutParams(params);
                    // The icon is chosen by comparing the localized label text; any label other
                    // than auto, full color and monochrome gets the gray icon.
                    if (choices[i].equalsIgnoreCase(getString(R.string.print_auto))) {
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_auto_1x), null);
                    } else if (choices[i].equalsIgnoreCase(getString(R.string.scan_full_color))) {
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_color_1x), null);
                    } else if (choices[i].equalsIgnoreCase(getString(R.string.scan_monochrome))) {
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_mono_1x), null);
                    } else {
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_gray_1x), null);
                    }

                    // Tapping the already-checked button does not change the checked state, so
                    // this click handler is what closes the dialog in that case.
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scanDialog.dismiss();
                        }
                    });

                    rg.addView(rb);
                }

                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // find the radiobutton by returned id
                        RadioButton radioButton = group.findViewById(group.getCheckedRadioButtonId());
                        // The position among the group's children is used as the option index,
                        // which matches as long as the buttons added above are the group's only
                        // children, in option order.
                        colorMode = group.indexOfChild(radioButton);
                        tvColorMode.setText(goLiteScanItem.stringTableByColorMode(context)[colorMode]);

                        if (goLiteScanItem.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(getString(R.string.print_auto))) {
                            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_auto_1x), null);
                        } else if (goLiteScanItem.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(getString(R.string.scan_full_color))) {
                            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_color_1x), null);
                        } else if (goLiteScanItem.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(getString(R.string.scan_monochrome))) {
                            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_mono_1x), null);
                        } else {
                            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_gray_1x), null);
                        }

                        goLiteScanItem.setColor(goLiteScanItem.colorMode()[colorMode]);
                        Utils.saveGoLiteScanItem(context, goLiteScanItem);

                        scanDialog.dismiss();
                    }
                });

                scanDialog.show();
                break;
            case R.id.tv_resolution_dpi:
                Utils.preventDoubleClick(v);
                // A plain single-choice list: which is the tapped position and becomes the new
                // index, which is saved through resolution() before the dialog closes.
                String[] colours = goLiteScanItem.stringTableByResolution(context);
                scanDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.resolution)
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                scanDialog.dismiss();
                            }
                        })
                        .setSingleChoiceItems(colours, resolution, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resolution = which;
                                tvResolution.setText(goLiteScanItem.stringTableByResolution(context)[resolution]);
                                goLiteScanItem.setResolution(goLiteScanItem.resolution()[resolution]);
                                Utils.saveGoLiteScanItem(context, goLiteScanItem);
                                scanDialog.dismiss();
                            }
                        })
                        .create();
                 scanDialog.show();
                break;
            // Same pattern as the color dialog, using the file-format labels and the
            // goLiteFileFormat() array for the saved value.
            case R.id.tv_scan_file_format:
                Utils.preventDoubleClick(v);
                KeyboardUtils.hideSoftKeyboard(activity, this.getView());

                builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.file_format));

                inflater = getLayoutInflater();
                customLayout = inflater.inflate(R.layout.print_properties_alert_dialog, null);
                builder.setView(customLayout);
                scanDialog = builder.create();

                RadioGroup radioGroup = customLayout.findViewById(R.id.print_duplex_radio_group);
                tvCancel = customLayout.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scanDialog.dismiss();
                    }
                });

                String[] formats = goLiteScanItem.stringTableByGoLiteFileFormat(context);
                for (int i = 0; i < formats.length; i++) {
                    RadioButton rb = new RadioButton(context);
                    rb.setText(formats[i]);
                    rb.setTextSize(18);

                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (20*scale + 0.5f);
                    rb.setPadding(rb.getPaddingLeft()+dpAsPixels, 30, 10, 30);

                    if (i == fileFormat) rb.setChecked(true);

                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

                    params.rightMargin = 220;

                    rb.setLayoutParams(params);

                    // The encrypted-PDF entry is still added, just disabled, so it keeps its place
                    // and the following buttons stay aligned with the option indices.
                    if (formats[i].equalsIgnoreCase(getString(R.string.scan_file_encrypt_pdf))) {
                        rb.setEnabled(false);
                    }

                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scanDialog.dismiss();
                        }
                    });

                    radioGroup.addView(rb);
                }

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // find the radiobutton by returned id
                        RadioButton radioButton = group.findViewById(group.getCheckedRadioButtonId());
                        fileFormat = group.indexOfChild(radioButton);
                        tvFileFormat.setText(goLiteScanItem.stringTableByFileFormat(context)[fileFormat]);
                        goLiteScanItem.setFileFormat(goLiteScanItem.goLiteFileFormat()[fileFormat]);
                        Utils.saveGoLiteScanItem(context, goLiteScanItem);
                        scanDialog.dismiss();
                    }
                });

                scanDialog.show();
                break;

            // Allows at most 5 favorites. With room left, it opens the editor in add mode with the
            // current indices and stored address strings, passing position 0; at the limit it
            // shows the message formatted with 5.
            case R.id.btn_add_favorites:
                Utils.preventDoubleClick(v);
                int favMax = 5;
                if (goLiteFavoriteItemList.getMultiFavList(context).size() < favMax) {
                    if (getActivity() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Selected FavPosition", 0);

                        ArrayList<String> newEmailArrayList = new ArrayList<>();
                        for (ScanEmailItem item: goLiteScanItem.getEmailList()) {
                            newEmailArrayList.add(item.getEmail());
                        }
                        bundle.putStringArrayList("GoLiteEmailList", newEmailArrayList);
                        bundle.putInt("GoLiteColorMode", colorMode);
                        bundle.putInt("GoLiteResolution", resolution);
                        bundle.putInt("GoLiteFileFormat", fileFormat);
                        bundle.putInt("GoLiteBlankPageskip", blankPageSkip);
                        bundle.putInt("GoLiteTwoSidedScan", twoSidedScan);
                        bundle.putBoolean("isAddFav", true);

                        NavManager.getInstance().navigateToView(R.id.action_goLiteScanFragment_to_goLiteScanEditFavoriteFragment, bundle);
                    }
                } else {
                    String text = String.format(getString(R.string.max_fav_item), String.valueOf(favMax));
                    Utils.showDialog(context, text);
                }
                break;
            case R.id.btn_show_favorites:
                Utils.preventDoubleClick(v);
                // Before showing the list, any selected favorite whose values no longer match the
                // current settings is deselected. The dialog then lists the favorites and applies
                // one when tapped.
                ArrayList<GoLiteFavoriteItem> allFavItems = goLiteFavoriteItemList.getMultiFavList(context);

                ArrayList<String> newEmailArrayList = new ArrayList<>();
                for (ScanEmailItem item: goLiteScanItem.getEmailList()) {
                    newEmailArrayList.add(item.getEmail());
                }

                // Deselect the stored favorite when the current settings no longer match it
                if (isFavoriteSelected) {
                    for (GoLiteFavoriteItem item: allFavItems){
                        if (item.getSelected()){

                            ArrayList<String> tempEmailArrayList = new ArrayList<>();
                            for (ScanEmailItem scanEmailItem: item.getEmailList()) {
                                tempEmailArrayList.add(scanEmailItem.getEmail());
                            }
                            // A favorite stays selected only if all five option values and the
                            // mode match; then the own address must match in scan-to-me mode, or
                            // the address list in list mode. ArrayList equality depends on order,
                            // so [a, b] and [b, a] do not match.
                            if (item.getColorMode().equals(goLiteScanItem.colorMode()[colorMode])
                                    && item.getFileFormat().equals(goLiteScanItem.goLiteFileFormat()[fileFormat])
                                    && item.getResolution().equals(goLiteScanItem.resolution()[resolution])
                                    && item.getBlankPageSkip().equals(goLiteScanItem.blankPageSkip()[blankPageSkip])
                                    && item.getTwoSidedScan().equals(goLiteScanItem.twoSidedScan()[twoSidedScan])
                                    && (item.getScanToMe() == isScanToMe)) {
                                        // && binds tighter than ||, so this reads as (scan-to-me
                                        // and own address equal) or (list mode and lists equal);
                                        // getScanToMeEmail must be non-null when this is evaluated
                                        // in scan-to-me mode.
                                        if (isScanToMe && item.getScanToMeEmail().equals(goLiteScanItem.getIsScanToMeEmail())
                                                || !isScanToMe && tempEmailArrayList.equals(newEmailArrayList)) {
                                            continue;
                                        }
                            }

                            // Saves the whole favorites list after each deselection.
                            item.setSelected(false);
                            goLiteFavoriteItemList.saveMultiFavList(context, allFavItems);
                        }
                    }
                }

                // Reloads the list so the dialog shows the state just saved.
                allFavItems = goLiteFavoriteItemList.getMultiFavList(context);

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(getString(R.string.favorites));
                alertDialog.setCancelable(true);

                LayoutInflater layoutInflater = getLayoutInflater();
                View showFavLayout = layoutInflater.inflate(R.layout.go_lite_multi_list_fav_dialog, null);
                alertDialog.setView(showFavLayout);
                alertDialog.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                scanDialog = alertDialog.create();

                final RecyclerView recyclerView = showFavLayout.findViewById(R.id.fav_list);
                final TextView noFavorites = showFavLayout.findViewById(R.id.no_favorites);

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));

                // Shows the empty-state text in place of the list when no favorites exist.
                if (allFavItems.size() <= 0) {
                    noFavorites.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                favoriteListAdapter = new GoLiteFavoriteListAdapter(context, allFavItems);
                favoriteListAdapter.setFavDeleteCallbackInterface(new GoLiteFavCallbackInterface() {
                    @Override
                    public void onClickDeleteFavourite(ArrayList<GoLiteFavoriteItem> allFavorites, boolean isClicked) {
                        // On delete, the adapter passes the remaining favorites, which are saved,
                        // and switches to the empty state if none remain; the dialog closes either
                        // way.
                        if (isClicked) {
                            goLiteFavoriteItemList.saveMultiFavList(context, allFavorites);
                            if (allFavorites.size() <= 0) {
                                noFavorites.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            scanDialog.dismiss();
                        } else {
                            scanDialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickEditFavorite(ArrayList<GoLiteFavoriteItem> allFavorites, int position) {
                        scanDialog.dismiss();

                        if (getActivity() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("Selected FavPosition", position);
                            NavManager.getInstance().navigateToView(R.id.action_goLiteScanFragment_to_goLiteScanEditFavoriteFragment, bundle);
                        }

                    }

                    @Override
                    public void onItemClickListener(GoLiteFavoriteItem item, int position) {
                        ArrayList<GoLiteFavoriteItem> allFavItems = goLiteFavoriteItemList.getMultiFavList(context);
                        for (GoLiteFavoriteItem goLiteFavoriteItem: allFavItems) {
                            if (goLiteFavoriteItem.getSelected()) {
                                goLiteFavoriteItem.setSelected(false);
                            }
                        }
                        allFavItems.get(position).setSelected(true);
                        goLiteFavoriteItemList.saveMultiFavList(context, allFavItems);

                        isFavoriteSelected = true;

                        for (int i=0;i<goLiteScanItem.colorMode().length;i++) {
                            if (goLiteScanItem.colorMode()[i].equals(item.getColorMode())) {
                                colorMode = i;
                                break;
                            }
                        }
                        for (int i = 0; i < goLiteScanItem.resolution().length; i++) {
                            if (goLiteScanItem.resolution()[i].equals(item.getResolution())) {
                                resolution = i;
                                break;
                            }
                        }
                        for (int i = 0; i < goLiteScanItem.goLiteFileFormat().length; i++) {
                            if (goLiteScanItem.goLiteFileFormat()[i].equals(item.getFileFormat())) {
                                fileFormat = i;
                                break;
                            }
                        }
                        for (int i = 0; i < goLiteScanItem.blankPageSkip().length; i++) {
                            if (goLiteScanItem.blankPageSkip()[i].equals(item.getBlankPageSkip())) {
                                blankPageSkip = i;
                                break;
                            }
                        }
                        for (int i = 0; i < goLiteScanItem.twoSidedScan().length; i++) {
                            if (goLiteScanItem.twoSidedScan()[i].equals(item.getTwoSidedScan())) {
                                twoSidedScan = i;
                                break;
                            }
                        }
                        isScanToMe = item.getScanToMe();

                        goLiteScanItem.setColor(goLiteScanItem.colorMode()[colorMode]);
                        goLiteScanItem.setResolution(goLiteScanItem.resolution()[resolution]);
                        goLiteScanItem.setFileFormat(goLiteScanItem.goLiteFileFormat()[fileFormat]);
                        goLiteScanItem.setBlankPageSkip(goLiteScanItem.blankPageSkip()[blankPageSkip]);
                        goLiteScanItem.setTwoSidedScan(goLiteScanItem.twoSidedScan()[twoSidedScan]);
                        goLiteScanItem.setScanToMeSelected(isScanToMe);
                        // Only the part matching the favorite's mode is overwritten; the stored
                        // own address or address list of the other mode is kept.
                        if (isScanToMe) {
                            goLiteScanItem.setIsScanToMeEmail(item.getScanToMeEmail());
                        } else {
                            goLiteScanItem.setEmailList(item.getEmailList());
                        }
                        Utils.saveGoLiteScanItem(context, goLiteScanItem);

                        scanEmailItemList.clear();

                        // The same adapter is reattached before the list is refilled; the
                        // notifyDataSetChanged call below then shows the new rows.
                        emailList.setAdapter(adapter);
                        if (isScanToMe) {
                            ScanEmailItem scanEmailItem = new ScanEmailItem();
                            scanEmailItem.setEmail(goLiteScanItem.getIsScanToMeEmail());

                            if(scanEmailItem.getEmail() != null && !scanEmailItem.getEmail().isEmpty()) {
                                scanEmailItem.setImgId(R.drawable.icon_list_minus);
                                scanEmailItemList.add(scanEmailItem);
                            }

                            tvScanToMe.setBackgroundColor(context.getColor(R.color.bg_blue));
                            tvScanToMe.setTextColor(context.getColor(R.color.white));
                            edtEmail.setHint(getString(R.string.my_email_address));
                            if (scanEmailItemList.size() < 1) {
                                edtEmail.setEnabled(true);
                            } else {
                                edtEmail.setEnabled(false);
                            }
                            tvScanToEmailList.setBackgroundColor(context.getColor(R.color.transparent));
                            tvScanToEmailList.setTextColor(context.getColor(R.color.black));
                        } else {
                            scanEmailItemList.addAll(goLiteScanItem.getEmailList());

                            tvScanToEmailList.setBackgroundColor(context.getColor(R.color.bg_blue));
                            tvScanToEmailList.setTextColor(context.getColor(R.color.white));
                            edtEmail.setHint(getString(R.string.tv_hint_email_Addr));
                            edtEmail.setEnabled(true);
                            tvScanToMe.setBackgroundColor(context.getColor(R.color.transparent));
                            tvScanToMe.setTextColor(context.getColor(R.color.black));
                        }
                        updateView();
                        adapter.setMscanEmailDeleteCallbackInterface(GoLiteScanFragment.this);
                        adapter.notifyDataSetChanged();
                        updateScanButton();
                        scanDialog.dismiss();
                    }
                });

                recyclerView.setAdapter(favoriteListAdapter);

                scanDialog.show();
                break;
        }
    }

    /**
     * Shows the labels for the current indices, which must be within the bounds of the label
     * tables. The color icon is picked by label text, with gray as the fallback, and the method
     * ends by refreshing the scan button.
     */
    private void updateView() {

        tvColorMode.setText(goLiteScanItem.stringTableByColorMode(context)[colorMode]);
        if (goLiteScanItem.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(getString(R.string.print_auto))) {
            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_auto_1x), null);
        } else if (goLiteScanItem.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(getString(R.string.scan_full_color))) {
            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_color_1x), null);
        } else if (goLiteScanItem.stringTableByColorMode(context)[colorMode].equalsIgnoreCase(getString(R.string.scan_monochrome))) {
            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_mono_1x), null);
        } else {
            tvColorMode.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_gray_1x), null);
        }

        tvResolution.setText(goLiteScanItem.stringTableByResolution(context)[resolution]);
        tvFileFormat.setText(goLiteScanItem.stringTableByGoLiteFileFormat(context)[fileFormat]);
        updateScanButton();

    }

    /**
     * Adopts the list handed back by the adapter as the shown list. In scan-to-me mode it clears
     * the stored own address and reopens the input; in list mode it stores the new list. The
     * stored item is reloaded first, so other settings saved elsewhere are kept.
     */
    @Override
    public void onClickDeleteEmail(ArrayList<ScanEmailItem> arrayList) {
        goLiteScanItem = Utils.getGoLiteScanItem(context);

        scanEmailItemList = arrayList;

        if(isScanToMe) {
            goLiteScanItem.setIsScanToMeEmail("");
            edtEmail.setEnabled(true);
        }else{
            goLiteScanItem.setEmailList(scanEmailItemList);
        }

        Utils.saveGoLiteScanItem(context, goLiteScanItem);
        updateScanButton();
    }

    private Boolean isDuplicateEmail(String email) {

        for (ScanEmailItem scanEmailItem : scanEmailItemList) {
            if (scanEmailItem.getEmail().equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    private final TextWatcher emailsTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Only swaps the add icon between its enabled and disabled look; the button stays
        // clickable, and the add handler rejects invalid input itself.
        @Override
        public void afterTextChanged(Editable s) {
            if(Utils.isValidEmail(edtEmail.getText().toString().trim())){
                btnAddEmail.setImageResource(R.drawable.icon_list_add);
            }else{
                btnAddEmail.setImageResource(R.drawable.icon_email_list_add_disable_1x);
            }
        }
    };

    /**
     * Enabled exactly when at least one recipient is shown; the colors and background follow the
     * enabled state.
     */
    public void updateScanButton() {
        if (scanEmailItemList.size() > 0) {
            scan.setEnabled(true);
            scan.setTextColor(activity.getColor(R.color.white));
            scan.setBackground(activity.getDrawable(R.drawable.button_enable));
        } else {
            scan.setEnabled(false);
            scan.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            scan.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
        }
    }

    /**
     * A dialog that is currently showing is dismissed and shown again so it is laid out for the
     * new configuration; dialogs that are null or hidden are left alone.
     */
    public void updateDialogDisplay() {
        if (scanToMeDialog != null && scanToMeDialog.isShowing()) {
            scanToMeDialog.dismiss();
            scanToMeDialog.show();
        }
        if (addFavDialog != null && addFavDialog.isShowing()) {
            addFavDialog.dismiss();
            addFavDialog.show();
        }
    }
}
