/*
 * Renders files queued for sharing, one row per Document, with name, repository name, modified
 * date and time, and an icon chosen from the MIME type. Each row is styled as blocked or normal
 * from utility checks on service, type, size and Office temp-file status, and link-type files are
 * exempt from blocking. When the adapter is built for the share-result screen, each row also shows
 * a status area whose icon and dimming depend on the document's shared flag. Each row is inflated
 * once, its widgets are cached in a holder stored in the view's tag, and every bind restyles them.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DocumentDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;

public class ShareFileAdapter extends ArrayAdapter<Document> {
    private Context context;
    private DocumentDataList documentDataList;
    private RepositoryDataList repositoryDataList;
    private Boolean shareSuccessScreen = false;

    /**
     * The data list goes straight to the ArrayAdapter superclass and serves as the item list.
     * shareSuccessScreen is unboxed in getView, so it must not be null.
     */
    public ShareFileAdapter(Context context, DocumentDataList data, RepositoryDataList repositoryDataList, Boolean shareSuccessScreen) {
        super(context, R.layout.row_item_file, data);
        this.context = context;
        this.documentDataList = data;
        this.repositoryDataList = repositoryDataList;
        this.shareSuccessScreen = shareSuccessScreen;
    }

    class ViewHolder {
        TextView fileName;
        TextView repoName;
        TextView modifiedTime;
        TextView modifiedDate;
        ImageView fileIcon;
        View rlItemFile;
        ImageView fileStatus;
        View llFileSuccess;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Document doc = getItem(position);
        ViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.row_item_file, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fileName = v.findViewById(R.id.fileName);
            viewHolder.repoName = v.findViewById(R.id.repoName);
            viewHolder.modifiedDate = v.findViewById(R.id.date);
            viewHolder.modifiedTime = v.findViewById(R.id.time);
            viewHolder.fileIcon = v.findViewById(R.id.fileIcon);
            viewHolder.rlItemFile = v.findViewById(R.id.rlItemFile);
            viewHolder.llFileSuccess = v.findViewById(R.id.ll_file_success);
            viewHolder.fileStatus = v.findViewById(R.id.file_status);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        // A new IconUtils is created on each bind. The file icon comes from getShareFileIconResId,
        // using the key "temp" for Office temporary files and the MIME type for everything else.
        IconUtils iconUtils = new IconUtils();
        String mimeType = doc.getMimeType();
        long sizeInBytes = doc.getFileSize();
        // getRepoNameFromService must return a non-null name here, because its length is read
        // straight away.
        String repoName = repositoryDataList.getRepoNameFromService(doc.getService());
        viewHolder.fileName.setText(doc.getName());

        // A repository name of one character or fewer is treated as absent, and the row shows the
        // local file label instead.
        if (repoName.length() > 1) {
            viewHolder.repoName.setText(repoName);
        } else {
            viewHolder.repoName.setText(R.string.local_file);
        }
        // Date and time are both formatted from the same modified date, with the context supplied
        // for locale-aware formatting.
        viewHolder.modifiedDate.setText(Utils.formatDate(doc.getModifiedDate(), context));
        viewHolder.modifiedTime.setText(Utils.formatTime(doc.getModifiedDate(), context));
        if (Utils.isMsOfcTempFile(mimeType, doc.getName())) {
            int tempResId = iconUtils.getShareFileIconResId("temp");
            viewHolder.fileIcon.setImageResource(tempResId);
        } else {
            int resId = iconUtils.getShareFileIconResId(mimeType);
            viewHolder.fileIcon.setImageResource(resId);
        }
        viewHolder.rlItemFile.setEnabled(true);
        // A file is blocked when any of three checks holds: an unsupported service and type
        // pairing, a size over the supported limit, or an Office temp file. For example, a
        // non-link file over the size limit ends up disabled and greyed.
        if (Utils.isUnSupportedShareFiles(doc.getService(), mimeType) || Utils.isLargerThanSupportedSize(sizeInBytes) || Utils.isMsOfcTempFile(mimeType, doc.getName())) {
            if (!Utils.isLinkFilesType(mimeType)) {
                // The disabled state set here is reset to enabled before each row is drawn, so a
                // recycled view does not stay disabled after it has been used for a blocked file.
                viewHolder.rlItemFile.setEnabled(false);
                viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.btn_disable_grey));
                viewHolder.fileName.setTextColor(context.getColor(R.color.btn_second_selected_color));
                viewHolder.repoName.setTextColor(context.getColor(R.color.btn_second_selected_color));
                viewHolder.modifiedDate.setTextColor(context.getColor(R.color.btn_second_selected_color));
                viewHolder.modifiedTime.setTextColor(context.getColor(R.color.btn_second_selected_color));
            } else {
                // Link-type files get normal styling even when a blocking check matched, so they
                // stay enabled.
                viewHolder.fileName.setTextColor(context.getColor(R.color.black));
                viewHolder.repoName.setTextColor(context.getColor(R.color.gray_menu_view));
                viewHolder.modifiedDate.setTextColor(context.getColor(R.color.black));
                viewHolder.modifiedTime.setTextColor(context.getColor(R.color.black));
                viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.transparent));
            }
        } else {
            // Normal colours are set in full here so that a recycled row that last showed a
            // blocked file loses its grey styling.
            viewHolder.fileName.setTextColor(context.getColor(R.color.black));
            viewHolder.repoName.setTextColor(context.getColor(R.color.gray_menu_view));
            viewHolder.modifiedDate.setTextColor(context.getColor(R.color.black));
            viewHolder.modifiedTime.setTextColor(context.getColor(R.color.black));
            viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.transparent));
        }

        // This block runs after the blocking styles, so on the result screen its colours and
        // disabled state override them for shared documents.
        if (shareSuccessScreen) {
            viewHolder.llFileSuccess.setVisibility(View.VISIBLE);
            // A document whose shared flag is set gets the icon_share_failed image, a
            // half-transparent file icon, grey text and a disabled grey row. Otherwise the
            // icon_share_success image is shown and the earlier styling is kept.
            if (doc.isShared()) {
                viewHolder.fileStatus.setImageResource(R.drawable.icon_share_failed_1x);
                viewHolder.fileIcon.setAlpha(0.5f);
                viewHolder.fileName.setTextColor(context.getColor(R.color.gray_menu_view));
                viewHolder.modifiedDate.setTextColor(context.getColor(R.color.gray_menu_view));
                viewHolder.modifiedTime.setTextColor(context.getColor(R.color.gray_menu_view));
                viewHolder.rlItemFile.setEnabled(false);
                viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.btn_disable_grey));
            } else {
                viewHolder.fileStatus.setImageResource(R.drawable.icon_share_success_1x);
            }
        } else {
            // Outside the result screen the status area is set to GONE, so it takes no space in
            // the row.
            viewHolder.llFileSuccess.setVisibility(View.GONE);
        }
        return v;
    }
}
