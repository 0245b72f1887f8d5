/*
 * Lists the roles a user can switch between, each with a name, a description and a marker. The
 * marker shows only when the hosting ListView reports that row as checked. Roles arrive through
 * reFreshRole, which swaps the list and redraws. Check state is read straight from the ListView
 * passed in, so that view needs a choice mode set for any marker to appear.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseRole;
import com.peldabex.timerecorder.po.UserInfo;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class RoleChangeAdapter extends BaseAdapter {
    private List<ResponseRole.Role> roles = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private ListView listView;
    /**
     * Captured once at construction, so every row shows the avatar of the user logged in at that
     * moment, not one per role.
     */
    private UserInfo userInfo = ConstantVar.USERINFO;


    public RoleChangeAdapter(Context mContext, ListView listView) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return roles.size();
    }

    @Override
    public Object getItem(int position) {
        return roles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return roles.get(position).getID();
    }


    /**
     * Keeps the caller's list reference instead of copying it, so later changes to that list show
     * on the next redraw.
     */
    public void reFreshRole(List<ResponseRole.Role> roles) {
        this.roles = roles;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ResponseRole.Role role = roles.get(position);
        ViewHolder holder = null;
        // Only a new row inflates and caches its child views in a ViewHolder; recycled rows reuse
        // the holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_role, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.selector = (ImageView) convertView.findViewById(R.id.selector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageUtils.getImageLoader(AppData.getContext()).
                displayImage("https://photo.example/userhead/" + userInfo.getUserID() + "/100/",
                        holder.avatar, ImageUtils.defaultavatarOption);
        holder.name.setText(role.getName());
        holder.description.setText(role.getRole());
        // Visibility is set on both branches because a recycled row may still carry the marker
        // state of another position.
        if (listView.isItemChecked(position)) {
            holder.selector.setVisibility(View.VISIBLE);
        } else {
            holder.selector.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageLoader.ImageContainer avartarRequest;
        TextView name;
        ImageView avatar;
        TextView description;
        ImageView selector;
    }
}
