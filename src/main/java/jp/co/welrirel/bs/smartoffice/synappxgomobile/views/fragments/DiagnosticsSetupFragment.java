/*
 * Lets the user turn diagnostic log collection on or off and send the collected logs; both actions
 * go straight to the static Logger. The switch starts from Logger.isLogging() when the view is
 * built, and the description text carries clickable links.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;

public class DiagnosticsSetupFragment extends ConfigurableFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Activity activity;
    private Context context;
    private SwitchCompat collectData;
    private Button sendLog;
    private TextView title;

    private ProgressDialogUtils progressDialogUtils;
    private TextView description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnostics_setup, container, false);
        activity = getActivity();
        context = getContext();
        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.diagnostics_setup);
        progressDialogUtils = new ProgressDialogUtils(activity);
        description = view.findViewById(R.id.diagnostic_description);
        // LinkMovementMethod makes links in the description respond to taps; the link color is set
        // from the app's blue.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        description.setLinkTextColor(context.getColor(R.color.bg_blue));
        collectData = view.findViewById(R.id.collect_data);
        collectData.setOnCheckedChangeListener(this);
        // The listener is attached first, so if setChecked changes the switch's state it calls
        // onCheckedChanged, which repeats Logger.start() or Logger.stop() for the state Logger
        // already reports.
        collectData.setChecked(Logger.isLogging());
        sendLog = view.findViewById(R.id.send_log);
        sendLog.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_log) {
            Utils.preventDoubleClick(view);
            // The callback gets the fragment's context and its progress dialog helper; only
            // onResponse is overridden here, to confirm with a toast that the logs were sent.
            Logger.sendLogs(context, new MarvelApiCallbacks(context, progressDialogUtils) {
                @Override
                public void onResponse(Object response, Context context) {
                    // Uses the callback's context for resources, so this callback still works if the
                    // fragment is detached before the response arrives.
                    Toast.makeText(context, context.getString(R.string.diagnostics_log_send), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.collect_data) {
            // The switch maps directly to the logger: checked starts collection, unchecked stops
            // it.
            if (isChecked) {
                Logger.start();
            } else {
                Logger.stop();
            }
        }
    }
}
