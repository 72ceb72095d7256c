/*
 * Shares the tab selection as a Bundle between screens that observe the same view model.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TabDataViewModel extends ViewModel {

    private final MutableLiveData<Bundle> selectedData = new MutableLiveData<>();

    /**
     * Must run on the main thread, and observers receive only the latest bundle.
     */
    public void selectData(final Bundle _data) {
        selectedData.setValue(_data);
    }

    public LiveData<Bundle> getSelectedData() {
        return selectedData;
    }
}
