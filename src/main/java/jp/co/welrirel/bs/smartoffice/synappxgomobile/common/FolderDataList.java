/*
 * An ArrayList of Document that tracks one selected folder through each item's selected flag.
 * getSelection returns the first selected index, or -1 if none is selected.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;

public class FolderDataList extends ArrayList<Document> {
    public int getSelection(){
        for (int i = 0; i < this.size(); i++) {
            if (this.get(i).getSelected()) {
                return i;
            }
        }
        return -1;
    }
    /**
     * An index outside 0..size-1 is ignored and leaves the flags unchanged. Otherwise all flags
     * are cleared and only that item is set.
     */
    public void setSelection(int position){
        int index = position;
        if(index>=0 && index<this.size()){
            for(Document item : this){
                item.setSelected(false);
            }
            Document item = this.get(index);
            item.setSelected(true);
        }
    }
    /**
     * Matches ids ignoring case, and every match is selected, so duplicate ids give several
     * selections. If nothing matches, all flags are cleared.
     */
    public void setSelection(String itemId){
        for(Document item : this){
            if (item.getId().equalsIgnoreCase(itemId))
                item.setSelected(true);
            else {
                item.setSelected(false);
            }
        }
    }
}
