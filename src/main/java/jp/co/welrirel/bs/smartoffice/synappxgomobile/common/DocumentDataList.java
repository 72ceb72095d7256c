/*
 * An ArrayList of Document with queries over its items: whether any item is selected, which items
 * are selected, whether any item is a file, and whether its ids match another list in order.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Documents;

public class DocumentDataList extends ArrayList<Document> {
    public boolean isSelected() {
        for(Document item: this){
            if(item.getSelected())
                return true;
        }
        return false;
    }

    /**
     * Returns a new list in list order, which is empty when nothing is selected.
     */
    public ArrayList<Document> getSelectedDocuments(){
        ArrayList<Document> selectedList = new ArrayList<>();
        for(Document item: this){
            if(item.getSelected())
                selectedList.add(item);
        }
        return selectedList;
    }

    public boolean isFilesAvailable(){
        for(Document item: this){
            if(item.getType().equalsIgnoreCase(Documents.Type.FILE.toString()))
                return true;
        }
        return false;
    }

    /**
     * Compares the sizes first, then compares the ids at each position with equals, so order
     * matters. For example, ids [a,b] against [b,a] return false, and two empty lists return true.
     */
    public boolean isIdentical(List<Document> clonedList){
        int cloneListSize = clonedList.size();

        if (cloneListSize != this.size()) {
            return false;
        }

        for (int i=0;i<cloneListSize;i++) {
            Document clonedItem = clonedList.get(i);
            Document item = this.get(i);
            if (!clonedItem.getId().equals(item.getId()))
                return false;
        }

        return true;
    }
}
