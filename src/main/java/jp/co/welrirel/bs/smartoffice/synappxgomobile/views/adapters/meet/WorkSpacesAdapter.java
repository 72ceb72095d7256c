/*
 * Binds workspace items to a reusable row layout. Each row's views are cached in a ViewHolder
 * stored in the row's tag, so recycled rows skip the lookups. The row whose space id matches the
 * selected item, ignoring case, is painted blue, and every other row is painted transparent.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;

/**
 * This class shows a list of workspaces and highlights the selected one
 */

public class WorkSpacesAdapter extends ArrayAdapter<WorkSpaceItem> {
    List<WorkSpaceItem> items;
    /**
     * Set once in the constructor; when null, no row is highlighted.
     */
    WorkSpaceItem selected;

    private Context context;
    private LayoutInflater inflater;

    public WorkSpacesAdapter(@NonNull Context context, List<WorkSpaceItem> items, WorkSpaceItem selected) {
        super(context, R.layout.list_item_common, items);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.selected = selected;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        WorkSpaceItem item = getItem(position);

        ViewHolder viewHolder;
        View view = convertView ;

        // Only a fresh row is inflated and gets its holder attached through setTag; a recycled row
        // already carries one, so getTag returns it.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_common, parent, false);
            viewHolder.name = view.findViewById(R.id.name);
            viewHolder.background = view.findViewById(R.id.background);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(item.getSpaceName());

        // Both branches set a colour because a recycled row keeps its last background. For
        // example, a row that was blue for the selected item and is reused for another item must
        // be reset to transparent.
        if (selected!=null&&item.getSpaceId().equalsIgnoreCase(selected.getSpaceId())) {
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.bg_blue));
        }
        else
        {
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        return view;
    }

    /**
     * Caches the name text and the background view for one row, so findViewById runs once per
     * inflated row.
     */
    private class ViewHolder {
        TextView name;
        View background;
    }
}
