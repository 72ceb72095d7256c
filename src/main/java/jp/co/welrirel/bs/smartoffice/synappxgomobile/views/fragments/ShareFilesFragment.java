/*
 * Shows the list of documents just shared to a device, with the device and workspace names, then
 * leaves on its own after a delay. onCreateView reads the screen arguments and copies the shared
 * documents into a DocumentDataList. It binds that list, with the active repositories, to a
 * ShareFileAdapter, and it loads ProfileData from the "MarvelMobile" preferences. onResume then
 * waits 2.5 seconds and does one of two things: if a meeting start ID is stored, it relaunches
 * MainActivity with meeting NFC data, otherwise it goes back. ProfileData has to be loaded in
 * onCreateView before the delayed task in onResume reads it.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DocumentDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.DataTransferActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.ShareFileAdapter;

/**
 * ファイルリスト表示画面(成功、失敗)
 */
public class ShareFilesFragment extends ConfigurableFragment implements View.OnClickListener {
    /**
     * Static, so every instance of this fragment shares it; onCreateView overwrites it from the
     * "NfcData" argument whenever a bundle is present.
     */
    private static NfcData nfcData;
    private ImageButton buttonBack;
    private String deviceName="";
    private DeviceDataItem deviceDataItem;
    private String displayMode;
    private String deviceId;
    private String deviceIp;
    private String workspaceName="";
    private TextView tvDeviceName;
    private TextView tvWorkspaceName;
    private TextView documentsLabel;
    private ListView fileListView;
    /**
     * Starts empty but is replaced by the "FileList" argument; onCreateView iterates it to fill
     * documentDataList.
     */
    private ArrayList<Document> fileList = new ArrayList<>();
    private DocumentDataList documentDataList;
    private RepositoryDataList repositoryDataList;
    private Context context;
    private Activity activity;
    private String workspaceId;
    private boolean isLink = false;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private TextView tittle;
    private String tag;
    /**
     * Wait in milliseconds before onResume's task leaves this screen: 2500 ms is 2.5 seconds.
     */
    private static final int DELAY = 2500;
    private ShareFileAdapter shareFileAdapter;
    private Handler handler;

    /**
     * コンストラクタ
     */
    public ShareFilesFragment() {
        // 空のコンストラクタが必須
    }

