/*
 * Caches a document list that outlives any one screen: the list and its cached flag are static, so
 * every instance shares them. setList fills the cache, getList copies it out, and clearCache
 * empties it.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models;

import androidx.lifecycle.ViewModel;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DocumentDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;

public class DocumentListViewModel extends ViewModel {

    private static DocumentDataList dataList = new DocumentDataList();

    private static boolean isCached = false;

    public boolean isCached(){ return isCached; }

    public void clearCache() {
        dataList.clear();
        isCached = false;
    }

    /**
     * Copies the elements one by one rather than keeping the caller's list, so later changes to
     * that list leave the cache as it was.
     */
    public void setList(DocumentDataList list) {
        dataList.clear();
        for (Document doc : list) {
            dataList.add(doc);
        }
        isCached = true;
    }

    public void getList(DocumentDataList list) {
        list.clear();
        for (Document doc : dataList) {
            list.add(doc);
        }
    }
}
