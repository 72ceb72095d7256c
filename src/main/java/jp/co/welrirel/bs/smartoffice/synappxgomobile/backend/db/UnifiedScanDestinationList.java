/*
 * Keeps up to three scan destinations as Gson JSON strings in the default SharedPreferences, one
 * key per slot, plus the index of the selected slot. A single shared instance comes from
 * getInstance, and each method looks up the preferences again from the Context it is given. Reads
 * turn a missing or cleared slot into null, and setDestinations rewrites all three slots from a
 * list, packing entries into the lowest slots.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;

public class UnifiedScanDestinationList {
    public static final String SCAN_DESTINATION_0 = "ScanDestination0";
    public static final String SCAN_DESTINATION_1 = "ScanDestination1";
    public static final String SCAN_DESTINATION_2 = "ScanDestination2";

    /**
     * Holds the selected slot index; -1, the default in getSelected, means none.
     */
    public static final String SCAN_DESTINATION_SELECTED = "ScanDestinationSelected";
    
    public static final int SCAN_DESTINATION_MAX = 3;

    private SharedPreferences preferences;

    private static UnifiedScanDestinationList destinationList;

    public static UnifiedScanDestinationList getInstance() {
        if (destinationList == null) {
            destinationList = new UnifiedScanDestinationList();
        }
        return destinationList;
    }

    /**
     * Constructor.
     */
    protected UnifiedScanDestinationList() {
    }

    /**
     * Numbers outside 0 to 2 give null. A slot never written yields "" and one cleared with null
     * holds "null"; Gson turns both into null.
     */
    public Document getDestination(Context context, int destinationNumber) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (destinationNumber < 0 || destinationNumber > 2)
            return null;

            Gson gson = new Gson();
            String dataId = getDestinationId(destinationNumber);
            String destinationJson = preferences.getString(dataId, "");
            Document newDestination = gson.fromJson(destinationJson, Document.class);

        return newDestination;
    }

    /**
     * Empty slots are skipped, so a list index equals its slot index only while no gap precedes
     * it; the selected flag is decided by slot index.
     */
    public List<Document> getDestinations(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<Document> destinations = new ArrayList<>();
        int selectedIndex = getSelected(context);

        for (int i = 0; i < SCAN_DESTINATION_MAX; i++){
            Gson gson = new Gson();
            String dataId = getDestinationId(i);
            String destinationJson = preferences.getString(dataId, "");
            Document newDestination = gson.fromJson(destinationJson, Document.class);

            if(newDestination != null){
                if (i == selectedIndex)
                    newDestination.setSelected(true);
                else
                    newDestination.setSelected(false);
                destinations.add(newDestination);
            }
        }

        return destinations;
    }

    /**
     * A null destination is written as the JSON "null", which reads back as an empty slot; commit
     * writes synchronously before returning.
     */
    public void setDestination(Context context, Document destination, int destinationNumber) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();

        Gson gson = new Gson();
        String destinationJsonToPut = gson.toJson(destination);

        editor.putString(getDestinationId(destinationNumber), destinationJsonToPut);
        editor.commit();
    }

    /**
     * Entry i goes to slot i, slots past the end of the list are cleared, and entries beyond the
     * third are ignored; each slot is committed separately.
     */
    public void setDestinations(Context context, List<Document> destinations) {
        int listsize = destinations.size();
        for (int i = 0; i < SCAN_DESTINATION_MAX; i++) {
            if ( i < listsize){
                setDestination(context, destinations.get(i), i);
            }else {
                setDestination(context, null, i);
            }
        }
    }

    public void deleteDestination(Context context, int position) {

        List<Document> scanDestinations = getDestinations(context);
        Document scanEmail = getDestination(context, position);
        int selectedIndex = getSelected(context);

        if (scanEmail != null){
            // The selection is cleared when the deleted slot was the selected one. A selected
            // slot after the deleted one moves down by one along with its entry.
            if (position == selectedIndex)
                setSelected(context, -1);
            else if (position < selectedIndex)
                setSelected(context, selectedIndex - 1);
        }

        // The position is a list index, so it must be below the number of filled slots or remove
        // throws IndexOutOfBoundsException. With A, B, C and C selected, deleting 1 rewrites the
        // slots as A, C, empty and the selection becomes 1.
        scanDestinations.remove(position);

        setDestinations(context, scanDestinations);
    }

    /**
     * Gives "" for an empty or out-of-range slot, otherwise the repository name for the document's
     * service, a dash and the quoted document name.
     */
    public String getDestinationName(Context context, int destinationNumber) {

        Document uCDocument = getDestination(context, destinationNumber);
        if (uCDocument == null)
            return "";

        String serviceName = RepositoryDataUtils.getRepositoryDataList(context, "repository_data")
                .getRepoNameFromService(uCDocument.getService());

        return  serviceName + " - " + "\"" + uCDocument.getName() + "\"";
    }

    public void setSelected(Context context, int selected) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SCAN_DESTINATION_SELECTED, selected);
        editor.commit();
    }

    public int getSelected(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(SCAN_DESTINATION_SELECTED, -1);
    }

    /**
     * Counts filled slots from slot 0 up to the first empty one: with A, empty, C it returns 1.
     * When all three are filled it returns 0, the same as for no destinations.
     */
    public int size(Context context) {

        for (int i = 0; i < SCAN_DESTINATION_MAX; i++) {
            Document document = getDestination(context, i);
            if (document == null) {
                return i;
            }
        }

        // all slots are filled
        return 0;
    }

    public int getNextIndex(Context context) {
        return size(context);
    }

    /**
     * Any number other than 0, 1 or 2 falls back to slot 0's key.
     */
    private String getDestinationId(int pos) {
        String uCDestinationId = SCAN_DESTINATION_0;

        switch (pos) {
            case 0:
                uCDestinationId = SCAN_DESTINATION_0;
                break;
            case 1:
                uCDestinationId = SCAN_DESTINATION_1;
                break;
            case 2:
                uCDestinationId = SCAN_DESTINATION_2;
                break;
        }
        return uCDestinationId;
    }
}
