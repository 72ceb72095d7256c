/*
 * Manages the stored list of up to three cloud scan destinations. onCreateView loads the list from
 * UnifiedScanDestinationList into folders, binds it to ScanToFolderListAdapter, wires the buttons
 * and makes sure an entry is selected. The selection lives in two places: a flag on each Document
 * in memory, and an index saved in the destination store. defaultFolderSelection, Remove and Save
 * copy the flag into the store. Add and the per-row config open the cloud storage screen with a
 * "ListNo" slot, while Remove and Clear delete from the store and may reset the saved scan
 * destination to "Me". updateButtonStates recomputes every button from folders after each change.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.ScanToFolderListAdapter;

/**
 * Fragment that lists the cloud storage scan destinations and lets the user add, remove, clear and select them.
 */
public class ScanMultiCloudStorageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView scanToFolderList;
    /**
     * Persistent store of destinations. The selected index is saved here separately from the
     * in-memory flags.
     */
    private UnifiedScanDestinationList scanDestinationList;
    private ScanProperties scanProperties;
    private Button btnClear, btnSave;

    private ScanToFolderListAdapter scanToFolderListAdapter;
    /**
     * List shared with the adapter. In-place changes show after notifyDataSetChanged, but
     * reassigning it needs a new adapter, as the Remove path does.
     */
    private List<Document> folders;

    private ImageButton btnAdd, btnRemove;
    private ImageView buttonMenu, buttonBack;
    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private int selectedIndex =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_multi_cloud_storage, container, false);
        context = getContext();
        activity = getActivity();
        // The back arrow belongs to the activity's toolbar but is routed to this fragment's
        // onClick.
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        scanDestinationList = UnifiedScanDestinationList.getInstance();
        folders = scanDestinationList.getDestinations(context);
        scanToFolderList = (ListView) view.findViewById(R.id.scan_to_folder_list);
        // Passes this fragment, which implements OnItemClickListener, to the adapter.
        scanToFolderListAdapter = new ScanToFolderListAdapter(getContext(), folders, this);
        scanToFolderList.setAdapter(scanToFolderListAdapter);
        scanProperties = ScanProperties.getInstance(sharedPreferences, context);
        btnAdd = (ImageButton) view.findViewById(R.id.btnAdd);
        btnRemove = (ImageButton) view.findViewById(R.id.btnRemove);
        btnClear = (Button) view.findViewById(R.id.btnClear);
        btnSave = (Button) view.findViewById(R.id.btnSave);

        btnAdd.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnSave.setOnClickListener(this);



        // Must come after the buttons are found, because it ends in updateButtonStates, which
        // touches all four buttons.
        defaultFolderSelection();

        return view;
    }
    /**
     * With nothing flagged and at least one entry, the first entry is flagged and index 0 is
     * saved. With an empty list nothing is selected, so Save and Remove end up disabled.
     */
    private void defaultFolderSelection() {
        if (!isDestinationSelected() && folders.size() >= 1) {
            folders.get(0).setSelected(true);
            scanDestinationList.setSelected(context, getSelectedDestination());
        }
        updateButtonStates(isDestinationSelected());
    }


    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.btnAdd:
                // Navigates only while the store's next slot is below 3, the same limit
                // canAddDestination uses. The slot is passed as "ListNo" so the next screen knows
                // which entry to fill.
                int nextIndex = scanDestinationList.getNextIndex(context);
                if (nextIndex < 3) {
                    Bundle args = new Bundle();
                    args.putInt("ListNo", nextIndex);
                    NavManager.getInstance().navigateToView(R.id.action_scanMultiCloudStorageFragment_to_scanCloudStorageFragment, args);
                }
                defaultFolderSelection();
                break;
            case R.id.btnback:
                activity.onBackPressed();
                break;
            case R.id.btnRemove:
                Utils.showOkCancelDialog(context, activity.getString(R.string.msg_delete_list_item_confirmation), new Utils.DialogCallbacks() {
                    @Override
                    public void onOkClick(DialogInterface dialog, int id) {
                        // Index of the flagged entry, which is the one deleted below, or -1 when
                        // none is flagged.
                        int selectedDestination = getSelectedDestination();
                        Document selectedDocument = null;
                        if (folders.size() == 0) {
                            // do nothing
                        } else {
                            // The saved index can differ from the flagged one, so that Document is
                            // kept and found again by id after the deletion shifts indexes.
                            // Example: A, B, C with C saved and B flagged; deleting index 1 leaves
                            // A, C, and the saved index becomes 1.
                            if (scanDestinationList.getSelected(context) != -1) {
                                selectedDocument = folders.get(scanDestinationList.getSelected(context));
                            }
                            // Falls back to "Me" only when the active destination is
                            // "cloudfolder", the saved entry is the one being removed, and it is
                            // the last folder.
                            if (scanProperties.getScanDestination() != null && scanProperties.getScanDestination().equalsIgnoreCase("cloudfolder") && scanDestinationList.getSelected(context) == selectedDestination && folders.size() == 1) {
                                scanProperties.setScanDestination("Me");
                                scanProperties.setScanProperties(sharedPreferences);
                            }
                            scanDestinationList.deleteDestination(context, selectedDestination);
                            folders = scanDestinationList.getDestinations(context);
                            if (selectedDocument != null) {
                                for (int index = 0; index < folders.size(); index++) {
                                    if (folders.get(index).getId().equalsIgnoreCase(selectedDocument.getId())) {
                                        scanDestinationList.setSelected(context, index);
                                    }
                                }
                            }
                            // folders now refers to a new list from the store, so a new adapter is
                            // bound; the old one still holds the previous list.
                            folders = scanDestinationList.getDestinations(context);
                            scanToFolderListAdapter = new ScanToFolderListAdapter(context, folders, ScanMultiCloudStorageFragment.this);
                            scanToFolderList.setAdapter(scanToFolderListAdapter);

                        }
                        // Flags and saves the first remaining entry if the new list has no flag.
                        defaultFolderSelection();
                    }

                    @Override
                    public void onCancelClick(DialogInterface dialog, int id) {

                    }
                });
                break;
            case R.id.btnClear:
                deleteScanDestinationList();
                break;
            case R.id.btnSave:
                // Saves the flagged index and goes back. Save is enabled only while an entry is
                // flagged, so -1 is not expected here.
                int selectedDestination = getSelectedDestination();
                scanDestinationList.setSelected(context, selectedDestination);
                getActivity().onBackPressed();
                break;
        }
        // Runs as soon as a dialog is shown, before the user answers. Each dialog's OK handler
        // refreshes the buttons again.
        updateButtonStates(true);
    }

    /**
     * After confirmation, deletes every destination and disables Save.
     */
    private void deleteScanDestinationList() {
        KeyboardUtils.hideSoftKeyboard(activity, getView());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.prompt_delete_lists);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                clearDestinationSelections();
                scanToFolderListAdapter.notifyDataSetChanged();
                updateButtonStates(false);
            }
        })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    // list item click event
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (view.getId() == R.id.scan_to_cloud_list) {
            setSelectedDestination(i);
            scanToFolderListAdapter.notifyDataSetChanged();
        }
        if (view.getId() == R.id.cloud_list_config) {
            Bundle args = new Bundle();
            args.putInt("ListNo", i);
            NavManager.getInstance().navigateToView(R.id.action_scanMultiCloudStorageFragment_to_scanCloudStorageFragment, args);
        }
        updateButtonStates(true);
    }
    /**
     * Save is enabled only when the caller allows it and an entry is flagged. Add stays enabled
     * below three entries, Remove while any entry is flagged, and Clear while the list is not
     * empty.
     */
    private void updateButtonStates(boolean btnAvaialable) {
        boolean destinationSelected = isDestinationSelected();
        if (!btnAvaialable || !destinationSelected) {
            btnSave.setEnabled(false);
            btnSave.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            btnSave.setBackground((activity.getDrawable(R.drawable.decline_button_enable)));
        } else {
            btnSave.setEnabled(true);
            btnSave.setTextColor(activity.getColor(R.color.white));
            btnSave.setBackground(activity.getDrawable(R.drawable.button_enable));
        }

        if (canAddDestination()) {
            btnAdd.setEnabled(true);
            btnAdd.setImageResource(R.drawable.icon_list_add);
        } else {
            btnAdd.setEnabled(false);
            btnAdd.setImageResource(R.drawable.icon_list_add_disable_1x);
        }

        if (destinationSelected) {
            btnRemove.setEnabled(true);
            btnRemove.setImageResource(R.drawable.icon_list_minus);
        } else {
            btnRemove.setEnabled(false);
            btnRemove.setImageResource(R.drawable.icon_list_minus_disable_1x);
        }

        if (isFolderDestination()) {
            btnClear.setEnabled(true);
            btnClear.setTextColor(activity.getColor(R.color.black));
        } else {
            btnClear.setEnabled(false);
            btnClear.setTextColor(activity.getColor(R.color.btn_second_selected_color));
        }
        btnClear.setBackground(activity.getDrawable(R.drawable.decline_button_enable));

    }

    /**
     * Scans the whole list and returns the last flagged index, or -1 when nothing is flagged or
     * the list is empty.
     */
    private int getSelectedDestination() {
        int selectedIndex = -1;
        for (int index = 0; index < folders.size(); index ++) {
            if (folders.get(index).getSelected()) {
                selectedIndex = index;
            }
        }
        return selectedIndex;
    }

    /**
     * Flags exactly the given index and clears all others; an index outside the list clears every
     * flag.
     */
    private void setSelectedDestination(int selectedIndex) {
        int index = 0;
        for (; index < folders.size(); index ++) {
            if (index == selectedIndex) {
                folders.get(index).setSelected(true);
            } else {
                folders.get(index).setSelected(false);
            }
        }
    }

    private boolean isDestinationSelected() {
        for (Document folder : folders) {
            if (folder.getSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes from the highest index down, so each remaining index stays valid: for A, B, C it
     * deletes 2, 1, 0. It then empties the in-memory list, which is the same list the adapter
     * holds.
     */
    private void clearDestinationSelections() {
        for (int index = folders.size() - 1; index>=0; index--) {
            scanDestinationList.deleteDestination(context, index);
        }
        folders.clear();
        scanToFolderListAdapter.notifyDataSetChanged();
        if (scanProperties.getScanDestination() != null && scanProperties.getScanDestination().equalsIgnoreCase("cloudfolder")) {
            scanProperties.setScanDestination("Me");
            scanProperties.setScanProperties(sharedPreferences);
        }
    }

    /**
     * Upper limit of three entries: two folders give true, three give false.
     */
    private boolean canAddDestination() {
        return folders.size() < 3;
    }

    private boolean isFolderDestination() {
        return folders.size() > 0;
    }


}
