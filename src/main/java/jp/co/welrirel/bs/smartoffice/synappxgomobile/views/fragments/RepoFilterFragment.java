/*
 * Shows the stored repositories as on/off switches on a full screen and saves each change the
 * moment it is made. onCreateView takes over the host activity's header: it hides the menu, print
 * settings and admin skip buttons, shows the back button wired to this fragment, and sets the
 * title by comparing the fragment tag with ShareFragment's class name. The list stored under
 * "repository_data" feeds the adapter, and each tap writes the whole list back. onResume only
 * warns when no repositories are initialized; the screen stays open.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.SwitchRepoListAdapter;

public class RepoFilterFragment extends Fragment implements View.OnClickListener {

    private Context context;
    /**
     * Working copy shown by the adapter; each tap changes an item and then stores the entire list.
     */
    private RepositoryDataList repositoryDataList;
    private SwitchRepoListAdapter switchRepoListAdapter;
    /**
     * Taken once at view creation; only its size is read, in onResume.
     */
    private RepositoryDataList initRepositoryList;
    private ListView switchRepoListView;
    // Activity Parameters
    private Activity activity;
    /**
     * Tag given when the fragment was added; it decides the header title.
     */
    private String tag;
    private TextView title;
    private TextView settings;
    private ImageView buttonMenu;
    private ImageView buttonBack;
    private ImageButton btnAdminSkip;
    private ImageView buttonPrintSettings;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_repo_filter, container, false);
        context = getContext();
        activity = getActivity();

        tag = (String) getTag();
        // These views come from the activity's layout, not this fragment's, so the host activity
        // must contain them for the calls below to work.
        buttonMenu = (ImageView) activity.findViewById(R.id.btnmenu);
        buttonBack = (ImageView) activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener (this);

        // Initialize the header settings title.
        title = (TextView)activity.findViewById(R.id.tvTitleScreen);
        // A tag equal to ShareFragment's fully qualified class name selects the share title; a
        // null or any other tag selects the print-from-cloud title. A ShareFragment is created
        // here only to read its class name.
        if (tag != null && tag.equalsIgnoreCase(new ShareFragment().getClass().getName())) {
            title.setText(R.string.btn_home_share);
        } else {
            title.setText(R.string.title_print_from_cloud);
        }

        // Hide the print settings button.
        buttonPrintSettings = (ImageView) activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);

        // Hide the admin skip button.
        btnAdminSkip = (ImageButton) activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);

        // Create widgets
        switchRepoListView = (ListView) view.findViewById(R.id.switchRepoList);

        // List of repositories
        repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        initRepositoryList = getInitializedRepos();

        // Adapter for repository filter
        switchRepoListAdapter = new SwitchRepoListAdapter(context, repositoryDataList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The item is looked up by position, so the adapter must show repositoryDataList
                // in the same order.
                RepositoryData item = repositoryDataList.get(pos);
                SwitchCompat switchButton = (SwitchCompat) view;

                item.setActive(switchButton.isChecked());
                // Turning a SharePoint repository on shows a long toast with the
                // sharepoint_no_recent_files text; turning it off shows nothing.
                if (repositoryDataList.get(pos).getService() == CloudServiceType.Service.SHAREPOINT) {
                    if (switchButton.isChecked()) {
                        String msg = getResources().getString(R.string.sharepoint_no_recent_files);
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                }
                // The whole list is written back on every tap, so leaving the screen needs no
                // separate save step.
                RepositoryDataUtils.putRepositoryDataList(context, "repository_data", repositoryDataList);
                switchRepoListAdapter.notifyDataSetChanged();
            }

        });
        switchRepoListView.setAdapter(switchRepoListAdapter);

        return view;
    }

    /**
     * Reads the stored list again instead of reusing repositoryDataList and keeps what
     * getInitializedDataList() returns.
     */
    private RepositoryDataList getInitializedRepos() {
        return RepositoryDataUtils.getRepositoryDataList(context, "repository_data").getInitializedDataList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only warns; unlike a dismissal, the screen stays open with the list already loaded.
        if (initRepositoryList.size() <= 0) {
            Utils.showDialog(context, getString(R.string.error_no_repos_configured));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so btnback is the one case handled; it
        // passes control to the activity's back handling.
        switch (v.getId()) {

            case R.id.btnback:
                activity.onBackPressed ();
                break;
        }
    }
}
