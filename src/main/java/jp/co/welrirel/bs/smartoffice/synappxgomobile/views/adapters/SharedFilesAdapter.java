/*
 * Renders the remote files being shared, one row per RemoteFileItem, with the file name and, for
 * file types that can be closed, a close button. Rows for Office, image and PDF files are
 * highlighted when their file id matches the selected item passed in at construction. The close
 * button forwards taps to the supplied listener. Each row is inflated once with the inflater
 * created in the constructor, and its widgets are cached in a holder in the view's tag.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

public class SharedFilesAdapter extends ArrayAdapter<RemoteFileItem> {
    private Context context;
    private LayoutInflater inflater;
    List<RemoteFileItem> items;
    RemoteFileItem selected;
    AdapterView.OnItemClickListener listener;

    /**
     * selected may be null, in which case no row is highlighted. The inflater is created once here
     * and reused for every row.
     */
    public SharedFilesAdapter(Context context, List<RemoteFileItem> items, RemoteFileItem selected, AdapterView.OnItemClickListener listener) {
        super(context, R.layout.list_item_shared, items);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RemoteFileItem item = getItem(position);
        ViewHolder viewHolder;
        View result;
        // The parent must be an AdapterView, since it is cast here and later passed to the
        // listener.
        AdapterView finalParent = ((AdapterView) parent);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_shared, parent, false);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.close = convertView.findViewById(R.id.close);
            viewHolder.background = convertView.findViewById(R.id.background);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        viewHolder.name.setText(item.getFileName());
        // The close handler passes the parent, the close view, and the position as both position
        // and id. It is bound again on each bind so a recycled row reports its current position.
        viewHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(finalParent, view, position, position);
            }
        });
        // File types that cannot be closed get dark text on a white background, and their close
        // button is hidden with GONE.
        if (!Utils.isRemoteCloseFilesType(item.getMimeType())) {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.black_workspace));
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
            viewHolder.close.setVisibility(View.GONE);
        } else {
            // Only closeable Office, image and PDF files can be highlighted; other closeable types
            // always show unhighlighted with the plain close icon.
            if (Utils.isMsOfficeFileType(item.getMimeType()) || Utils.isImageFileType(item.getMimeType()) || Utils.isPdfFileType(item.getMimeType())) {
                // Ids are compared ignoring case, and item.getFileId() must be non-null. A match
                // gets white text on blue with the selected close icon; a non-match gets black
                // text on a transparent background.
                if (selected != null && item.getFileId().equalsIgnoreCase(selected.getFileId())) {
                    viewHolder.name.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.bg_blue));
                    viewHolder.close.setVisibility(View.VISIBLE);
                    viewHolder.close.setImageResource(R.drawable.icon_share_close_select_2x);
                } else {
                    viewHolder.name.setTextColor(context.getResources().getColor(R.color.black));
                    viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    viewHolder.close.setVisibility(View.VISIBLE);
                    viewHolder.close.setImageResource(R.drawable.icon_share_close_2x);
                }
            } else {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.black_workspace));
                viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.close.setVisibility(View.VISIBLE);
                viewHolder.close.setImageResource(R.drawable.icon_share_close_2x);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        ImageView close;
        View background;
    }
}
