/*
 * Sorts a list of Document items in place, keeping a leading block of folders ahead of the files.
 * sortList stores the caller's list in listSort and finds the first non-folder. It then sorts the
 * folder range and the file range separately with an exchange sort that swaps through listSort,
 * and returns that same list. listSort and firstFilePos are instance fields rewritten on every
 * call, so one SortUtils must not sort two lists at the same time.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Documents;

public class SortUtils {

    public static final int TYPE_SORT_NAME_ASC = 0;
    /**
     * This type orders by modified date with the newest first, through sortByTimeDESC.
     */
    public static final int TYPE_SORT_TIME_ASC = 1;


    private ArrayList<Document> listSort;
    /**
     * -1 means no file was found: the list is empty or holds only folders.
     */
    private int firstFilePos = -1;

    /**
     * The passed list itself is reordered, and the returned reference is that same list.
     */
    public ArrayList<Document> sortList(ArrayList<Document> list, int type) {
        listSort = list;
        firstFilePos = findIndexOfFirstFile(list);
        list = sortBase(list, type);
        this.listSort = list;
        return this.listSort;
    }

    /**
     * Compares getType() with FOLDER's toString(), ignoring case, and returns the first index that
     * is not a folder; for example [folder, folder, file] gives 2.
     */
    public int findIndexOfFirstFile(ArrayList<Document> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Document documentItem = list.get(i);
            if (!documentItem.getType().equalsIgnoreCase(Documents.Type.FOLDER.toString())) {
                return i;
            }
        }
        return -1;
    }

    // Folders and files are sorted separately
    private ArrayList<Document> sortBase(ArrayList<Document> list, int type) {
        // With no file, or an empty list, the whole list is one range; an empty list gives
        // algorithmSort(0, -1), whose loops never run. A firstFilePos of 0 (no folders) makes the
        // first range (0, -1) empty. A folder placed after the first file is sorted among the
        // files.
        if (firstFilePos == -1) {
            algorithmSort(0, list.size() - 1, type);
        } else {
            algorithmSort(0, firstFilePos - 1, type);
            algorithmSort(firstFilePos, list.size() - 1, type);
        }
        return this.listSort;
    }
    
    /**
     * A type value other than the two constants falls to default and leaves the range as it was.
     */
    private void algorithmSort(int lowerIndex, int higherIndex, int type) {
        switch (type) {
            case TYPE_SORT_NAME_ASC: {
                sortByNameASC(lowerIndex, higherIndex);
                break;
            }
            case TYPE_SORT_TIME_ASC: {
                sortByTimeDESC(lowerIndex, higherIndex);
                break;
            }
            default:
                break;
        }
    }

    private void swap(ArrayList<Document> listSort, int i, int j) {
        Document temp = listSort.get(i);
        listSort.set(i, listSort.get(j));
        listSort.set(j, temp);
    }

    /**
     * Exchange sort over the inclusive range: position i is compared with every later j and
     * swapped whenever i's lowercased name is greater, so after pass i the smallest name sits at
     * i. For example, "beta" before "Alpha" compares "beta" with "alpha", which gives a positive
     * result, so the two are swapped. Equal names stay in place.
     */
    private void sortByNameASC(int lowerIndex, int higherIndex) {
        for (int i = lowerIndex; i < higherIndex; i++) {
            for (int j = i + 1; j <= higherIndex; j++) {
                Document documentItem1 = listSort.get(i);
                Document documentItem2 = listSort.get(j);
                String documentItemName1lower = documentItem1.getName().toLowerCase();
                String documentItemName2lower = documentItem2.getName().toLowerCase();

                int nameCompare = documentItemName1lower.compareTo(documentItemName2lower);
                if (nameCompare > 0) {
                    swap(listSort, i, j);
                }
            }
        }
    }

    /**
     * Same exchange sort, but it swaps when i's date is earlier than j's, so newer dates move
     * forward. A pair is swapped whenever either date is null, so where undated entries end up
     * depends on their input order.
     */
    private void sortByTimeDESC(int lowerIndex, int higherIndex) {
        for (int i = lowerIndex; i < higherIndex; i++) {
            for (int j = i + 1; j <= higherIndex; j++) {
                Document documentItem1 = listSort.get(i);
                Document documentItem2 = listSort.get(j);
                Boolean isLess = false;
                if(documentItem2.getModifiedDate() == null) {
                    isLess = true;
                } else if (documentItem1.getModifiedDate() == null) {
                    isLess =  true;
                } else {
                    int nameCompare = documentItem1.getModifiedDate().compareTo(documentItem2.getModifiedDate());
                    isLess = nameCompare < 0;
                }
                if (isLess) {
                    swap(listSort, i, j);
                }
            }
        }
    }
}
