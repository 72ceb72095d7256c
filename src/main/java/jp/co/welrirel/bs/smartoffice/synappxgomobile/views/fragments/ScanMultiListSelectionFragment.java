/*
 * Lets the user choose whether scanning may keep several cloud destinations and several email
 * lists, or only one of each. onCreateView loads the stored ScanProperties flags, the saved email
 * lists and the cloud destinations, then sets both switches from the flags. onCheckedChanged turns
 * a switch change into a stored flag. When a switch is turned off, it first cuts the matching
 * stored collection down to its single selected entry. The in-memory lists are read once when the
 * view is created, and the trimming works on those copies.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmailsList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailListProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;

public class ScanMultiListSelectionFragment extends Fragment implements CompoundButton.OnCheckedChangeListener  {


    private Activity activity;
    private Context context;
    private ImageView buttonMenu, buttonBack;
    private TextView tittle;
    private SharedPreferences sharedPreferences;
    private ScanProperties scanProperties;
    private SwitchCompat cloudList, emailList;
    private ScanDestinationEmailsList scanDestinationEmailsList;
    /**
     * Shared store of cloud destinations, taken at construction; folders below is the list it
     * returns, and trimming writes it back here.
     */
    private UnifiedScanDestinationList destinationList = UnifiedScanDestinationList.getInstance();
    /**
     * Loaded once in onCreateView, so it reflects storage only as of when the view was built.
     */
    private ArrayList<ScanEmailListProperties> scanEmailLists;
    private List<Document> folders;
    public ScanMultiListSelectionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_multi_list_selection, container, false);
        activity = getActivity();
        context = getContext();
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        tittle = activity.findViewById(R.id.tvTitleScreen);
        // Same preferences file that ScanProperties is built from and that setScanProperties
        // writes back to in onCheckedChanged.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        scanProperties = ScanProperties.getInstance(sharedPreferences, context);
        scanDestinationEmailsList = new ScanDestinationEmailsList(context);
        scanEmailLists = scanDestinationEmailsList.getAllHistory();
        folders = destinationList.getDestinations(context);
        tittle.setText(R.string.title_scan_settings);
        emailList = view.findViewById(R.id.emailMultiList);
        cloudList = view.findViewById(R.id.cloudMultiList);
        // Listeners are attached before setChecked, so restoring a stored flag that differs from
        // the layout's initial state runs onCheckedChanged just as a user toggle would.
        emailList.setOnCheckedChangeListener(this);
        cloudList.setOnCheckedChangeListener(this);
        emailList.setChecked(scanProperties.getMultiEmailList());
        cloudList.setChecked(scanProperties.getMultiCloudList());
        return view;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btnback:
                activity.onBackPressed();
                break;
            case R.id.cloudMultiList:
                // Turning multi-cloud off keeps only the selected destination; turning it on
                // changes nothing but the flag.
                if (!isChecked){
                    int selectedPosition = destinationList.getSelected(context);
                    // No selection reported (-1) falls back to the first destination.
                    if(selectedPosition == -1)
                        selectedPosition = 0;
                    // Walks from the end so each removal leaves the indexes still to be visited
                    // unchanged. With 3 folders and selection 1: i=2 is removed, i=1 is kept, i=0
                    // is removed, leaving the old entry 1 as the only element.
                    for (int i = folders.size()-1; i >= 0 ; i--)
                    {
                        if (i != selectedPosition)
                            folders.remove(i);
                    }
                    destinationList.setDestinations(context, folders);
                    // The kept destination now sits at index 0, so the selection is moved there;
                    // an empty list is written back with no selection set.
                    if (folders.size() >=1 )
                        destinationList.setSelected(context, 0);
                }
                scanProperties.setMultiCloudList(isChecked);
                scanProperties.setScanProperties(sharedPreferences);
                break;
            case R.id.emailMultiList:
                if (!isChecked){
                    int selectedPosition = -1;
                    // Scans from the end, so if several lists are flagged selected, the one with
                    // the highest index wins; with none flagged, the first list is kept.
                    for (int i = scanEmailLists.size() - 1; i >= 0; i--) {
                        if(scanEmailLists.get(i).getSelected()){
                            selectedPosition = i;
                            break;
                        }
                    }
                    if(selectedPosition == -1)
                        selectedPosition = 0;

                    // With no saved lists there is nothing to keep or delete, and only the flag
                    // below changes.
                    if (scanEmailLists.size() >= 1) {
                        if (scanEmailLists.get(selectedPosition) != null) {
                            // Builds the kept list's properties from a fresh getAllHistory read
                            // rather than from scanEmailLists, with selected forced to true before
                            // storing it.
                            ScanEmailListProperties emailListPref = new ScanEmailListProperties(
                                    scanDestinationEmailsList.getAllHistory().get(selectedPosition).getListNo(),
                                    scanDestinationEmailsList.getAllHistory().get(selectedPosition).getEmails(),
                                    scanDestinationEmailsList.getAllHistory().get(selectedPosition).getEmailGrpName(),
                                    true);
                            scanDestinationEmailsList.updateEmailList(emailListPref);
                            scanEmailLists.get(selectedPosition).setSelected(true);
                        }
                        // Every list other than the one at selectedPosition is deleted from storage. The in-memory
                        // scanEmailLists still holds the deleted entries.
                        for (int i = 0; i < scanEmailLists.size(); i++)
                        {
                            if (i != selectedPosition)
                                scanDestinationEmailsList.deleteEmailList(scanEmailLists.get(i).getListNo(), scanEmailLists.get(i).getEmailGrpName());
                        }
                    }
                }
                // Runs for both on and off; setScanProperties then persists every ScanProperties
                // value to the shared preferences, not just this flag.
                scanProperties.setMultiEmailList(isChecked);
                scanProperties.setScanProperties(sharedPreferences);
                break;
        }
    }
}
