/*
 * Renders RepositoryData entries as rows with an icon, a name and a configure or edit label.
 * Google Drive rows are restyled as a sign-in button whose icon and background depend on isInit.
 * Every other row has that styling undone, because rows are recycled. Taps on the label go to the
 * constructor's listener with a null AdapterView, the label view and the row position.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;

public class RepositoryListAdapter extends ArrayAdapter<RepositoryData> {
    private Context context;
    private List<RepositoryData> data;
    /**
     * Called only from the config label, with a null AdapterView and id 0. The receiver must work
     * from the position alone.
     */
    private AdapterView.OnItemClickListener listener;

    public RepositoryListAdapter(Context context, List<RepositoryData> objects, AdapterView.OnItemClickListener listener) {
        super(context, R.layout.list_item_repository, objects);
        this.context = context;
        this.data = objects;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RepositoryData repository = getItem(position);
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater li = LayoutInflater.from(context);
            view = li.inflate(R.layout.list_item_repository, parent, false);
            holder.repositoryIcon = view.findViewById(R.id.repository_icon);
            holder.repositoryName = view.findViewById(R.id.repository_name);
            holder.repositoryConfig = view.findViewById(R.id.repository_config);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // These defaults are overwritten for Google Drive below, so the name and icon come from
        // the repository only for other services.
        holder.repositoryIcon.setImageResource(repository.getIcon());
        holder.repositoryName.setText(repository.getName());
        if(repository.getService() == CloudServiceType.Service.GOOGLE_DRIVE){
            holder.repositoryName.setText(context.getString(R.string.google_drive_setup));
            // isInit selects both the active or disabled icon here and the matching shaded
            // background below.
            holder.repositoryIcon.setImageResource(repository.isInit() ? R.drawable.icon_google_active_setup : R.drawable.icon_gdrive_setup_disable);
            holder.repositoryName.setBackgroundColor(context.getColor(R.color.google_background_color));
            holder.repositoryName.setBackground(repository.isInit() ? context.getDrawable(R.drawable.shaded_background) : context.getDrawable(R.drawable.shaded_background_disable));
            holder.repositoryName.setPadding(50,0,50,0);
            // The text colour is set after the style is applied, so the explicit colour wins over
            // whatever colour the style carries.
            holder.repositoryName.setTextAppearance(R.style.GoogleSigninStyle);
            holder.repositoryName.setTextColor(context.getColor(R.color.google_text_color));
        }else {
            // Non-Google rows reset the padding, background, colour and typeface. Without this, a
            // recycled row that last showed Google Drive would keep its button styling.
            holder.repositoryName.setPadding(20,0,20,0);
            holder.repositoryName.setBackground(null);
            holder.repositoryName.setBackgroundColor(Color.TRANSPARENT);
            holder.repositoryName.setTextColor(context.getColor(R.color.black));
            holder.repositoryName.setTypeface(null, Typeface.NORMAL);
        }

        // An initialised repository shows the edit label; one that is not initialised shows the
        // configure label.
        holder.repositoryConfig.setText(repository.isInit() ? R.string.tv_edit : R.string.tv_configure);
        // The listener is set again on each bind so that its captured position is the current
        // row's.
        holder.repositoryConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(null, holder.repositoryConfig, position, 0);
            }
        });
        // INVISIBLE hides the label but keeps its space, so row layout stays the same whether or
        // not a repository can be configured.
        int visibility = repository.isConfigurable() ? View.VISIBLE : View.INVISIBLE;
        holder.repositoryConfig.setVisibility(visibility);
        return view;
    }

    private static class ViewHolder {
        ImageView repositoryIcon;
        TextView repositoryName;
        TextView repositoryConfig;

    }

}
