/*
 * Renders a cloud storage listing of Document entries. Folders show a folder icon and a drill-in
 * arrow; files show a type icon with their modified date and time. Files that the Utils checks
 * reject (unsupported for sharing, too large, or an MS Office temp file) are drawn disabled and
 * grey. Other files are highlighted in btn_clicked with white text when selected. Arrow taps are
 * forwarded to the listener with the arrow view, and updateList swaps the contents of the list
 * that backs the adapter.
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

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Documents;

/**
 * This DocumentListAdapter is adapter for folder list in setUpCloudFolderScreen
 */
public class DocumentListAdapter extends ArrayAdapter<Document> {

    private Context context;
    private AdapterView.OnItemClickListener listener;
    /**
     * The same list object handed to the ArrayAdapter superclass, so updateList changes the
     * adapter's contents by editing it.
     */
    private List<Document> folders;

    /**
     * Constructor
     */
    public DocumentListAdapter(Context context, List<Document> objects, AdapterView.OnItemClickListener listener) {
        super(context, R.layout.list_item_setup_folder, objects);
        this.context = context;
        this.folders = objects;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the adapter to be attached to an AdapterView; the result is passed to
        // the listener on arrow taps.
        AdapterView adapterView = (AdapterView) parent;
        Document folder = getItem(position);
        ViewHolder tempHolder;
        if (convertView == null) {
            tempHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_setup_folder, parent, false);
            tempHolder.backgroundArea = (RelativeLayout) convertView.findViewById(R.id.folder_area);
            tempHolder.name = (TextView) convertView.findViewById(R.id.folderName);
            tempHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.sub_folder);
            tempHolder.icon = (ImageView) convertView.findViewById(R.id.folder_icon);
            tempHolder.rlFileModifyTime = (RelativeLayout) convertView.findViewById(R.id.rlfileModifiedTime);
            tempHolder.fileModifyDate = (TextView) convertView.findViewById(R.id.fileDate);
            tempHolder.fileModifyTime = (TextView) convertView.findViewById(R.id.fileTime);
            convertView.setTag(tempHolder);
        } else {
            tempHolder = (ViewHolder) convertView.getTag();
        }
        // A new IconUtils is created on every bind to map a MIME type, or the key "temp", to an
        // icon resource.
        IconUtils iconUtils = new IconUtils();
        String mimeType = folder.getMimeType();
        long fileSize = folder.getFileSize();
        tempHolder.name.setText(folder.getName());
        // Enabled is reset to true first, because a recycled row may have been disabled for an
        // unsupported file.
        tempHolder.backgroundArea.setEnabled(true);
        // The type is compared, ignoring case, with the string of the FOLDER enum; any other type
        // is treated as a file.
        if (folder.getType().equalsIgnoreCase(Documents.Type.FOLDER.toString())) {
            tempHolder.backgroundArea.setBackgroundColor(context.getColor(R.color.transparent));
            tempHolder.arrowIcon.setVisibility(View.VISIBLE);
            tempHolder.rlFileModifyTime.setVisibility(View.GONE);
            // "999999" is the id of the shared folder entry
            if (folder.getId().equals("999999")) {
                tempHolder.icon.setImageResource(R.drawable.icon_folder_shared);
            } else {
                tempHolder.icon.setImageResource(R.drawable.icon_folder);
            }
            tempHolder.name.setTextColor(context.getColor(R.color.black));
        } else {
            // Any one of the three checks disables the row. The temp-file check runs again below
            // only to choose the icon.
            if (Utils.isUnSupportedShareFiles(folder.getService(), mimeType)
                    || Utils.isLargerThanSupportedSize(fileSize)
                    || Utils.isMsOfcTempFile(mimeType, folder.getName())) {
                tempHolder.backgroundArea.setEnabled(false);
                tempHolder.backgroundArea.setBackgroundColor(context.getColor(R.color.btn_disable_grey));
                tempHolder.arrowIcon.setVisibility(View.GONE);
                tempHolder.rlFileModifyTime.setVisibility(View.VISIBLE);
                if (Utils.isMsOfcTempFile(mimeType, folder.getName())) {
                    tempHolder.icon.setImageResource(iconUtils.getShareFileIconResId("temp"));
                } else {
                    tempHolder.icon.setImageResource(iconUtils.getShareFileIconResId(mimeType));
                }
                tempHolder.name.setTextColor(context.getColor(R.color.btn_second_selected_color));
                tempHolder.fileModifyDate.setTextColor(context.getColor(R.color.btn_second_selected_color));
                tempHolder.fileModifyTime.setTextColor(context.getColor(R.color.btn_second_selected_color));
            } else {
                // Selection only colors supported files: btn_clicked background and white text
                // when selected, transparent background and black text otherwise.
                tempHolder.backgroundArea.setBackgroundColor(folder.getSelected() ? context.getColor(R.color.btn_clicked) : context.getColor(R.color.transparent));
                tempHolder.arrowIcon.setVisibility(View.GONE);
                tempHolder.rlFileModifyTime.setVisibility(View.VISIBLE);
                tempHolder.icon.setImageResource(iconUtils.getShareFileIconResId(mimeType));
                tempHolder.name.setTextColor(folder.getSelected() ? context.getColor(R.color.white) : context.getColor(R.color.black));
                tempHolder.fileModifyDate.setTextColor(folder.getSelected() ? context.getColor(R.color.white) : context.getColor(R.color.black));
                tempHolder.fileModifyTime.setTextColor(folder.getSelected() ? context.getColor(R.color.white) : context.getColor(R.color.black));
            }
            tempHolder.fileModifyDate.setText(Utils.formatDate(folder.getModifiedDate(), context));
            // Box entries use a separate time formatter; every other service, and a null service,
            // uses formatTime.
            if (null != folder && null != folder.getService()
                    && folder.getService().equals(CloudServiceType.Service.BOX)) {
                tempHolder.fileModifyTime.setText(Utils.formatTimeForBoxStorage(folder.getModifiedDate(), context));
            } else {
                tempHolder.fileModifyTime.setText(Utils.formatTime(folder.getModifiedDate(), context));
            }
        }
        ViewHolder holder = tempHolder;
        // The listener is set on every bind so the position stays current for recycled rows. Files
        // hide the arrow, so only folder rows can be tapped here.
        holder.arrowIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(adapterView, holder.arrowIcon, position, 0);
            }
        });

        return convertView;
    }


    /**
     * Clears the backing list and refills it from list, notifying after each step. If list is the
     * same object as the backing list, clearing empties it first and nothing is added back. A null
     * list throws at addAll.
     */
    public void updateList(ArrayList<Document> list) {
        folders.clear();
        notifyDataSetChanged();
        folders.addAll(list);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        RelativeLayout backgroundArea;
        ImageView icon;
        TextView name;
        ImageView arrowIcon;
        RelativeLayout rlFileModifyTime;
        TextView fileModifyDate;
        TextView fileModifyTime;
    }
}