    /**
     * onCreateView
     * @param inflater The LayoutInflater object that can be used to inflate views.
     * @param container The parent view that the fragment's UI will attach to. If null, it's not attaching.
     * @param savedInstanceState If non-null, the fragment is being re-constructed from a previous saved state.
     * @return 本クラスのView
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_files, container, false);
        context = getContext();
        activity = getActivity();
        Bundle bundle = getArguments();
        // Without arguments every field keeps its initial value: empty names, isLink false and the
        // empty fileList.
        if (bundle != null) {
            nfcData = bundle.getParcelable("NfcData");
            deviceName = bundle.getString("DeviceName","");
            deviceId = bundle.getString("DeviceId","");
            deviceIp = bundle.getString("DeviceIp","");
            workspaceName = bundle.getString("WorkspaceName","");
            isLink = bundle.getBoolean("IsLink", false);
            fileList = bundle.getParcelableArrayList("FileList");
            displayMode = bundle.getString("DISPLAY_MODE","");
            workspaceId = bundle.getString("WorkspaceId","");
            deviceDataItem = bundle.getParcelable("DeviceDataItem");
        }
        // The fragment tag identifies the caller. Only when it equals the DataTransferActivity
        // class name is the activity's shared title changed to the share label; otherwise the
        // title stays as the caller set it.
        tag = getTag();
        tittle = activity.findViewById(R.id.tvTitleScreen);
        if(tag!=null && tag.equalsIgnoreCase(DataTransferActivity.class.getName())){
            tittle.setText(R.string.btn_home_share);
        }
        tvDeviceName = rootView.findViewById(R.id.deviceName);
        tvWorkspaceName = rootView.findViewById(R.id.workspaceName);
        fileListView = rootView.findViewById(R.id.successFileListview);
        documentsLabel = rootView.findViewById(R.id.documents_label);
        // For a shared link the list heading shows the website label instead of the layout's
        // default.
        if(isLink){
            documentsLabel.setText(R.string.website);
        }
        // The adapter constructor takes a DocumentDataList, so the received ArrayList is copied
        // into one, item by item and in the same order.
        documentDataList = new DocumentDataList();
        for (Document file:fileList) {
            documentDataList.add(file);
        }
        repositoryDataList = getActiveRepositories();
        // The adapter receives the copied documents together with the active repositories returned
        // by getActiveRepositories.
        shareFileAdapter = new ShareFileAdapter(context, documentDataList, repositoryDataList, true);
        fileListView.setAdapter(shareFileAdapter);
        tvDeviceName.setText(deviceName);
        tvWorkspaceName.setText(workspaceName);
        // The back button lives in the activity's layout, not in rootView, so this fragment takes
        // over its click handler while shown.
        buttonBack = activity.findViewById(R.id.btnback);
        buttonBack.setOnClickListener(this);
        sharedPreferences = activity.getSharedPreferences("MarvelMobile",
                Context.MODE_PRIVATE);
        // Loaded here, before onResume, because the delayed task reads the meeting start ID from
        // it.
        profileData = ProfileData.getInstance(sharedPreferences);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Handler each resume; onPause removes its pending callback, so only one delayed
        // callback is queued while the screen is shown.
        handler = new Handler();
        // After DELAY, the task either hands off to MainActivity or goes back; both paths end this
        // screen.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Skips everything if the fragment has been detached before the delay ran out.
                if(getActivity()!=null) {
                    // A non-empty meeting start ID selects the meeting path; a null or empty ID
                    // falls through to a plain back navigation.
                    if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
                        // 成功メッセージが出力されてから共有成功URLを会議空間に送信する
                        String nfcId = Utils.getMeetingNfcId(context);
                        // This local NfcData shadows the static field; only its NFC ID, taken from
                        // Utils.getMeetingNfcId, is set.
                        NfcData nfcData = new NfcData();
                        nfcData.setNfcId(nfcId);
                        // メイン画面に渡すBundleを生成する
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("IsExternalShareUrlToMeet", Boolean.TRUE);
                        bundle.putParcelable("DeviceDataItem", deviceDataItem);

                        // NFCタグスキャン時のフローを利用するためインテントにNFC情報を挿入して、メイン画面を起動する
                        bundle.putParcelable("NfcData", nfcData);

                        // MainActivity receives the flag, the device item from the arguments and
                        // the NFC data. The current activity is then finished, so it is removed
                        // from the back stack.
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        activity.finish();
                    } else {
                        // Without a meeting, the screen leaves by the same back action the back
                        // button uses.
                        getActivity().onBackPressed();
                    }
                }
            }
        }, DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // A null token matches all callbacks and messages on this Handler, not just the
            // runnable posted in onResume.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * パスコード入力が必要がチェック
     *
     * @return パスコード入力が必要な場合true
     */
    private boolean isPasscodeNeeded(){
        if(!profileData.getShareGDocOption().equalsIgnoreCase("browseredit")){
            return false;
        }
        if(fileList != null){
            for (Document file:fileList) {
                CloudServiceType.Service service = file.getService();
                String mimeType = file.getMimeType();
                if(Utils.isMS365Login(context) && Utils.is365doc(service, mimeType)){//checking for file format
                    return true;
                }else if(Utils.isGSuiteLogin(context) && Utils.isGsuiteFilesSupport(service, mimeType)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 送信したサービスのRepositoryDataListを取得する
     *
     * @return RepositoryDataList
     */
    private RepositoryDataList getActiveRepositories() {
        // Reads the stored repository list under the "repository_data" key and keeps only the
        // entries reported active; onCreateView passes the result to the adapter.
        RepositoryDataList repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context,
                "repository_data");
        repositoryDataList = repositoryDataList.getActiveDataList();
        return repositoryDataList;
    }

    @Override
    public void onClick(View view) {
        // Only the activity's back button is routed here; any other view id falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.btnback:
                activity.onBackPressed();
                break;
        }
    }
}
