/*
 * Searches groups held in a two-level sparse array and lists the matches with name and avatar.
 * Nothing shows until the filter from getFilter runs. performFiltering collects every group whose
 * name contains the query, and publishResults copies those into the adapter's own flat list and
 * redraws. getCount, getItem and getView all read that flat list, never the source.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseGroups;
import com.peldabex.timerecorder.util.ImageUtils;

public class ShareGroupUpSearchAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    /**
     * An outer array of inner arrays of groups; the search walks only the values, so neither
     * level's keys affect it.
     */
    private final SparseArray<SparseArray<ResponseGroups.Group>> shareBodySparseArray;
    private LayoutInflater inflater;
    private ShareBodyFilter filter;
    /**
     * Flat, ID-keyed search result. SparseArray keeps keys sorted, so rows appear in ascending
     * group ID order, and a group found in two inner arrays appears only once.
     */
    private SparseArray<ResponseGroups.Group> filterBodySparseArray = new SparseArray<ResponseGroups.Group>();


    public ShareGroupUpSearchAdapter(Context mContext, SparseArray<SparseArray<ResponseGroups.Group>> shareBodySparseArray) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // A null source becomes empty so the filter loops can run without null checks.
        this.shareBodySparseArray = shareBodySparseArray == null ? new SparseArray<SparseArray<ResponseGroups.Group>>() : shareBodySparseArray;

    }

    @Override
    public int getCount() {
        return filterBodySparseArray.size();
    }

    @Override
    public ResponseGroups.Group getItem(int position) {
        // The position indexes the sorted result, not any position in the source.
        return filterBodySparseArray.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return filterBodySparseArray.valueAt(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResponseGroups.Group shareBody = filterBodySparseArray.valueAt(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_search, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(shareBody.getName());
        ImageUtils.getImageLoader(AppData.getContext()).
                displayImage("https://photo.example/userhead/" + shareBody.getID() + "/100/",
                        holder.avatar, ImageUtils.defaultavatarOption);
        return convertView;
    }


    static class ViewHolder {
        TextView name;
        ImageView avatar;
        TextView description;

    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so repeated calls return the same filter.
        if (filter == null) {
            filter = new ShareBodyFilter();
        }
        return filter;
    }

    private class ShareBodyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // We implement here the filter logic
            SparseArray<ResponseGroups.Group> filterList = new SparseArray<ResponseGroups.Group>();
            // A null query sets no values, so publishResults sees null and leaves the list empty.
            if (prefix != null) {
                for (int i = 0; i < shareBodySparseArray.size(); i++) {
                    for (int j = 0; j < shareBodySparseArray.valueAt(i).size(); j++) {
                        // Plain case-sensitive substring match: the query ab matches Cab but not
                        // AB.
                        if (shareBodySparseArray.valueAt(i).valueAt(j).getName().contains(prefix.toString())) {
                            filterList.put(shareBodySparseArray.valueAt(i).valueAt(j).getID(),shareBodySparseArray.valueAt(i).valueAt(j));
                        }
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            SparseArray<ResponseGroups.Group> filterList = (SparseArray<ResponseGroups.Group>) results.values;
            if (filterBodySparseArray == null) {
                filterBodySparseArray = new SparseArray<ResponseGroups.Group>();
            }
            // Old matches are cleared first, so each result replaces the last one instead of
            // adding to it.
            if (filterBodySparseArray.size() > 0) {
                filterBodySparseArray.clear();
            }

            if (filterList != null && filterList.size() > 0) {
                for (int i = 0; i < filterList.size(); i++) {
                    // Copies into the existing array instead of keeping the worker's array.
                    filterBodySparseArray.put(filterList.valueAt(i).getID(), filterList.valueAt(i));
                }
            }
            notifyDataSetChanged();
        }
    }
}
