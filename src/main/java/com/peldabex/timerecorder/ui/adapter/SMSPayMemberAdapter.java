/*
 * Shows the parents tied to one child, with their due date and contact details, plus a pay button
 * that opens the order screen for that parent. The child's ID and name and the price given at
 * construction are the same for every row and travel with each order request; only the parent
 * fields vary per row. The order screen's result returns to the activity that owns this adapter.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseMemberState;
import com.peldabex.timerecorder.ui.activity.SubmitOrderActivity;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

public class SMSPayMemberAdapter extends BaseAdapter {
    private ArrayList<ResponseMemberState.Parent> parentList = new ArrayList<ResponseMemberState.Parent>();
    /**
     * Must be an Activity, because the pay button casts it to start the order screen for a result
     * and to set the transition.
     */
    private Context mContext;
    private int type;
    private String childName;
    private Double price;
    private int childId;

    public SMSPayMemberAdapter(Context mContext, ArrayList<ResponseMemberState.Parent> parentList, int type, Double price, int childId, String childName) {
        this.mContext = mContext;
        this.parentList = parentList;
        this.type = type;
        this.price = price;
        this.childId = childId;
        this.childName = childName;
    }

    @Override
    public int getCount() {
        return parentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return parentList.get(position).getParentsID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ResponseMemberState.Parent parents = parentList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // A new row looks up its views once and stores them as the tag; recycled rows take
            // them from the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sms_pay_member, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.pay = (TextView) convertView.findViewById(R.id.pay);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageUtils.getImageLoader(AppData.getContext()).
                displayImage("https://photo.example/userhead/" + parents.getParentsID() + "/100/",
                        holder.avatar, ImageUtils.defaultavatarOption);

        holder.description.setText(parents.getMaturityDay());
        // Builds name(mobile): name X with mobile 123 gives X(123). String.valueOf turns a null
        // name into the text null.
        holder.name.setText(new StringBuilder(String.valueOf(parents.getParentsName())).append("(").append(parents.getMobile()).append(")").toString());
        // The listener is replaced on each bind, so a recycled row's button always acts for the
        // parent now shown, captured by the final local.
        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name", parents.getParentsName());
                intent.putExtra("date", parents.getMaturityTime());
                intent.putExtra("maturityStatus", parents.getMaturityStatus());

                intent.putExtra("id", parents.getParentsID());
                intent.putExtra("price", price);
                // Sends order type 2 for every row.
                intent.putExtra("type", 2);
                intent.putExtra("childId", childId);
                intent.putExtra("childName", childName);
                intent.putExtra("tel", parents.getMobile());
                // Request code 0 identifies this launch when the result comes back to the owning
                // activity.
                intent.setClass(mContext, SubmitOrderActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 0);
                ((Activity) mContext).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView avatar;
        TextView description;
        TextView pay;
    }
}
