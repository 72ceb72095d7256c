/*
 * Binds the meeting's attachments, each row offering share, close and remote-control buttons plus
 * a detail long press on the name. Every action calls the control callback listener with the item
 * and the row's position. Each row's look follows the item's state. Sharable items are drawn
 * enabled, and shared items swap the share button for the close area. Only Office, image and PDF
 * files show the remote-control arrow.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetAttachmentFileControlCallbackListener;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingAttachmentFileItem;

public class MeetingAttachmentListAdapter extends RecyclerView.Adapter<MeetingAttachmentListAdapter.ViewHolder> {

    private ArrayList<MeetingAttachmentFileItem> listdata;

    private Context context;

    private MeetAttachmentFileControlCallbackListener listener;

    public MeetingAttachmentListAdapter(Context context, ArrayList<MeetingAttachmentFileItem> listdata,
                                        MeetAttachmentFileControlCallbackListener listener) {
        this.context = context;
        this.listdata = listdata;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meeting_attachment_list_item, parent,
                        false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fileName.setText(listdata.get(position).getFileName());
        String fileType = listdata.get(position).getFileType();
        // A new IconUtils is made for each bind. A file that Utils.isMsOfcTempFile flags uses the
        // temp icon; every other file uses the icon for its type.
        IconUtils iconUtils = new IconUtils();

        if (Utils.isMsOfcTempFile(fileType, listdata.get(position).getFileName())) {
            holder.fileIcon.setImageResource(iconUtils.getShareFileIconResId("temp"));
        } else {
            holder.fileIcon.setImageResource(iconUtils.getShareFileIconResId(fileType));
        }

        // Both branches set the background, both text colors and the enabled state, so a recycled
        // row never keeps the look of the item it showed before.
        if (listdata.get(position).getSharable()) {
            holder.fileArea.setBackgroundColor(context.getColor(R.color.transparent));
            holder.fileName.setTextColor(context.getColor(R.color.black));
            holder.fileShare.setTextColor(context.getColor(R.color.bg_blue));
            holder.fileShare.setEnabled(true);

        } else {
            // Not sharable: grey background, greyed name and share label, and the share button
            // disabled.
            holder.fileArea.setBackgroundColor(context.getColor(R.color.btn_disable_grey));
            holder.fileName.setTextColor(context.getColor(R.color.btn_second_selected_color));
            holder.fileShare.setTextColor(context.getColor(R.color.btn_second_selected_color));
            holder.fileShare.setEnabled(false);
        }

        // A shared file shows the close area in place of the share button. Video and OneNote types
        // are the exception: they keep the share button even when shared.
        if (listdata.get(position).getShared() && !Utils.isVideoFileType(fileType) &&
                !Utils.isOneNoteFileType(fileType)) {
            holder.fileShare.setVisibility(View.GONE);
            holder.fileCloseView.setVisibility(View.VISIBLE);
        } else {
            holder.fileShare.setVisibility(View.VISIBLE);
            holder.fileCloseView.setVisibility(View.GONE);
        }

        if (Utils.isMsOfficeFileType(fileType) || Utils.isImageFileType(fileType)
                || Utils.isPdfFileType(fileType)) {
            holder.fileRemoteControlArrow.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the arrow's space in the row layout.
            holder.fileRemoteControlArrow.setVisibility(View.INVISIBLE);
        }

        // All four listeners are replaced on every bind. Each captures the bound position and
        // reads the item from listdata only when clicked, so the item passed is whatever sits at
        // that index at click time.
        holder.fileShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttachmentFileShare(listdata.get(position), position);
            }
        });

        holder.fileClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttachmentFileClose(listdata.get(position), position);
            }
        });

        holder.fileRemoteControlArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttachmentRemoteFileControl(listdata.get(position), position);
            }
        });

        holder.fileName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onAttachmentFileDetail(listdata.get(position), position);
                // Returning true consumes the long press, so no ordinary click is dispatched after
                // it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Holds a row's views, looked up once when the row is inflated and reused on each rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout fileArea;
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileShare;
        public ImageButton fileClose;
        public ImageButton fileRemoteControlArrow;
        public View fileCloseView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.fileArea = itemView.findViewById(R.id.fileArea);
            this.fileIcon = itemView.findViewById(R.id.attachmentFileIcon);
            this.fileName = itemView.findViewById(R.id.fileName);
            this.fileShare = itemView.findViewById(R.id.attachmentFileShare);
            this.fileClose = itemView.findViewById(R.id.attachmentFileShareClose);
            this.fileRemoteControlArrow = itemView.findViewById(R.id.fileRemoteControlArrow);
            this.fileCloseView = itemView.findViewById(R.id.llAttachmentClose);
        }
    }
}
