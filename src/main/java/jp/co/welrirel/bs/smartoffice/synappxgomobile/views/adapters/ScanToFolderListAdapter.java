/*
 * Renders selectable folder rows, each showing the service's repository name with the folder name
 * and a right-arrow icon. Background, text colour and arrow image follow the folder's selected
 * flag, with the arrow switching to a white variant when the folder is selected. Each row is
 * inflated once, its widgets are cached in a holder stored in the tag, and every getView call
 * binds them again. Taps on the row, the label or the arrow all go to the one OnItemClickListener
 * with the row position, and the clicked view argument tells the arrow apart from the rest of the
 * row.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;

public class ScanToFolderListAdapter extends ArrayAdapter<Document> {
    private Context context;
    private List<Document> folders;
    private AdapterView.OnItemClickListener listener;
    private UnifiedScanDestinationList list;

    /**
     * The listener is invoked without a null check from three click handlers, so it must be set
     * before any row is tapped.
     */
    public ScanToFolderListAdapter(Context context, List<Document> folders, AdapterView.OnItemClickListener listener) {
        super(context, R.layout.list_scan_folder_item, folders);
        this.context = context;
        this.folders = folders;
        this.listener = listener;
        list = UnifiedScanDestinationList.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent is cast so it can be passed to the listener. Placing this adapter in anything
        // other than an AdapterView throws ClassCastException.
        final AdapterView adapterView = (AdapterView) parent;
        Document folder = getItem(position);
        ViewHolder viewHolder;
        View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_scan_folder_item, parent, false);
            viewHolder.backgroundArea = convertView.findViewById(R.id.scan_to_cloud_list);
            viewHolder.name = convertView.findViewById(R.id.cloud_list);
            viewHolder.arrowIcon = convertView.findViewById(R.id.cloud_list_config);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // The label combines the repository name for the folder's service with the quoted folder
        // name; for example service "Docs" and folder "Scans" become Docs - "Scans".
        RepositoryDataList repoDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        String serviceName = repoDataList.getRepoNameFromService(folder.getService());
        String folderName = serviceName + " - \"" + folder.getName() + "\"";
        viewHolder.name.setText(folderName);

        // Each branch sets the background, the text colour and the arrow image, so a recycled row
        // carries no styling from its previous item.
        if (folder.getSelected()) {
            viewHolder.backgroundArea.setBackgroundColor(context.getColor(R.color.btn_clicked));
            viewHolder.name.setTextColor(context.getColor(R.color.white));
            viewHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_right_white_1x);
        } else {
            viewHolder.backgroundArea.setBackgroundColor(context.getColor(R.color.white));
            viewHolder.name.setTextColor(context.getColor(R.color.black));
            viewHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_right);
        }
        // Handlers are bound again on each call because they capture position, which changes when
        // a row view is recycled for another item.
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
        // The arrow reports itself as the clicked view, while the row and the label both report
        // backgroundArea. The listener can compare the view to tell an arrow tap apart; the id is
        // always 0.
        viewHolder.arrowIcon.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(adapterView, viewHolder.arrowIcon, position, 0);
            }
        }));
        return result;
    }

    private static class ViewHolder {
        RelativeLayout backgroundArea;
        TextView name;
        ImageView arrowIcon;
    }
}
