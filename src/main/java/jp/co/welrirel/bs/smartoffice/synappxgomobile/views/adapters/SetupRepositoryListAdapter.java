/*
 * Renders the repositories offered during setup, one row per RepositoryData showing its icon and
 * name, highlighted when the item's selected flag is set. Each row is inflated once and its
 * widgets are cached in a holder kept in the view's tag. No click handling is set here, so a
 * change in the selected flag only shows once the host has the list redrawn.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;

public class SetupRepositoryListAdapter extends ArrayAdapter<RepositoryData> {
    private Context context;
    private List<RepositoryData> data;

    public SetupRepositoryListAdapter(Context context, List<RepositoryData> data) {
        super(context, R.layout.list_item_setup_repository, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepositoryData repository = getItem(position);
        ViewHolder viewHolder;
        View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_setup_repository, parent, false);
            viewHolder.linearLayout = convertView.findViewById(R.id.repository_area);
            viewHolder.repositoryIcon = convertView.findViewById(R.id.repository_icon);
            viewHolder.repositoryName = convertView.findViewById(R.id.repository_name);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // Background and text colour are both set from the same flag on every bind, so a recycled
        // row drops the previous item's highlight. The value from getIcon is used directly as a
        // drawable resource id.
        viewHolder.linearLayout.setBackgroundColor(repository.getSelected() ? context.getColor(R.color.btn_clicked) : context.getColor(R.color.transparent));
        viewHolder.repositoryIcon.setImageResource(repository.getIcon());
        viewHolder.repositoryName.setText(repository.getName());
        viewHolder.repositoryName.setTextColor(repository.getSelected() ? context.getColor(R.color.white) : context.getColor(R.color.black));
        return result;
    }

    private static class ViewHolder {
        LinearLayout linearLayout;
        ImageView repositoryIcon;
        TextView repositoryName;
    }
}
