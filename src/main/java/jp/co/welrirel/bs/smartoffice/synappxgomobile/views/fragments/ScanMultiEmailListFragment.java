/*
 * Shows up to three stored scan-to-email lists as rows and lets the user pick one as the selected
 * destination, edit or add a list, delete the selected list, clear all lists, or save.
 * onCreateView loads every stored list into scanEmailLists and calls initList, which sizes the
 * rows to the list count and highlights the selected one. Row taps go through updateSelection,
 * which changes only the in-memory selected flags and selectedIndex; Save later writes those flags
 * back to storage and leaves the screen. Delete and clear change storage at once and then rebuild
 * the rows through initList. isEmailListSelected and getIndexOfSelectedItem read storage again
 * rather than scanEmailLists, so their answers can differ from the on-screen selection until Save.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmailsList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailListProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;

/**
 * Registers itself as the click listener for the back button, every row, every config button and
 * the action buttons, and dispatches on view id in onClick.
 */
public class ScanMultiEmailListFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private ImageView buttonMenu;
    private ImageView buttonBack;
    private Context context;
    private ImageButton addEmailListEnable, addEmailListDisbale, deleteEmailListEnable, deleteEmailListDisable;
    /**
     * Storage for the email lists; each read through getAllHistory gives a fresh result, separate
     * from scanEmailLists.
     */
    private ScanDestinationEmailsList scanDestinationEmailsList;
    private SharedPreferences sharedPreferences;
    /**
     * In-memory lists whose positions 0 to 2 match the first, second and third rows; selected
     * flags set here reach storage only through updateEmailList.
     */
    private ArrayList<ScanEmailListProperties> scanEmailLists;
    private RelativeLayout rlFirstEmailList, rlSecondEmailList, rlThirdEmailList;
    private TextView tvFirstEmailList, tvSecondEmailList, tvThirdEmailList;
    private Button btnClear, btnSave;
    private ImageButton firstEmailListConfig, secondEmailListConfig, thirdEmailListConfig;
    /**
     * Extra views whose visibility follows the row count in initList: both shown for two or more
     * lists, only the first for one list, neither for none.
     */
    private View firstEmailList, secondEmailList;
    /**
     * Position in scanEmailLists of the highlighted row, used by delete to pick which list to
     * remove; starts at 0 and is set by initList, updateSelection and
     * selectDefaultEmailDestination.
     */
    private int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_multi_email_list, container, false);
        context = getContext();
        activity = getActivity();
        // The menu and back buttons are looked up on the hosting activity, not in this fragment's
        // layout, so the back click arrives here under R.id.btnback.
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        scanDestinationEmailsList = new ScanDestinationEmailsList(context);
        // Loaded once per view creation; later edits, deletions and selection changes work on this
        // copy.
        scanEmailLists = scanDestinationEmailsList.getAllHistory();
        addEmailListEnable = view.findViewById(R.id.addEmailListEnable);
        addEmailListDisbale = view.findViewById(R.id.addEmailListDisable);
        deleteEmailListEnable = view.findViewById(R.id.deleteEmailListEnable);
        deleteEmailListDisable = view.findViewById(R.id.deleteEmailListDisable);
        rlFirstEmailList = view.findViewById(R.id.rl_scan_to_first_email_list);
        rlSecondEmailList = view.findViewById(R.id.rl_scan_to_second_email_list);
        rlThirdEmailList = view.findViewById(R.id.rl_scan_to_third_email_list);
        tvFirstEmailList = view.findViewById(R.id.firstEmailList);
        tvSecondEmailList = view.findViewById(R.id.secondEmailList);
        tvThirdEmailList = view.findViewById(R.id.thirdEmailList);
        btnClear = view.findViewById(R.id.btnClear);
        btnSave = view.findViewById(R.id.btnSave);
        firstEmailListConfig = view.findViewById(R.id.first_email_list_config);
        secondEmailListConfig = view.findViewById(R.id.second_email_list_config);
        thirdEmailListConfig = view.findViewById(R.id.third_email_list_config);
        firstEmailList = view.findViewById(R.id.view_first_email);
        secondEmailList = view.findViewById(R.id.view_second_email);
        // initList writes to every view found above, so it has to run after all findViewById
        // calls.
        initList();
        addEmailListEnable.setOnClickListener(this);
        deleteEmailListEnable.setOnClickListener(this);
        rlFirstEmailList.setOnClickListener(this);
        rlSecondEmailList.setOnClickListener(this);
        rlThirdEmailList.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        firstEmailListConfig.setOnClickListener(this);
        secondEmailListConfig.setOnClickListener(this);
        thirdEmailListConfig.setOnClickListener(this);
        return view;
    }

    /**
     * Rebuilds row visibility, names, the highlight, the Clear and Add button states and then the
     * Save and delete states, all from the current size and flags of scanEmailLists.
     */
    private void initList() {
        // With more than three lists only the first three are shown, and Add is switched to its
        // disabled image further down.
        if (scanEmailLists.size() >= 3) {
            rlFirstEmailList.setVisibility(View.VISIBLE);
            rlSecondEmailList.setVisibility(View.VISIBLE);
            rlThirdEmailList.setVisibility(View.VISIBLE);
            firstEmailList.setVisibility(View.VISIBLE);
            secondEmailList.setVisibility(View.VISIBLE);
            tvFirstEmailList.setText(scanEmailLists.get(0).getEmailGrpName());
            tvSecondEmailList.setText(scanEmailLists.get(1).getEmailGrpName());
            tvThirdEmailList.setText(scanEmailLists.get(2).getEmailGrpName());
            // The stored flag is checked on the second list, then the third; the first row is
            // highlighted only through selectDefaultEmailDestination, which does so when storage
            // has no later list marked selected.
            if (scanEmailLists.get(1).getSelected()) {
                tvSecondEmailList.setTextColor(context.getColor(R.color.white));
                rlSecondEmailList.setBackgroundColor(context.getColor(R.color.btn_clicked));
                secondEmailListConfig.setImageResource(R.drawable.icon_arrow_right_white_1x);
                selectedIndex = 1;
            } else if (scanEmailLists.get(2).getSelected()) {
                tvThirdEmailList.setTextColor(context.getColor(R.color.white));
                rlThirdEmailList.setBackgroundColor(context.getColor(R.color.btn_clicked));
                thirdEmailListConfig.setImageResource(R.drawable.icon_arrow_right_white_1x);
                selectedIndex = 2;
            } else {
                selectDefaultEmailDestination();
            }
        } else if (scanEmailLists.size() == 2) {
            rlFirstEmailList.setVisibility(View.VISIBLE);
            rlSecondEmailList.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the third row's space in the layout while hiding it; hidden rows
            // also do not receive taps.
            rlThirdEmailList.setVisibility(View.INVISIBLE);
            firstEmailList.setVisibility(View.VISIBLE);
            secondEmailList.setVisibility(View.VISIBLE);
            tvFirstEmailList.setText(scanEmailLists.get(0).getEmailGrpName());
            tvSecondEmailList.setText(scanEmailLists.get(1).getEmailGrpName());
            if (scanEmailLists.get(1).getSelected()) {
                tvSecondEmailList.setTextColor(context.getColor(R.color.white));
                rlSecondEmailList.setBackgroundColor(context.getColor(R.color.btn_clicked));
                secondEmailListConfig.setImageResource(R.drawable.icon_arrow_right_white_1x);
                selectedIndex = 1;
            } else {
                selectDefaultEmailDestination();
            }
        } else if (scanEmailLists.size() == 1) {
            rlFirstEmailList.setVisibility(View.VISIBLE);
            rlSecondEmailList.setVisibility(View.INVISIBLE);
            rlThirdEmailList.setVisibility(View.INVISIBLE);
            firstEmailList.setVisibility(View.VISIBLE);
            // With a single list the second extra view is removed from layout with GONE rather
            // than just hidden.
            secondEmailList.setVisibility(View.GONE);
            tvFirstEmailList.setText(scanEmailLists.get(0).getEmailGrpName());
            selectDefaultEmailDestination();
        } else {
            // No lists: every row is hidden and selectDefaultEmailDestination is not called, since
            // it reads the first entry.
            rlFirstEmailList.setVisibility(View.INVISIBLE);
            rlSecondEmailList.setVisibility(View.INVISIBLE);
            rlThirdEmailList.setVisibility(View.INVISIBLE);
            firstEmailList.setVisibility(View.GONE);
            secondEmailList.setVisibility(View.GONE);
        }
        // Clear is usable whenever at least one list exists and is greyed out otherwise.
        if (scanEmailLists.size() >= 1) {
            btnClear.setEnabled(true);
            btnClear.setTextColor(activity.getColor(R.color.black));
        }
        else {
            btnClear.setEnabled(false);
            btnClear.setTextColor(activity.getColor(R.color.btn_second_selected_color));
        }
        // Swaps the enabled and disabled Add images at three lists, matching the size limit
        // checked in onClick.
        if (scanEmailLists.size() >= 3) {
            addEmailListDisbale.setVisibility(View.VISIBLE);
            addEmailListEnable.setVisibility(View.GONE);
        }
        else {
            addEmailListDisbale.setVisibility(View.GONE);
            addEmailListEnable.setVisibility(View.VISIBLE);
        }
        // Must come after the flags are set above, since Save is enabled from the selected flags.
        updateSaveButtonStates();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnback: {
                activity.onBackPressed();
                break;
            }
            case R.id.addEmailListEnable: {
                // Repeats the three-list limit here as well as hiding the enabled Add image when
                // the limit is reached.
                if (scanEmailLists.size() < 3) {
                    Bundle args = new Bundle();
                    // -1 opens the list editor for a new list
                    args.putInt("ListNo", -1);
                    NavManager.getInstance().navigateToView(R.id.action_scanMultiEmailListFragment_to_scanEmailListFragment, args);
                }
                break;
            }
            case R.id.deleteEmailListEnable: {
                // The deletion runs only when the user confirms; cancelling leaves both storage
                // and scanEmailLists untouched.
                Utils.showOkCancelDialog(context, activity.getString(R.string.msg_delete_list_item_confirmation), new Utils.DialogCallbacks() {
                    @Override
                    public void onOkClick(DialogInterface dialog, int id) {
                        // The list is removed from storage by its list number and group name, then
                        // from memory at the same position, so later lists shift up one place. For
                        // example, with lists A, B, C and B selected (selectedIndex 1), memory
                        // becomes A, C.
                        scanDestinationEmailsList.deleteEmailList(scanEmailLists.get(selectedIndex).getListNo(), scanEmailLists.get(selectedIndex).getEmailGrpName());
                        scanEmailLists.remove(selectedIndex);
                        // This index comes from storage, not from scanEmailLists; it is 0 when no
                        // stored list is marked selected, and in the A, C example that differs
                        // from 1, so the first row becomes selected.
                        int index = getIndexOfSelectedItem();
                        if(index != selectedIndex) {
                            updateSelection(index);
                        }
                        // Rebuilds the rows for the shorter list, which may also fall back to
                        // selecting and storing the first list.
                        initList();
                    }

                    @Override
                    public void onCancelClick(DialogInterface dialog, int id) {
                    }
                });
                break;
            }
            case R.id.rl_scan_to_first_email_list: {
                updateSelection(0);
                break;
            }
            case R.id.rl_scan_to_second_email_list: {
                updateSelection(1);
                break;
            }
            case R.id.rl_scan_to_third_email_list: {
                updateSelection(2);
                break;
            }
            case R.id.btnClear: {
                deleteEmailList();
                break;
            }
            case R.id.first_email_list_config: {
                Bundle args = new Bundle();
                // The row position is passed as "ListNo", so it names the list's place in
                // scanEmailLists rather than its stored list number.
                args.putInt("ListNo", 0);
                NavManager.getInstance().navigateToView(R.id.action_scanMultiEmailListFragment_to_scanEmailListFragment, args);
                break;
            }
            case R.id.second_email_list_config: {
                Bundle args = new Bundle();
                args.putInt("ListNo", 1);
                NavManager.getInstance().navigateToView(R.id.action_scanMultiEmailListFragment_to_scanEmailListFragment, args);
                break;
            }
            case R.id.third_email_list_config: {
                Bundle args = new Bundle();
                args.putInt("ListNo", 2);
                NavManager.getInstance().navigateToView(R.id.action_scanMultiEmailListFragment_to_scanEmailListFragment, args);
                break;
            }
            case R.id.btnSave: {
                // The count read from storage decides how many in-memory entries are written:
                // three or more writes positions 0 to 2, two writes 0 and 1, one writes 0, none
                // writes nothing.
                if(scanDestinationEmailsList.getAllHistory().size() >= 3) {
                    scanDestinationEmailsList.updateEmailList(scanEmailLists.get(0));
                    scanDestinationEmailsList.updateEmailList(scanEmailLists.get(1));
                    scanDestinationEmailsList.updateEmailList(scanEmailLists.get(2));
                }
                else if(scanDestinationEmailsList.getAllHistory().size() >= 2) {
                    scanDestinationEmailsList.updateEmailList(scanEmailLists.get(0));
                    scanDestinationEmailsList.updateEmailList(scanEmailLists.get(1));
                }
                else if(scanDestinationEmailsList.getAllHistory().size() >= 1) {
                    scanDestinationEmailsList.updateEmailList(scanEmailLists.get(0));
                }
                // Leaves the screen after saving; this is the last case, so the missing break has
                // no effect.
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Asks for confirmation before removing every stored list; the soft keyboard is hidden first
     * so it does not stay over the dialog.
     */
    private void deleteEmailList() {
        KeyboardUtils.hideSoftKeyboard(activity, getView());
        AlertDialog.Builder deleteAlert = new AlertDialog.Builder(context);
        deleteAlert.setMessage(R.string.prompt_delete_lists);
        deleteAlert
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Storage is emptied before memory so that initList, taking its
                                // empty branch, matches what is stored: rows hidden, Clear
                                // disabled, Add enabled, Save disabled.
                                scanDestinationEmailsList.deleteAll();
                                scanEmailLists.clear();
                                initList();
                            }
                        })
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = deleteAlert.create();
        alertDialog.show();
    }

    /**
     * Enables Save only if some list in scanEmailLists is flagged as selected; an empty list
     * leaves it disabled.
     */
    private void updateSaveButtonStates() {
        Boolean enableButtons = false;
        for (ScanEmailListProperties emailList : scanEmailLists) {
            if (emailList.getSelected()) {
                enableButtons = true;
                break;
            }
        }
        // Sets the delete images from the selection here, but the count check below runs
        // afterwards and decides their final visibility.
        if (enableButtons) {
            btnSave.setEnabled(true);
            btnSave.setTextColor(activity.getColor(R.color.white));
            btnSave.setBackground(activity.getDrawable(R.drawable.button_enable));
            deleteEmailListEnable.setVisibility(View.VISIBLE);
            deleteEmailListDisable.setVisibility(View.GONE);
        } else {
            btnSave.setEnabled(false);
            btnSave.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            btnSave.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            deleteEmailListEnable.setVisibility(View.GONE);
            deleteEmailListDisable.setVisibility(View.VISIBLE);
        }
        // Final delete state: the enabled image whenever at least one list exists, the disabled
        // image when there are none.
        if (scanEmailLists.size() >= 1) {
            deleteEmailListEnable.setVisibility(View.VISIBLE);
            deleteEmailListDisable.setVisibility(View.GONE);
        }
        else {
            deleteEmailListEnable.setVisibility(View.GONE);
            deleteEmailListDisable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the list at index as the only selected one in memory and moves the highlight to its
     * row; the size guards keep each get within the list's length. Nothing is written to storage
     * here.
     */
    private void updateSelection(int index) {
        switch (index) {
            case 0: {
                if (scanEmailLists.size() >= 3) {
                    scanEmailLists.get(0).setSelected(true);
                    scanEmailLists.get(1).setSelected(false);
                    scanEmailLists.get(2).setSelected(false);
                }
                else if (scanEmailLists.size() >= 2) {
                    scanEmailLists.get(0).setSelected(true);
                    scanEmailLists.get(1).setSelected(false);
                }
                else if (scanEmailLists.size() >= 1) {
                    // With a single list there is nothing to clear, so only the first entry is
                    // flagged.
                    scanEmailLists.get(0).setSelected(true);
                }
                // The highlight colours and arrow icons are applied to all three rows whatever the
                // list size, so hidden rows are recoloured as well.
                tvFirstEmailList.setTextColor(context.getColor(R.color.white));
                rlFirstEmailList.setBackgroundColor(context.getColor(R.color.btn_clicked));
                firstEmailListConfig.setImageResource(R.drawable.icon_arrow_right_white_1x);
                tvSecondEmailList.setTextColor(context.getColor(R.color.black));
                rlSecondEmailList.setBackgroundColor(context.getColor(R.color.transparent));
                secondEmailListConfig.setImageResource(R.drawable.icon_arrow_right);
                tvThirdEmailList.setTextColor(context.getColor(R.color.black));
                rlThirdEmailList.setBackgroundColor(context.getColor(R.color.transparent));
                thirdEmailListConfig.setImageResource(R.drawable.icon_arrow_right);
                selectedIndex = 0;
                break;
            }
            case 1: {
                // Index 1 needs at least two lists to change flags; with fewer, only the colours
                // and selectedIndex change.
                if (scanEmailLists.size() >= 3) {
                    scanEmailLists.get(0).setSelected(false);
                    scanEmailLists.get(1).setSelected(true);
                    scanEmailLists.get(2).setSelected(false);
                }
                else if (scanEmailLists.size() >= 2) {
                    scanEmailLists.get(0).setSelected(false);
                    scanEmailLists.get(1).setSelected(true);
                }
                tvSecondEmailList.setTextColor(context.getColor(R.color.white));
                rlSecondEmailList.setBackgroundColor(context.getColor(R.color.btn_clicked));
                secondEmailListConfig.setImageResource(R.drawable.icon_arrow_right_white_1x);
                tvFirstEmailList.setTextColor(context.getColor(R.color.black));
                rlFirstEmailList.setBackgroundColor(context.getColor(R.color.transparent));
                firstEmailListConfig.setImageResource(R.drawable.icon_arrow_right);
                tvThirdEmailList.setTextColor(context.getColor(R.color.black));
                rlThirdEmailList.setBackgroundColor(context.getColor(R.color.transparent));
                thirdEmailListConfig.setImageResource(R.drawable.icon_arrow_right);
                selectedIndex = 1;
                break;
            }
            case 2: {
                // Flags change only when three lists exist; otherwise the third row is still
                // highlighted and selectedIndex set to 2.
                if (scanEmailLists.size() >= 3) {
                    scanEmailLists.get(0).setSelected(false);
                    scanEmailLists.get(1).setSelected(false);
                    scanEmailLists.get(2).setSelected(true);
                }
                tvThirdEmailList.setTextColor(context.getColor(R.color.white));
                rlThirdEmailList.setBackgroundColor(context.getColor(R.color.btn_clicked));
                thirdEmailListConfig.setImageResource(R.drawable.icon_arrow_right_white_1x);
                tvSecondEmailList.setTextColor(context.getColor(R.color.black));
                rlSecondEmailList.setBackgroundColor(context.getColor(R.color.transparent));
                secondEmailListConfig.setImageResource(R.drawable.icon_arrow_right);
                tvFirstEmailList.setTextColor(context.getColor(R.color.black));
                rlFirstEmailList.setBackgroundColor(context.getColor(R.color.transparent));
                firstEmailListConfig.setImageResource(R.drawable.icon_arrow_right);
                selectedIndex = 2;
                break;
            }
        }
        // Refreshes Save and delete because the selected flags may have just changed.
        updateSaveButtonStates();
    }

    // True when a list other than the first one is stored as selected
    private Boolean isEmailListSelected() {
        Boolean selectEmailList = false;
        // Reads storage rather than scanEmailLists, so unsaved row taps do not affect the result;
        // the i > 0 test skips the first list, which is why a stored selection on it still returns
        // false.
        ArrayList<ScanEmailListProperties> emailLists = scanDestinationEmailsList.getAllHistory();
        for (int i=0; i<emailLists.size(); i++) {
            if (emailLists.get(i).getSelected() && i > 0) {
                selectEmailList = true;
                return selectEmailList;
            }
        }
        return selectEmailList;
    }

    private int getIndexOfSelectedItem() {
        // Defaults to 0, so "first list selected", "nothing selected" and "no lists" all give the
        // same result.
        int indexOfSelectedItem = 0;
        ArrayList<ScanEmailListProperties> emailLists = scanDestinationEmailsList.getAllHistory();
        for (int i=0; i<emailLists.size(); i++) {
            // Stops at the first stored list flagged selected; any later flagged list is ignored.
            if (emailLists.get(i).getSelected()) {
                indexOfSelectedItem = i;
                break;
            }
        }
        return indexOfSelectedItem;
    }

    /**
     * Falls back to the first list when storage shows no later list selected; every caller in
     * initList has at least one list, which the get(0) below requires.
     */
    private void selectDefaultEmailDestination() {
        if (!isEmailListSelected()) {
            scanEmailLists.get(0).setSelected(true);
            tvFirstEmailList.setTextColor(context.getColor(R.color.white));
            rlFirstEmailList.setBackgroundColor(context.getColor(R.color.btn_clicked));
            firstEmailListConfig.setImageResource(R.drawable.icon_arrow_right_white_1x);
            selectedIndex = 0;
            // Unlike updateSelection, this writes the first list's selection to storage
            // immediately rather than waiting for Save.
            scanDestinationEmailsList.updateEmailList(scanEmailLists.get(0));
        }
    }

}
