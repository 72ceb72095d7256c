/*
 * Shows ScanEmailItem addresses in a RecyclerView, with a minus button on each row that removes
 * the entry at once. onBindViewHolder fills in the address and resets the button and the text
 * color. The ViewHolder's click handler removes the entry from listdata, disables the pressed
 * button and hands the shortened list to the ScanEmailDeleteCallbackInterface. That callback must
 * be set with setMscanEmailDeleteCallbackInterface before any minus button is pressed.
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

public class GoLiteScanEmailListAdapter extends RecyclerView.Adapter<GoLiteScanEmailListAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list object, kept by reference, so remove shortens it for both.
     */
    private ArrayList<ScanEmailItem> listdata;
    private ScanEmailDeleteCallbackInterface scanEmailDeleteCallbackInterface;
    private Boolean isDisabled;

    public GoLiteScanEmailListAdapter(Context context, ArrayList<ScanEmailItem> listdata) {
        this.context = context;
        this.listdata = listdata;
        this.isDisabled=isDisabled;
    }

    public void setMscanEmailDeleteCallbackInterface(ScanEmailDeleteCallbackInterface scanEmailDeleteCallbackInterface) {
        this.scanEmailDeleteCallbackInterface = scanEmailDeleteCallbackInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.list_scan_email_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

      final ScanEmailItem myListData = listdata.get(position);
        holder.email.setText(myListData.getEmail());
        holder.emailminus.setImageResource(R.drawable.icon_list_minus);
        // Enabled again on bind, because a click disables the button and the holder may later show
        // another entry.
        holder.emailminus.setEnabled(true);

        holder.email.setTextColor(context.getColor(R.color.black));
    }

    public void remove(int position){
        try {
            // An out-of-range position throws, is printed and is otherwise ignored;
            // notifyItemRemoved still runs.
            listdata.remove(position);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {

        return listdata.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public ImageButton emailminus;
        public TextView email;
        public ViewHolder(View itemView) {
            super(itemView);
            this.emailminus = (ImageButton) itemView.findViewById(R.id.emailMinus);
            this.email = (TextView) itemView.findViewById(R.id.emailListItem);
            emailminus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.emailMinus) {
                // There is no confirmation step; the holder's current adapter position picks the
                // entry.
                remove(getAdapterPosition());
                emailminus.setEnabled(false);
                // The callback receives the list after the removal.
                scanEmailDeleteCallbackInterface.onClickDeleteEmail(listdata);
            }
        }
    }
}
