package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import java.util.ArrayList;

/**
 * Sorts a list in place so folders and files each stay in their own block; the folder block is
 * assumed to come first in the input.
 */
public class DocumentSorter {
	public static final int TYPE_SORT_NAME_ASC = 0;
	public static final int TYPE_SORT_TIME_ASC = 1;

	private ArrayList<Document> listSort;
	private int firstFilePos = -1;

	public DocumentSorter () {
	};

	/**
	 * reorder list by name asc or modified time desc
	 * folders and files are sorted separately
	 */
	public ArrayList<Document>  sortList(ArrayList<Document> docs, int sortType) {
		// The input list itself is reordered and returned, so callers see the change in their own
		// reference.
		listSort = docs;
		// find index of first file to split array
		firstFilePos = findIndexOfFirstFile(listSort);
		listSort = sortBase(listSort, sortType);
		return listSort;
	};

	/**
	 * find index of first file
	 * @return index of the first non-folder document, or -1 if there is none.
	 */
	public int findIndexOfFirstFile (ArrayList<Document> docs) {
		int listSize = docs.size();
		for (int i = 0; i < listSize; i++) {
			String type = docs.get(i).getType();
			if (!type.equalsIgnoreCase(Documents.Type.FOLDER.toString())) {
				return i;
			}
		}
		return -1;
	};

	/**
	 * sort alphabet by name or time desc
	 */
	private ArrayList<Document> sortBase (ArrayList<Document> docs, int sortType){
		// With no file found the whole list is sorted as one run; an empty list gives end -1, so
		// the sort loops do nothing.
		if (firstFilePos == -1) {
			algorithmSort(0, docs.size() - 1, sortType);
		} else {
			// Folders occupy 0..firstFilePos-1 and files firstFilePos..end; each range is sorted
			// on its own so the two never mix.
			algorithmSort(0, firstFilePos - 1, sortType);
			algorithmSort(firstFilePos, docs.size() - 1, sortType);
		}
	    return listSort;
	};

	private void algorithmSort(int begin, int end, int sortType) {
		switch (sortType) {
		case TYPE_SORT_NAME_ASC:
			sortByNameASC(begin, end);
			break;
		case TYPE_SORT_TIME_ASC:
			sortByTimeDESC(begin, end);
			break;

		default:
			break;
		}
	}

	private void swap (ArrayList<Document> array, int pos1, int pos2) {
		Document temp = array.get(pos1);
		array.set(pos1, array.get(pos2));
		array.set(pos2, temp);
	};

	/**
	 * Selection-style sort over the closed range begin..end, comparing names case-insensitively by
	 * lowercasing both.
	 */
	private void sortByNameASC (int begin, int end) {
	 	for (int i = begin, j; i < end; i++) {
			for (j = i + 1; j <= end; j++) {
				Document doc1 = listSort.get(i);
				Document doc2 = listSort.get(j);
				int result = doc1.getName().toLowerCase().compareTo(doc2.getName().toLowerCase());
				if(result > 0) {
					swap (listSort, i, j);
				}
			}
		}
	}

	/**
	 * Orders newest first; a null date on the right never moves up, while a null on the left is
	 * always swapped out, so nulls sink to the bottom.
	 */
	private void sortByTimeDESC (int begin, int end) {
		for (int i = begin, j; i < end; i++) {
			for (j = i + 1; j <= end; j++) {
				Document doc1 = listSort.get(i);
				Document doc2 = listSort.get(j);
				Boolean swap = false;
				//null go bot list
				if (doc2.getModifiedDate() == null) {
					swap = false;
				} else {
					// Dates are compared as strings, so newest-first holds only when all dates
					// share one sortable text format.
					swap = (doc1.getModifiedDate() == null) ||
							((doc1.getModifiedDate().compareTo(doc2.getModifiedDate())) < 0);
				}
				if (swap) {
					swap (listSort, i, j);
				}
			}
		}
	}
}
