/*
 * Lets the user build or edit one named list of scan destination email addresses, loading an
 * existing list from ScanDestinationEmailsList by the index passed as the "ListNo" argument, or
 * starting empty when that index is -1. onCreateView wires the name field, the address field and
 * the RecyclerView adapter around the shared scanEmailItemList. The text watchers, the adapter
 * observer and the delete callback all call updateButtonStates, which enables Done when the name
 * is not blank and the list has an address; a few handlers also enable Done on their own
 * conditions. Done inserts, updates or, for an empty list, deletes the stored list, then leaves
 * through onBackPressed. Device contacts are read on a worker thread once READ_CONTACTS is
 * granted, and are handed to the autocomplete adapter on the UI thread.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.Manifest;
import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmailsList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailDeleteCallbackInterface;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailListProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.EmailContactAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.ScanEmailListAdapter;

/**
 * Fragment for creating and editing a scan destination email list.
 */
public class ScanEmailListFragment extends ConfigurableFragment implements View.OnClickListener, ScanEmailDeleteCallbackInterface {
    /**
     * Compared against the adapter's item count, so a list can hold at most ten addresses: with
     * nine the add goes through, and with ten the typed address is refused.
     */
    static final int EMAIL_MAX_COUNT = 10;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CONTACT = 3;

    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ImageView buttonMenu, buttonBack, buttonPrintSettings;
    private TextView tittle, settings;
    private EditText emailListName;
    /**
     * Holds the trimmed title as it was just before the latest edit, because it is set only in
     * beforeTextChanged; it stays empty until the name field is first edited.
     */
    private String emailTitleName = "";

    private AutoCompleteTextView edtEmail;
    private ImageButton btnAdd, btnAddDisable;
    private EmailContactAdapter listEmails;
    ScanEmailListAdapter adapter;
    private RecyclerView emailList;
    /**
     * Backing list of the autocomplete adapter; getContact replaces its contents on the UI thread.
     */
    ArrayList<String> emails = new ArrayList<>();

    private Button btnClear, btnDone;

    /**
     * Set to false in onConfigurationChanged so that onViewCreated does not query contacts again.
     */
    private Boolean isFirstTimeCreate = true;
    ScanDestinationEmailsList scanDestinationEmailsList;
    /**
     * These four flags record the focus and button state in onConfigurationChanged, and onResume
     * applies them again.
     */
    private Boolean isTitleFocused = false;
    private Boolean isEmailFocused = false;
    private Boolean isDoneBtnState = false;
    private Boolean isClearBtnState = false;

    /**
     * Index into getAllHistory(), not a stored list number; -1 means a new list that does not
     * exist yet.
     */
    private int emailListNo = 0;
    private ScanProperties scanProperties;

