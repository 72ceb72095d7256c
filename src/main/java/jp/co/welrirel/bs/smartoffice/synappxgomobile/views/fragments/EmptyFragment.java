/*
 * Provides a fragment with no view: the view field is never assigned, so onCreateView returns null
 * and the host shows nothing for this screen.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EmptyFragment extends ConfigurableFragment {

    private View view;
    private Context context;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return view;
    }

}
