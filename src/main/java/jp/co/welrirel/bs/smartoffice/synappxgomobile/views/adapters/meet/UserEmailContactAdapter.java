/*
 * Supplies email rows through an ArrayAdapter and filters them by email text. fullListData holds
 * the caller's users and filteredData the users shown; both start as the same list, and the count,
 * the item lookup and the views all read filteredData. Filtering changes the shown list only for a
 * GSuite login. There, an empty query shows the first five users unsorted, and a non-empty query
 * shows, sorted, every user whose email contains it. The first filter run on a GSuite login copies
 * the full list into emailListAllItems, and every query searches that copy.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;

public class UserEmailContactAdapter extends ArrayAdapter<UserItem> {

    private LayoutInflater inflater = null;

    public ArrayList<UserItem> fullListData;
    public ArrayList<UserItem> filteredData;

    /**
     * performFiltering sets this to tell publishResults whether to sort: false for an empty query,
     * true otherwise.
     */
    private boolean sortFlag = true;
    private Boolean isGoogleLogin = false;
    /**
     * Copy of fullListData made on the first GSuite filter run; queries match against this copy,
     * not the live list.
     */
    public ArrayList<UserItem> emailListAllItems;
    public EmailFilter emailFilter = new EmailFilter();
    public UserEmailContactAdapter(Context context, ArrayList<UserItem> fullData) {
        super(context, R.layout.row_item_email, fullData);
        inflater = LayoutInflater.from(context);
        this.filteredData = fullData;
        this.fullListData = fullData;
        isGoogleLogin = Utils.isGSuiteLogin(context);
    }

    /**
     * Overrides ArrayAdapter's count and item lookup so they follow filteredData instead of the
     * list given to super.
     */
    public int getCount() {
        return filteredData.size();
    }

    public UserItem getItem(int position) {

        return filteredData.get(position);
    }

    /**
     * The position doubles as the id, so an id names a different user after the list is filtered.
     */
    public long getItemId(int position){

        return position;
    }

    class ViewHolder {
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserEmailContactAdapter.ViewHolder holder;
         // A row is inflated only when no recycled view is offered, and its TextView is cached in
         // a ViewHolder stored as the view's tag.
         if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_item_email, parent, false);
            holder.text = convertView.findViewById(R.id.tvEmail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        filteredData.get(position).getUserEmail();
        // Text is set only for a non-null, non-empty email; otherwise the TextView is left as it
        // was.
        if (filteredData.get(position).getUserEmail() != null && !filteredData.get(position).getUserEmail().isEmpty()) {
            holder.text.setText(filteredData.get(position).getUserEmail());
        }
        return convertView;
    }
    @Override
    public Filter getFilter() {
        return emailFilter;
    }
    public class EmailFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Any exception is printed, and the method then returns tempFilterResults, whose
            // values may still be null.
            FilterResults tempFilterResults = null;
            try {
                tempFilterResults = new FilterResults();

                if (emailListAllItems == null && isGoogleLogin) {
                    // saves the original data in emailListAllItems
                    emailListAllItems = new ArrayList<>(fullListData);
                }

                if (charSequence == null || charSequence.length() == 0) {
                    sortFlag=false;
                    if (isGoogleLogin) {
                        // On a GSuite login an empty query takes the first min(5, size) users: 3
                        // for a list of 3, 5 for a list of 12. For other logins the results stay
                        // empty.
                        ArrayList<UserItem> listFilter = new ArrayList<>(fullListData.subList(0, Math.min(5, fullListData.size())));

                        tempFilterResults.values = listFilter;
                        tempFilterResults.count = listFilter.size();
                    }
                } else {
                    sortFlag=true;
                    // The query is lower-cased and trimmed and each email is lower-cased, so the
                    // query " Tan" matches any email containing "tan".
                    String filterString = charSequence.toString().toLowerCase().trim();
                    FilterResults filterResults = new FilterResults();
                    final List<UserItem> list = emailListAllItems;

                    int count = list.size();
                    // The capacity is the full size, the largest number of matches possible.
                    final ArrayList<UserItem> nlist1 = new ArrayList<>(count);

                    for (int i = 0; i < count; i++) {
                        if ((list.get(i).getUserEmail().toLowerCase()).contains(filterString)) {
                            nlist1.add(list.get(i));
                        }
                    }

                    filterResults.values = nlist1;
                    filterResults.count = nlist1.size();

                    return filterResults;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return tempFilterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            // Only GSuite logins change the shown list; for other logins filteredData stays the
            // list it was given in the constructor.
            if (isGoogleLogin) {
                if (results.values != null) {
                    filteredData = (ArrayList<UserItem>) results.values;
                    if(sortFlag){
                        // Sorts the result list in place using UserItem's natural ordering.
                        Collections.sort(filteredData);
                    }
                } else {
                    // Without result values the adapter shows an empty list.
                    filteredData = new ArrayList<>();
                }
                // A non-empty result redraws the rows; an empty result invalidates the data set.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
