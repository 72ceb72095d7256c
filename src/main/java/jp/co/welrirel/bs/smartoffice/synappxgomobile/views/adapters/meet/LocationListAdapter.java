/*
 * Lists workspace names for selection and narrows them by a case-insensitive substring. The full
 * list stays in listdata, while rows are bound from filteredListdata. filteredListdata starts as
 * the same list and is replaced only when a filter result is published. A tap on a row calls the
 * supplied item-click listener with that row's position in the filtered list, a null parent and an
 * id of 0. Callers must therefore read the position against the filtered list, not the full one.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder>
        implements Filterable {

    private ArrayList<WorkSpaceItem> listdata;
    private ArrayList<WorkSpaceItem> filteredListdata;
    private Context context;
    private AdapterView.OnItemClickListener listener;

    public LocationListAdapter(Context context, ArrayList<WorkSpaceItem> listdata,
                               AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.listdata = listdata;
        // Both fields point to the same list object until a filter result is published.
        this.filteredListdata = listdata;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.locationName.setText(filteredListdata.get(position).getSpaceName());

        // holder.itemView here is the holder's own field, the child with id locationItemView,
        // which hides RecyclerView.ViewHolder's itemView. Only that child receives the click
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed at bind time and indexes filteredListdata, not listdata.
                listener.onItemClick(null, v, position, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredListdata.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Per android.widget.Filter, performFiltering runs on
        // a worker thread and publishResults runs on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String filter = charSequence.toString();
                ArrayList<WorkSpaceItem> result;
                if (filter.isEmpty()) {
                    // The result is kept local on the filter's worker thread and the field is
                    // only written in publishResults.
                    result = listdata;
                } else {
                    ArrayList<WorkSpaceItem> tempList = new ArrayList<>();
                    for (WorkSpaceItem prevRecord : listdata) {
                        // Both the name and the query are lowercased, so a query of "oo" or "ROOM"
                        // matches a space named "Room".
                        if (prevRecord.getSpaceName().toLowerCase().contains(filter.toLowerCase())) {
                            tempList.add(prevRecord);
                        }
                    }
                    result = tempList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The bound list is swapped and the adapter notified together, so getItemCount and
                // onBindViewHolder read the same list.
                filteredListdata = (ArrayList<WorkSpaceItem>)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView locationName;
        /**
         * This field hides the base class's itemView field; see onBindViewHolder.
         */
        private View itemView;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.locationName = itemView.findViewById(R.id.locationName);
            this.itemView = itemView.findViewById(R.id.locationItemView);
        }
    }
}
