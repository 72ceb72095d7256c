/*
 * Binds favorite items to a RecyclerView, where each row has a name, an edit button and a delete
 * button, and passes user actions to a GoLiteFavCallbackInterface. onBindViewHolder styles a row
 * as selected or not from the item's flag. The ViewHolder tells its three click targets apart by
 * view id. A delete asks for confirmation, then removes the item from listdata and reports the
 * list to the callback. The callback must be set through setFavDeleteCallbackInterface before any
 * row is clicked.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavCallbackInterface;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavoriteItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

public class GoLiteFavoriteListAdapter extends RecyclerView.Adapter<GoLiteFavoriteListAdapter.ViewHolder> {

    private Context context;
    /**
     * The list object the caller passed in, kept by reference; remove shortens it in place.
     */
    private ArrayList<GoLiteFavoriteItem> listdata;
    private GoLiteFavCallbackInterface goLiteFavCallbackInterface;

    public GoLiteFavoriteListAdapter(Context context, ArrayList<GoLiteFavoriteItem> listdata) {
        this.context = context;
        this.listdata = listdata;
    }

    public void setFavDeleteCallbackInterface(GoLiteFavCallbackInterface goLiteFavCallbackInterface) {
        this.goLiteFavCallbackInterface = goLiteFavCallbackInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.list_go_lite_fav_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final GoLiteFavoriteItem myListData = listdata.get(position);
        holder.favName.setText(myListData.getFavName());
        // Enabled again on every bind, because a confirmed delete disables the button and the
        // holder may later show another item.
        holder.favDelete.setEnabled(true);
        // Selected rows get white text and white icons on the clicked color; other rows get black
        // text on transparent.
        if (myListData.getSelected()) {
            holder.favName.setTextColor(context.getColor(R.color.white));
            holder.rlFavItem.setBackgroundColor(context.getColor(R.color.btn_clicked));
            holder.favDelete.setImageResource(R.drawable.icon_list_w_minus_1x);
            holder.favEdit.setImageResource(R.drawable.icon_remote_edit_white_1x);
        } else {
            holder.favName.setTextColor(context.getColor(R.color.black));
            holder.rlFavItem.setBackgroundColor(context.getColor(R.color.transparent));
            holder.favDelete.setImageResource(R.drawable.icon_list_minus);
            holder.favEdit.setImageResource(R.drawable.icon_remote_edit_1x);
        }
    }

    public void remove(int position) {
        try {
            // A failing remove, such as one at a stale position, is only printed, and
            // notifyItemRemoved still runs below.
            listdata.remove(position);
        } catch (Exception e) {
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
        public ImageButton favDelete;
        public TextView favName;
        public View rlFavItem;
        public ImageButton favEdit;

        public ViewHolder(View itemView) {
            super(itemView);
            this.favDelete = (ImageButton) itemView.findViewById(R.id.favDelete);
            this.favName = (TextView) itemView.findViewById(R.id.favListItem);
            this.rlFavItem = itemView.findViewById(R.id.rlFavItem);
            this.favEdit = (ImageButton) itemView.findViewById(R.id.favEdit);
            rlFavItem.setOnClickListener(this);
            favDelete.setOnClickListener(this);
            favEdit.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.favDelete) {

                // The item's name is inserted into the confirmation text through the format string
                // resource.
                String msg = String.format(context.getString(R.string.delete_fav_confirmation), listdata.get(getAdapterPosition()).getFavName());
                Utils.showOkCancelDialog(context, msg, new Utils.DialogCallbacks() {
                    @Override
                    public void onOkClick(DialogInterface dialog, int which) {
                        // The position is read again when OK is pressed, so it reflects any change
                        // to the list while the dialog was open.
                        remove(getAdapterPosition());
                        favDelete.setEnabled(false);
                        // true tells the callback the item was removed; cancel passes false with
                        // the list unchanged.
                        goLiteFavCallbackInterface.onClickDeleteFavourite(listdata, true);
                    }

                    @Override
                    public void onCancelClick(DialogInterface dialog, int which) {
                        goLiteFavCallbackInterface.onClickDeleteFavourite(listdata, false);

                    }
                });
            } else if (v.getId() == R.id.rlFavItem) {
                // The item and the position both come from the holder's adapter position at click
                // time.
                GoLiteFavoriteItem selFav = listdata.get(this.getAdapterPosition());
                goLiteFavCallbackInterface.onItemClickListener(selFav, this.getAdapterPosition());

            } else if (v.getId() == R.id.favEdit) {
                // Edit hands the whole list and the position to the callback; the adapter itself
                // changes nothing here.
                goLiteFavCallbackInterface.onClickEditFavorite(listdata, this.getAdapterPosition());
            }
        }
    }

}
