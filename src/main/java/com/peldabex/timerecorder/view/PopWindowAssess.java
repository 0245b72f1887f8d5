/*
 * Builds a popup showing one assessment item's name and an overall star rating (level), then one
 * row for each chosen sub-item with its own stars. Sub-item names come from the item tree's
 * children, collected by ID into a SparseArray and looked up once for each entry of chosenItems.
 * The close button dismisses the popup.
 */
package com.peldabex.timerecorder.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.AssessItem;
import com.peldabex.timerecorder.po.ResponseAssessItemTree.AssessItemTree;

import java.util.Map;

/**
 * 发评价界面点一条评价时弹出的详情：评价项名字、平均星级，和选中的每个子项的星级。
 * 点外面或“关闭”消失。
 */
public class PopWindowAssess extends PopupWindow {

	public PopWindowAssess(Context context, Map<Integer, AssessItem> chosenItems, AssessItemTree assessItemTree, int level) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.popup_assess, null);
		((TextView) contentView.findViewById(R.id.title)).setText(assessItemTree.getAssessItemName());
		((RatingBar) contentView.findViewById(R.id.rating)).setRating(level);

		// 子项ID到名字
		SparseArray<String> names = new SparseArray<String>();
		// A tree without children leaves names empty, so every row falls back to the lookups
		// below.
		if (assessItemTree.getAssessItemList() != null) {
			for (AssessItemTree child : assessItemTree.getAssessItemList()) {
				names.put(child.getSchoolAssessItemID(), child.getAssessItemName());
			}
		}
		LinearLayout itemList = (LinearLayout) contentView.findViewById(R.id.itemList);
		for (Map.Entry<Integer, AssessItem> entry : chosenItems.entrySet()) {
			AssessItem item = entry.getValue();
			// Tries the item's own ID first; if no child has that ID, it tries the map key, and if
			// that also misses it uses the item's parent name.
			String name = names.get(item.getAssessItemID());
			if (name == null) {
				name = names.get(entry.getKey(), item.getParentItemName());
			}
			// Passing itemList as parent with attachToRoot false keeps the row's layout params
			// from its XML; addView attaches the row afterwards.
			View row = inflater.inflate(R.layout.item_popup_assess, itemList, false);
			((TextView) row.findViewById(R.id.name)).setText(name);
			((RatingBar) row.findViewById(R.id.rating)).setRating(item.getStarLevel());
			itemList.addView(row);
		}
		contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(contentView);
		// 85% of the screen width, e.g. 1080 px gives 918.
		setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so together with the background set below a tap outside
		// the popup dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景点外面才会消失
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
