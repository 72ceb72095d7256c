/*
 * Renders cloud folders for a dialog, one row per Document. Each row is labelled with its
 * service's repository name and the folder name, and is coloured by the folder's selected flag.
 * Each row is inflated once and reused through a holder kept in the view's tag, and every getView
 * call rebinds its text, colours and click handlers. Taps on the row area or its label go to the
 * supplied OnItemClickListener as if the list had reported an item click, so the host decides what
 * a tap means.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;

public class ScanToCloudFolderDialogListAdapter extends ArrayAdapter<Document> {
    private Context context;
    private List<Document> folders;
    private AdapterView.OnItemClickListener listener;
    private UnifiedScanDestinationList list;

    /**
     * The listener receives every row tap and is called without a null check, so it must be set
     * before any row is tapped.
     */
    public ScanToCloudFolderDialogListAdapter(Context context, List<Document> folders, AdapterView.OnItemClickListener listener) {
        super(context, R.layout.list_scan_cloud_folder_dialog_item, folders);
        this.context = context;
        this.folders = folders;
        this.listener = listener;
        list = UnifiedScanDestinationList.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent is cast to AdapterView so clicks can be reported with it. This adapter
        // therefore only works inside an AdapterView such as a ListView; any other parent throws
        // ClassCastException.
        final AdapterView adapterView = (AdapterView) parent;
        Document folder = getItem(position);
        ViewHolder viewHolder;
        View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_scan_cloud_folder_dialog_item, parent, false);
            viewHolder.backgroundArea = convertView.findViewById(R.id.scan_to_cloud_list);
            viewHolder.name = convertView.findViewById(R.id.cloud_list);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // The repository list is looked up again for each row. The service name it returns is
        // joined with the folder name, so service "Docs" and folder "Scans" give the label Docs -
        // "Scans".
        RepositoryDataList repoDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        String serviceName = repoDataList.getRepoNameFromService(folder.getService());
        String folderName = serviceName + " - \"" + folder.getName() + "\"";
        viewHolder.name.setText(folderName);

        // Both branches set the background and the text colour, so a recycled row never keeps the
        // highlight of the item it showed before.
        if (folder.getSelected()) {
            viewHolder.backgroundArea.setBackgroundColor(context.getColor(R.color.btn_clicked));
            viewHolder.name.setTextColor(context.getColor(R.color.white));
        } else {
            viewHolder.backgroundArea.setBackgroundColor(context.getColor(R.color.white));
            viewHolder.name.setTextColor(context.getColor(R.color.black));
        }
        // Handlers are attached again on every bind because they capture position, and a recycled
        // row must report its new position. Both handlers pass backgroundArea as the clicked view
        // and 0 as the id.
        viewHolder.backgroundArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(adapterView, viewHolder.backgroundArea, position, 0);
            }
        });
        viewHolder.name.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(adapterView, viewHolder.backgroundArea, position, 0);
            }
        }));
        return result;
    }

    private static class ViewHolder {
        LinearLayout backgroundArea;
        TextView name;
    }
}
