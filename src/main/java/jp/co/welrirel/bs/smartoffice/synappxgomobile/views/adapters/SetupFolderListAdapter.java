/*
 * Renders folder rows for a setup screen, choosing a plain or shared folder icon. Each row is
 * styled by two flags on its Document: whether files can be uploaded to it and whether it is
 * selected. Each row is inflated once, cached in a holder in the view's tag, and fully restyled on
 * every bind. Only the arrow icon forwards taps to the supplied listener; no other widget in the
 * row gets a click handler here.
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
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;

public class SetupFolderListAdapter extends ArrayAdapter<Document> {
    private Context context;
    private List<Document> folders;
    private AdapterView.OnItemClickListener listener;

    public SetupFolderListAdapter(Context context, List<Document> folders, AdapterView.OnItemClickListener listener) {
        super(context, R.layout.list_item_setup_folder, folders);
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Document folder = getItem(position);
        ViewHolder viewHolder;
        View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_setup_folder, parent, false);
            viewHolder.folderSelectedArea = convertView.findViewById(R.id.folder_area);
            viewHolder.folderIcon = convertView.findViewById(R.id.folder_icon);
            viewHolder.folderName = convertView.findViewById(R.id.folderName);
            viewHolder.arrowIcon = convertView.findViewById(R.id.sub_folder);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // This is the default icon pair: iconResId is used for an unselected row and the white
        // selectedIconResId for a selected one. The shared entry below replaces both.
        int iconResId = R.drawable.icon_folder;
        int selectedIconResId = R.drawable.icon_folder_white_1x;
        // The id "999999" marks the shared folder entry
        if (folder.getId().equals("999999")) {
            iconResId = R.drawable.icon_folder_shared;
            selectedIconResId = R.drawable.icon_folder_white_shared_1x;
        }

        // Uploadable folders follow the selected flag for all styling. For example, a selected
        // uploadable folder gets the clicked background, the white icon, the white arrow and white
        // text.
        if (folder.getCanUploadFiles()) {
            viewHolder.folderSelectedArea.setBackgroundColor(folder.getSelected() ? context.getColor(R.color.btn_clicked) : context.getColor(R.color.transparent));
            viewHolder.folderIcon.setImageResource(folder.getSelected() ? selectedIconResId : iconResId);
            viewHolder.arrowIcon.setImageResource(folder.getSelected() ? R.drawable.icon_arrow_right_white_1x : R.drawable.icon_arrow_right);
            viewHolder.folderName.setText(folder.getName());
            viewHolder.folderName.setTextColor(folder.getSelected() ? context.getColor(R.color.white) : context.getColor(R.color.black));
        } else {
            // Folders that do not accept uploads always get a grey background, the plain arrow and
            // grey text whatever their selection, yet their folder icon still follows the selected
            // flag.
            viewHolder.folderSelectedArea.setBackgroundColor(context.getColor(R.color.btn_disable_grey));
            viewHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_right);
            viewHolder.folderIcon.setImageResource(folder.getSelected() ? selectedIconResId : iconResId);
            viewHolder.folderName.setText(folder.getName());
            viewHolder.folderName.setTextColor(context.getColor(R.color.btn_second_selected_color));
        }
        // The listener is called with a null AdapterView and id 0, so it must not rely on the
        // parent argument. The handler is bound again each time so the captured position matches
        // the row's current item.
        viewHolder.arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(null, viewHolder.arrowIcon, position, 0);
            }
        });
        return result;
    }

    private static class ViewHolder {
        RelativeLayout folderSelectedArea;
        ImageView folderIcon;
        TextView folderName;
        ImageView arrowIcon;
    }
}
