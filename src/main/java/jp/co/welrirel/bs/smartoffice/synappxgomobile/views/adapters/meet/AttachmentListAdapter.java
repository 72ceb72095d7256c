/*
 * Shows a meeting's attachments three at a time as a fixed block of rows, with the page index kept
 * in the adapter. The page index picks which slice of the list is bound. goToNextPage and
 * goToPrevPage move it by one and rebind every row. After each move, and once in the constructor,
 * the callback listener receives the page index and whether this is the first and the last page,
 * so the host can update its paging controls. Long-pressing a row's icon or name opens a dialog
 * showing the file name.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingAttachmentFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingInfoCallbackListener;

public class AttachmentListAdapter extends RecyclerView.Adapter<AttachmentListAdapter.ViewHolder> {

    private ArrayList<MeetingAttachmentFileItem> listdata;
    private int itemsPerPage = 3;
    private int page = 0;

    private Context context;

    private MeetingInfoCallbackListener listener;

    public AttachmentListAdapter(Context context, ArrayList<MeetingAttachmentFileItem> listdata,
                                 MeetingInfoCallbackListener listener) {
        this.context = context;
        this.listdata = listdata;
        this.listener = listener;
        // The listener is called while the adapter is still being built, so it must be ready
        // before construction. The list must be assigned first because isLastPage reads its size.
        listener.onViewUpdated(0, isFirstPage(), isLastPage());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meeting_info_attachment_list_item, parent,
                        false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Maps a row to its index in the full list: page 2, position 1 gives 3 * 2 + 1 = 7.
        int idx = itemsPerPage * page + position;
        if (idx < listdata.size()) {
            holder.fileName.setText(listdata.get(idx).getFileName());
            holder.fileIcon.setImageResource(R.drawable.icon_attendee_1x);

            String fileType = listdata.get(idx).getFileType();
            IconUtils iconUtils = new IconUtils();
            // A file that Utils.isMsOfcTempFile flags gets the shared temp icon instead of the
            // icon for its file type.
            if (Utils.isMsOfcTempFile(fileType, listdata.get(idx).getFileName())) {
                holder.fileIcon.setImageResource(iconUtils.getShareFileIconResId("temp"));
            } else {
                holder.fileIcon.setImageResource(iconUtils.getShareFileIconResId(fileType));
            }

            // Kept in a local so both long-press listeners show the name of the file bound now.
            String fileName = listdata.get(idx).getFileName();
            holder.fileIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Utils.showDialog(context, fileName);
                    return true;
                }
            });

            holder.fileName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Utils.showDialog(context, fileName);
                    return true;
                }
            });
        } else {
            // Rows past the end of the list on a short last page are blanked; image resource 0
            // clears the icon.
            holder.fileName.setText("");
            holder.fileIcon.setImageResource(0);
        }
    }

    @Override
    public int getItemCount() {
        // Always three rows, even for a shorter list or a short last page; onBindViewHolder blanks
        // the rows that have no item.
        return itemsPerPage;
    }

    public void goToNextPage() {
        if (!isLastPage()) {
            page++;
            // Rows are rebound before the listener hears of the new page.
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
        // The page count is the list size divided by three, rounded up. For example, 7 files give
        // 2 full pages plus 1 partial page, 3 in all, so page 2 is the last; 6 files give exactly
        // 2 pages.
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
        public ImageView fileIcon;
        public TextView fileName;

        public ViewHolder(View itemView) {
            super(itemView);
            this.fileIcon = itemView.findViewById(R.id.attachmentFileIcon);
            this.fileName = itemView.findViewById(R.id.attachmentName);
        }
    }
}
