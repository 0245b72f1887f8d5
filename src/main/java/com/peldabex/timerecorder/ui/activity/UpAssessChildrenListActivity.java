/*
 * Shows the current user's children in a list and opens UpAssessActivity for the tapped one. It
 * passes the list position as "index", so that screen picks the same entry from
 * ConstantVar.USERINFO children.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.ChildrenListAdapter;
import com.peldabex.timerecorder.util.ConstantVar;

public class UpAssessChildrenListActivity extends BaseActivity{

	private ListView childrenList;
	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.compose_assess);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_children_list);
		childrenList = (ListView)findViewById(R.id.childrenList);
		// The adapter gets the application context and the same children list that
		// UpAssessActivity reads, so positions match as long as that list is unchanged.
		childrenList.setAdapter(new ChildrenListAdapter(AppData.getContext(), ConstantVar.USERINFO.getChildren()));
		childrenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("index", position);
				intent.setClass(UpAssessChildrenListActivity.this,UpAssessActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			}
		});
	}
}
