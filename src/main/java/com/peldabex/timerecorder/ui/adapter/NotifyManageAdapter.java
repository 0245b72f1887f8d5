/*
 * Shows notices as rows of type icon and name, sender, receivers, content and date. The list
 * starts empty and is replaced by refreshData. getView reuses rows through a ViewHolder tag and
 * picks the icon and title from the message type, falling back to the sender's avatar for other
 * types.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseNotify;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 校内通知管理列表：类型（学校公告 / 群发通知）、发送人、接收者、内容和时间。
 */
public class NotifyManageAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount is 0 until refreshData supplies a list.
	 */
	private List<ResponseNotify.Notify> data = new ArrayList<ResponseNotify.Notify>();
	private Context mContext;
	/**
	 * Created once from the context and used for every new row.
	 */
	private LayoutInflater mInflater;

	public NotifyManageAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the given list itself. A null list is ignored and the current rows stay.
	 */
	public void refreshData(List<ResponseNotify.Notify> data) {
		if (data != null) {
			this.data = data;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are the notice IDs.
		return data.get(position).getID();
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ResponseNotify.Notify notify = data.get(position);
		ViewHolder holder;
		if (mView == null) {
			// A row is inflated only when none is recycled. Its six views are looked up once here
			// and cached.
			mView = mInflater.inflate(R.layout.item_notify_manage, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) mView.findViewById(R.id.avatar);
			holder.name = (TextView) mView.findViewById(R.id.name);
			holder.description = (TextView) mView.findViewById(R.id.description);
			holder.receivers = (TextView) mView.findViewById(R.id.receivers);
			holder.content = (TextView) mView.findViewById(R.id.content);
			holder.date = (TextView) mView.findViewById(R.id.date);
			mView.setTag(holder);
		} else {
			holder = (ViewHolder) mView.getTag();
		}
		// Types 1 and 3 use fixed icons. Every other type loads the sender's avatar by user ID and
		// is titled 通知. Each branch sets both the icon and the name, so a recycled row keeps
		// nothing from its last use.
		switch (notify.getMessageType()) {
			case 1:	// 校园公告
				holder.avatar.setImageResource(R.drawable.ic_mass);
				holder.name.setText("学校公告");
				break;
			case 3:	// 群发通知
				holder.avatar.setImageResource(R.drawable.ic_announcement);
				holder.name.setText("群发通知");
				break;
			default:
				holder.name.setText("通知");
				ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.kidsapp.example/userhead/" + notify.getSendUserID() + "/100/", holder.avatar, ImageUtils.defaultavatarOption);
				break;
		}
		// "A|B" shows as "A(B)", split at the first "|"; text without "|" shows unchanged.
		String auth = notify.getAuth();
		holder.description.setText(auth.contains("|") ? auth.substring(0, auth.indexOf("|")) + "(" + auth.substring(auth.indexOf("|") + 1) + ")" : auth);
		// The receivers text gets the prefix 发送给：.
		holder.receivers.setText("发送给：" + notify.getReceivers());
		holder.content.setText(notify.getContent());
		// The date is shown as the ready-made text from getApartdDate.
		holder.date.setText(notify.getApartdDate());
		return mView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView description;
		TextView receivers;
		TextView content;
		TextView date;
	}
}
