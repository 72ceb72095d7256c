/*
 * Shows meeting attachment files in a RecyclerView, one row per MeetingAttachmentFileItem, with an
 * icon chosen from the file type and the file name. Each row is styled by the item's sharable
 * flag: sharable rows get a transparent background and black text, other rows a grey background
 * and a different text color. Taps on the icon or the name go to the listener's
 * remote-file-control method, and only for sharable items. Long presses on either view go to its
 * file-detail method for any item. The adapter reads the list it was given on every bind and every
 * click, so changes to that list appear once the caller notifies the adapter.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MeetingAttachmentListSimpleAdapter extends RecyclerView.Adapter<MeetingAttachmentListSimpleAdapter.ViewHolder> {

    /**
     * List from the caller, kept by reference; getItemCount returns its size, and every bind and
     * click indexes into it by position.
     */
    private ArrayList<MeetingAttachmentFileItem> listdata;
    private Context context;

    /**
     * Gets remote-file-control on taps of sharable rows and file-detail on long presses.
     */
    private MeetAttachmentFileControlCallbackListener listener;



    public MeetingAttachmentListSimpleAdapter(Context context, ArrayList<MeetingAttachmentFileItem> listdata,
                                              MeetAttachmentFileControlCallbackListener listener) {
        this.context = context;
        this.listdata = listdata;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).
                inflate(R.layout.meeting_attachment_list_simple_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.fileName.setText(listdata.get(position).getFileName());
        String fileType = listdata.get(position).getFileType();

        IconUtils iconUtils = new IconUtils();
        // Utils.isMsOfcTempFile judges Office temporary files from their type and name, and such
        // files get the icon for the "temp" key instead of the icon for their file type.
        if (Utils.isMsOfcTempFile(fileType, listdata.get(position).getFileName())) {
            holder.fileIcon.setImageResource(iconUtils.getShareFileIconResId("temp"));
        } else {
            holder.fileIcon.setImageResource(iconUtils.getShareFileIconResId(fileType));
        }

        // Both branches set the background and the text color, so a recycled row never keeps the
        // colors of the item it showed before.
        if(listdata.get(position).getSharable()) {
            holder.fileArea.setBackgroundColor(context.getColor(R.color.transparent));
            holder.fileName.setTextColor(context.getColor(R.color.black));
        }else{
            holder.fileArea.setBackgroundColor(context.getColor(R.color.btn_disable_grey));
            holder.fileName.setTextColor(context.getColor(R.color.btn_second_selected_color));
        }

        // Views are enabled again on every bind; non-sharable rows also stay enabled so that long
        // presses still reach the detail callback.
        holder.fileIcon.setEnabled(true);
        holder.fileName.setEnabled(true);
        holder.fileArea.setEnabled(true);

        holder.fileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler captures the position from bind time and checks sharable again when
                // tapped, so a tap on a non-sharable item calls nothing.
                if(listdata.get(position).getSharable()) {
                    listener.onAttachmentRemoteFileControl(listdata.get(position), position);
                }
            }

        });

        holder.fileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listdata.get(position).getSharable()) {
                    listener.onAttachmentRemoteFileControl(listdata.get(position), position);
                }
            }

        });

        // Returning true consumes the long press, so Android does not also fire a plain click for
        // it.
        holder.fileIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onAttachmentFileDetail(listdata.get(position),position);
                return true;
            }
        });

        holder.fileName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onAttachmentFileDetail(listdata.get(position),position);
                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Holds the row's container, icon and name views, looked up by id once for each inflated
     * meeting_attachment_list_simple_item row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
       public LinearLayout fileArea;
        //ファイルアイコン
        public ImageView fileIcon;
        //ファイル名
        public TextView fileName;


        public ViewHolder(View itemView) {
            super(itemView);
            fileArea = itemView.findViewById(R.id.fileArea);
            fileIcon = itemView.findViewById(R.id.attachmentFileIcon);
            fileName = itemView.findViewById(R.id.fileName);
        }
    }



}
