/*
 * Shows an admin screen that lists workspaces in an expandable list, loads each workspace's
 * devices when its group is expanded, and opens the tag setup destination for a tapped device.
 * Loading runs as a chain: getWorkSpaceData checks the network and token, GetRoomDataTask's result
 * is handed to getWorkSpaceList, and GetSpaceListTask's result is relabelled, sorted by
 * currentSort and bound to a new adapter. Group expansion goes through the same network and token
 * gate before GetDeviceListTask. The shared field workSpaceItemsWithDevices is what the click,
 * long-click and expand callbacks index into. A failed token refresh, or a missing refresh token,
 * ends in logout.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetDeviceListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetRoomDataTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetSpaceListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.AdminTagSetupAdapter;

/**
 * Registers itself as the child-click, group-expand and long-click listener on its own list, and
 * as the click listener on header buttons that belong to the host activity.
 */
public class AdminTagSetupFragment extends FullOrientationFragment implements ExpandableListView.OnChildClickListener, View.OnClickListener, ExpandableListView.OnGroupExpandListener, AdapterView.OnItemLongClickListener {

    private Activity activity;
    private Context context;
    private TextView tittle;
    private NavigationView navigationView;
    private ImageView buttonBack;
    private ImageView buttonRefresh;
    private ImageView logo;
    private ImageButton btnAdminSkip;
    /**
     * Group positions from the list callbacks index into this list; a successful load replaces the
     * whole object rather than refilling it.
     */
    private ArrayList<WorkSpaceItem> workSpaceItemsWithDevices;
    private ExpandableListView spaceListView;
    private AdminTagSetupAdapter spaceListAdapter;
    private Menu menuNav;
    /**
     * Cleared by onConfigurationChanged so that the next onViewCreated reuses the loaded list;
     * onViewCreated sets it back to true afterwards.
     */
    private Boolean isFirstTimeCreate = true;
    private TextView settings;
    private ImageView buttonMenu;
    private TextView tvNoWorkspace;
    private SharedPreferences sharedPrefrences;
    private ProfileData profileData;
    private Boolean isScanSetup;
    private Boolean isAdminSetup;
    private Boolean isCloudSetup;
    private ImageView buttonPrintSettings;
    private ProgressDialogUtils progressDialogUtils;
    private String tagName;
    /**
     * Taps on the logo; the settings dialog opens only when the count is exactly 5.
     */
    private int count;
    private ImageView sortByConfig;
    private ImageView sortByName;
    /**
     * Starts as Config, so the first updateSortView highlights the config sort icon before any
     * data arrives.
     */
    private SortedBy currentSort = SortedBy.Config;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_admin_tag_setup, container, false);

        context = this.getContext();
        activity = this.getActivity();
        // The title, menu, back, skip, refresh and print views are looked up on the activity, not
        // on rootView, so the host layout must contain them.
        tittle = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.admin_setup_title);
        // The "tag" argument is only consulted for the "BA" role, to decide between the back and
        // menu buttons.
        if (getArguments() != null) {
            tagName = getArguments().getString("tag");

        }
        navigationView = activity.findViewById(R.id.nav_view);
        menuNav = navigationView.getMenu();

        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        sortByName = rootView.findViewById(R.id.sort_by_name);
        sortByConfig = rootView.findViewById(R.id.sort_by_config);
        buttonBack.setOnClickListener(this);
        btnAdminSkip.setOnClickListener(this);
        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        // Hidden here, so on this screen a reload happens only through view creation or the sort
        // buttons.
        buttonRefresh.setVisibility(View.GONE);
        sortByName.setOnClickListener(this);
        sortByConfig.setOnClickListener(this);
        buttonBack.setEnabled(true);
        spaceListView = rootView.findViewById(R.id.expandableListView);
        spaceListView.setOnChildClickListener(this);
        spaceListView.setOnGroupExpandListener(this);
        spaceListView.setOnItemLongClickListener(this);
        logo = rootView.findViewById(R.id.img_logo);
        logo.setOnClickListener(this);

        sharedPrefrences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPrefrences);

        tvNoWorkspace = rootView.findViewById(R.id.tv_no_workspace);
        isScanSetup = profileData.isScanSetup();
        isAdminSetup = profileData.isAdminSetup();
        isCloudSetup = profileData.isCloudSetup();
        // For "BA user", the menu is always hidden; back appears once admin setup is recorded,
        // otherwise the skip button is offered instead.
        if (profileData.getRole().equalsIgnoreCase("BA user")) {
            buttonMenu.setVisibility(View.GONE);
            if (isAdminSetup) {
                buttonBack.setVisibility(View.VISIBLE);
            } else {
                buttonBack.setVisibility(View.GONE);
                btnAdminSkip.setVisibility(View.VISIBLE);
            }
        } else if (profileData.getRole().equalsIgnoreCase("BA")) {
            // A "BA" user who arrived from a tag containing "SettingsMainFragment" gets a back
            // button; any other entry shows the menu.
            if (tagName != null && tagName.contains("SettingsMainFragment")) {
                buttonMenu.setVisibility(View.GONE);
                buttonBack.setVisibility(View.VISIBLE);
            } else {
                buttonMenu.setVisibility(View.VISIBLE);
                buttonBack.setVisibility(View.GONE);
            }
        } else {
            // Every other role gets back and no menu.
            buttonMenu.setVisibility(View.GONE);
            buttonBack.setVisibility(View.VISIBLE);

        }
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        progressDialogUtils = new ProgressDialogUtils((Activity) context);
        // Reset on each view creation, so the five logo taps must all fall within one view's
        // lifetime.
        count = 0;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On first creation an empty list and adapter are made and loading starts; the adapter is
        // only attached to the list once doGetSpaceListTask's callback runs.
        if (isFirstTimeCreate) {
            workSpaceItemsWithDevices = new ArrayList<>();
            spaceListAdapter = new AdminTagSetupAdapter(context, workSpaceItemsWithDevices);
            getWorkSpaceData();

        } else {
            // After a configuration change the kept list is reused; the empty message is held back
            // while Utils reports a dialog showing, so it does not sit beneath that dialog.
            if (workSpaceItemsWithDevices.size() <= 0) {
                if (!Utils.isDialogShowing()) {
                    tvNoWorkspace.setVisibility(View.VISIBLE);
                }
                spaceListView.setVisibility(View.GONE);
            } else {
                tvNoWorkspace.setVisibility(View.GONE);
                spaceListView.setVisibility(View.VISIBLE);
                // A fresh adapter is bound because the new view's list has none attached yet.
                spaceListAdapter = new AdminTagSetupAdapter(context, workSpaceItemsWithDevices);
                spaceListView.setAdapter(spaceListAdapter);

            }
            // Restored so that a later recreation without a configuration change fetches again.
            isFirstTimeCreate = true;
        }
        updateSortView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The next onViewCreated takes the reuse branch instead of refetching.
        isFirstTimeCreate = false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int
            childPosition, long id) {
        // Builds the bundle for the next destination from the clicked group's space and the
        // clicked child's DeviceDataItem; both positions index into workSpaceItemsWithDevices.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            String space = workSpaceItemsWithDevices.get(groupPosition).getSpaceName();
            String adminIotAgent = ((DeviceDataItem) workSpaceItemsWithDevices.get(groupPosition).getDeviceDataItem().get(childPosition)).getIotAgentName();
            // The device label depends on the type, compared without case: "mfp" gives the device
            // name, "iwbagent" gives the IoT agent name, and any other type gives "". For example,
            // type "IWBAgent" with agent "A1" puts "A1" under Admin_Device.
            String adminDevice = (((DeviceDataItem) workSpaceItemsWithDevices.get(groupPosition).getDeviceDataItem().get(childPosition)).getDeviceType()).equalsIgnoreCase("mfp") ? (((DeviceDataItem) workSpaceItemsWithDevices.get(groupPosition).getDeviceDataItem().get(childPosition)).getDeviceName())
                    : (((DeviceDataItem) workSpaceItemsWithDevices.get(groupPosition).getDeviceDataItem().get(childPosition)).getDeviceType()).equalsIgnoreCase("iwbagent") ? (((DeviceDataItem) workSpaceItemsWithDevices.get(groupPosition).getDeviceDataItem().get(childPosition)).getIotAgentName()) : "";
            String adminDeviceType = ((DeviceDataItem) workSpaceItemsWithDevices.get(groupPosition).getDeviceDataItem().get(childPosition)).getDeviceType();
            String deviceId = ((DeviceDataItem) workSpaceItemsWithDevices.get(groupPosition).getDeviceDataItem().get(childPosition)).getDeviceId();
            Boolean nfcConfigStatus = ((DeviceDataItem) workSpaceItemsWithDevices.get(groupPosition).getDeviceDataItem().get(childPosition)).getNfcConfigured();
            String nfcTag = ((DeviceDataItem) workSpaceItemsWithDevices.get(groupPosition).getDeviceDataItem().get(childPosition)).getNfcTagId();
            String spaceId = workSpaceItemsWithDevices.get(groupPosition).getSpaceId();
            bundle.putString("Admin_Space", space);
            bundle.putString("Admin_IotAgent", adminIotAgent);
            bundle.putString("Admin_Device", adminDevice);
            bundle.putString("Admin_DeviceType", adminDeviceType);
            bundle.putString("Admin_DeviceId", deviceId);
            bundle.putBoolean("Nfc_Configured", nfcConfigStatus);
            bundle.putString("Nfc_TagId", nfcTag);
            bundle.putString("Space_Id", spaceId);
            // Navigation goes through FragmentUtils with this fragment's name as the source key.
            FragmentUtils.navigateToDestination("AdminTagSetupFragment", bundle, getContext());

        }
        // Returning false reports the click as not consumed, so the list's default child handling
        // still runs.
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        int position = i;
        // The flat position counts both groups and children, so it is converted to a packed
        // position before the group index is taken out.
        long packedPosition = spaceListView.getExpandableListPosition(position);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        // Long press on a group shows the full space name
        if (ExpandableListView.getPackedPositionType(l) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            WorkSpaceItem spaceItem = workSpaceItemsWithDevices.get(groupPosition);
            // Group rows can truncate long space names, so the full name is shown in a dialog.
            Utils.showDialog(context, spaceItem.getSpaceName());
        }
        // Returning true consumes the long press for every row, groups and children alike.
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adminSkip:
                // Admin setup is marked done and saved before navigating, so on later visits
                // onCreateView shows back instead of skip for "BA user".
                profileData.setAdminSetup(true);
                profileData.setProfileData(sharedPrefrences);
                NavManager.getInstance().navigateToNextView(this);
                break;
            case R.id.btnback:
                activity.onBackPressed();
                break;
            case R.id.img_logo:
                count++;
                // The count keeps rising past 5, so a sixth tap does not reopen the dialog until
                // the view is recreated and count is reset.
                if (count == 5) {
                    EditSettingsDialogFragment.newInstance().show(getChildFragmentManager(), EditSettingsDialogFragment.class.getName());
                }
                break;

            case R.id.sort_by_name:
                // Pressing the sort that is already active does nothing, which avoids a needless
                // refetch.
                if (currentSort != SortedBy.Name) {
                    sortByName();
                }
                break;
            case R.id.sort_by_config:
                if (currentSort != SortedBy.Config) {
                    sortByConfig();
                }
                break;
        }

    }


    /**
     * First stage of loading: with no network only an error dialog is shown; a valid token fetches
     * room data directly; an expired token is refreshed first; with no refresh token the user is
     * logged out.
     */
    private void getWorkSpaceData() {
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));


        } else {
            boolean isTokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
            if (!isTokenExpired) {
                doGetSpaceDataTask();
            } else if (profileData.getRefreshToken() != null) {
                try {
                    Auth0Login auth0Login = new Auth0Login();
                    auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object responseData, Context context) {
                            // If the refresh reports a changed role, the free-version flag is
                            // saved and MainActivity is restarted instead of loading this list.
                            if (profileData.getRoleModified()) {
                                profileData.setFreeVersion(true);
                                profileData.setProfileData(sharedPrefrences);
                                Intent mainIntent = new Intent(activity, MainActivity.class);
                                startActivity(mainIntent);

                            } else {
                                // The fetch is posted to the UI thread so it starts there,
                                // whichever thread delivers the refresh callback.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        doGetSpaceDataTask();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object responseData, Context context) {
                            progressDialogUtils.hideProgressDialog();
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object responseData, String statusCode, String message, Context context) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialogUtils.hideProgressDialog();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    /**
     * Second stage, fed by doGetSpaceDataTask: it repeats the same network and token gate, because
     * the token can expire between the two requests, then passes the room data on to
     * doGetSpaceListTask.
     */
    private void getWorkSpaceList(ArrayList<WorkSpaceItem> workSpaceItemsData) {

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        } else {
            boolean isTokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
            if (!isTokenExpired) {
                doGetSpaceListTask(workSpaceItemsData);
            } else if (profileData.getRefreshToken() != null) {
                try {
                    Auth0Login auth0Login = new Auth0Login();
                    auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object responseData, Context context) {
                            if (profileData.getRoleModified()) {
                                profileData.setFreeVersion(true);
                                profileData.setProfileData(sharedPrefrences);
                                Intent mainIntent = new Intent(activity, MainActivity.class);
                                startActivity(mainIntent);

                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        doGetSpaceListTask(workSpaceItemsData);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object responseData, Context context) {
                            progressDialogUtils.hideProgressDialog();
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object responseData, String statusCode, String message, Context context) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialogUtils.hideProgressDialog();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    /**
     * Runs the same gate for one workspace's devices, but shows the progress dialog before either
     * the direct fetch or the token refresh.
     */
    private void getDeviceList(WorkSpaceItem spaceItemsList, int groupPosition) {
        String progressMsg = getString(R.string.msg_please_wait);
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        } else {
            boolean isTokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
            if (!isTokenExpired) {
                // The callback built in doGetDeviceListTask is given this same
                // progressDialogUtils, and the refresh failure paths below hide it.
                progressDialogUtils.showProgressDialog(progressMsg);
                doGetDeviceListTask(spaceItemsList);
            } else if (profileData.getRefreshToken() != null) {
                try {
                    progressDialogUtils.showProgressDialog(progressMsg);
                    Auth0Login auth0Login = new Auth0Login();
                    auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object responseData, Context context) {
                            if (profileData.getRoleModified()) {
                                profileData.setFreeVersion(true);
                                profileData.setProfileData(sharedPrefrences);
                                Intent mainIntent = new Intent(activity, MainActivity.class);
                                startActivity(mainIntent);

                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        doGetDeviceListTask(spaceItemsList);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object responseData, Context context) {
                            progressDialogUtils.hideProgressDialog();
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object responseData, String statusCode, String message, Context context) {

                        }
                    });
                } catch (Exception e) {
                    progressDialogUtils.hideProgressDialog();
                    e.printStackTrace();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Every expansion fetches that space's devices again; setSelectedGroup moves the list to
        // the expanded group.
        WorkSpaceItem spaceItemsList = workSpaceItemsWithDevices.get(groupPosition);
        spaceListView.setSelectedGroup(groupPosition);
        getDeviceList(spaceItemsList, groupPosition);

    }

    private void doGetDeviceListTask(WorkSpaceItem spaceItemsList) {
        String auth0Token = profileData.getAuth0Token();
        GetDeviceListTask getDeviceList = new GetDeviceListTask(context, auth0Token, spaceItemsList);
        // The callback does not read the returned item into the list; it only asks the current
        // adapter to redraw its data.
        getDeviceList.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object responseData, Context context) {
                WorkSpaceItem spaceItemsWithDeviceList = (WorkSpaceItem) responseData;
                spaceListAdapter.notifyDataSetChanged();
                spaceListAdapter.notifyDataSetInvalidated();

            }
        });
        getDeviceList.execute();
    }

    private void doGetSpaceDataTask() {
        String auth0Token = profileData.getAuth0Token();
        GetRoomDataTask getRoomDataTask = new GetRoomDataTask(context, auth0Token);
        // The callback passes the room data straight to getWorkSpaceList, so the second request
        // runs only after the first has returned.
        getRoomDataTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object responseData, Context context) {
                ArrayList<WorkSpaceItem> workSpaceItemDetails = (ArrayList<WorkSpaceItem>) responseData;
                if (workSpaceItemDetails.size() >= 0) {
                    getWorkSpaceList(workSpaceItemDetails);
                }
            }

        });
        getRoomDataTask.execute();
    }

    private void doGetSpaceListTask(ArrayList<WorkSpaceItem> workSpaceItemDetails) {
        String auth0Token = profileData.getAuth0Token();
        // The final flag is passed to the task as false; the callback, unlike the others here, is
        // built without a context or progress dialog.
        GetSpaceListTask getDeviceList = new GetSpaceListTask(context, auth0Token, workSpaceItemDetails, false);
        getDeviceList.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object responseData, Context context) {
                ArrayList<WorkSpaceItem> workSpaceItemsList = (ArrayList<WorkSpaceItem>) responseData;
                // Relabelling happens before the sort, so a name sort orders the "special" entry
                // by its localized label.
                noWorkspaceLocaleSupport(workSpaceItemsList);
                // With no results the message replaces the list; workSpaceItemsWithDevices is left
                // holding whatever it held before.
                if (workSpaceItemsList.size() <= 0) {
                    tvNoWorkspace.setVisibility(View.VISIBLE);
                    spaceListView.setVisibility(View.GONE);

                } else {
                    tvNoWorkspace.setVisibility(View.GONE);
                    spaceListView.setVisibility(View.VISIBLE);
                    // The result list becomes the shared field, so later clicks and expansions
                    // index into this sorted order.
                    workSpaceItemsWithDevices = workSpaceItemsList;
                    if(currentSort == SortedBy.Config){
                        Collections.sort(workSpaceItemsWithDevices,WorkSpaceItem.ConfigComparator);
                    }else if(currentSort == SortedBy.Name){
                        Collections.sort(workSpaceItemsWithDevices,WorkSpaceItem.NameComparator);
                    }
                    // A new adapter is built because the old one was constructed over the previous
                    // list object.
                    spaceListAdapter = new AdminTagSetupAdapter(context, workSpaceItemsWithDevices);
                    spaceListView.setAdapter(spaceListAdapter);
                    // The sort icons are refreshed only here and in onViewCreated, so after a sort
                    // tap they change once the load succeeds.
                    updateSortView();
                }

            }
        });
        getDeviceList.execute();
    }

    /**
     * Each item whose category is "special", compared without case, gets the localized
     * no-workspace name in place of its own; the category must be non-null.
     */
    private void noWorkspaceLocaleSupport(ArrayList<WorkSpaceItem> workSpaceItems) {
        for (WorkSpaceItem spaceItem : workSpaceItems) {
            if (spaceItem.getCategory().equalsIgnoreCase("special")) {
                spaceItem.setSpaceName(context.getString(R.string.mfp_no_workspace));
            }
        }
    }

    /**
     * Used on every refresh failure path and whenever no refresh token exists.
     */
    private void doSessionOut() {
        Auth0Login auth0Login = new Auth0Login();
        auth0Login.logout(context);
    }

    /**
     * Sorting is not applied to the current list; the mode is stored and the whole chain reloads.
     * For example, tapping name while Config is active sets Name, refetches, and
     * doGetSpaceListTask then applies NameComparator.
     */
    private void sortByName() {
        currentSort = SortedBy.Name;
        getWorkSpaceData();
    }

    /**
     * Same as sortByName but selects ConfigComparator once the reload returns.
     */
    private void sortByConfig() {
        currentSort = SortedBy.Config;
        getWorkSpaceData();
    }

    /**
     * The active sort shows icon_arrow_up and the other shows the grey variant, so exactly one
     * icon is highlighted.
     */
    private void updateSortView(){
        switch (currentSort){
            case Name:
                sortByName.setImageResource(R.drawable.icon_arrow_up);
                sortByConfig.setImageResource(R.drawable.icon_arrow_up_grey);
                break;
            case Config:
                sortByName.setImageResource(R.drawable.icon_arrow_up_grey);
                sortByConfig.setImageResource(R.drawable.icon_arrow_up);
                break;
        }
    }

    /**
     * The two orderings doGetSpaceListTask can apply: Name uses WorkSpaceItem.NameComparator and
     * Config uses WorkSpaceItem.ConfigComparator.
     */
    private enum SortedBy {
        Name,
        Config
    }

}
