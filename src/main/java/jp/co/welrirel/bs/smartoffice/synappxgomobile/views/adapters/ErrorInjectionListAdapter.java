/*
 * Shows ErrorDebugInfo entries as rows of a class name plus an editable status code, and writes
 * each edit straight back into its item. The same ErrorDebugInfoList backs the ArrayAdapter and
 * the text watchers, so getItem and the watcher's list.get reach the same objects. Each row's
 * holder records the position it is showing, and the watcher uses that field to find the item to
 * update.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugInfoList;

public class ErrorInjectionListAdapter extends ArrayAdapter<ErrorDebugInfo> {

    private LayoutInflater inflater;
    private ErrorDebugInfoList list;

    private class ViewHolder{
        TextView className;
        EditText statusCode;
        /**
         * The position this row is bound to now; every bind updates it, so the row's single
         * watcher targets the current item.
         */
        int position;
    }

    public ErrorInjectionListAdapter(Context context, ErrorDebugInfoList list) {
        super(context, R.layout.list_item_debug_api, list);
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ErrorDebugInfo item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_debug_api, parent, false);
            holder.className = convertView.findViewById(R.id.class_name);
            holder.statusCode = convertView.findViewById(R.id.status_code);
            convertView.setTag(holder);
            final ViewHolder finalHolder = holder;
            // One watcher per row view, added when the row is made; a recycled row keeps it and
            // writes to the position it is bound to now.
            holder.statusCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the field's whole text rather than the Editable passed in, and stores
                    // it as the status code string.
                    String aString = finalHolder.statusCode.getText().toString();
                    list.get(finalHolder.position).setStatusCode(aString);
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This has to be set before setText below. Otherwise the echo from the watcher would write
        // the new item's code into the item the recycled row showed before.
        holder.position = position;
        holder.className.setText(item.getClassName());
        // Setting the text here fires the row's watcher, which writes the same value back.
        holder.statusCode.setText(item.getStatusCode());
        return convertView;
    }
}
