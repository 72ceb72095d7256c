/*
 * Shows the stored repositories as on/off switches in a dialog and writes changes back when the
 * close button is pressed. onCreateView reads the list stored under "repository_data" and hands it
 * to the adapter, and each switch tap edits only that in-memory copy. onClick reloads the stored
 * list, compares it with the edited copy and saves only when some active flag differs, then passes
 * that result to the callback. onResume runs after onCreateView and uses the initialized list set
 * there to decide whether to size the dialog or dismiss it.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.SwitchRepoListAdapter;

/**
 * RepoFilterDialogFragment
 * リポジトリ選択ダイアログ表示フラグメントクラス
 */
public class RepoFilterDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Told onClose(isUpdated) after the close button is pressed; may be null.
     */
    private DialogCallback callback;
    private Context context;
    /**
     * Working copy shown by the adapter; switch taps change its items, and it is written to
     * storage only in onClick.
     */
    private RepositoryDataList repositoryDataList;
    private SwitchRepoListAdapter switchRepoListAdapter;
    /**
     * Taken once at view creation from getInitializedDataList(); in this class only its size is
     * read, in onResume.
     */
    private RepositoryDataList initRepositoryList;
    private ListView switchRepoListView;
    private Button closeButton;

    /**
     * No-argument constructor leaves the callback null, so closing then saves changes but
     * reports them to no one.
     */
    public RepoFilterDialogFragment() {
        this.callback = null;
    }

    public RepoFilterDialogFragment(final DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback lives only in this instance; a fragment re-created by the framework goes
     * through the no-argument constructor and so has none.
     */
    public static RepoFilterDialogFragment newInstance(final DialogCallback callback) {
        return new RepoFilterDialogFragment(callback);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_repo_filter_dialog, container, false);

        context = getContext();

        switchRepoListView = (ListView) view.findViewById(R.id.switchRepoList);
        closeButton = (Button) view.findViewById(R.id.filter_close);
        closeButton.setOnClickListener(this);

        repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        initRepositoryList = getInitializedRepos();
        switchRepoListAdapter = new SwitchRepoListAdapter(context, repositoryDataList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The item is looked up by position, so the adapter must show repositoryDataList
                // in the same order.
                RepositoryData item = repositoryDataList.get(pos);
                SwitchCompat switchButton = (SwitchCompat) view;
                // Only the in-memory item changes here; nothing reaches storage until the close
                // button is pressed.
                item.setActive(switchButton.isChecked());
                // Turning a SharePoint repository on shows a long toast with the
                // sharepoint_no_recent_files text; turning it off shows nothing.
                if (repositoryDataList.get(pos).getService() == CloudServiceType.Service.SHAREPOINT) {
                    if (switchButton.isChecked()) {
                        String msg = getResources().getString(R.string.sharepoint_no_recent_files);
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                }
                switchRepoListAdapter.notifyDataSetChanged();
            }
        });
        switchRepoListView.setAdapter(switchRepoListAdapter);
        return view;
    }

    private RepositoryDataList getInitializedRepos() {
        return RepositoryDataUtils.getRepositoryDataList(context, "repository_data").getInitializedDataList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no initialized repositories the error dialog is shown and this dialog is dismissed
        // at once, so the window is never resized.
        if (initRepositoryList.size() <= 0) {
            Utils.showDialog(context, getString(R.string.error_no_repos_configured));
            getDialog().dismiss();

        } else {
            Point windowSize = Utils.getWindowSize(getActivity());

            // Full width, slightly smaller than the window vertically.
            final float dialogSizeRatio = 0.9f;
            final int x = ViewGroup.LayoutParams.MATCH_PARENT;
            // Example: a window 2000 pixels tall gives a dialog height of (int)(2000 × 0.9) =
            // 1800.
            final int y = (int) (windowSize.y * dialogSizeRatio);
            getDialog().getWindow().setLayout(x, y);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_close) {
            // Toggles are always saved; only a callback is told of them.
            final boolean isUpdated = isUpdated();
            if (isUpdated) {
                RepositoryDataUtils.putRepositoryDataList(context, "repository_data", repositoryDataList);
            }
            if (callback != null) {
                callback.onClose(isUpdated);
            }
        }
        // Dismiss runs for every click that reaches here, whether or not the close-button branch
        // ran.
        dismiss();
    }

    /**
     * Reloads the stored list and walks it index by index against the working copy, returning true
     * at the first active flag that differs. Example: stored [A on, B off] and working [A on, B
     * on] returns true at index 1. The loop runs to the working copy's size, so the stored list
     * must be at least as long and in the same order.
     */
    private boolean isUpdated() {
        RepositoryDataList updatedRepositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        int listSize = repositoryDataList.size();
        for (int i = 0; i < listSize; i++) {
            RepositoryData updatedRepoData = updatedRepositoryDataList.get(i);
            RepositoryData itemRepoData = repositoryDataList.get(i);
            if (itemRepoData.isActive() != updatedRepoData.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Implemented by the opener to learn, when the dialog closes through its close button, whether
     * any switch changed.
     */
    public interface DialogCallback {
        void onClose(boolean isUpdated);
    }
}
