/*
 * A fixed three-icon adapter for the remark-level spinner. Position 0 maps to level 3 (smile), 1
 * to level 2 and 2 to level 1 (cry), which matches the icons AssessRemarkAdapter shows for those
 * levels.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldabex.timerecorder.R;

/**
 * 评语等级下拉框的三个图标，依次为好、中、差，与 ConstantVar.ASSESSSTRING 的默认评语一一对应；
 * 上传时 RemarkLevel = 3 - 选中位置。
 */
public class AssessRemarkIconAdapter extends BaseAdapter {

	/**
	 * The order matters: the spinner position is turned into a level as 3 - position.
	 */
	private static final int[] ICONS = { R.drawable.ic_smile, R.drawable.ic_remark_middle, R.drawable.ic_cry };

	private Context mContext;

	public AssessRemarkIconAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the drawable resource id, not a view or level.
		return ICONS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Each row is inflated once; reused rows only get their icon replaced.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assess_remark_icon, null);
		}
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(ICONS[position]);
		return convertView;
	}
}
