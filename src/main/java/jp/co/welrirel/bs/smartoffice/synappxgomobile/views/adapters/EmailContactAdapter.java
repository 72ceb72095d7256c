/*
 * Feeds a list of email strings to a list view and narrows it with a case-insensitive substring
 * filter. Rows are read from filteredData, which starts as the list passed in. On the first filter
 * pass EmailFilter copies that list into emailListAllItems, and every later pass searches that
 * copy. publishResults swaps filteredData for the result, sorts it case-insensitively and notifies
 * the view, so getCount, getItem and getView all follow the latest filter.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;

public class EmailContactAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    /**
     * List currently shown; each published filter result replaces it, so it equals the constructor
     * list only until the first publish.
     */
    private ArrayList<String> filteredData;
    /**
     * Full list, copied on the first filter pass; it stays null until then and is only assigned
     * while null, so it is not refreshed afterwards.
     */
    private ArrayList<String> emailListAllItems;
    class ViewHolder{
        TextView text;
    }

    public EmailContactAdapter(@NonNull Context context,
                               ArrayList<String> emailArr) {
        super(context, R.layout.row_item_email, emailArr);
        inflater = LayoutInflater.from(context);
        this.filteredData = emailArr;
    }
    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the filtered list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is given; the holder stored as tag saves the
        // findViewById lookup on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_item_email, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tvEmail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(filteredData.get(position));
        return convertView;
    }

    private EmailFilter emailFilter=new EmailFilter();

    @Override
    public Filter getFilter() {
        return emailFilter;
    }

    public class EmailFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (emailListAllItems == null) {
                // The copy is taken before any result replaces filteredData, so it holds the
                // unfiltered list.
                emailListAllItems = new ArrayList<>(filteredData);
            }

            if (constraint == null || constraint.length() == 0) {
                // A null or empty constraint restores the full list, handing over the stored copy
                // itself rather than a new list.
                filterResults.values = emailListAllItems;
                filterResults.count = emailListAllItems.size();
            } else {
                // Both sides are lowercased, so "SMI" becomes "smi" and matches an entry
                // containing "Smith".
                constraint = constraint.toString().toLowerCase();
                int length = constraint.length();
                // Matching only starts from three typed characters
                if(length >= 3) {
                    // This only sets the starting capacity: for 4 typed characters it is 6, and
                    // the list grows past it as needed.
                    ArrayList<String> filtItems = new ArrayList<>((int) (length * 1.5));
                    String filterableString;
                    List<String> emailListAllItemsCopy = emailListAllItems;
                    int itemsSize = emailListAllItemsCopy.size();

                    for (int i = 0; i < itemsSize; i++) {
                        filterableString = emailListAllItemsCopy.get(i);
                        if (filterableString.toLowerCase().contains(constraint)) {
                            filtItems.add(filterableString);
                        }
                    }
                    filterResults.values = filtItems;
                    filterResults.count = filtItems.size();
                }
                else{
                    // One or two characters give an empty result with count 0, which
                    // publishResults turns into notifyDataSetInvalidated.
                    filterResults.values = new ArrayList<>(0);
                    filterResults.count = 0;
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults.values != null) {
                filteredData = (ArrayList<String>) filterResults.values;
                // The sort works in place, so when the full list is published, the stored copy
                // itself gets sorted.
                Collections.sort(filteredData, String.CASE_INSENSITIVE_ORDER);
            } else {
                filteredData = null;
            }
            // A non-empty result refreshes the rows; an empty one invalidates the data set
            // instead.
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
