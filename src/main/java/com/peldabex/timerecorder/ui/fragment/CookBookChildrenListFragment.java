/*
 * Lists the user's children and opens the cookbook screen for the child tapped, passing its
 * children ID as "childid". A child with class ID 0 has not yet been placed in a class, so a
 * reminder is shown instead.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.CookbookActivity;
import com.peldabex.timerecorder.ui.adapter.ChildrenListAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;

/**
 * 选择孩子获取食谱
 */
public class CookBookChildrenListFragment extends BaseFragment {
	
	private ListView childrenList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_children_list,null);
		childrenList = (ListView)contentView.findViewById(R.id.childrenList);
		setTitle(R.string.cookbook);
		// The adapter and the click handler both read ConstantVar.USERINFO.getChildren(), so a
		// click position indexes the same child that the row shows.
		childrenList.setAdapter(new ChildrenListAdapter(AppData.getContext(), ConstantVar.USERINFO.getChildren()));
		childrenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//班级ID为0时提示尚未分班
				if (ConstantVar.USERINFO.getChildren().get(position).getClassID()==0) {
					Util.noClassRemind();
				} else {
					Intent intent = new Intent();
					intent.putExtra("childid", ConstantVar.USERINFO.getChildren().get(position).getChildrenID());
					intent.setClass(getActivity(), CookbookActivity.class);
					getActivity().overridePendingTransition(R.anim.tran_next_in,R.anim.tran_next_in);
					startActivity(intent);
				}
			}
		});
		return contentView;
	}
}
