/*
 * Shows the screen confirming that cloud documents were sent to a printer, then leaves it by
 * itself. onCreateView reads the document list, NFC data and device details from the fragment
 * arguments. It fills the list with a PrintCloudFileAdapter built over those documents and the
 * active repositories, and shows the device name and the workspace name. onResume posts a back
 * press 2.5 seconds later and onPause cancels it, so the timer only runs while this screen is in
 * front. The activity's toolbar back button leads to the same back press.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DocumentDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.DataTransferActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.PrintCloudFileAdapter;

public class PrintFromCloudSuccessFragment extends ConfigurableFragment implements View.OnClickListener {
	private String titleFragment;
	private ImageView buttonPrintSettings;
	private ImageView buttonBack;
	private String fragmentTag;
	private TextView tittle;
	private Context context;
	private Activity activity;
	/**
	 * Milliseconds the success screen stays visible before the delayed back press posted in
	 * onResume runs.
	 */
	private static final int DELAY = 2500;
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that builds the
	 * fragment; the delayed runnable runs on that thread and may call into the activity.
	 */
	private final Handler handler = new Handler();
	private ListView fileListView;
	private TextView tvDeviceName;
	private TextView tvLocation;
	private String deviceName = "";
	private String location = "";
	private String deviceId = "";
	private String deviceIp = "";
	private String workspaceName = "";
	private String workspaceId = "";
	private ArrayList<Document> fileList = new ArrayList<>();
	private DeviceDataItem deviceDataItem;
	private NfcData nfcData ;
	private boolean isBackgroundTapNfc ;
	private DocumentDataList documentDataList;
	private PrintCloudFileAdapter printCloudFileAdapter;
	private RepositoryDataList repositoryDataList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_print_from_cloud_success_frgment, container, false);
		context = getContext();
		activity = getActivity();
		// The print-settings and back buttons live in the hosting activity's layout, not in this
		// fragment's view, so they are looked up through the activity; print settings is hidden on
		// this screen.
		buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
		buttonPrintSettings.setVisibility(View.GONE);
		buttonBack = activity.findViewById(R.id.btnback);
		buttonBack.setOnClickListener(this);
		fragmentTag = getTag();

		Bundle args = getArguments();
		if (args != null) {
			fileList = args.getParcelableArrayList("FileList");
			nfcData = args.getParcelable("NfcData");
			deviceDataItem = args.getParcelable("DeviceDataItem");
			if (deviceDataItem != null) {
				deviceName = deviceDataItem.getDeviceName();
				location = deviceDataItem.getLocation();
				deviceId = deviceDataItem.getDeviceId();
				deviceIp = deviceDataItem.getNetworkAddress();
				workspaceName = deviceDataItem.getWorkSpaceName();
				workspaceId = deviceDataItem.getWorkSpaceID();
			}
			// False is used when the key is absent; the key string must match the exact spelling
			// used by whoever builds the arguments.
			isBackgroundTapNfc = args.getBoolean("IsBackgrounfTapNfc", false);
			titleFragment = args.getString("FragmentTitle", null);
		}
		tittle = activity.findViewById(R.id.tvTitleScreen);
		// The toolbar title is changed only when the caller passed the fully qualified class name
		// of DataTransferActivity as FragmentTitle; otherwise the activity keeps whatever title it
		// already shows.
		if(titleFragment != null && titleFragment.equalsIgnoreCase(new DataTransferActivity().getClass().getName())){
			tittle.setText(R.string.title_print);
		}
		tvDeviceName = view.findViewById(R.id.printCloudDeviceName);
		tvLocation = view.findViewById(R.id.printCloudDeviceLocation);
		fileListView = view.findViewById(R.id.printCloudSuccessFileListview);
		documentDataList = new DocumentDataList();
		// Copies the received documents, in order, into the list type the adapter takes.
		for(Document document : fileList) {
			documentDataList.add(document);
		}
		// Repository data is loaded before the adapter is built because the adapter is constructed
		// with it.
		repositoryDataList = getActiveRepositories();
		printCloudFileAdapter = new PrintCloudFileAdapter(context,documentDataList, repositoryDataList,true);
		fileListView.setAdapter(printCloudFileAdapter);
		tvDeviceName.setText(deviceName);
		// The second text view is filled with the workspace name taken from the device item.
		tvLocation.setText(workspaceName);

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Leave the success screen automatically after a short delay; onPause cancels it
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The fragment may already be detached when the delay ends, in which case nothing
				// happens.
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		}, DELAY);
	}

	@Override
	public void onPause() {
		// Passing null removes every pending runnable on this handler, so leaving within 2.5
		// seconds stops the back press from hitting whatever screen comes next; the next onResume
		// starts a full new delay.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	private RepositoryDataList getActiveRepositories() {
		// Reads the repository list stored under the file name repository_data and keeps only what
		// getActiveDataList returns.
		String repositoryDataFileName = "repository_data";
		RepositoryDataList  repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, repositoryDataFileName);
		return repositoryDataList.getActiveDataList();
	}
	/**
	 * Pops back stack entries down to and including one named after ScanPrintReleaseMainFragment,
	 * then shows a new ScanPrintReleaseMainFragment in homefragment; device details and NFC data
	 * are handed on only when the screen was reached from a background NFC tap.
	 */
	private void replaceFragment() {
		if (getActivity() != null) {
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			final ScanPrintReleaseMainFragment scanPrintReleaseMainFragment = new ScanPrintReleaseMainFragment();
			String fragmentTag = scanPrintReleaseMainFragment.getClass().getName();
			getActivity().getSupportFragmentManager().popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			boolean fragmentPopped = false;
			FragmentManager fm = getActivity().getSupportFragmentManager();
			int stackCount = fm.getBackStackEntryCount();
			// Checks every entry except the last; if any of them has a name other than
			// ScanPrintReleaseMainFragment's, the transaction is not added to the back stack.
			// Example: entries A, B, C with no such name set fragmentPopped to true, so
			// addToBackStack is skipped.
			for (int i = 0; i < stackCount - 1; i++) {
				String fgTag = getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName();
				if (!fgTag.equalsIgnoreCase(ScanPrintReleaseMainFragment.class.getName())) {
					fragmentPopped = true;
				}
			}
			if (!fragmentPopped) {
				fragmentTransaction.addToBackStack(fragmentTag);
			}

			if (isBackgroundTapNfc) {
				Bundle bundle = new Bundle();
				bundle.putString("Name", deviceName);
				bundle.putString("Location", location);
				bundle.putString("DeviceId", deviceId);
				bundle.putString("DeviceIp", deviceIp);
				bundle.putString("WorkspaceName", workspaceName);
				bundle.putString("WorkspaceId", workspaceId);
				bundle.putParcelable("NfcData", nfcData);
				scanPrintReleaseMainFragment.setArguments(bundle);
			}
			fragmentTransaction.replace(R.id.homefragment, scanPrintReleaseMainFragment, fragmentTag);
			// commitAllowingStateLoss lets the change go ahead even after the activity has saved
			// its state, at the cost that the change can be lost if the activity is later
			// restored.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the activity's back button is handled; any other view using this listener falls
		// through the switch.
		switch (v.getId()) {
			case R.id.btnback:
				activity.onBackPressed();
				break;
		}

	}

}
