/*
 * Feeds a spinner from a list of relationship labels, where the closed spinner can show custom
 * text in place of the last label while the drop-down keeps every original label. setOther stores
 * that text and asks the spinner to redraw, and getView checks it only at the last position.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;

import java.util.ArrayList;

public class RelationShipAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> relationShips;
    /**
     * Custom text for the last position; the empty string means no override, so the stored label
     * is shown.
     */
    private String other;

    public RelationShipAdapter(Context mContext, ArrayList<String> relationShips) {
        this.mContext = mContext;
        this.relationShips = relationShips;
        this.other = "";
    }

    @Override
    public int getCount() {
        return relationShips.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the last slot's display text and redraws. With labels A, B, Other and
     * setOther("Uncle"), selecting the last item shows Uncle, yet the drop-down still lists Other.
     */
    public void setOther(String other) {
        this.other = other;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and does not reuse convertView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_spinner_text, null);
        if (position < relationShips.size() - 1) {
            ((TextView) view.findViewById(R.id.text)).setText(relationShips.get(position));
        } else if (position == relationShips.size() - 1) {
            if ("".equals(other)) {
                ((TextView) view.findViewById(R.id.text)).setText(relationShips.get(position));
            } else {
                ((TextView) view.findViewById(R.id.text)).setText(other);
            }
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_text_dropdown, null);
        ((TextView) view.findViewById(R.id.text)).setText(relationShips.get(position));
        return view;
    }
}
