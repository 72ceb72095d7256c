/*
 * Renders cloud documents and folders as list rows styled by type, support and selection. getView
 * inflates or reuses a row through the ViewHolder, then takes one of three paths. Folders get a
 * folder icon and a drill-down arrow; files that fail the Utils support checks are greyed out and
 * disabled; other files show their selection colors. All file rows also show a modified date and
 * time. Taps on the arrow are forwarded to the constructor's OnItemClickListener as a row click,
 * and updateList replaces the contents of the list shared with ArrayAdapter.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Documents;

public class PrintCloudDocumentListAdapter extends ArrayAdapter<Document> {

    private Context context;
    /**
     * The same list handed to ArrayAdapter, so getItem and getCount read whatever updateList puts
     * here.
     */
    private List<Document> folders;
    private AdapterView.OnItemClickListener listener;

    public PrintCloudDocumentListAdapter(@NonNull Context context, List<Document> folders,
                                         AdapterView.OnItemClickListener listener) {
        super(context, R.layout.list_item_setup_folder, folders);
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    private static class ViewHolder {
        RelativeLayout backgroundArea;
        TextView name;
        TextView fileModifyDate;
        TextView fileModifyTime;
        ImageView arrowIcon;
        ImageView icon;
        RelativeLayout rlFileModifyTime;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The parent is cast so the arrow's click can pass it to the listener as the AdapterView.
        AdapterView adapterView = (AdapterView) parent;
        Document document = getItem(position);
        View view = convertView;
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_setup_folder,
                    parent, false);
            viewHolder.backgroundArea = view.findViewById(R.id.folder_area);
            viewHolder.name = view.findViewById(R.id.folderName);
            viewHolder.arrowIcon = view.findViewById(R.id.sub_folder);
            viewHolder.icon = view.findViewById(R.id.folder_icon);
            viewHolder.rlFileModifyTime = view.findViewById(R.id.rlfileModifiedTime);
            viewHolder.fileModifyDate = view.findViewById(R.id.fileDate);
            viewHolder.fileModifyTime = view.findViewById(R.id.fileTime);
            view.setTag(viewHolder);
        } else {
            // A reused row carries the holder stored as its tag when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new IconUtils is created on each bind; it maps a MIME type, or the key "temp", to an
        // icon resource.
        IconUtils iconUtils = new IconUtils();
        String mimeType = document.getMimeType();
        long fileSize = document.getFileSize();
        viewHolder.name.setText(document.getName());
        viewHolder.backgroundArea.setEnabled(true);
        // A folder is detected by comparing the type string to the FOLDER enum's name, ignoring
        // case.
        if (document.getType().equalsIgnoreCase(Documents.Type.FOLDER.toString())) {
            viewHolder.backgroundArea.setBackgroundColor(context.getColor(R.color.transparent));
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            // Folders hide the date and time area, which every file row shows.
            viewHolder.rlFileModifyTime.setVisibility(View.GONE);
            //Set shared folder icon if file id is 999999.
            if (document.getId().equals("999999")){
                viewHolder.icon.setImageResource(R.drawable.icon_folder_shared);
            }else {
                viewHolder.icon.setImageResource(R.drawable.icon_folder);
            }
            viewHolder.name.setTextColor(context.getColor(R.color.black));
        } else{
            // disable unsupported file
            if(Utils.isUnSupportedPrintCloudFiles(document.getService(), mimeType) || Utils.isLargerThanSupportedSize(fileSize) || Utils.isMsOfcTempFile(mimeType, document.getName())) {
                // Unsupported rows are disabled; every row is enabled again above, so a
                // recycled row does not stay disabled after binding a supported file.
                viewHolder.backgroundArea.setEnabled(false);
                viewHolder.backgroundArea.setBackgroundColor(context.getColor(R.color.btn_disable_grey));
                viewHolder.arrowIcon.setVisibility(View.GONE);
                viewHolder.rlFileModifyTime.setVisibility(View.VISIBLE);
                // These files take the icon for the key "temp" instead of the one for their MIME
                // type.
                if(Utils.isMsOfcTempFile(mimeType, document.getName())) {
                    viewHolder.icon.setImageResource(iconUtils.getPrintCloudFileIconResId("temp"));
                } else {
                    viewHolder.icon.setImageResource(iconUtils.getPrintCloudFileIconResId(mimeType));
                }
                viewHolder.name.setTextColor(context.getColor(R.color.btn_second_selected_color));
                viewHolder.fileModifyDate.setTextColor(context.getColor(R.color.btn_second_selected_color));
                viewHolder.fileModifyTime.setTextColor(context.getColor(R.color.btn_second_selected_color));
            }else {
                // Supported files show their selection: the clicked color with white text when
                // selected, transparent with black text otherwise.
                viewHolder.backgroundArea.setBackgroundColor(document.getSelected() ?
                        context.getColor(R.color.btn_clicked) :
                        context.getColor(R.color.transparent));
                viewHolder.arrowIcon.setVisibility(View.GONE);
                viewHolder.rlFileModifyTime.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(iconUtils.getPrintCloudFileIconResId(mimeType));
                viewHolder.name.setTextColor(document.getSelected() ?
                        context.getColor(R.color.white) : context.getColor(R.color.black));
                viewHolder.fileModifyDate.setTextColor(document.getSelected() ?
                        context.getColor(R.color.white) : context.getColor(R.color.black));
                viewHolder.fileModifyTime.setTextColor(document.getSelected() ?
                        context.getColor(R.color.white) : context.getColor(R.color.black));
            }
            // The date is formatted for every file row, disabled or not.
            String fileModifyDate = Utils.formatDate(document.getModifiedDate(), context);
            viewHolder.fileModifyDate.setText(fileModifyDate);

            // Box storage uses its own time format
            if(document != null && document.getService() != null && document.getService().equals(CloudServiceType.Service.BOX)){
                String fileModifyTime = Utils.formatTimeForBoxStorage(document.getModifiedDate(), context);
                viewHolder.fileModifyTime.setText(fileModifyTime);
            } else {
                String fileModifyTime = Utils.formatTime(document.getModifiedDate(), context);
                viewHolder.fileModifyTime.setText(fileModifyTime);
            }
        }

        // A new listener is set on each bind so it captures this call's position; a tap reports
        // that position with id 0 and the arrow as the clicked view.
        viewHolder.arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(adapterView, viewHolder.arrowIcon, position, 0);
            }
        });

        return view;
    }

    public void updateList(ArrayList<Document> newFolders) {
        // The list is cleared and refilled in place, so the ArrayAdapter stays tied to the same
        // object; notifications run after the clear and after the refill.
        folders.clear();
        notifyDataSetChanged();
        folders.addAll(newFolders);
        notifyDataSetChanged();
    }
}
