/*
 * Binds RepositoryData items to rows that show an icon and a name. Taps on either the row area or
 * its arrow button go to the listener given at construction. Both taps call onItemClick with the
 * same position and an id of 0. The view argument is the area or the arrow, which lets the
 * listener tell the two apart. Row views are reused through a ViewHolder stored as the view's tag.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;

/**
 * This BrowseRepoListAdapter is adapter for browseRepository Screen.
 */
public class BrowseRepoListAdapter extends ArrayAdapter<RepositoryData> {

    private Context context;
    private AdapterView.OnItemClickListener listener;
    private List<RepositoryData> data;

    /**
     * Constructor
     */
    public BrowseRepoListAdapter(Context context, List<RepositoryData> objects, AdapterView.OnItemClickListener listener) {
        super(context, R.layout.browse_repo_list_item, objects);
        this.context = context;
        this.data = objects;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The parent is cast to AdapterView so the listener receives the same arguments as a
        // normal item click; this requires the adapter to be attached to an AdapterView.
        AdapterView adapterView = (AdapterView) parent;
        RepositoryData repository = getItem(position);

        ViewHolder tempHolder;
        if (convertView == null) {
            tempHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.browse_repo_list_item, parent, false);
            tempHolder.repositoryArea = (LinearLayout) convertView.findViewById(R.id.repository_area);
            tempHolder.repositoryIcon = (ImageView) convertView.findViewById(R.id.repository_icon);
            tempHolder.repositoryName = (TextView) convertView.findViewById(R.id.repository_name);
            tempHolder.repositoryArrow = (ImageButton) convertView.findViewById(R.id.repository_arrow);

            convertView.setTag(tempHolder);
        } else {
            tempHolder = (ViewHolder) convertView.getTag();
        }
        ViewHolder holder = tempHolder;
        // Listeners are replaced on each bind so that a recycled row reports its current position,
        // not the one it was first created for.
        holder.repositoryArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(adapterView, holder.repositoryArea, position, 0);

            }
        });

        holder.repositoryIcon.setImageResource(repository.getIcon());
        holder.repositoryName.setText(repository.getName());

        holder.repositoryArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(adapterView, holder.repositoryArrow, position, 0);
            }
        });

        return convertView;
    }

    /**
     * Caches the four child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        LinearLayout repositoryArea;
        ImageView repositoryIcon;
        TextView repositoryName;
        ImageButton repositoryArrow;

    }

}
