/*
 * Renders each Document in a DocumentDataList as a file row showing the name, a repository label,
 * the modified date and time, and a MIME-based icon. getView reuses rows through a ViewHolder kept
 * in the view tag, so any property set in one branch also has to be set in the other branches.
 * Rows for unsupported, oversized or Office temp files are greyed and disabled; other rows take
 * their colours from the document's selected flag. When shareSuccessScreen is true, each row also
 * shows a success or failed status icon.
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
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;

public class PrintCloudFileAdapter extends ArrayAdapter<Document> {
  private Context context;
  private DocumentDataList documentDataList;
  private RepositoryDataList repositoryDataList;
  /**
   * Unboxed when each row is drawn, so the constructor must not be given null.
   */
  private Boolean shareSuccessScreen = false;

  public PrintCloudFileAdapter(Context context, DocumentDataList documentDataList, RepositoryDataList repositoryDataList, Boolean shareSuccessScreen) {
    // ArrayAdapter keeps this list and uses it for getItem and getCount, so changes to
    // documentDataList show up after notifyDataSetChanged.
    super(context, R.layout.row_item_file, documentDataList);
    this.context = context;
    this.documentDataList = documentDataList;
    this.repositoryDataList = repositoryDataList;
    this.shareSuccessScreen = shareSuccessScreen;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Document document = getItem(position);
    ViewHolder viewHolder;
    // Only a fresh row inflates the layout and looks up its children. A recycled row gets its
    // cached holder back from the tag, so it skips the findViewById calls.
    if (convertView == null) {
      convertView = LayoutInflater.from(context)
              .inflate(R.layout.row_item_file, parent, false);

      viewHolder = new ViewHolder();
      viewHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);
      viewHolder.repoName = (TextView) convertView.findViewById(R.id.repoName);
      viewHolder.modifiedDate = (TextView) convertView.findViewById(R.id.date);
      viewHolder.modifiedTime = (TextView) convertView.findViewById(R.id.time);

      viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.fileIcon);
      viewHolder.rlItemFile = (View) convertView.findViewById(R.id.rlItemFile);
      viewHolder.llFileSuccess = (View) convertView.findViewById(R.id.ll_file_success);
      viewHolder.fileStatus = (ImageView) convertView.findViewById(R.id.file_status);


      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();

    }

    IconUtils iconUtils = new IconUtils();
    String mimetype = document.getMimeType();
    long fileSize = document.getFileSize();

    viewHolder.fileName.setText(document.getName());
    // The label comes from the document's service. A name of length 0 or 1 shows the local_file
    // string instead.
    String repoName = repositoryDataList.getRepoNameFromService(document.getService());
    if (repoName.length() > 1) {
      viewHolder.repoName.setText(repositoryDataList.getRepoNameFromService(document.getService()));
    } else {
      viewHolder.repoName.setText(R.string.local_file);
    }
    viewHolder.modifiedDate.setText(Utils.formatDate(document.getModifiedDate(), context));
    // Box documents use a separate time formatter. Every other service, and a null service, uses
    // formatTime.
    if (document != null && document.getService() != null && document.getService().equals(CloudServiceType.Service.BOX)) {
      viewHolder.modifiedTime.setText(Utils.formatTimeForBoxStorage(document.getModifiedDate(), context));
    } else {
      viewHolder.modifiedTime.setText(Utils.formatTime(document.getModifiedDate(), context));
    }
    // Office temp files get the "temp" icon key instead of their own MIME type.
    if(Utils.isMsOfcTempFile(mimetype,document.getName())){
      viewHolder.fileIcon.setImageResource(iconUtils.getPrintCloudFileIconResId("temp"));
    }else {
      viewHolder.fileIcon.setImageResource(iconUtils.getPrintCloudFileIconResId(mimetype));
    }
    // A row is blocked if any one of three checks holds: the service and MIME type are unsupported
    // for print, the size is over the limit, or the file is an Office temp file.
    if (Utils.isUnSupportedPrintCloudFiles(document.getService(), mimetype)
            || Utils.isLargerThanSupportedSize(fileSize)
            || Utils.isMsOfcTempFile(mimetype,document.getName())) {
      // setEnabled(false) is set back to true in the other branch, so a recycled row does not stay
      // disabled after showing a blocked file.
      viewHolder.rlItemFile.setEnabled(false);
      viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.btn_disable_grey));
      viewHolder.fileName.setTextColor(context.getColor(R.color.btn_second_selected_color));
      viewHolder.repoName.setTextColor(context.getColor(R.color.btn_second_selected_color));
      viewHolder.modifiedDate.setTextColor(context.getColor(R.color.btn_second_selected_color));
      viewHolder.modifiedTime.setTextColor(context.getColor(R.color.btn_second_selected_color));

    } else {
      viewHolder.rlItemFile.setEnabled(true);
      // Selected rows get white text on the clicked colour. Unselected rows get black text with a
      // grey repository name on a transparent background.
      if (document.getSelected()) {
        viewHolder.fileName.setTextColor(context.getColor(R.color.white));
        viewHolder.repoName.setTextColor(context.getColor(R.color.white));
        viewHolder.modifiedDate.setTextColor(context.getColor(R.color.white));
        viewHolder.modifiedTime.setTextColor(context.getColor(R.color.white));
        viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.btn_clicked));
      } else {
        viewHolder.fileName.setTextColor(context.getColor(R.color.black));
        viewHolder.repoName.setTextColor(context.getColor(R.color.gray_menu_view));
        viewHolder.modifiedDate.setTextColor(context.getColor(R.color.black));
        viewHolder.modifiedTime.setTextColor(context.getColor(R.color.black));
        viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.transparent));
      }
    }
    // This block runs after the colouring above, so on the share screen its grey text overrides
    // the selected or unselected colours.
    if(shareSuccessScreen){
      viewHolder.llFileSuccess.setVisibility(View.VISIBLE);
      String ppHiddenService = String.valueOf(CloudServiceType.Service.HIDDEN);
      // A row counts as a success when the document is not flagged shared and it either has a
      // download URL or its service string matches HIDDEN, ignoring case. For example, a HIDDEN
      // document with no URL still shows the success icon.
      if(!document.isShared() && (document.getDownloadUrl() != null || document.getService().toString().equalsIgnoreCase(ppHiddenService))){
        viewHolder.fileStatus.setImageResource(R.drawable.icon_share_success_1x);
        // Alpha is restored here because a recycled row may have been faded by an earlier failed
        // item.
        viewHolder.fileIcon.setAlpha(1.0f);
      }else{
        viewHolder.fileStatus.setImageResource(R.drawable.icon_share_failed_1x);
        viewHolder.fileIcon.setAlpha(0.5f);
        viewHolder.fileName.setTextColor(context.getColor(R.color.gray_menu_view));
        viewHolder.modifiedDate.setTextColor(context.getColor(R.color.gray_menu_view));
        viewHolder.modifiedTime.setTextColor(context.getColor(R.color.gray_menu_view));
        // Only failures that have a download URL are also disabled and greyed. A failure without a
        // URL keeps the enabled state and background chosen above.
        if(document.getDownloadUrl() != null){
          viewHolder.rlItemFile.setEnabled(false);
          viewHolder.rlItemFile.setBackgroundColor(context.getColor(R.color.btn_disable_grey));
        }


      }
    }else{
      // Hiding the status strip when not on the share screen stops a recycled row from keeping a
      // strip from earlier.
      viewHolder.llFileSuccess.setVisibility(View.GONE);
    }

    // Return the completed view to render on screen
    return convertView;
  }

  /**
   * Caches the child views of one inflated row, so rebinding only sets values and does no lookups.
   */
  class ViewHolder {
    TextView fileName;
    TextView repoName;
    TextView modifiedDate;
    TextView modifiedTime;
    ImageView fileIcon;
    View rlItemFile;
    View llFileSuccess;
    ImageView fileStatus;
  }
}
