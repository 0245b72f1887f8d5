/*
 * Lists payment records, one row per PayDetail, each showing the payer's real name, the order time
 * formatted by Util.formatDateTime and a renewal length in months. Rows reuse their views through
 * a ViewHolder stored in the view tag. The list is fixed at construction; the one-argument
 * constructor leaves it empty.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponsePayHitory;
import com.peldabex.timerecorder.util.Util;

import java.util.ArrayList;

public class PayHistoryAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Starts empty so getCount returns 0 when the one-argument constructor is used.
	 */
	private ArrayList<ResponsePayHitory.PayDetail> payList = new ArrayList<ResponsePayHitory.PayDetail>();
	private int type;

	public PayHistoryAdapter(Context context) {
		this.mContext = context;
	}
	
	public PayHistoryAdapter(Context context, ArrayList<ResponsePayHitory.PayDetail> payList, int type) {
		this.mContext = context;
		this.payList = payList;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return payList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The record's SYSID serves as the row id.
		return payList.get(position).getSYSID();
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ResponsePayHitory.PayDetail payDetail = payList.get(position);
		ViewHolder holder;
		if (mView == null) {
			// Inflates with a null parent, and only when no recycled view is passed in.
			mView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_history, null);
			holder = new ViewHolder();
			holder.name = (TextView) mView.findViewById(R.id.name);
			holder.payDate = (TextView) mView.findViewById(R.id.payDate);
			holder.payDetail = (TextView) mView.findViewById(R.id.payDetail);
			mView.setTag(holder);
		} else {
			holder = (ViewHolder) mView.getTag();
		}
		holder.payDate.setText(Util.formatDateTime(payDetail.getOrderTime()));
		holder.name.setText(payDetail.getRealName());
		// The text reads "renewed N months"; a quantity of 3 gives "续费3个月".
		holder.payDetail.setText("续费" + payDetail.getQuantity() + "个月");
		return mView;
	}

	static class ViewHolder {
		TextView name;
		TextView payDate;
		TextView payDetail;
	}

}
