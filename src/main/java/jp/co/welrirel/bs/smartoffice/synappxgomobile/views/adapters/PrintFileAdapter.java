/*
 * Shows PrintFileData entries as rows of file name, modified date and modified time, using the
 * item's date and time strings as given. getView inflates list_item_print_file only when no view
 * is recycled, and caches the child views in a ViewHolder kept in the view tag. Every bound row
 * sets its background and all three text colours from the item's selected flag, so a recycled row
 * never keeps an earlier item's highlight.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFileData;

public class PrintFileAdapter extends ArrayAdapter<PrintFileData> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list handed to ArrayAdapter, so changing it changes what getItem returns.
     */
    List<PrintFileData> files;

    public PrintFileAdapter(Context context, List<PrintFileData> files) {
        super(context, R.layout.list_item_print_file, files);
        // The inflater is created once here and reused for every new row.
        inflater = LayoutInflater.from(context);
        this.files = files;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrintFileData pf = getItem(position);
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_print_file, parent, false);
            viewHolder.fileName = view.findViewById(R.id.printFileName);
            viewHolder.modifiedDate = view.findViewById(R.id.tv_date);
            viewHolder.modifiedTime = view.findViewById(R.id.tv_time);
            viewHolder.backgroundArea = view.findViewById(R.id.rlFileArea);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;

        }
        // Selected rows get the clicked colour with white text. Unselected rows get a transparent
        // background with black text.
        viewHolder.backgroundArea.setBackgroundColor(pf.getSelected()?context.getColor(R.color.btn_clicked):context.getColor(R.color.transparent));

        viewHolder.fileName.setText(pf.getFileName());
        viewHolder.modifiedTime.setText(pf.getModifiedTime());
        viewHolder.modifiedDate.setText(pf.getModifiedDate());
        viewHolder.fileName.setTextColor(pf.getSelected()?context.getColor(R.color.white):context.getColor(R.color.black));
        viewHolder.modifiedTime.setTextColor(pf.getSelected()?context.getColor(R.color.white):context.getColor(R.color.black));
        viewHolder.modifiedDate.setTextColor(pf.getSelected()?context.getColor(R.color.white):context.getColor(R.color.black));
        return view;
    }


    private class ViewHolder {
        TextView fileName;
        TextView modifiedDate;
        TextView modifiedTime;
        View backgroundArea;
    }
}
