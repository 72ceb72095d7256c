/*
 * Shows the data-transfer start screen and sets the host activity's shared title to the app name;
 * it keeps no other state and handles no input, but it needs a host whose layout contains
 * tvTitleScreen.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;

public class DataTransferInitFragment extends ConfigurableFragment {
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_transfer_init, container, false);
        title = getActivity().findViewById(R.id.tvTitleScreen);
        title.setText(R.string.app_name);
        return view;
    }
}
