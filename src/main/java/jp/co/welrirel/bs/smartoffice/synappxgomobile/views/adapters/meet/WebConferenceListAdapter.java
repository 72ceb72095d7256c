/*
 * Lists web conference entries as plain strings in RecyclerView rows built from the
 * location_list_item layout. A tap on a row calls the AdapterView.OnItemClickListener the caller
 * supplied, using that interface outside an AdapterView.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;

public class WebConferenceListAdapter extends RecyclerView.Adapter<WebConferenceListAdapter.ViewHolder> {

    private ArrayList<String> listdata;
    private Context context;
    private AdapterView.OnItemClickListener listener;

    public WebConferenceListAdapter(Context context, ArrayList<String> listdata, AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.listdata = listdata;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).
                inflate(R.layout.location_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.locationName.setText(listdata.get(position));
        // holder.itemView here is the ViewHolder's own field, the locationItemView child, not the
        // row root. The listener gets a null parent, the tapped view, the position from bind time
        // and an id of 0.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(null,view,position,0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView locationName;
        /**
         * Hides RecyclerView.ViewHolder's itemView and holds the locationItemView child instead.
         */
        private View itemView;


        public ViewHolder(View itemView) {
            super(itemView);
            locationName = itemView.findViewById(R.id.locationName);
            this.itemView = itemView.findViewById(R.id.locationItemView);

        }
    }
}
