/*
 * Lets the user pick assessment items, one tab per item group, and sends the picks back to the
 * caller. The tree of groups and the list of pick maps either come in through the intent, when an
 * earlier pass is being edited, or the tree is loaded from the server and paired with new empty
 * maps. initTabGrid builds the tab strip and initStarList shows the chosen tab's items; both index
 * the same two lists by chosenNum. On "complete", each group's count is set from its map size and
 * both lists are returned as the result.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.AssessItem;
import com.peldabex.timerecorder.po.ResponseAssessItemTree;
import com.peldabex.timerecorder.po.ResponseAssessItemTree.AssessItemTree;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.po.UserInfo;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.AssessStarAdapter;
import com.peldabex.timerecorder.ui.adapter.AssessTabAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddAssessActivity extends BaseActivity {

	/**
	 * Only assigned when the current role is 2; any later use is guarded by the same role check.
	 */
	private UserInfo.Child		child;
	private ListView			assessListView;
	private GridView			assessTabGrid;

	private AssessStarAdapter	assessStarAdapter;
	private AssessTabAdapter	assessTabAdapter;
	/**
	 * Index of the selected tab. It is shared by assessItemTree and assessList, so both lists must
	 * have an entry at this position.
	 */
	private int					chosenNum		= 0;

	/**
	 * Parallel to assessItemTree: entry i holds the picks for group i, keyed by Integer.
	 */
	private ArrayList<Map<Integer, AssessItem>>				assessList;
	private ArrayList<AssessItemTree>	assessItemTree;
	private HorizontalScrollView scrollLayout;

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.compose_assess);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_assess);
		if(ConstantVar.CURRENTROLE == 2){
			// The "index" extra selects which of the user's children this is for, defaulting to
			// the first.
			child = ConstantVar.USERINFO.getChildren().get(getIntent().getIntExtra("index", 0));
		}
		scrollLayout = ((HorizontalScrollView) findViewById(R.id.scrollLayout));
		assessTabGrid = ((GridView) findViewById(R.id.assessTabGridView));
		assessListView = ((ListView) findViewById(R.id.listView));
		
		// The extras are read as the edit case only when an "assessList" key is present;
		// "assessItemTree" is then expected alongside it.
		if (!getIntent().getExtras().containsKey("assessList")) {
			getAssessItemFromCloud();
		}else {
			assessItemTree = ((ArrayList<AssessItemTree>)getIntent().getExtras().getSerializable("assessItemTree"));
			assessList = ((ArrayList<Map<Integer, AssessItem>>) getIntent().getExtras().getSerializable("assessList"));
			initTabGrid();
			initStarList();
		}

	}

	private void getAssessItemFromCloud() {
		postParams = new HashMap<>();
		// The school id gets ",-1" appended, so a school id of 12 is sent as "12,-1".
		postParams.put("SCHOOL_ID", (ConstantVar.CURRENTROLE == 2 ? child.getSchoolID() : ConstantVar.USERINFO
				.getSchoolID()) + ",-1");
		executeRequest(new GsonRequest<ResponseAssessItemTree>("https://api.app.example/assess/GetAssessItemTree",
				postParams, ResponseAssessItemTree.class,
				new ResponseListener<ResponseAssessItemTree>() {

					@Override
					public void handlerData(ResponseAssessItemTree requestData) {
						assessItemTree = requestData.getData();
						initTabGrid();
						// One empty map per group keeps the indexes aligned with assessItemTree.
						// The tab grid is already built above, but it reads assessList only when a
						// tab is clicked. initStarList reads it at once, so the list must be
						// filled before it runs.
						assessList = new ArrayList<Map<Integer,AssessItem>>();
						for (AssessItemTree tree:assessItemTree){
							assessList.add(new HashMap<Integer,AssessItem>());
						}
						initStarList();
					}

					@Override
					public void handlerError(ResponseJSON responseJSON) {
						// Both the server-error and network-error paths close the screen rather
						// than leave it without data.
						finish();
					}

				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {
						// 取不到评价项目时关闭, 不留下空的编辑页
						finish();
					}
				}));
	}

	private void initTabGrid() {
		for (AssessItemTree temp:assessItemTree){
			temp.setChosen(false);
		}
		// All flags are cleared first because trees passed back in through the intent may still
		// carry an old selection.
		assessItemTree.get(chosenNum).setChosen(true);
		assessTabAdapter = new AssessTabAdapter(this, assessItemTree);
		assessTabGrid.setAdapter(assessTabAdapter);
		assessTabGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				assessItemTree.get(chosenNum).setChosen(false);
				assessItemTree.get(position).setChosen(true);
				chosenNum = position;
				// Points the star adapter at the new group's items and that group's own pick map,
				// so picks stay separate per tab.
				assessStarAdapter.resetData(assessItemTree.get(position).getAssessItemList(), assessList.get(position),assessItemTree.get(position).getAssessItemName());
				for (int i = 0; i < assessList.size(); i++) {
					Map<Integer, AssessItem> map = assessList.get(i);
					// Each tab's count is refreshed from its map size, so picks made on the tab
					// being left show up on its tab.
					assessItemTree.get(i).setNum(map.size());
				}
				// Tabs are 120dp wide, so clicking tab 3 scrolls the strip to 360dp, bringing that
				// tab to the left edge.
				scrollLayout.smoothScrollTo(position * Util.dip2px(120), 0);
				assessTabAdapter.notifyDataSetChanged();
			}
		});
		// The grid is sized to hold every tab in one row inside the horizontal scroll view: 5
		// groups give a 600dp by 60dp grid with 5 fixed 120dp columns.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(assessItemTree.size() * Util.dip2px(120), Util.dip2px(60));
		assessTabGrid.setLayoutParams(params);
		assessTabGrid.setColumnWidth(Util.dip2px(120));
		assessTabGrid.setStretchMode(GridView.NO_STRETCH);
		assessTabGrid.setNumColumns(assessItemTree.size());

	}

	private void initStarList() {

		assessStarAdapter = new AssessStarAdapter(this, assessItemTree.get(chosenNum).getAssessItemList(),
				assessList.get(chosenNum), false);
		assessListView.setAdapter(assessStarAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_assess, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_complete:
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			// Counts are synced again here because a pick may have been made since the last tab
			// click.
			for (int i = 0; i < assessItemTree.size(); i++) {
				assessItemTree.get(i).setNum(assessList.get(i).size());
			}
			// The picks go back under "starList", while the intent that opens this screen uses
			// "assessList".
			mBundle.putSerializable("starList", assessList);
			mBundle.putSerializable("assessItemTree", assessItemTree);
			mIntent.putExtras(mBundle);
			setResult(RESULT_OK, mIntent);
			onBackPressed();
			break;
		}
		// Reached after "complete" too, so the result comes from the superclass in every case.
		return super.onOptionsItemSelected(item);
	}
}
