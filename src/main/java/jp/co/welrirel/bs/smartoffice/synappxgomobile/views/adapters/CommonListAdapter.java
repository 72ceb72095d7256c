/*
 * Lists NamedItem names and highlights, in bg_blue, the one whose id matches the selected item's
 * id, ignoring case. The selection is fixed at construction; passing null, or an item with a null
 * id, highlights nothing.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NamedItem;

public class CommonListAdapter extends ArrayAdapter<NamedItem> {

    private Context context;
    private LayoutInflater inflater;
    List<NamedItem> items;

    NamedItem selected;

    /**
     * Constructor
     */
    public CommonListAdapter(Context context, List<NamedItem> objects, NamedItem selected) {
        super(context, R.layout.list_item_common, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = objects;
        this.selected = selected;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NamedItem item = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_common, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.background = convertView.findViewById(R.id.background);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(item.getName());
        // Every other row is reset to transparent, because a recycled row may still carry the
        // highlight from a previous item.
        if(selected != null && selected.getId() != null && selected.getId().equalsIgnoreCase(item.getId())) {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.bg_blue));
        }else {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        return convertView;
    }

    /**
     * Holds the name and background views, found once per inflated row.
     */
    private class ViewHolder {
        TextView name;
        View background;
    }

}
