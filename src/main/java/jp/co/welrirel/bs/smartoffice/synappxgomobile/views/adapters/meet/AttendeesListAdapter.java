/*
 * Shows meeting attendees three rows per page, using the same paging scheme as the attachment
 * list. A page index held in the adapter picks which slice is bound, and next and previous move it
 * by one and refresh every row. The callback listener is told the page and whether it is the first
 * or last after each move, and once at construction. Each filled row shows the attendee's e-mail
 * when Utils.isGSuiteLogin reports that login, otherwise the user name, always with the same icon.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingInfoCallbackListener;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;

public class AttendeesListAdapter extends RecyclerView.Adapter<AttendeesListAdapter.ViewHolder> {

    private ArrayList<UserItem> listdata;
    private int itemsPerPage = 3;
    private int page = 0;

    private Context context;

    private MeetingInfoCallbackListener listener;

    public AttendeesListAdapter(Context context, ArrayList<UserItem> listdata,
                                MeetingInfoCallbackListener listener) {
        this.context = context;
        this.listdata = listdata;
        this.listener = listener;
        // Runs during construction, after the list is assigned, because isLastPage needs its size.
        listener.onViewUpdated(0, isFirstPage(), isLastPage());
    }

    @Override
    public AttendeesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meeting_info_attendee_list_item, parent,
                        false);
        return new AttendeesListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendeesListAdapter.ViewHolder holder, int position) {
        // Index into the full list: page 1, position 2 gives 3 * 1 + 2 = 5.
        int idx = itemsPerPage * page + position;
        if (idx < listdata.size()) {
            if (!Utils.isGSuiteLogin(context)) {
                holder.attendeeName.setText(listdata.get(idx).getUserName());
            } else {
                holder.attendeeName.setText(listdata.get(idx).getUserEmail());
            }
            holder.attendeeIcon.setImageResource(R.drawable.icon_attendee_1x);
        } else {
            // Rows with no attendee on a short last page are cleared; image resource 0 removes the
            // icon.
            holder.attendeeName.setText("");
            holder.attendeeIcon.setImageResource(0);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three rows so the block keeps the same number of rows on every page; blank rows
        // fill the gap.
        return itemsPerPage;
    }

    public void goToNextPage() {
        if (!isLastPage()) {
            page++;
            // Rows are rebound first, then the listener is told the new page and its first and
            // last flags.
            notifyDataSetChanged();
            listener.onViewUpdated(page, isFirstPage(), isLastPage());
        }
    }

    public void goToPrevPage() {
        if (!isFirstPage()) {
            page--;
            notifyDataSetChanged();
            listener.onViewUpdated(page, isFirstPage(), isLastPage());
        }
    }

    public boolean isFirstPage() {
        return page == 0 ? true : false;
    }

    public boolean isLastPage() {
        // The page count is the attendee count over three, rounded up: 4 attendees give 2 pages,
        // making page 1 the last.
        int count = 0;
        int fileNum = listdata.size();
        int mod = fileNum % itemsPerPage;
        if (mod == 0) {
            count = fileNum / itemsPerPage;
        } else {
            count = fileNum / itemsPerPage + 1;
        }

        return page == count - 1 ? true : false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView attendeeIcon;
        public TextView attendeeName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.attendeeIcon = itemView.findViewById(R.id.attendeeFileIcon);
            this.attendeeName = itemView.findViewById(R.id.attendeeName);
        }
    }
}
