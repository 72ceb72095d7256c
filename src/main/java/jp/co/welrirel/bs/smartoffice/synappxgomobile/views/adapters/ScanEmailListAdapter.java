/*
 * RecyclerView adapter over a list of ScanEmailItem, showing each address with a minus button
 * whose image comes from the item. Tapping minus removes that entry from the list, disables the
 * button, and passes the updated list to the delete callback. The callback must be set through
 * setMscanEmailDeleteCallbackInterface before any tap, because onClick calls it directly.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailDeleteCallbackInterface;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;

public class ScanEmailListAdapter extends RecyclerView.Adapter<ScanEmailListAdapter.ViewHolder> {
    /**
     * This is the caller's list itself, so removals here also change the caller's data.
     */
    private ArrayList<ScanEmailItem> listdata;
    private ScanEmailDeleteCallbackInterface scanEmailDeleteCallbackInterface;
    private Context context;

    public void setMscanEmailDeleteCallbackInterface(ScanEmailDeleteCallbackInterface scanEmailDeleteCallbackInterface) {
        this.scanEmailDeleteCallbackInterface = scanEmailDeleteCallbackInterface;

    }

    public ScanEmailListAdapter(Context context, ArrayList<ScanEmailItem> listdata) {
        this.context = context;
        this.listdata = listdata;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageButton emailminus;
        public TextView email;

        public ViewHolder(View itemView) {
            super(itemView);

            emailminus = (ImageButton) itemView.findViewById(R.id.emailMinus);
            email = (TextView) itemView.findViewById(R.id.emailListItem);
            emailminus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the minus button has this holder as its listener, so it is the only id handled.
            switch (v.getId()) {
                case R.id.emailMinus:
                    // getAdapterPosition gives the row's current index, which stays correct after
                    // earlier removals have shifted the items.
                    remove(getAdapterPosition());
                    // The button stays disabled until this holder is bound again. This keeps a
                    // second tap from removing another entry in the meantime.
                    emailminus.setEnabled(false);
                    scanEmailDeleteCallbackInterface.onClickDeleteEmail(listdata);
                    break;
            }
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_scan_email_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.email.setText(listdata.get(position).getEmail());
        holder.emailminus.setImageResource(listdata.get(position).getImgId());
        // Re-enabled on every bind, because a recycled holder may have been disabled by an earlier
        // delete tap.
        holder.emailminus.setEnabled(true);
    }

    /**
     * Any exception from the list removal is printed and swallowed, and notifyItemRemoved is still
     * called for the same position.
     */
    public void remove(int position) {
        try {
            listdata.remove(position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }


}
