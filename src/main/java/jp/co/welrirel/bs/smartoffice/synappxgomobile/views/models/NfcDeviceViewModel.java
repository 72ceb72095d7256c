/*
 * Delivers a single NFC device result to a callback. observe installs a fresh LiveData and
 * attaches a one-shot observer. sendData then posts the value, and the observer forwards it,
 * detaches itself and dismisses the dialog.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;

public class NfcDeviceViewModel extends ViewModel {

    private MutableLiveData<NfcDeviceData> nfcDeviceData = new MutableLiveData<>();

    /**
     * setValue must run on the main thread. Data sent before observe is called goes to the
     * LiveData that observe then replaces, so the new callback never gets it.
     */
    public void sendData(NfcDeviceData data) {
        nfcDeviceData.setValue(data);
    };

    public LiveData<NfcDeviceData> receiveData() {
        return nfcDeviceData;
    }

    public void observe (LifecycleOwner owner, MarvelObserverCallback callback) {
        // A new LiveData holds no value, so the callback waits for the next sendData instead of
        // replaying an old result.
        nfcDeviceData = new MutableLiveData<>();
        NfcDeviceViewModel.MarvelObserver marvelObserver =
                new NfcDeviceViewModel.MarvelObserver(callback);
        nfcDeviceData.removeObservers(owner);
        nfcDeviceData.observe(owner, marvelObserver);
    }

    /**
     * Bound to the view model, so receiveData here returns whichever LiveData is current when the
     * value arrives.
     */
    private class MarvelObserver implements Observer<NfcDeviceData> {

        private MarvelObserverCallback callback;
        public MarvelObserver(MarvelObserverCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onChanged(NfcDeviceData nfcDeviceData) {
            callback.onChanged(nfcDeviceData);
            // Stop observing after the first delivered value.
            receiveData().removeObserver(this);
            Utils.dismissDialog();
        }
    }
}
