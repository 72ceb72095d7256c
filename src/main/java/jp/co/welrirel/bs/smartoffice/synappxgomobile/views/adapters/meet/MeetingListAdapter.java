/*
 * Lists meetings in a RecyclerView and lets them be filtered by location name through Android's
 * Filter. It keeps two lists: listdata, the full set from the caller, and filteredListdata, which
 * starts as that same list and is replaced each time a filter result is published. Binding, the
 * item count and the row-click callback all use the filtered list. Each row shows the name, a time
 * range or an all-day label, the location, a private marker, and a selected or unselected style.
 * The arrow for meeting control is active only for a selected meeting that is in progress or
 * matches the meeting start id stored in the profile data.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingListCallbackListener;

public class MeetingListAdapter extends RecyclerView.Adapter<MeetingListAdapter.ViewHolder> implements Filterable {
    /**
     * Full list passed in by the caller; performFiltering reads it and updateList refills it in
     * place.
     */
    private ArrayList<MeetItem> listdata;
    private Context context;

    /**
     * The list the view shows; it is the caller's own list until publishResults first replaces it.
     */
    private ArrayList<MeetItem> filteredListdata;

    private MeetingListCallbackListener listener;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;

    public MeetingListAdapter(Context context, ArrayList<MeetItem> listdata,MeetingListCallbackListener listener) {
        this.context = context;
        this.listdata = listdata;
        this.filteredListdata=listdata;
        this.listener = listener;


        // Profile data is loaded from the app's private preferences file; it supplies the meeting
        // start id that onBindViewHolder compares with each selected meeting.
        sharedPreferences = context.getSharedPreferences(
                "MarvelMobile",
                Context.MODE_PRIVATE
        );
        profileData = ProfileData.getInstance(sharedPreferences);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).
                inflate(R.layout.meeting_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Binding is skipped when the filtered list is null or empty.
        if(filteredListdata!=null && filteredListdata.size()>0){

        MeetItem meetItem=filteredListdata.get(position);

        // The name is trimmed here, so getMeetName must not return null.
        viewHolder.meetingName.setText(meetItem.getMeetName().trim());
        // Default icon; the selected and unselected branches below replace it with the conference
        // or plain variant.
        viewHolder.meetingWorkspaceIcon.setImageResource(R.drawable.icon_workspace_1x);

        // Only the last row shows the dummy_meeting_item spacer, and every other row hides it so
        // recycled rows do not keep it; with 4 meetings, only position 3 shows it.
        if(position == (filteredListdata.size()-1)){
            viewHolder.emptyMeetingItem.setVisibility(View.VISIBLE);
        }else{
            viewHolder.emptyMeetingItem.setVisibility(View.GONE);
        }


        String timeStr;
        // For a GSuite login an event counts as all-day if Utils.isGSuiteAllDay says so for its
        // start and end dates, or if its own flag is set. In the first case the flag is written
        // back onto the item, so later reads of isAllDay see it. Other logins rely only on the
        // item's flag and use formatTime instead of formatGsuiteTime.
        if(Utils.isGSuiteLogin(context)) {
            if (Utils.isGSuiteAllDay(meetItem.getMeetStartDate(), meetItem.getMeetEndDate(), context) || meetItem.isAllDay()) {
                meetItem.setAllDay(true);
                timeStr = context.getString(R.string.all_day_event);
            } else {
                timeStr = Utils.formatGsuiteTime(meetItem.getMeetStartDate(), context) + " - " + Utils.formatGsuiteTime(meetItem.getMeetEndDate(), context);
            }
        }else {

            if (meetItem.isAllDay()) {
                timeStr = context.getString(R.string.all_day_event);
            } else {
                timeStr = Utils.formatTime(meetItem.getMeetStartDate(),context) + " - " + Utils.formatTime(meetItem.getMeetEndDate(),context);
            }
        }
        viewHolder.meetingTime.setText(timeStr);
        viewHolder.meetingLocation.setText(meetItem.getMeetLocationName());
        // Both branches set the visibility, so a recycled row never keeps the private icon of an
        // earlier item.
        if(meetItem.isPrivate()){
            viewHolder.meetingPrivate.setVisibility(View.VISIBLE);
        }else{
            viewHolder.meetingPrivate.setVisibility(View.GONE);
        }
            // Selected meetings get the blue background, white text and the select variants of the
            // workspace and info icons; conference meetings use the m_ workspace icon in both
            // states.
            if (meetItem != null && meetItem.getSelected()) {
            if(meetItem.getConference()){
                viewHolder.meetingWorkspaceIcon.setImageResource(R.drawable.icon_m_workspace_select_1x);
            }else {
                viewHolder.meetingWorkspaceIcon.setImageResource(R.drawable.icon_workspace_select_1x);
            }
            viewHolder.meetingInfo.setImageResource(R.drawable.icon_m_info_select_1x);
            viewHolder.meetingListView.setBackgroundColor(context.getColor(R.color.bg_blue));
            viewHolder.meetingName.setTextColor(context.getColor(R.color.white));
            viewHolder.meetingTime.setTextColor(context.getColor(R.color.white));
            viewHolder.meetingLocation.setTextColor(context.getColor(R.color.white));
            // The arrow is shown and enabled only when the profile's meeting start id is non-empty
            // and matches this meeting's iCalUID ignoring case, or when the meeting is in
            // progress; otherwise it is hidden.
            if ((profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty() && profileData.getMeetStartId().equalsIgnoreCase(meetItem.getMeetiCalUid())) || meetItem.getInProgress()) {
                viewHolder.meetArrow.setImageResource(R.drawable.icon_arrow_right_white_1x);
                viewHolder.meetArrow.setEnabled(true);
                viewHolder.meetArrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.meetArrow.setEnabled(false);
                viewHolder.meetArrow.setVisibility(View.GONE);
            }
                viewHolder.meetingLocation.setText(meetItem.getMeetLocationName());
                viewHolder.meetingListView.setEnabled(true);
            } else {
                if(meetItem.getConference()){
                    viewHolder.meetingWorkspaceIcon.setImageResource(R.drawable.icon_m_workspace_1x);
                }else{
                    viewHolder.meetingWorkspaceIcon.setImageResource(R.drawable.icon_workspace_1x);
                }
                viewHolder.meetingInfo.setImageResource(R.drawable.icon_m_info_1x);
                viewHolder.meetingListView.setBackgroundColor(context.getColor(R.color.white));
                viewHolder.meetingName.setTextColor(context.getColor(R.color.black));
                viewHolder.meetingTime.setTextColor(context.getColor(R.color.gray_menu_view));
                viewHolder.meetingLocation.setTextColor(context.getColor(R.color.gray_menu_view));
                viewHolder.meetArrow.setImageResource(R.drawable.icon_arrow_right_disable_1x);
                viewHolder.meetArrow.setVisibility(View.VISIBLE);
                viewHolder.meetArrow.setEnabled(false);
                    viewHolder.meetingListView.setEnabled(true);
            }

        // The listener gets the whole filtered list and this row's position from bind time, so it
        // indexes the same list the user is looking at.
        viewHolder.meetingListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(filteredListdata,position);
            }
        });


        viewHolder.meetingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMeetingInfoClick(meetItem,position);
            }
        });

        // If the arrow is clickable, a tap disables it before the control callback runs; the next
        // bind sets its enabled state again.
        viewHolder.meetArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewHolder.meetArrow.isClickable()) {
                    viewHolder.meetArrow.setEnabled(false);
                }
                listener.onMeetingControl(meetItem,position);
            }
        });
        }
    }


    @Override
    public int getItemCount() {
        // Counts the filtered list, so positions in onBindViewHolder and in the click callbacks
        // refer to that list, not to listdata.
        return filteredListdata.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //ミーティングワークスペースのアイコン
        public ImageView meetingWorkspaceIcon;
        //ミーティングの情報アイコン
        public ImageView meetingInfo;
        //ミーティングワークスペース名
        public TextView meetingName;
        //ミーティングワークスペースの時間
        public TextView meetingTime;
        //ミーティングワークスペースの場所
        public TextView meetingLocation;
        //ミーティングワークスペースのアイテム
        private View meetingListView;
        //ミーティングワークスペースのプライバシー
        public ImageView meetingPrivate;
        //ミーティング操作の矢印
        public ImageView meetArrow;
        //ミーティングワークスペースのからアイテム
        public LinearLayout emptyMeetingItem;

        public ViewHolder(View itemView) {
            super(itemView);
            meetingWorkspaceIcon = itemView.findViewById(R.id.meetingWorkspaceIcon);
            meetingInfo = itemView.findViewById(R.id.meetingInfo);
            meetingName = itemView.findViewById(R.id.meetingName);
            meetingTime = itemView.findViewById(R.id.meetingTime);
            meetingLocation = itemView.findViewById(R.id.meetingLocation);
            meetingListView = itemView.findViewById(R.id.rlMeetingItemFile);
            meetingPrivate = itemView.findViewById(R.id.privateIcon);
            meetArrow=itemView.findViewById(R.id.meetArrow);
            emptyMeetingItem = itemView.findViewById(R.id.dummy_meeting_item);
        }
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread; only publishResults changes the adapter's state.
        Filter obj= new Filter(){

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty constraint returns the full list itself, not a copy. Otherwise a new
                // list collects the meetings whose location name contains the constraint ignoring
                // case, so "room" matches "Meeting Room A". Location names must be non-null here.
                String searchWord=constraint.toString();
                ArrayList<MeetItem> result;
                if(searchWord.isEmpty())
                {
                    // filteredListdata is assigned only in publishResults, on the main thread.
                    result=listdata;
                }
                else
                {
                    ArrayList<MeetItem> filteredReviews=new ArrayList<>();
                    for (MeetItem meetItem:listdata)
                    {
                        if(meetItem.getMeetLocationName().toLowerCase().contains(searchWord.toLowerCase()))
                        {
                            filteredReviews.add(meetItem);
                        }
                    }
                    result=filteredReviews;
                }

                FilterResults filterResults=new FilterResults();
                filterResults.values=result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result replaces the shown list, the rows are redrawn, and the listener gets
                // that same list so it can react to the new matches.
                filteredListdata=(ArrayList<MeetItem>) results.values;
                notifyDataSetChanged();
                listener.filteredResults(filteredListdata);
            }

        };
        return obj;
    }

    /**
     * Refills the full list in place with the given items; while filteredListdata is still this
     * same list object, the shown rows change too.
     */
    public void updateList(ArrayList<MeetItem> filteredList){
        listdata.clear();
        notifyDataSetChanged();
        listdata.addAll(filteredList);
        notifyDataSetChanged();
    }

    /**
     * Returns the list currently shown, by reference.
     */
    public ArrayList<MeetItem> getFilteredListData() {
        filteredListdata.size();
        return filteredListdata;
    }


}
