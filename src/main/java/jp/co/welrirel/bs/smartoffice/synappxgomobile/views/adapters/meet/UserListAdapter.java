/*
 * Shows the users added to a meeting as rows of email and status, each with a minus button that
 * removes that user. The button's handler lives in the ViewHolder. It removes the row at the
 * holder's current adapter position from the shared list, disables the button, and passes the
 * updated list to the delete callback. The callback must be set with seUserDeleteCallbackInterface
 * before any minus tap.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserDeleteCallbackInterface;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    /**
     * The caller's list, changed in place by remove, so the caller sees removals too.
     */
    private ArrayList<UserItem> listdata;
    private Context context;
    private UserDeleteCallbackInterface userDeleteCallbackInterface;


    public UserListAdapter(Context context, ArrayList<UserItem> listdata) {
        this.context = context;
        this.listdata = listdata;
    }

    /**
     * Sets the receiver of the list after each removal; the constructor leaves it unset.
     */
    public void seUserDeleteCallbackInterface(UserDeleteCallbackInterface userDeleteCallbackInterface) {
        this.userDeleteCallbackInterface = userDeleteCallbackInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_meet_user_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.email.setText(listdata.get(position).getUserEmail());
        holder.userStatus.setText(listdata.get(position).getUserStatus());
        // The minus button is enabled again on each bind because a tap disables it.
        holder.emailminus.setImageResource(R.drawable.icon_list_minus);
        holder.emailminus.setEnabled(true);
    }

    /**
     * If the list removal fails, for example on an out-of-range position, the error is printed and
     * the notify calls still run.
     */
    public void remove(int position) {
        try {
            listdata.remove(position);

        }catch (Exception e){
            e.printStackTrace();
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, listdata.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageButton emailminus;
        public TextView email;
        public TextView userStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            emailminus = itemView.findViewById(R.id.emailMinus);
            email = itemView.findViewById(R.id.emailListItem);
            userStatus=itemView.findViewById(R.id.userStatus);
            emailminus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.emailMinus) {
                // getAdapterPosition gives the row's position at tap time, so earlier removals do
                // not shift which user is deleted.
                remove(getAdapterPosition());
                emailminus.setEnabled(false);
                userDeleteCallbackInterface.onClickDeleteUser(listdata);
            }
        }
    }
}
