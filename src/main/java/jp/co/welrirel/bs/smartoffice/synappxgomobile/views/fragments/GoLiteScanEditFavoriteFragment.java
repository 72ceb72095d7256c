/*
 * Edits one scan favorite or creates a new one: its name, color mode, resolution, file format and
 * a list of destination emails. onViewCreated reads the arguments and either takes an existing
 * GoLiteFavoriteItem from the shared favorite list or builds one. It then maps that item's stored
 * values back to array indices. The pickers update both those index fields and the item itself.
 * Save checks the name, appends or replaces the entry at favSelectedPosition and hands the list
 * back to saveMultiFavList. Contact emails are loaded on a background thread to feed the email
 * autocomplete.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavoriteItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavoriteItemList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteScanItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailDeleteCallbackInterface;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.EmailContactAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.GoLiteScanEmailListAdapter;

/**
 * One fragment instance is the click listener for every button and text view it wires up,
 * including host toolbar views. It is also the delete callback that the email list adapter calls
 * after an email is removed.
 */
public class GoLiteScanEditFavoriteFragment extends ConfigurableFragment implements View.OnClickListener,
        ScanEmailDeleteCallbackInterface {

    /**
     * Bundle keys written by newInstance and read in onCreate, where they only fill mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Indices, not values, into the arrays returned by goLiteScanItem (resolution(), colorMode(),
     * goLiteFileFormat(), blankPageSkip(), twoSidedScan()). onViewCreated resets them from the
     * favorite's stored values, and the pickers change them.
     */
    private int resolution = 1;
    private int colorMode = 0;
    private int fileFormat = 0;
    private int blankPageSkip = 0;
    private int twoSidedScan = 0;
    /**
     * Email received in the arguments; it is copied into the favorite only on the IsScanSettings
     * path.
     */
    private String scanToMeEmail = "";
    private Button btnCancel, btnSave;
    private ImageView btnShowFavList, btnAddFav, buttonPrintSettings, buttonMenu, buttonBack;
    /**
     * Position of the edited favorite in the list from getMultiFavList. It is read from "Selected
     * FavPosition" in edit mode and set to the new last index after an add, and Save replaces the
     * entry at this position.
     */
    private int favSelectedPosition;
    GoLiteScanEmailListAdapter adapter;
    /**
     * Backing list handed to the email RecyclerView adapter. Add and delete keep
     * goLiteFavoriteItem in step by giving it a fresh copy of this list rather than the list
     * itself.
     */
    ArrayList<ScanEmailItem> scanEmailItemList = new ArrayList<>();
    private AutoCompleteTextView edtEmail;
    private Context context;
    private Activity activity;
    private TextView tvColorMode, tvResolution, tvFileFormat;
    private TextView colorModeText, DpiText, fileFormatText, title;
    private EditText edtFavName;
    /**
     * Holds whichever picker dialog is open, so the anonymous listeners created in onClick can
     * dismiss it through the field.
     */
    AlertDialog scanDialog = null;
    /**
     * Both dialogs are only checked and re-shown in updateDialogDisplay.
     */
    AlertDialog scanToMeDialog = null;
    AlertDialog addFavDialog = null;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final static int REQUEST_CONTACT = 6;
    /**
     * Upper bound on destination emails, compared against the adapter's item count before each
     * add.
     */
    static final int GO_LITE_EMAIL_MAX_COUNT = 10;
    private GoLiteScanItem goLiteScanItem;
    private GoLiteFavoriteItem goLiteFavoriteItem;
    /**
     * Reference to goLiteFavoriteItem saved in onConfigurationChanged. onViewCreated puts it back
     * when the view is created again after a configuration change and the arguments did not come
     * from the settings screen.
     */
    private GoLiteFavoriteItem goLiteFavoriteConfigureItem;

    /**
     * Initialize variables.
     */
    private Boolean isFirstTimeCreate = true, isScanToMe = false, isEmailFocused = false,
            isAddFav = false;
    private Boolean isFavoriteSelected = false;
    private TextView tvScanToMe, tvScanToEmailList, tvFavoriteTitle;
    private ImageButton btnAddEmail;
    /**
     * Shared accessor for the stored favorites: getMultiFavList reads the list and
     * saveMultiFavList takes the whole list back after a change.
     */
    private GoLiteFavoriteItemList goLiteFavoriteItemList = GoLiteFavoriteItemList.getInstance();

    /**
     * Stores both strings under ARG_PARAM1 and ARG_PARAM2 in the fragment arguments.
     */
    public static GoLiteScanEditFavoriteFragment newInstance(String param1, String param2) {
        GoLiteScanEditFavoriteFragment fragment = new GoLiteScanEditFavoriteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, for example when the fragment is built without newInstance, so
        // both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Several of the views below are looked up on the host activity rather than on the
        // inflated layout. This fragment therefore changes the shared title bar: the title text,
        // hidden menu, add-favorite and show-favorites icons, and visible back and print settings
        // buttons.
        View view = inflater.inflate(R.layout.fragment_go_lite_scan_edit_favorite_fragment, container, false);

        /**
         * Initialize context.
         */
        context = this.getContext();
        // Cached because the background contact loader and many dialogs use it later; it is also
        // cast to AppCompatActivity in onViewCreated.
        activity = this.getActivity();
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
        btnSave = view.findViewById(R.id.btn_lite_save);
        btnSave.setOnClickListener(this);
        btnCancel = view.findViewById(R.id.btn_lite_cancel);
        btnCancel.setOnClickListener(this);


        /**
         * Title view for the add / edit favorite screen.
         */
        tvFavoriteTitle = (TextView) view.findViewById(R.id.tv_edit_favorite);

        /**
         * Hide Add Fav icon on this screen
         */
        btnAddFav = activity.findViewById(R.id.btn_add_favorites);
        btnAddFav.setVisibility(View.GONE);
        btnShowFavList = activity.findViewById(R.id.btn_show_favorites);
        btnShowFavList.setVisibility(View.GONE);

        /**
         * Set on click listener: Scan to Me and Scan to Email List.
         */
        tvScanToMe = view.findViewById(R.id.free_scan_to_me);
        tvScanToEmailList = view.findViewById(R.id.free_scan_to_email_list);
        tvScanToMe.setOnClickListener(this);
        tvScanToEmailList.setOnClickListener(this);

        /**
         * Set listener on name edit text.
         */
        edtFavName = view.findViewById(R.id.edt_fav_name);
        // The same TextWatcher is attached to the email field below. afterTextChanged tells the
        // two fields apart by comparing the Editable it receives with the one from edtFavName.
        edtFavName.addTextChangedListener(textwatcher);

        /**
         * Get all ui component using Ids.
         */
        tvColorMode = view.findViewById(R.id.tv_free_color_mode);
        tvResolution = view.findViewById(R.id.tv_resolution_dpi);
        tvFileFormat = view.findViewById(R.id.tv_scan_file_format);
        colorModeText = view.findViewById(R.id.free_color_mode);
        DpiText = view.findViewById(R.id.resolution_dpi);
        fileFormatText = view.findViewById(R.id.scan_file_format);
        edtEmail = view.findViewById(R.id.edt_email);
        edtEmail.addTextChangedListener(textwatcher);
        btnAddEmail = view.findViewById(R.id.img_free_email_add);
        btnAddEmail.setOnClickListener(this);
        // Adapter for this RecyclerView is attached in onViewCreated, once the favorite's emails
        // are known.
        emailList = view.findViewById(R.id.free_email_list);
        emailList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        emailList.setLayoutManager(layoutManager);
        // The adapter is built on the emails field itself. getContact later refills that same list
        // in place and notifies the adapter, so the field must never be reassigned.
        listEmails = new EmailContactAdapter(context, emails);
        edtEmail.setAdapter(listEmails);

        /**
         * Set text for Color mode, Dpi and File Format UI Component.
         * Set on click listener on Color Mode, Dpi and File Format.
         */
        colorModeText.setText(getString(R.string.copy_color));
        DpiText.setText(getString(R.string.resolution) + ":");
        fileFormatText.setText(getString(R.string.file_format) + ":");
        tvColorMode.setOnClickListener(this);
        tvResolution.setOnClickListener(this);
        tvFileFormat.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // True when the arguments were produced by the settings screen; that path overwrites the
        // favorite with the values carried in the Bundle.
        Boolean isScanSettings = false;

        /**
         * Load contact emails from the device on first creation.
         */
        if(isFirstTimeCreate && FragmentUtils.getCurrentFragment((AppCompatActivity) context) instanceof GoLiteScanEditFavoriteFragment){
            showContacts();
        }

        // Supplies the value arrays and label tables that turn the index fields into stored values
        // and display text.
        goLiteScanItem = new GoLiteScanItem();

        String favName = "";
        ArrayList<String> emailArrayList = null;
        Bundle args = getArguments();
        if (args != null) {
            // Defaults when a key is missing: colorMode 0, resolution 1, fileFormat 0,
            // blankPageSkip 1, twoSidedScan 0. The blankPageSkip default here differs from the
            // field's initial 0.
            colorMode = args.getInt("GoLiteColorMode", 0);
            resolution = args.getInt("GoLiteResolution", 1);
            fileFormat = args.getInt("GoLiteFileFormat", 0);
            emailArrayList = args.getStringArrayList("GoLiteEmailList");
            isScanToMe = args.getBoolean("GoLiteIsScanToMe", false);
            scanToMeEmail = args.getString("GoLiteScanToMeEmail", "");
            blankPageSkip = args.getInt("GoLiteBlankPageskip", 1);
            twoSidedScan = args.getInt("GoLiteTwoSidedScan", 0);
            isScanSettings = args.getBoolean("IsScanSettings", false);
            favName = args.getString("FavName", "");
            isAddFav = args.getBoolean("isAddFav", false);
            // Edit mode takes the existing favorite at the given position, defaulting to 0. Later
            // picker changes are written into this object.
            if (!isAddFav) {
                favSelectedPosition = args.getInt("Selected FavPosition", 0);
                goLiteFavoriteItem = goLiteFavoriteItemList.getMultiFavList(context).get(favSelectedPosition);
            }
            // Add mode builds the favorite from the argument indices, for example resolution index
            // 1 becomes goLiteScanItem.resolution()[1]. The title and Save button also switch to
            // their add texts.
            if (isAddFav) {
                tvFavoriteTitle.setText(R.string.tv_add_favorites);
                btnSave.setText(R.string.btn_add);
                GoLiteFavoriteItem curScanItem = GoLiteFavoriteItem.getInstance();
                curScanItem.setColorMode(goLiteScanItem.colorMode()[colorMode]);
                curScanItem.setFileFormat(goLiteScanItem.goLiteFileFormat()[fileFormat]);
                curScanItem.setResolution(goLiteScanItem.resolution()[resolution]);
                curScanItem.setBlankPageSkip(goLiteScanItem.blankPageSkip()[blankPageSkip]);
                curScanItem.setTwoSidedScan(goLiteScanItem.twoSidedScan()[twoSidedScan]);
                curScanItem.setScanToMe(isScanToMe);
                curScanItem.setFavName(favName);

                if (emailArrayList != null && emailArrayList.size() > 0 && !isScanSettings) {

                    ArrayList<String> strItems = new ArrayList<>();
                    ArrayList<ScanEmailItem> newItems = new ArrayList<>();

                    for (String val : emailArrayList) {
                        ScanEmailItem mScanItem = new ScanEmailItem();
                        mScanItem.setEmail(val);
                        if (mScanItem.getEmail() == null || mScanItem.getEmail().isEmpty()) {
                            continue;
                        }
                        mScanItem.setImgId(R.drawable.icon_list_minus);
                        newItems.add(mScanItem);
                    }
                    curScanItem.setEmailList(newItems);
                } else {
                    curScanItem.setEmailList(goLiteScanItem.getEmailList());
                }

                // A newly added favorite always starts with an empty scan-to-me email.
                curScanItem.setScanToMeEmail("");
                goLiteFavoriteItem = curScanItem;
            }

        }

        // isFirstTimeCreate only turns false in onConfigurationChanged. From then on a recreated
        // view keeps the favorite object that was being edited instead of the one just derived
        // from the arguments.
        if(!isFirstTimeCreate && !isScanSettings) {
            goLiteFavoriteItem = goLiteFavoriteConfigureItem;
        }

        if (isFirstTimeCreate) {
            ArrayList<String> strItems = new ArrayList<>();
            ArrayList<ScanEmailItem> newItems = new ArrayList<>();
            // On the settings-screen path goLiteEmailList must be present, because it is iterated
            // without a null check. goLiteFavoriteItem must already be set by the edit or add
            // branch above.
            if (isScanSettings) {
                // Refreshes the labels straight from the returned indices before those indices are
                // re-derived below.
                updateView();
                for (String val : emailArrayList) {
                    ScanEmailItem mScanItem = new ScanEmailItem();
                    mScanItem.setEmail(val);
                    if (mScanItem.getEmail() == null || mScanItem.getEmail().isEmpty()) {
                        continue;
                    }
                    mScanItem.setImgId(R.drawable.icon_list_minus);
                    scanEmailItemList.add(mScanItem);
                }
                edtFavName.setText(favName);
                goLiteFavoriteItem.setFavName(favName);
                goLiteFavoriteItem.setScanToMeEmail(scanToMeEmail);

                // Builds a separate list for the favorite, again skipping null or empty strings.
                for (String val : emailArrayList) {
                    ScanEmailItem mScanItem = new ScanEmailItem();
                    mScanItem.setEmail(val);
                    if (mScanItem.getEmail() == null || mScanItem.getEmail().isEmpty()) {
                        continue;
                    }
                    mScanItem.setImgId(R.drawable.icon_list_minus);
                    newItems.add(mScanItem);
                }
                goLiteFavoriteItem.setEmailList(newItems);
                // The returned indices are converted back to values and replace the favorite's
                // stored settings, so changes made on the settings screen take effect here.
                goLiteFavoriteItem.setColorMode(goLiteScanItem.colorMode()[colorMode]);
                goLiteFavoriteItem.setResolution(goLiteScanItem.resolution()[resolution]);
                goLiteFavoriteItem.setFileFormat(goLiteScanItem.goLiteFileFormat()[fileFormat]);
                goLiteFavoriteItem.setBlankPageSkip(goLiteScanItem.blankPageSkip()[blankPageSkip]);
                goLiteFavoriteItem.setTwoSidedScan(goLiteScanItem.twoSidedScan()[twoSidedScan]);

            }
        }

        // Cleared first so that a second call, for example after the view is recreated, does not
        // append the emails twice.
        scanEmailItemList.clear();

        // Only the elements are copied, so the adapter's list and the favorite's list are separate
        // list objects.
        ArrayList<ScanEmailItem> selEmailList = goLiteFavoriteItem.getEmailList();
        scanEmailItemList.addAll(selEmailList);

        adapter = new GoLiteScanEmailListAdapter(context, scanEmailItemList);

        edtFavName.setText(goLiteFavoriteItem.getFavName());

        // Maps each stored value back to its index; the first equal entry wins. If no entry
        // matches, the index keeps the argument or default value. For example, a stored resolution
        // equal to resolution()[2] sets resolution to 2.
        for(int i = 0; i < goLiteScanItem.colorMode().length; i++) {
            if(goLiteScanItem.colorMode()[i].equals(goLiteFavoriteItem.getColorMode())) {
                colorMode = i;
                break;
            }
        }

        for (int i = 0; i < goLiteScanItem.resolution().length; i++) {
            if(goLiteScanItem.resolution()[i].equals(goLiteFavoriteItem.getResolution())) {
                resolution = i;
                break;
            }
        }

        for (int i = 0; i < goLiteScanItem.goLiteFileFormat().length; i++) {
            if(goLiteScanItem.goLiteFileFormat()[i].equals(goLiteFavoriteItem.getFileFormat())) {
                fileFormat = i;
                break;
            }
        }

        for (int i = 0; i < goLiteScanItem.blankPageSkip().length; i++) {
            if(goLiteScanItem.blankPageSkip()[i].equals(goLiteFavoriteItem.getBlankPageSkip())) {
                blankPageSkip = i;
                break;
            }
        }

        for (int i = 0; i < goLiteScanItem.twoSidedScan().length; i++) {
            if(goLiteScanItem.twoSidedScan()[i].equals(goLiteFavoriteItem.getTwoSidedScan())) {
                twoSidedScan = i;
                break;
            }
        }

        // The email-list tab is always shown as selected and email entry is always enabled when
        // the view is built.
        tvScanToEmailList.setBackgroundColor(context.getColor(R.color.bg_blue));
        tvScanToEmailList.setTextColor(context.getColor(R.color.white));
        edtEmail.setHint(getString(R.string.tv_hint_email_Addr));
        edtEmail.setEnabled(true);

        // The delete callback is registered before the adapter is attached, so a delete can always
        // reach onClickDeleteEmail.
        adapter.setMscanEmailDeleteCallbackInterface(this);
        emailList.setAdapter(adapter);

        // Redraws the three setting labels from the indices just found.
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Gives focus back to the email field and reopens the keyboard if it had focus at the last
        // configuration change.
        if(isEmailFocused) {
            getView().setFocusableInTouchMode(true);
            edtEmail.requestFocus();
            KeyboardUtils.showSoftKeyboard(activity, edtEmail);
        }

        // The root view must be focusable and focused to receive key events. The listener consumes
        // every event that is not ACTION_DOWN, sends a BACK down event to the activity's back
        // handling, and leaves other keys unhandled.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks later view creation as not-first, so contacts are not reloaded and the saved
        // favorite reference is reused.
        isFirstTimeCreate = false;
        isEmailFocused = edtEmail.isFocused();
        // Same object reference, not a copy, so edits made so far are carried over.
        goLiteFavoriteConfigureItem = goLiteFavoriteItem;
        getView().clearFocus();
        // Dialogs that are showing are dismissed and shown again to fit the new configuration.
        updateDialogDisplay();
    }

    /**
     * Loads contacts at once if READ_CONTACTS is granted. Otherwise it asks for the permission,
     * and onRequestPermissionsResult calls back here after a grant, which then reaches getContact.
     */
    private void showContacts() {
        // Check whether the permission is already granted or not.
        if (!(ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            requestContactPermission();
        } else {
            getContact();
        }
    }

    /**
     * Requests the Read Contacts permission.
     * If the permission has been denied previously, a dialog will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestContactPermission() {
        // A rationale dialog appears only when the platform says one should be shown. Cancel
        // dismisses it without requesting, so the autocomplete stays empty for this creation.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                Manifest.permission.READ_CONTACTS)) {

            String contactPermissionMsg = activity.getString(R.string.contact_permission);
            Utils.showOkCancelDialog(context, contactPermissionMsg, new Utils.DialogCallbacks() {
                @Override
                public void onOkClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_CONTACT);
                }
                @Override
                public void onCancelClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            // Contact permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT);
        }

    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CONTACT) {
            // Exactly one grant result equal to PERMISSION_GRANTED is needed. A denial does
            // nothing further and no contacts are loaded.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showContacts();
            }
        }
    }

    /**
     * Backing list of the email autocomplete adapter; it is changed only on the UI thread in
     * getContact.
     */
    ArrayList<String> emails = new ArrayList<>();

    /**
     * Loads contact emails on a background thread.
     */
    private void getContact(){

        // The contacts query runs off the UI thread. The result is swapped into emails and the
        // adapter notified on the UI thread, because the adapter reads that list.
        new Thread (new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> found = getNameEmailDetails();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emails.clear();
                        emails.addAll(found);
                        listEmails.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Appends every non-empty email of every contact to a copy of the shared list and then returns
     * that copy, so calling it again adds onto earlier results before de-duplication.
     */
    private ArrayList<String> getNameEmailDetails() {
        ArrayList<String> found = new ArrayList<>(emails);
        ContentResolver contentResolver = activity.getContentResolver();
        // For each contact row, a second query fetches that contact's email rows filtered by
        // CONTACT_ID.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        // A null or empty contacts cursor skips the loop, but the earlier entries still pass
        // through de-duplication below.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String email;
                Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,  ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{contactId}, null);
                while (emailCursor.moveToNext()) {
                    email = emailCursor.getString(emailCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Email.DATA));
                    if (!TextUtils.isEmpty(email)) {
                        found.add(email);

                    }
                }
                emailCursor.close();
            }
            cursor.close();
        }
        Set<String> set = new HashSet<>(found);
        found.clear();
        found.addAll(set);

        return found;
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id for the toolbar buttons, Save, Cancel, the three setting labels
        // and the add-email button.
        switch (v.getId()) {

            // Back and Cancel leave without calling saveMultiFavList; they only hide the keyboard
            // and pop back.
            case R.id.btnback:
            case R.id.btn_lite_cancel:
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                activity.onBackPressed();
                break;

            // Sends the current indices, emails, unsaved name text, position and add flag to the
            // settings screen. The typed name and mode therefore come back with the returned
            // arguments.
            case R.id.btn_PrintSettings:
                if (getActivity() != null) {
                    ArrayList<String> emailList = new ArrayList<>();
                    for (ScanEmailItem curEmailData : goLiteFavoriteItem.getEmailList()) {
                        emailList.add(curEmailData.getEmail());
                    }
                    Bundle args = new Bundle();
                    args.putString("FragmentName", "GoLiteScanEditFavorite");
                    args.putInt("GoLiteColorMode", colorMode);
                    args.putInt("GoLiteResolution", resolution);
                    args.putInt("GoLiteFileFormat", fileFormat);
                    args.putInt("GoLiteBlankPageSkip", blankPageSkip);
                    args.putInt("GoLiteTwoSidedScan", twoSidedScan);
                    args.putStringArrayList("GoLiteEmailList", emailList);
                    args.putBoolean("GoLiteIsScanToMe", isScanToMe);
                    args.putString("GoLiteScanToMeEmail", goLiteFavoriteItem.getScanToMeEmail());
                    args.putInt("Selected FavPosition", favSelectedPosition);
                    args.putString("FavName", edtFavName.getText().toString());
                    args.putBoolean("isAddFav", isAddFav);
                    NavManager.getInstance().navigateToView(
                            R.id.action_goLiteScanEditFavoriteFragment_to_scanSettingsChangeFragment, args);
                }
                break;

            case R.id.btn_lite_save:
                // The name is trimmed first, so a name of only spaces is rejected as empty before
                // the duplicate check.
                String favName = edtFavName.getText().toString().trim();
                if (favName == null || favName.isEmpty() || favName.trim().length() <= 0) {
                    Utils.showDialog(context, context.getString(R.string.error_empty_fav_name));
                    return;
                } else if (isDuplicateFavorite(favName)) {
                    Utils.showDialog(context, getString(R.string.msg_duplicate_favorite));
                    return;
                }

                // In add mode the favorite is appended and saved. The position becomes the new
                // last index; for example, with 3 stored favorites it becomes 3.
                if (isAddFav) {
                    ArrayList<GoLiteFavoriteItem> curGoLiteList = goLiteFavoriteItemList.getMultiFavList(context);
                    curGoLiteList.add(goLiteFavoriteItem);
                    goLiteFavoriteItemList.saveMultiFavList(context, curGoLiteList);
                    favSelectedPosition = goLiteFavoriteItemList.getMultiFavList(context).size() - 1;
                }

                // The list is read again and the entry at favSelectedPosition is replaced. In add
                // mode this is the entry just appended, now carrying the trimmed name.
                ArrayList<GoLiteFavoriteItem> curGoLiteList = goLiteFavoriteItemList.getMultiFavList(context);
                goLiteFavoriteItem.setFavName(favName);
                goLiteFavoriteItem.setScanToMe(isScanToMe);
                // Every save clears the scan-to-me email on the favorite.
                goLiteFavoriteItem.setScanToMeEmail("");
                curGoLiteList.set(favSelectedPosition, goLiteFavoriteItem);
                goLiteFavoriteItemList.saveMultiFavList(context, curGoLiteList);
                KeyboardUtils.hideSoftKeyboard(activity, getView());

                // When this favorite is the selected one, its settings are also copied into the
                // scan item held by Utils, so the active scan settings follow the edit.
                if (goLiteFavoriteItem.getSelected()) {
                    GoLiteScanItem curApplyScanItem = Utils.getGoLiteScanItem(context);
                    curApplyScanItem.setScanToMeSelected(goLiteFavoriteItem.getScanToMe());
                    curApplyScanItem.setEmailList(goLiteFavoriteItem.getEmailList());
                    curApplyScanItem.setColor(goLiteFavoriteItem.getColorMode());
                    curApplyScanItem.setFileFormat(goLiteFavoriteItem.getFileFormat());
                    curApplyScanItem.setResolution(goLiteFavoriteItem.getResolution());
                    curApplyScanItem.setBlankPageSkip(goLiteFavoriteItem.getBlankPageSkip());
                    curApplyScanItem.setTwoSidedScan(goLiteFavoriteItem.getTwoSidedScan());
                    Utils.saveGoLiteScanItem(context, curApplyScanItem);
                }
                if (getActivity() != null) {
                    activity.onBackPressed();
                }

                break;

            // Builds a radio list with one button per color label; the button at colorMode starts
            // checked. The icon is chosen by matching the label against localized strings, with
            // gray as the fallback.
            case R.id.tv_free_color_mode:
                KeyboardUtils.hideSoftKeyboard(activity, getView());

                AlertDialog.Builder colorModeAlert = new AlertDialog.Builder(context);
                colorModeAlert.setTitle(getString(R.string.color));

                LayoutInflater inflater = getLayoutInflater();
                View colorView = inflater.inflate(R.layout.print_properties_alert_dialog, null);
                colorModeAlert.setView(colorView);

                scanDialog = colorModeAlert.create();
                RadioGroup radioGroup = colorView.findViewById(R.id.print_duplex_radio_group);
                TextView tvCancel = colorView.findViewById(R.id.tv_cancel);
                tvCancel.setTypeface(Typeface.DEFAULT_BOLD);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scanDialog.dismiss();
                    }
                });
                String[] colorAr = goLiteScanItem.stringTableByColorMode(context);
                for (int index = 0; index < colorAr.length; index++) {
                    RadioButton rb = new RadioButton(context);
                    rb.setText(colorAr[index]);
                    rb.setTextSize(18f);
                    rb.setCompoundDrawablePadding(20);
                    final float scale = getResources().getDisplayMetrics().density;
                    // Converts 20 dp to pixels with rounding; at density 2.0 this is 20 * 2.0 +
                    // 0.5 = 40.5, truncated to 40.
                    int padding_in_px = (int) (20 * scale + 0.5f);
                    rb.setPadding(
                            rb.getPaddingLeft() + padding_in_px,
                            30,
                            10,
                            30
                    );
                    // The initial check happens before the change listener is attached below, so
                    // it does not fire that listener.
                    if (index == colorMode) {
                        rb.setChecked(true);
                    }
                    RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rprms.rightMargin = 160;
                    rb.setLayoutParams(rprms);

                    if (colorAr[index].equalsIgnoreCase(getString(R.string.print_auto))) {
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_auto_1x), null);
                    } else if (colorAr[index].equalsIgnoreCase(getString(R.string.scan_full_color))) {
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_color_1x), null);
                    } else if (colorAr[index].equalsIgnoreCase(getString(R.string.scan_monochrome))) {
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_mono_1x), null);
                    } else {
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_color_mode_gray_1x), null);
                    }

                    // Clicking any button closes the dialog. Clicking the already-checked one only
                    // closes it and changes nothing.
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scanDialog.dismiss();
                        }
                    });
                    radioGroup.addView(rb);
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup tmpRadioGroup, int checkedId) {
                        RadioButton radioButton = tmpRadioGroup.findViewById(tmpRadioGroup.getCheckedRadioButtonId());
                        // The child position is used as the index. This relies on the group
                        // holding only these buttons, added in label order.
                        colorMode = tmpRadioGroup.indexOfChild(radioButton);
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
                        // The favorite gets the value from colorMode(), not the displayed label.
                        goLiteFavoriteItem.setColorMode(goLiteScanItem.colorMode()[colorMode]);
                        scanDialog.dismiss();
                    }
                });
                scanDialog.show();
                break;

            case R.id.tv_resolution_dpi:
                // A plain single-choice list: the chosen row index becomes the resolution index
                // directly, and the favorite gets resolution()[which].
                String[] resolutionArray = goLiteScanItem.stringTableByResolution(context);
                scanDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.resolution)
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanDialog.dismiss();
                            }
                        })
                        .setSingleChoiceItems(resolutionArray, resolution, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resolution = which;
                                tvResolution.setText(goLiteScanItem.stringTableByResolution(context)[resolution]);
                                goLiteFavoriteItem.setResolution(goLiteScanItem.resolution()[resolution]);
                                scanDialog.dismiss();
                            }
                        })
                        .create();
                scanDialog.show();
                break;

            // Same radio-list pattern as color mode, over the file format labels.
            case R.id.tv_scan_file_format:
                KeyboardUtils.hideSoftKeyboard(activity, getView());

                AlertDialog.Builder formatAlert = new AlertDialog.Builder(context);
                formatAlert.setTitle(getString(R.string.file_format));

                LayoutInflater format_inflater = getLayoutInflater();
                View format_view = format_inflater.inflate(R.layout.print_properties_alert_dialog, null);
                formatAlert.setView(format_view);
                scanDialog = formatAlert.create();

                RadioGroup format_radioGroup = format_view.findViewById(R.id.print_duplex_radio_group);
                TextView tvCancel_format = format_view.findViewById(R.id.tv_cancel);
                tvCancel_format.setTypeface(Typeface.DEFAULT_BOLD);
                tvCancel_format.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scanDialog.dismiss();
                    }
                });

                String[] formatAr = goLiteScanItem.stringTableByGoLiteFileFormat(context);
                for (int index = 0; index < formatAr.length; index++) {
                    RadioButton rb = new RadioButton(context);
                    rb.setText(formatAr[index]);
                    rb.setTextSize(18f);
                    final float scale = getResources().getDisplayMetrics().density;
                    int padding_in_px = (int) (20 * scale + 0.5f);
                    rb.setPadding(
                            rb.getPaddingLeft() + padding_in_px,
                            30,
                            10,
                            30
                    );
                    if (index == fileFormat) {
                        rb.setChecked(true);
                    }
                    RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rprms.rightMargin = 220;
                    rb.setLayoutParams(rprms);

                    // The encrypted PDF entry is shown but cannot be chosen.
                    if (formatAr[index].equalsIgnoreCase(getString(R.string.scan_file_encrypt_pdf))) {
                        rb.setEnabled(false);
                    }

                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scanDialog.dismiss();
                        }
                    });
                    format_radioGroup.addView(rb);
                }
                format_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup tmpRadioGroup, int checkedId) {
                        RadioButton radioButton = tmpRadioGroup.findViewById(tmpRadioGroup.getCheckedRadioButtonId());
                        // As with color mode, the child position becomes the file format index.
                        fileFormat = tmpRadioGroup.indexOfChild(radioButton);
                        tvFileFormat.setText(goLiteScanItem.stringTableByFileFormat(context)[fileFormat]);
                        goLiteFavoriteItem.setFileFormat(goLiteScanItem.goLiteFileFormat()[fileFormat]);
                        scanDialog.dismiss();
                    }
                });
                scanDialog.show();
                break;

            // At 10 emails a valid entry is cleared and a limit message shown, while invalid text
            // is left alone. Below the limit a valid, non-duplicate email is appended and the
            // favorite gets a copy of the list. Invalid text is ignored without a message.
            case R.id.img_free_email_add:
                KeyboardUtils.hideSoftKeyboard(activity, getView());

                String enteredText = edtEmail.getText().toString().trim();
                if (adapter.getItemCount() >= GO_LITE_EMAIL_MAX_COUNT) {
                    if (Utils.isValidEmail(enteredText)) {
                        edtEmail.setText("");
                        btnAddEmail.setImageResource(R.drawable.icon_email_list_add_disable_1x);
                        Utils.showDialog(context, getString(R.string.msg_error_limit_email));
                    }
                    return;
                }
                if (Utils.isValidEmail(enteredText)) {
                    if (isDuplicateEmail(enteredText)) {
                        Utils.showDialog(context, getString(R.string.msg_duplicate_email));
                    } else {
                        ScanEmailItem data = new ScanEmailItem(enteredText, R.drawable.icon_list_minus);
                        scanEmailItemList.add(data);
                        adapter.notifyItemInserted(scanEmailItemList.size() - 1);
                        adapter.notifyDataSetChanged();
                        edtEmail.setText("");
                        btnAddEmail.setImageResource(R.drawable.icon_email_list_add_disable_1x);

                        ArrayList<ScanEmailItem> curList= new ArrayList<>();
                        curList.addAll(scanEmailItemList);
                        goLiteFavoriteItem.setEmailList(curList);

                    }
                }
                break;

        }
    }

    /**
     * Redraws the setting labels from the current indices, choosing the color icon the same way as
     * the picker.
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
    }

    /**
     * The adapter passes its updated list, which replaces the contents of scanEmailItemList. In
     * scan-to-me mode only the scan-to-me email is cleared and entry re-enabled; otherwise the
     * favorite gets a copy of the list.
     */
    @Override
    public void onClickDeleteEmail(ArrayList<ScanEmailItem> curEmailList) {
        ArrayList<ScanEmailItem> newEmailList = new ArrayList<>();
        newEmailList.addAll(curEmailList);
        scanEmailItemList.clear();
        scanEmailItemList.addAll(newEmailList);
        if (isScanToMe) {
            goLiteFavoriteItem.setScanToMeEmail("");
            edtEmail.setEnabled(true);
        } else {
            goLiteFavoriteItem.setEmailList(newEmailList);
        }
    }

    /**
     * Shared by both edit texts. Name changes update the Save button; email changes only switch
     * the add icon between enabled and disabled looks. The add handler checks validity again
     * itself.
     */
    private final TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == edtFavName.getEditableText()) {
                updateAddFavButton();
                return;
            }
            String emailEntered = edtEmail.getText().toString().trim();
            if (Utils.isValidEmail(emailEntered)) {
                btnAddEmail.setImageResource(R.drawable.icon_list_add);
            } else {
                btnAddEmail.setImageResource(R.drawable.icon_email_list_add_disable_1x);
            }
        }
    };

    /**
     * A name that is non-blank after trimming enables Save and gives it the enabled colors;
     * otherwise Save is disabled.
     */
    public void updateAddFavButton() {
        if (edtFavName.getText().toString().trim().length() > 0) {
            btnSave.setEnabled(true);
            btnSave.setTextColor(activity.getColor(R.color.white));
            btnSave.setBackground(activity.getDrawable(R.drawable.button_enable));
        } else {
            btnSave.setEnabled(false);
            btnSave.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            btnSave.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
        }
    }

    private Boolean isDuplicateEmail(String strEmail) {
        for (ScanEmailItem val : scanEmailItemList) {
            if (val.getEmail().equalsIgnoreCase(strEmail)) {
                return true;
            }
        }
        return false;
    }

    private String mParam1;
    private String mParam2;
    RecyclerView emailList;
    private EmailContactAdapter listEmails;
    /**
     * This function is used to update dialog display on window resize.
     */
    public void updateDialogDisplay() {
        // Only dialogs that are currently showing are dismissed and shown again; null or hidden
        // ones are left alone.
        if (scanToMeDialog != null && scanToMeDialog.isShowing()) {
            scanToMeDialog.dismiss();
            scanToMeDialog.show();
        }
        if (addFavDialog != null && addFavDialog.isShowing()) {
            addFavDialog.dismiss();
            addFavDialog.show();
        }
    }

    /**
     * Case-insensitive, and it stops at the first stored name that matches. In edit mode that
     * match is allowed when the favorite at favSelectedPosition has the same name. For example,
     * with ["Home", "Office"] and position 1, "OFFICE" passes but "home" is a duplicate.
     */
    private Boolean isDuplicateFavorite(String name) {

        ArrayList<GoLiteFavoriteItem> curGoLiteFavList = goLiteFavoriteItemList.getMultiFavList(context);
        for(GoLiteFavoriteItem curItem: curGoLiteFavList) {
            if(curItem.getFavName().equalsIgnoreCase(name)) {
                if(!isAddFav && curGoLiteFavList.get(favSelectedPosition).getFavName().equalsIgnoreCase(name)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }
}
