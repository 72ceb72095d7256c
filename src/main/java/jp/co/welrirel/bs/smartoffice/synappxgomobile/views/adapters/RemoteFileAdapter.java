/*
 * Lists RemoteFileItem entries as rows with a file name, a repository label, a MIME-based icon and
 * two tappable icons: a remote-operation icon and a close icon. Which icons appear depends on the
 * MIME type and, for PDFs, on the item's agent version. Rows whose type fails the remote-close
 * check are greyed and disabled. Taps on either icon go to the OnItemClickListener passed to the
 * constructor, with the tapped icon view and the row position, so one listener can tell the two
 * actions apart.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;

public class RemoteFileAdapter extends ArrayAdapter<RemoteFileItem> {
    private Context context;

    private ArrayList<RemoteFileItem> remoteFileItemArrayList;
    private RepositoryDataList repositoryDataList;

    /**
     * Receives the taps from both icons on every row. It is called directly, so it must not be
     * null.
     */
    private AdapterView.OnItemClickListener listener;

    public RemoteFileAdapter(Context context, ArrayList<RemoteFileItem> remoteFileItemArrayList,
                             AdapterView.OnItemClickListener listener){
        super(context, R.layout.row_item_remote_file, remoteFileItemArrayList);
        this.context = context;
        this.remoteFileItemArrayList = remoteFileItemArrayList;
        this.listener = listener;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent is cast to AdapterView so it can be passed on to the listener. This adapter
        // therefore has to be attached to an AdapterView such as a ListView.
        AdapterView<?> adapterView = (AdapterView<?>)parent;
        RemoteFileItem remoteFileItem = getItem(position);
        Document document = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.row_item_remote_file, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);
            viewHolder.repoName = (TextView) convertView.findViewById(R.id.repoName);
            viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.fileIcon);
            viewHolder.closeIcon = (ImageView)convertView.findViewById(R.id.img_remote_close);
            viewHolder.remoteIcon = (ImageView)convertView.findViewById(R.id.img_remote_operation);
            viewHolder.rlItemFile = (View) convertView.findViewById(R.id.rlItemFile);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        IconUtils iconUtils = new IconUtils();
        String mimetype = remoteFileItem.getMimeType();
        viewHolder.fileName.setText(remoteFileItem.getFileName());
        // A repository named "External", in any letter case, is shown as the local_file string.
        // getRepoName must not return null here.
        if (remoteFileItem.getRepoName().equalsIgnoreCase("External")) {
            viewHolder.repoName.setText(R.string.local_file);
        } else {
            viewHolder.repoName.setText(remoteFileItem.getRepoName());
        }

        viewHolder.fileIcon.setImageResource(iconUtils.getShareFileIconResId(mimetype));
        //if mimetype is of MS Office, Image, PDF then check remote flag
        if(Utils.isMsOfficeFileType(mimetype) || Utils.isImageFileType(mimetype)){
            viewHolder.remoteIcon.setVisibility(View.VISIBLE);
            viewHolder.closeIcon.setVisibility(View.VISIBLE);
        }else if(Utils.isPdfFileType(mimetype)){
            // For PDFs, checkAgentVersion returning 1 against "2.7" hides the remote icon;
            // closeIcon visibility is set below according to the file type.
            if(Utils.checkAgentVersion(remoteFileItem.getAgentVersion(),"2.7")==1){
                viewHolder.remoteIcon.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.remoteIcon.setVisibility(View.VISIBLE);
                viewHolder.closeIcon.setVisibility(View.VISIBLE);
            }
        }else{
            // Other types hide only the remote icon here. Whether the close icon shows is decided
            // by the remote-close check below.
            viewHolder.remoteIcon.setVisibility(View.INVISIBLE);
        }
        //files that can't be remotely closed are shown disabled, without remote icons and with a faded icon
        if(Utils.isRemoteCloseFilesType(remoteFileItem.getMimeType())){
            viewHolder.fileName.setTextColor(context.getColor(R.color.black));
            viewHolder.repoName.setTextColor(context.getColor(R.color.gray_menu_view));
            viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.transparent));
            viewHolder.fileIcon.setAlpha(1f);
            // Rows that pass the check always show the close icon, whatever the branch above did.
            // For example, a PDF whose remote icon was hidden still shows the close icon if its
            // type can be remotely closed.
            viewHolder.closeIcon.setVisibility(View.VISIBLE);
            viewHolder.rlItemFile.setEnabled(true);

        }else{
            viewHolder.fileIcon.setImageResource(iconUtils.getShareFileIconResId(remoteFileItem.getMimeType()));
            // Disabled here; allowed types enable the row again above.
            viewHolder.rlItemFile.setEnabled(false);
            viewHolder.fileIcon.setAlpha(.5f);
            viewHolder.remoteIcon.setVisibility(View.INVISIBLE);
            viewHolder.closeIcon.setVisibility(View.INVISIBLE);
            viewHolder.fileName.setTextColor(context.getColor(R.color.gray_menu_view));
            viewHolder.repoName.setTextColor(context.getColor(R.color.gray_menu_view));
            viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.btn_disable_grey));

        }

        // Both listeners are set again on every bind, so the position they capture matches the
        // item now shown. Otherwise a recycled row would report its old position.
        viewHolder.remoteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id argument is always 0, so the listener must tell the actions apart by the
                // view and position.
                listener.onItemClick(adapterView, viewHolder.remoteIcon, position, 0);
            }
        });
        viewHolder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(adapterView, viewHolder.closeIcon, position, 0);
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one row. The remote and close icons are the views passed to the
     * listener.
     */
    class ViewHolder {
        TextView fileName;
        TextView repoName;
        ImageView fileIcon;
        ImageView remoteIcon;
        ImageView closeIcon;
        ImageView arrowIcon;
        View rlItemFile;
    }

}
