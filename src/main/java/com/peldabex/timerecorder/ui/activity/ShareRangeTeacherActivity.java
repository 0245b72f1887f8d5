/*
 * Lets the user pick staff entries for a share range from an expandable, letter-indexed list, and
 * returns the selection to the calling screen. Entries come from a static cache in ConstantVar or,
 * on first use, from a network request that also fills that cache. A search field with
 * autocomplete adds entries, and each chosen entry is shown as a RangeTextView chip placed before
 * the search field inside a wrapping view group. The shared state is shareBodysSparseArray, keyed
 * by ID, whose isChosen flags drive the list adapter and the chips. Every change to a flag is
 * followed by adapter.notifyDataSetChanged().
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseShareBody;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.ShareRangeAdapter;
import com.peldabex.timerecorder.ui.adapter.ShareSearchAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.view.AssortView;
import com.peldabex.timerecorder.widget.AutoWrapViewGroup;
import com.peldabex.timerecorder.widget.MyScrollView;
import com.peldabex.timerecorder.widget.RangeTextView;

import java.util.HashMap;

public class ShareRangeTeacherActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Keyed by ShareBody ID. The isChosen flag on each value is the selection state, and the whole
	 * array, chosen and unchosen entries alike, is handed back in onOptionsItemSelected.
	 */
	private SparseArray<ShareBody> shareBodysSparseArray = new SparseArray<>();
	private ExpandableListView mListView;
	private AssortView assortView;
	private TextView pbLetterNotice;
	private AutoCompleteTextView searchEditText;
	private AutoWrapViewGroup showRangeViewGroup;
	private LinearLayout showRangeLayout;
	private ProgressBar progressBar;
	/**
	 * Converted from 36dp to pixels once, when the class loads.
	 */
	public static final int SEARCH_FIELD_HEIGHT = Util.dip2px(36);
	private ShareRangeAdapter adapter;
	/**
	 * Makes sure the scroll container's max height is set only the first time the wrap group
	 * reports a nonzero MAXHEIGHT.
	 */
	private boolean scrollMaxHeightIsSet = false;

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.shareRange);
	}
	@Override
	public void initView() {
		setContentView(R.layout.activity_share_range);
		mListView = (ExpandableListView) findViewById(R.id.list);
		assortView = (AssortView)findViewById(R.id.assort);
		pbLetterNotice = (TextView)findViewById(R.id.pb_letter_notice);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// The search field is the first child of the wrap group. Chips are inserted at
		// getChildCount() - 1, so the field stays the last child and chip indexes run from 0 to
		// count - 2.
		searchEditText = new AutoCompleteTextView(this);
		searchEditText.setThreshold(1);
		searchEditText.setBackgroundColor(getResources().getColor(R.color.transparent));

		searchEditText.setMinimumWidth(100);
		searchEditText.setHeight(SEARCH_FIELD_HEIGHT);
		showRangeViewGroup = new AutoWrapViewGroup(this);
		showRangeViewGroup.addView(searchEditText);
		showRangeLayout = (LinearLayout)findViewById(R.id.showRangeLayout);
		showRangeLayout.addView(showRangeViewGroup);
		/**
		 * 监听列表的滚动，让键盘消失。
		 */
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						// getCurrentFocus() can be null when nothing has focus, so it is checked
						// before asking for a window token.
						if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		/**
		 * 初始化ShareBodys数据，如果有其它的数据要转入，就从传入的数据转换。
		 */
		if(ConstantVar.GOTSHAREBODYTEACHER){
			// On the cached path, a missing or empty "res" extra means no earlier selection was
			// passed in. Each cached entry is then cloned, so toggling isChosen here leaves the
			// cache untouched; otherwise the caller's array is used as is.
			if(getIntent().getExtras().getSparseParcelableArray("res")==null||getIntent().getExtras().getSparseParcelableArray("res").size()==0){
				for(int i = 0;i<ConstantVar.SHAREBODYSTEACHER.size();i++){
					shareBodysSparseArray.put((((ShareBody) ConstantVar.SHAREBODYSTEACHER.valueAt(i).clone())).getID(),(ShareBody) ConstantVar.SHAREBODYSTEACHER.valueAt(i).clone());
				}
			}else{
				shareBodysSparseArray = getIntent().getExtras().getSparseParcelableArray("res");
			}

			initShareBodyListAndSearchAdapter();
		}else{
			// postParams is a field inherited from BaseActivity. The progress bar stays visible
			// until the success or the error callback runs.
			postParams = new HashMap<>();
			progressBar.setVisibility(View.VISIBLE);
			postParams.put("schoolID",ConstantVar.USERINFO.getSchoolID());
			executeRequest(new GsonRequest<ResponseShareBody>(
					"https://api.service.example/user/getemployeelist",
					postParams, ResponseShareBody.class,
					new ResponseListener<ResponseShareBody>() {

						@Override
						public void handlerData(ResponseShareBody requestData) {
							for(ShareBody shareBody:requestData.getData()){
								// The user ID becomes the entry's ID, so the array key and every
								// later get(ID) lookup use it. A separate clone goes into the
								// static cache so it does not share isChosen state with this
								// screen.
								shareBody.setID(shareBody.getUserID());
								ShareBody mShareBody = (ShareBody)shareBody.clone();
								shareBodysSparseArray.put(shareBody.getID(),shareBody);
								ConstantVar.SHAREBODYSTEACHER.put(mShareBody.getID(),mShareBody);
							}
							// Setting this flag sends later openings of this screen down the
							// cached branch, with no request.
							ConstantVar.GOTSHAREBODYTEACHER = true;
							initShareBodyListAndSearchAdapter();
							progressBar.setVisibility(View.GONE);
						}

					},new ResponseErrorListener() {

				@Override
				public void handlerError(VolleyError volleyError) {
					// On failure the progress bar is hidden, and the list and search adapters are
					// never built.
					progressBar.setVisibility(View.GONE);
				}
			}));
		}

	}

	/**
	 * Must run only once shareBodysSparseArray holds its final data, because both adapters are
	 * built over it. It shows the list with every group expanded, wires the letter index and the
	 * search field, then rebuilds chips for entries already chosen.
	 */
	private void initShareBodyListAndSearchAdapter(){
		adapter = new ShareRangeAdapter(this, shareBodysSparseArray);
		mListView.setAdapter(adapter);
		for (int i = 0, length = adapter.getGroupCount(); i < length; i++) {
			mListView.expandGroup(i);
		}

		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			@Override
			public void onTouchAssortListener(String letter) {
				// A letter is mapped to a group position through its index among the keys of the
				// adapter's hash list. A result of -1 means no group for that letter, so there is
				// no jump, but the letter is still shown.
				int index = adapter.getAssort().getHashList().indexOfKey(letter);
				if(index!=-1){
					mListView.setSelectedGroup(index);
				}
				pbLetterNotice.setVisibility(View.VISIBLE);
				pbLetterNotice.setText(letter);
			}
			@Override
			public void onTouchAssortUP() {
				pbLetterNotice.setVisibility(View.GONE);
			}
		});

		searchEditText.setAdapter(new ShareSearchAdapter(this,shareBodysSparseArray));
		searchEditText.setDropDownWidth(Util.getScreenWidth(this));
		searchEditText.setMaxWidth(Util.getScreenWidth(this));
		searchEditText.setOnKeyListener(onKeyListener);
		searchEditText.setSingleLine();
		searchEditText.setHeight(SEARCH_FIELD_HEIGHT);
		searchEditText.setDropDownAnchor(R.id.showRangeScroll);
		searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears the query before adding the chip, so the drop-down closes on an empty
				// field.
				searchEditText.setText("");
				addABodyText(((ShareSearchAdapter)(searchEditText.getAdapter())).getItem(position));
			}
		});
		// Rebuilds chips for entries already marked chosen, for example from a "res" array passed
		// back in. Each chip is inserted just before the search field, keeping the list order.
		for (int i = 0; i < shareBodysSparseArray.size(); i++) {
			if (shareBodysSparseArray.valueAt(i).isIsChosen()) {
				RangeTextView newText = new RangeTextView(this, shareBodysSparseArray.valueAt(i), shareBodysSparseArray.valueAt(i).getClassID());
				newText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a chip removes it and clears the flag on the array's entry with
						// the same ID.
						showRangeViewGroup.removeView(v);
						shareBodysSparseArray.get(((RangeTextView) v).getmShareBody().getID()).setIsChosen(false);
						adapter.notifyDataSetChanged();
					}
				});
				showRangeViewGroup.addView(newText, showRangeViewGroup.getChildCount() - 1);
			}
		}


	}

	/**
	 * Backspace pressed with the caret at the start of the search field deletes the last chip. A
	 * count of at least 2 means at least one chip exists. With 3 chips plus the field the count is
	 * 4, so index 2 is cleared and removed. It returns true only when a chip was deleted;
	 * otherwise normal deletion goes ahead.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			boolean ok = false;
			if(event.getKeyCode()==KeyEvent.KEYCODE_DEL){
				if(event.getAction()==KeyEvent.ACTION_DOWN){
					if(showRangeViewGroup.getChildCount()>=2 && searchEditText.getSelectionStart()==0){
						shareBodysSparseArray.get(((RangeTextView)showRangeViewGroup.getChildAt(showRangeViewGroup.getChildCount()-2)).getmShareBody().getID()).setIsChosen(false);
						showRangeViewGroup.removeViewAt(showRangeViewGroup.getChildCount() - 2);
						adapter.notifyDataSetChanged();
						ok = true;
					}
				}
			}
			return ok;
		}
	};
	/**
	 * Checks the flag on the array's own entry for chosenOne's ID, not on chosenOne itself. An
	 * entry that is already chosen is ignored, so no duplicate chip is made.
	 */
	public void addABodyText(ShareBody chosenOne){
		if(!shareBodysSparseArray.get(chosenOne.getID()).isIsChosen()){
			RangeTextView newText = new RangeTextView(this,chosenOne,chosenOne.getClassID());
				shareBodysSparseArray.get(chosenOne.getID()).setIsChosen(true);
				adapter.notifyDataSetChanged();
			newText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRangeViewGroup.removeView(v);
					shareBodysSparseArray.get(((RangeTextView)v).getmShareBody().getID()).setIsChosen(false);
					adapter.notifyDataSetChanged();
				}
			});
			showRangeViewGroup.addView(newText,showRangeViewGroup.getChildCount() - 1);
			// MAXHEIGHT is read from the wrap group. Once it is nonzero, it caps the scroll
			// container's height a single time, after which the chips scroll.
			if(showRangeViewGroup.MAXHEIGHT!=0 && !scrollMaxHeightIsSet){
				((MyScrollView)findViewById(R.id.showRangeScroll)).setMaxheight(showRangeViewGroup.MAXHEIGHT);
				scrollMaxHeightIsSet = true;
			}

			// Posting delays the scroll until after the new chip has been laid out, so FOCUS_DOWN
			// reaches the new bottom.
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((MyScrollView)findViewById(R.id.showRangeScroll)).fullScroll(View.FOCUS_DOWN);
				}
			});

		}

	}

	/**
	 * The loop stops before the last child, the search field, so the cast only ever meets chips.
	 * It removes the first chip with a matching ID and does nothing if none matches.
	 */
	public void removeABodyText(int ID){
		for(int i = 0;i<showRangeViewGroup.getChildCount()-1;i++){
			if(((RangeTextView)(showRangeViewGroup.getChildAt(i))).getmShareBody().getID()==ID){
				showRangeViewGroup.removeViewAt(i);
				shareBodysSparseArray.get(ID).setIsChosen(false);
				adapter.notifyDataSetChanged();
				break;
			}
		}

	}


	@Override
	public void onClick(View v) {
		// Only the view with id screen is handled: the cursor is hidden and the keyboard closed.
		if(v.getId()==R.id.screen){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			searchEditText.setCursorVisible(false);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.only_complete,menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_complete), MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}


	/**
	 * Result code 1 carries the full array under "res"; the caller reads the isChosen flags to
	 * find the selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_complete:
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSparseParcelableArray("res",shareBodysSparseArray);
				mIntent.putExtras(mBundle);
				setResult(1, mIntent);
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 点击屏幕后，InputMethodManager不会自动隐藏输入法
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only touches that no child view consumed reach this activity-level handler.
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

		return super.onTouchEvent(event);

	}

}
