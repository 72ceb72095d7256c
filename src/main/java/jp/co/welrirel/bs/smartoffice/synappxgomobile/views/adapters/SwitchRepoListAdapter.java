/*
 * Shows each repository entry as a labelled switch with its icon and a divider, reusing row views
 * through a holder stored in the view's tag. getView fills a row from the item at that position
 * and hides the row when the entry is not initialized. Turning a switch reports the toggle through
 * the supplied item-click listener, passing the row's position, a null parent and an id of 0.
 * Items come from the list given to super, and the data field holds that same list.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;

public class SwitchRepoListAdapter extends ArrayAdapter<RepositoryData> {

    /**
     * Caches the two child views of a row, so a recycled row does not call findViewById again.
     */
    private static class ViewHolder {
        SwitchCompat switchRepo;
        View dividerLine;
    }
    private List<RepositoryData> data;
    private Context context;
    private AdapterView.OnItemClickListener listener;

    public SwitchRepoListAdapter(@NonNull Context context, List<RepositoryData> data, AdapterView.OnItemClickListener listener) {
        super(context, R.layout.filter_repo_list_item, data);
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // This local hides the data field; getItem reads from the same list that was passed to the
        // super constructor.
        final RepositoryData data = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_repo_list_item, parent, false);
            viewHolder.switchRepo = convertView.findViewById(R.id.switchRepo);
            viewHolder.dividerLine = convertView.findViewById(R.id.dividerLine);
            convertView.setTag(viewHolder);
        } else {
            // view already defined, retrieve view holder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only initialized entries are drawn. Others hide both the switch and the divider, and a
        // recycled view that was hidden is made visible again when reused for an initialized entry.
        if (data.isInit()) {
            viewHolder.switchRepo.setVisibility(View.VISIBLE);
            viewHolder.dividerLine.setVisibility(View.VISIBLE);
            viewHolder.switchRepo.setText(data.getName());
            // The icon is drawn at its intrinsic size on the left of the switch label, and the
            // other three sides are cleared.
            viewHolder.switchRepo.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(data.getIcon()),
                    null, null, null);
            if (data.isActive()) {
                viewHolder.switchRepo.setChecked(true);
            }
            else {
                viewHolder.switchRepo.setChecked(false);
            }
            // The listener is attached after setChecked, so on a recycled row the setChecked call
            // above can still fire the listener left by the previous binding.
            viewHolder.switchRepo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The name check stops such a stale listener. Its captured entry's name no
                    // longer matches the switch text just set, so it does nothing. Only the
                    // listener of the entry now shown reports, unless two entries have names that
                    // are equal ignoring case.
                    if (data.getName().equalsIgnoreCase(buttonView.getText().toString())){
                        listener.onItemClick(null, buttonView, position, 0);
                    }
                }
            });
            return convertView;
        }
        viewHolder.switchRepo.setVisibility(View.GONE);
        viewHolder.dividerLine.setVisibility(View.GONE);
        return convertView;
    }
}