    /**
     * TextWatcher for handling text changes in the email list name EditText.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Store the email title name before changes.
            emailTitleName = emailListName.getText().toString().trim();

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateButtonStates();
            // Enables Done when the title changed length, is not blank, the list already exists,
            // its stored address count differs from the edited one, and the address field holds
            // text. For example, with three stored addresses and two shown, typing in the name and
            // the address box enables Done.
            if (emailTitleName.length() != editable.length() && editable.toString().trim().length() > 0 && emailListNo != -1 &&
                    scanDestinationEmailsList.getAllHistory().get(emailListNo).getEmails().size() != scanEmailItemList.size() && !isEmailEmpty()) {
                btnDone.setEnabled(true);
                btnDone.setTextColor(activity.getColor(R.color.white));
                btnDone.setBackground(activity.getDrawable(R.drawable.button_enable));
            }
        }
    };

    /**
     * TextWatcher for handling text changes in the email EditText.
     */
    private final TextWatcher emailsTextWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only swaps the icon; the add button stays clickable, so the emailAdd click validates
            // the address again.
            if (Utils.isValidEmail(edtEmail.getText().toString().trim())) {
                btnAdd.setImageResource(R.drawable.icon_list_add);
            } else {
                btnAdd.setImageResource(R.drawable.icon_email_list_add_disable_1x);
            }
        }
    };

    /**
     * AdapterDataObserver for observing changes in the email list adapter.
     */
    private final RecyclerView.AdapterDataObserver listWatcher = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            // Only the full-change notification reaches this method, so list edits must call
            // notifyDataSetChanged for the buttons to be re-evaluated.
            super.onChanged();
            updateButtonStates();
        }
    };

    /**
     * Stays null until onCreateView fills it, and is kept when the view is recreated on the same
     * instance so unsaved edits survive.
     */
    ArrayList<ScanEmailItem> scanEmailItemList = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_scan_email_list, container, false);

        context = getContext();
        activity = getActivity();

        // Same preference file name is needed wherever ScanProperties reads these settings.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Activity.MODE_PRIVATE);
        scanProperties = new ScanProperties(sharedPreferences, context);

        // Set Action bar content
        tittle = (TextView) activity.findViewById(R.id.tvTitleScreen);
        // Action bar views belong to the activity, not to this fragment's layout, so they are
        // looked up through the activity.
        buttonMenu = (ImageView) activity.findViewById(R.id.btnmenu);
        buttonBack = (ImageView) activity.findViewById(R.id.btnback);


        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);

        buttonPrintSettings = (ImageView) activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);

        emailListName = (EditText) v.findViewById(R.id.edt_name);
        btnAdd = (ImageButton) v.findViewById(R.id.emailAdd);
        btnAddDisable = (ImageButton) v.findViewById(R.id.emailAdd_disable);
        btnClear = (Button) v.findViewById(R.id.btnClear);
        btnDone = (Button) v.findViewById(R.id.btnDone);

        edtEmail = (AutoCompleteTextView) v.findViewById(R.id.edt_email);
        emailList = (RecyclerView) v.findViewById(R.id.email_list);
        edtEmail.addTextChangedListener(emailsTextWatcher);

        emailList.setHasFixedSize(true);
        emailList.setLayoutManager(new LinearLayoutManager(context));

        // Without arguments, index 0 is used, which opens the first stored list.
        if (getArguments() != null) {
            emailListNo = getArguments().getInt("ListNo", 0);
        }

        scanDestinationEmailsList = new ScanDestinationEmailsList(context);

        String emailGroup = "";
        // In multi-list mode the list at emailListNo is edited; otherwise an existing list is
        // always read from index 0.
        if (scanProperties.getMultiEmailList()) {
            if (scanEmailItemList == null) {
                if (emailListNo != -1) {
                    scanEmailItemList = scanDestinationEmailsList.getAllHistory().get(emailListNo).getEmails();
                    emailGroup = scanDestinationEmailsList.getAllHistory().get(emailListNo).getEmailGrpName();

                } else {
                    scanEmailItemList = new ArrayList<ScanEmailItem>();
                }
            }
            // The name is set here even when a kept list skipped loading, in which case emailGroup
            // is still empty; since the watcher is added later, this setText does not fire it.
            emailListName.setText(emailGroup);


        } else {
            if (scanEmailItemList == null) {
                if (emailListNo != -1) {
                    scanEmailItemList = scanDestinationEmailsList.getAllHistory().get(0).getEmails();
                    emailGroup = scanDestinationEmailsList.getAllHistory().get(0).getEmailGrpName();
                } else {
                    scanEmailItemList = new ArrayList<ScanEmailItem>();
                }
                emailListName.setText(emailGroup);
            }
        }

        // Built after scanEmailItemList is settled, so the adapter, the buttons and the Done logic
        // all read the same list.
        adapter = new ScanEmailListAdapter(context, scanEmailItemList);
        adapter.setMscanEmailDeleteCallbackInterface(this);

        emailList.setAdapter(adapter);

        btnClear.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        emailListName.addTextChangedListener(textWatcher);
        // Runs once after every view is bound, so the first button state matches the loaded title
        // and list.
        updateButtonStates();

        listEmails = new EmailContactAdapter(context, emails);
        edtEmail.setAdapter(listEmails);
        // Registered last, so the setup above does not trigger updateButtonStates through the
        // observer.
        adapter.registerAdapterDataObserver(listWatcher);

        return v;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Contacts are loaded only on the first creation, not after a configuration change.
        if (isFirstTimeCreate) {
            showContacts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores focus and keyboard from the flags saved in onConfigurationChanged; on a normal
        // resume both flags are false.
        if (isTitleFocused) {
            getView().setFocusableInTouchMode(true);
            emailListName.requestFocus();
            KeyboardUtils.showSoftKeyboard(activity, emailListName);
        }

        if (isEmailFocused) {
            getView().setFocusableInTouchMode(true);
            edtEmail.requestFocus();
            KeyboardUtils.showSoftKeyboard(activity, edtEmail);
        }

        // Only re-enables the buttons; a false flag leaves the state set by updateButtonStates.
        if (isDoneBtnState) {
            btnDone.setEnabled(true);
            btnDone.setTextColor(activity.getColor(R.color.white));
            btnDone.setBackground(activity.getDrawable(R.drawable.button_enable));
        }

        if (isClearBtnState) {
            btnClear.setEnabled(true);
            btnClear.setTextColor(activity.getColor(R.color.black));
        }
    }

    /**
     * Called when the device configuration changes (e.g., orientation change).
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFirstTimeCreate = false;
        isTitleFocused = emailListName.isFocused();
        isEmailFocused = edtEmail.isFocused();
        isDoneBtnState = btnDone.isEnabled();
        isClearBtnState = btnClear.isEnabled();
        // Focus is cleared after the flags are read, so onResume can request it again on the right
        // field.
        getView().clearFocus();
    }

    /**
     * Handles click events for buttons and other views.
     *
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClear: {
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                btnAdd.setVisibility(View.VISIBLE);
                btnAddDisable.setVisibility(View.GONE);
                // Removing the list from itself empties it in place, keeping the same list object
                // that the fragment holds.
                scanEmailItemList.removeAll(scanEmailItemList);
                // The full-change notification also fires listWatcher, which runs
                // updateButtonStates on the now-empty list.
                adapter.notifyDataSetChanged();
                edtEmail.setText("");
                emailListName.setText("");
                ArrayList<ScanEmailItem> scanEmailItem;
                if (emailListNo != -1) {
                    scanEmailItem = scanDestinationEmailsList.getAllHistory().get(emailListNo).getEmails();
                } else {
                    scanEmailItem = new ArrayList<>();
                }

                // For an existing list with two stored addresses, clearing leaves zero, so Done is
                // enabled and Done will delete the list. For a new list both sizes are zero, so
                // Done stays disabled.
                if (scanEmailItem.size() != scanEmailItemList.size()) {
                    btnDone.setEnabled(true);
                    btnDone.setTextColor(activity.getColor(R.color.white));
                    btnDone.setBackground(activity.getDrawable(R.drawable.button_enable));
                }
                break;
            }

            case R.id.btnDone: {
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                String listname = emailListName.getText().toString().trim();
                sharedPreferences.edit();
                // An empty list is saved by deleting the stored list, identified by both its
                // number and its group name; for a new list nothing is written.
                if (scanEmailItemList.size() == 0) {
                    if (emailListNo != -1) {
                        scanDestinationEmailsList.deleteEmailList(scanDestinationEmailsList.getAllHistory().get(emailListNo).getListNo(), scanDestinationEmailsList.getAllHistory().get(emailListNo).getEmailGrpName());
                    }
                    activity.onBackPressed();

                } else {
                    if (scanProperties.getMultiEmailList()) {
                        // Names are compared case-sensitively with equals, and the list being
                        // edited is skipped by its list number. A new list keeps currentListNo at
                        // -1, so its name is checked against every stored list.
                        Boolean checkDuplicate = false;
                        int currentListNo = -1;
                        if (emailListNo != -1) {
                            currentListNo = scanDestinationEmailsList.getAllHistory().get(emailListNo).getListNo();
                        }
                        ArrayList<ScanEmailListProperties> emailList = scanDestinationEmailsList.getAllHistory();
                        for (int i = 0; i < emailList.size(); i++) {
                            if (currentListNo != emailList.get(i).getListNo()) {
                                if (emailList.get(i).getEmailGrpName().equals(listname)) {
                                    checkDuplicate = true;
                                }
                            }
                        }
                        // On a duplicate name the dialog is shown and the fragment stays open, so
                        // nothing is saved.
                        if (checkDuplicate) {
                            Utils.showDialog(context, getString(R.string.msg_duplicate_email_group_name));
                        } else {
                            if (emailListNo == -1) {
                                // A new list is numbered one past the current count and inserted
                                // at the end. With three stored lists it gets number 4 at position
                                // 3, and it starts unselected.
                                ScanEmailListProperties scanEmailListProperties = new ScanEmailListProperties((scanDestinationEmailsList.getAllHistory().size() + 1), scanEmailItemList, listname, false);
                                scanDestinationEmailsList.insertEmailList(scanEmailListProperties, scanDestinationEmailsList.getAllHistory().size());
                            } else {
                                // An update keeps the stored list number and selected flag and
                                // replaces the addresses and the name.
                                ScanEmailListProperties scanEmailListProperties = new ScanEmailListProperties(scanDestinationEmailsList.getAllHistory().get(emailListNo).getListNo(), scanEmailItemList, listname, scanDestinationEmailsList.getAllHistory().get(emailListNo).getSelected());
                                scanDestinationEmailsList.updateEmailList(scanEmailListProperties);
                            }
                            activity.onBackPressed();
                        }
                    } else {
                        // In single-list mode the name is not checked for duplicates, and the
                        // saved list is always marked selected.
                        if (emailListNo == -1) {
                            ScanEmailListProperties scanEmailListProperties = new ScanEmailListProperties((scanDestinationEmailsList.getAllHistory().size() + 1), scanEmailItemList, listname, true);
                            scanDestinationEmailsList.insertEmailList(scanEmailListProperties, scanDestinationEmailsList.getAllHistory().size());
                        } else {
                            ScanEmailListProperties scanEmailListProperties = new ScanEmailListProperties(scanDestinationEmailsList.getAllHistory().get(emailListNo).getListNo(), scanEmailItemList, listname, true);
                            scanDestinationEmailsList.updateEmailList(scanEmailListProperties);
                        }
                        activity.onBackPressed();
                    }
                }
                break;
            }

            case R.id.btnback:
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                activity.onBackPressed();
                break;

            case R.id.emailAdd:
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                String emailaddress = edtEmail.getText().toString().trim();
                // The limit uses the adapter's count, so it counts what the RecyclerView shows.
                if (adapter.getItemCount() < EMAIL_MAX_COUNT) {
                    if (Utils.isValidEmail(emailaddress)) {
                        if (!isDuplicateEmail(emailaddress)) {
                            ScanEmailItem emailItem = new ScanEmailItem(emailaddress, R.drawable.icon_list_minus);
                            scanEmailItemList.add(emailItem);

                            adapter.notifyItemInserted(scanEmailItemList.size() - 1);
                            // The second, full notification is what fires listWatcher, because
                            // only onChanged is overridden there.
                            adapter.notifyDataSetChanged();
                            edtEmail.setText("");
                            btnAdd.setImageResource(R.drawable.icon_email_list_add_disable_1x);
                        } else {
                            Utils.showDialog(context, getString(R.string.msg_duplicate_email));
                        }
                    }
                } else {
                    // At the limit a valid address is discarded and the limit dialog is shown; an
                    // invalid one is ignored silently.
                    if (Utils.isValidEmail(emailaddress)) {
                        edtEmail.setText("");
                        btnAdd.setImageResource(R.drawable.icon_email_list_add_disable_1x);
                        Utils.showDialog(context, getString(R.string.msg_error_limit_email));
                    }
                }
                break;
        }
    }

    /**
     * Callback to handle the deletion of an email from the list.
     */
    @Override
    public void onClickDeleteEmail(ArrayList<ScanEmailItem> scanEmailItemList) {
        // Replaces the field with the list the adapter reports after the removal, so the later
        // size checks and Done read the post-delete contents.
        this.scanEmailItemList = scanEmailItemList;

        updateButtonStates();

        // Below the limit again, the enabled add button is shown in place of the disabled one.
        if (adapter.getItemCount() < EMAIL_MAX_COUNT) {
            btnAdd.setVisibility(View.VISIBLE);
            btnAddDisable.setVisibility(View.GONE);
        }

        // Enables Done only for an existing list whose title was edited at least once and whose
        // address count now differs from storage; for example, removing one of three stored
        // addresses enables it.
        if (!isListEmpty() && emailTitleName.length() != 0 && emailListNo != -1 &&
                scanDestinationEmailsList.getAllHistory().get(emailListNo).getEmails().size() != this.scanEmailItemList.size()) {
            btnDone.setEnabled(true);
            btnDone.setTextColor(activity.getColor(R.color.white));
            btnDone.setBackground(activity.getDrawable(R.drawable.button_enable));
        }
    }

    /**
     * Update the state of buttons based on the current conditions.
     */
    private void updateButtonStates() {
        // Update the state of the Done button
        if (!isTitleEmpty() && !isListEmpty()) {
            // Done requires a non-blank title and at least one address.
            btnDone.setEnabled(true);
            btnDone.setTextColor(activity.getColor(R.color.white));
            btnDone.setBackground(activity.getDrawable(R.drawable.button_enable));
        } else {
            btnDone.setEnabled(false);
            btnDone.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            btnDone.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
        }

        // Update the state of the Clear button
        if (isTitleEmpty() && isEmailEmpty() && isListEmpty()) {
            // Clear is disabled only when title, address field and list are all empty; any one of
            // them enables it.
            btnClear.setEnabled(false);
            btnClear.setTextColor(activity.getColor(R.color.btn_second_selected_color));
        } else {
            btnClear.setEnabled(true);
            btnClear.setTextColor(activity.getColor(R.color.black));
        }
    }

    /**
     * Check if the email title is empty.
     *
     * @return True if empty, false otherwise.
     */
    private boolean isTitleEmpty() {
        return emailListName.getText().toString().trim().isEmpty();
    }

    /**
     * Check if the email input is empty.
     *
     * @return True if empty, false otherwise.
     */
    private boolean isEmailEmpty() {
        return edtEmail.getText().toString().trim().isEmpty();
    }

    /**
     * Check if the scanned email list is empty.
     *
     * @return True if empty, false otherwise.
     */
    private boolean isListEmpty() {
        return scanEmailItemList.size() == 0;
    }

    /**
     * Expand the view to the given height and make it visible.
     *
     * @param view   The view to expand.
     * @param height The target height to expand to.
     */
    private static void expand(View view, int height) {
        // Fixes the layout height to the given value before showing the view, so it appears at
        // that height at once.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.getLayoutParams().height = height;
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Collapse the view to 0 height with a smooth animation.
     *
     * @param view The view to collapse.
     */
    private static void collapse(View view) {
        // Uses the last measured height, so the view must have been laid out before this is
        // called.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the view is hidden instead of set to zero height.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height shrinks in step with the animation progress; a 300 px view at
                    // progress 0.5 is set to 300 - 150 = 150 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Set the duration based on the density of the device
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        // The duration is the height in density-independent pixels, in milliseconds: 300 px at
        // density 2 gives 150 ms.
        view.startAnimation(a);
    }

    /**
     * Show contacts by requesting the necessary permissions.
     */
    private void showContacts() {
        // Check if the READ_CONTACTS permission is already available.
        if (ContextCompat.checkSelfPermission((Activity) context,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // READ_CONTACTS permission has not been granted.
            requestContactPermission();
        } else {
            // READ_CONTACTS permission is already available
            // Execute contact-related operations here.
            getContact();
        }
    }

    /**
     * Request READ_CONTACTS permission by prompting the user.
     */
    private void requestContactPermission() {
        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                Manifest.permission.READ_CONTACTS)) {
            // If the user cancels the rationale dialog, no permission request is made and contacts
            // stay unread.
            Utils.showOkCancelDialog(context, activity.getString(R.string.contact_permission), new Utils.DialogCallbacks() {
                @Override
                public void onOkClick(DialogInterface dialogInterface, int i) {
                    // The fragment's requestPermissions is used, so the result arrives in this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT);
                }

                @Override
                public void onCancelClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT);
        }
    }

    /**
     * Callback for receiving the result of the permission request.
     *
     * @param requestCode  The request code of the permission.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only a single granted result calls showContacts again, which now sees the permission and
        // calls getContact. A denial leaves the suggestion list empty.
        if (requestCode == REQUEST_CONTACT) {
            // Request for contacts permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showContacts();
            }
        }
    }

    /**
     * Handles the fetching of contact information.
     */
    private void getContact() {
        // The contacts queries run off the UI thread; only the final swap into emails and the
        // adapter notification run on it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Get email addresses from contacts; the adapter's list changes on the UI thread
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
        });

        thread.start();
    }

    /**
     * Retrieves email details from the device's contacts.
     *
     * @return An ArrayList of unique email addresses.
     */
    private ArrayList<String> getNameEmailDetails() {
        // Starts from a copy of the current suggestions, so the result is the union of old and
        // newly read addresses.
        ArrayList<String> found = new ArrayList<>(emails);
        ContentResolver cr = activity.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // Rows are read only when the contacts query returns a cursor with at least one row;
        // otherwise the method falls straight through to de-duplicating a copy of what is already
        // in emails.
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                // For each contact, a second query fetches its email rows by contact id, so the
                // number of queries grows with the number of contacts.
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id},
                        null);
                while (emailCur.moveToNext()) {
                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    // Empty or null address values are skipped.
                    if (!TextUtils.isEmpty(email)) {
                        found.add(email);
                    }
                }
                emailCur.close();
            }
            cur.close();
        }
        // Passing the addresses through a HashSet removes exact duplicates, but the returned order
        // no longer follows the contacts order.
        Set<String> hs = new HashSet<>();
        hs.addAll(found);
        found.clear();
        found.addAll(hs);
        return found;
    }

    /**
     * Checks if the given email address is a duplicate in the scanEmailItemList.
     *
     * @param emailAddress The email address to check for duplication.
     * @return True if the email address is a duplicate, false otherwise.
     */
    private Boolean isDuplicateEmail(String emailAddress) {
        // Linear scan over the current list; with at most ten entries this stays small.
        for (ScanEmailItem item : scanEmailItemList) {
            if (item.getEmail().equalsIgnoreCase(emailAddress)) {
                return true;
            }
        }
        return false;
    }
}
