/*
 * Lets the user pick share targets from an expandable, letter-indexed list or a search box, shows
 * each pick as a removable chip, and returns the picks to the caller. initView fills
 * shareBodysSparseArray, keyed by ID, from one of four sources: the intent's "res" extra, the
 * user's children, the cached ConstantVar.SHAREBODYS, or two chained network requests. Only after
 * that does it call initShareBodyListAndSearchAdapter to build the list, search adapter and chips.
 * The list adapter, search adapter and chip row all read that one map, so every add or remove
 * flips isChosen on an entry and calls notifyDataSetChanged. The complete menu item sends the map
 * back as "res" with result code 1.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.peldabex.timerecorder.po.ResponseSchoolTree;
import com.peldabex.timerecorder.po.ResponseSchoolTree.SchoolTree;
import com.peldabex.timerecorder.po.ResponseShareBody;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.po.UserInfo;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.ShareRangeAdapter;
import com.peldabex.timerecorder.ui.adapter.ShareSearchAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.view.AssortView;
import com.peldabex.timerecorder.view.AssortView.OnTouchAssortListener;
import com.peldabex.timerecorder.widget.AutoWrapViewGroup;
import com.peldabex.timerecorder.widget.MyScrollView;
import com.peldabex.timerecorder.widget.RangeTextView;

import java.util.HashMap;

public class ShareRangeActivity extends BaseActivity implements OnClickListener{
	
	private ExpandableListView mListView;
	private ShareRangeAdapter adapter;
	private AssortView assortView;
	private TextView pbLetterNotice;
	private ProgressBar progressBar;
	private AutoCompleteTextView searchEditText;
	/**
	 * Search field height in pixels, 36 dp converted by Util.dip2px; it is applied again after the
	 * adapter is attached in initShareBodyListAndSearchAdapter.
	 */
	public static final int SEARCH_FIELD_HEIGHT=Util.dip2px(36);
	private LinearLayout showRangeLayout;
	private AutoWrapViewGroup showRangeViewGroup;
	
	/**
	 * Holds all selection state, keyed by ShareBody ID, so a duplicate ID keeps only the last put.
	 * Two branches of initView replace it wholesale with the intent's array, so the adapters must
	 * be built after that assignment.
	 */
	private SparseArray<ShareBody> shareBodysSparseArray = new SparseArray<ShareBody>();
	/**
	 * Guards the one-time copy of AutoWrapViewGroup.MAXHEIGHT into the scroll view in
	 * addABodyText; it stays false while MAXHEIGHT is still 0.
	 */
	private boolean scrollMaxHeightIsSet = false;
    public void setTitle(){
    	actionBar.setTitle(R.string.shareRange);
    }
    
	@Override
	public void initView() {
		setContentView(R.layout.activity_share_range);
		mListView = (ExpandableListView) findViewById(R.id.list);
		assortView = (AssortView) findViewById(R.id.assort);
		pbLetterNotice = (TextView) findViewById(R.id.pb_letter_notice);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		
		// The search field is built in code and added as the only child of the chip group. Chips
		// are always inserted at getChildCount()-1, so the field stays last.
		searchEditText=new AutoCompleteTextView(this);
		// Suggestions appear after a single typed character.
		searchEditText.setThreshold(1);
		searchEditText.setBackgroundColor(getResources().getColor(R.color.transparent));
		searchEditText.setMinimumWidth(100);
		searchEditText.setHeight(SEARCH_FIELD_HEIGHT);
		showRangeViewGroup=new AutoWrapViewGroup(this);
		showRangeViewGroup.addView(searchEditText);
		showRangeLayout=(LinearLayout) findViewById(R.id.showRangeLayout);
		showRangeLayout.addView(showRangeViewGroup);
		
		// Hides the soft keyboard when the list starts a fling, so the keyboard does not cover the
		// rows being scrolled.
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					if (getCurrentFocus() != null
							&& getCurrentFocus().getWindowToken() != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Role 2 starts from the caller's previous picks when the intent carries a non-empty "res"
		// array. Otherwise it starts from the logged-in user's children, each pre-chosen. The
		// intent must carry extras, since getExtras() is dereferenced directly.
		if (ConstantVar.CURRENTROLE == 2) {
			if (getIntent().getExtras().<ShareBody>getSparseParcelableArray("res")!=null&&
					getIntent().getExtras().<ShareBody>getSparseParcelableArray("res").size()>0) {
				this.shareBodysSparseArray=getIntent().getExtras().<ShareBody>getSparseParcelableArray("res");
			}
			else{
				if (ConstantVar.USERINFO.getChildren()!=null) {
					for (UserInfo.Child child : ConstantVar.USERINFO.getChildren()) {
						ShareBody shareBody=new ShareBody();
						shareBody.setID(child.getChildrenID());
						shareBody.setIsChosen(true);
						shareBody.setRealName(child.getChildrenName());
						shareBody.setClassID(child.getClassID());
						shareBody.setTermID(child.getTermID());
						shareBodysSparseArray.put(child.getChildrenID(), shareBody);
					}
				}
				
			}
			
			initShareBodyListAndSearchAdapter();
		}
		else if (ConstantVar.GOTSHAREBODY) {
			// Once share bodies have been fetched, a missing or empty "res" falls back to clones
			// of the cached ConstantVar.SHAREBODYS, so toggling isChosen here leaves the cache
			// untouched.
			if (getIntent().getExtras().<ShareBody>getSparseParcelableArray("res")==null||
					getIntent().getExtras().<ShareBody>getSparseParcelableArray("res").size()==0) {
		    	for (int i = 0; i < ConstantVar.SHAREBODYS.size(); i++) {
		    			shareBodysSparseArray.put(((ShareBody) ConstantVar.SHAREBODYS.valueAt(i).clone()).getID(), (ShareBody) ConstantVar.SHAREBODYS.valueAt(i).clone());
				}
			}
			else{
				this.shareBodysSparseArray=getIntent().getExtras().<ShareBody>getSparseParcelableArray("res");
			}
			initShareBodyListAndSearchAdapter();
	    }
		else{
			// First visit: fetch the entries for the user's school and term, then, only on
			// success, the school tree. The list is built only after both succeed; either failure
			// just hides the progress bar and leaves the list unbuilt.
			postParams=new HashMap<>();
			progressBar.setVisibility(View.VISIBLE);
			postParams.put("schoolID", ConstantVar.USERINFO.getSchoolID());
			postParams.put("termID", ConstantVar.USERINFO.getTermID());
			executeRequest(new GsonRequest<ResponseShareBody>("https://api.schoolapp.example/school/searchschoolstudent",postParams, ResponseShareBody.class, new ResponseListener<ResponseShareBody>() {

				@Override
				public void handlerData(ResponseShareBody requestData) {
					// The map keeps the response object while the cache gets a clone, so later
					// isChosen changes here stay out of ConstantVar.SHAREBODYS.
					for (ShareBody shareBody : requestData.getData()) {
						ShareBody mShareBody=(ShareBody) shareBody.clone();
						shareBodysSparseArray.put(shareBody.getID(),shareBody);
						ConstantVar.SHAREBODYS.put(mShareBody.getID(), mShareBody);
					}
					
					executeRequest(new GsonRequest<ResponseSchoolTree>(
							"https://api.schoolapp.example/school/searchschooltree", ResponseSchoolTree.class,new ResponseListener<ResponseSchoolTree>() {

								@Override
								public void handlerData(
										ResponseSchoolTree requestData) {
									ShareBody classBody=null;
									// The tree is walked two levels deep. Each grade's children
									// become unchosen class entries, with the grade name stored as
									// the type and classID set to 0.
									for (SchoolTree schoolTreeGrade : requestData.getData().getChild()) {
										for (SchoolTree schoolTreeClass : schoolTreeGrade.getChild()) {
											classBody=new ShareBody();
											classBody.setID(schoolTreeClass.getID());
											classBody.setRealName(schoolTreeClass.getName());
											classBody.setIsChosen(false);
											classBody.setType(schoolTreeGrade.getName());
											classBody.setClassID(0);
											ConstantVar.SHAREBODYS.put(classBody.getID(), (ShareBody) classBody.clone());
											shareBodysSparseArray.put(classBody.getID(), classBody);
										}
									}
									// build the list once, after every grade has been collected
									ConstantVar.GOTSHAREBODY=true;
									initShareBodyListAndSearchAdapter();
									progressBar.setVisibility(View.GONE);
								}
							}, new ResponseErrorListener() {

								@Override
								public void handlerError(VolleyError volleyError) {
									progressBar.setVisibility(View.GONE);
								}
							}));
				}
			}, new ResponseErrorListener() {

				@Override
				public void handlerError(VolleyError volleyError) {
					progressBar.setVisibility(View.GONE);
				}
			}));
		}
	}
	
	/**
	 * Builds everything that reads shareBodysSparseArray, so it must run once the map is final.
	 * Each initView path calls it once; the network path calls it from the second response
	 * callback.
	 */
	private void initShareBodyListAndSearchAdapter() {
		adapter = new ShareRangeAdapter(this, 
				shareBodysSparseArray);
		mListView.setAdapter(adapter);
		
		// Expands every group so no entries sit behind a collapsed header.
		for (int i = 0, length = adapter.getGroupCount(); i < length; i++) {  
		    mListView.expandGroup(i);  
		} 
		
		assortView.setOnTouchAssortListener(new OnTouchAssortListener() {
			@Override
			public void onTouchAssortListener(String letter) {
				// Maps the touched letter to a group position through the adapter's hash list. A
				// letter with no group gives -1 and leaves the selection unchanged, but the letter
				// bubble is still shown.
				int index=adapter.getAssort().getHashList().indexOfKey(letter);
				if (index!=-1) {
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
		searchEditText.setAdapter(new ShareSearchAdapter(this,
				shareBodysSparseArray));
		searchEditText.setDropDownWidth(Util.getScreenWidth(this));
		searchEditText.setMaxWidth(Util.getScreenWidth(this));
		searchEditText.setOnKeyListener(onKeyListener);
		searchEditText.setSingleLine();
		searchEditText.setHeight(SEARCH_FIELD_HEIGHT);
		// The drop-down hangs below the chip scroll view and spans the full screen width.
		searchEditText.setDropDownAnchor(R.id.showRangeScroll);
		searchEditText.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the typed text before adding the picked entry as a chip; addABodyText
				// ignores entries that are already chosen.
				searchEditText.setText("");
				addABodyText(((ShareSearchAdapter)searchEditText.getAdapter()).getItem(position));
			}
		});
		// Creates a chip for each entry already marked chosen, such as the children in role 2 or
		// the caller's earlier picks, each placed before the search field.
		RangeTextView newText=null;
		for (int i = 0; i < shareBodysSparseArray.size(); i++) {
			if (shareBodysSparseArray.valueAt(i).isIsChosen()) {
				newText=new RangeTextView(this, shareBodysSparseArray.valueAt(i),shareBodysSparseArray.valueAt(i).getClassID());
				newText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removing a chip unchecks the matching map entry by ID and refreshes the
						// list so its checkbox state follows.
						showRangeViewGroup.removeView(v);
						shareBodysSparseArray.get(((RangeTextView)v).getmShareBody().getID()).setIsChosen(false);
						adapter.notifyDataSetChanged();
					}
				});
				showRangeViewGroup.addView(newText, showRangeViewGroup.getChildCount()-1);
			}
		}
	}

	/**
	 * Handles backspace on key-down with the cursor at position 0 and at least one chip; the count
	 * is at least 2 because the search field is counted. It removes the chip just before the
	 * field. For example, with [A, B, field], B is unchosen and removed. Returning true consumes
	 * the key, while every other key falls through.
	 */
	private OnKeyListener onKeyListener=new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.e("1", ""+event.getKeyCode());
			Log.e("2", ""+event.getAction());
			Log.e("3", ""+showRangeViewGroup.getChildCount());
			Log.e("4", ""+searchEditText.getSelectionStart());
			// backspace at the start of the input removes the last chosen entry
			if (event.getKeyCode()==KeyEvent.KEYCODE_DEL&&event.getAction()==KeyEvent.ACTION_DOWN
					&&	showRangeViewGroup.getChildCount()>=2
					&&searchEditText.getSelectionStart()==0) {
				shareBodysSparseArray.get(((RangeTextView)showRangeViewGroup.getChildAt(showRangeViewGroup.getChildCount()-2)).getmShareBody().getID()).setIsChosen(false);
				showRangeViewGroup.removeViewAt(showRangeViewGroup.getChildCount()-2);
				adapter.notifyDataSetChanged();
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Adds a chip unless the map entry with chosenOne's ID is already chosen; chosenOne's ID must
	 * exist in the map, since the lookup result is dereferenced. The first time
	 * AutoWrapViewGroup.MAXHEIGHT is nonzero, the scroll view is capped to it once.
	 */
	public void addABodyText(ShareBody chosenOne){
		if (!shareBodysSparseArray.get(chosenOne.getID()).isIsChosen()) {
			RangeTextView newText=new RangeTextView(this,chosenOne, chosenOne.getClassID());
			shareBodysSparseArray.get(chosenOne.getID()).setIsChosen(true);
			adapter.notifyDataSetChanged();
			newText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showRangeViewGroup.removeView(v);
					shareBodysSparseArray.get(((RangeTextView)v).getmShareBody().getID()).setIsChosen(false);
					adapter.notifyDataSetChanged();
				}
			});
			showRangeViewGroup.addView(newText, showRangeViewGroup.getChildCount()-1);
			if (showRangeViewGroup.MAXHEIGHT!=0&&!scrollMaxHeightIsSet) {
				((MyScrollView)findViewById(R.id.showRangeScroll)).setMaxheight(showRangeViewGroup.MAXHEIGHT);
				scrollMaxHeightIsSet=true;
			}
			// Posting defers the scroll until the new chip has been laid out; scrolling right away
			// would use the old content height.
			Handler mHandler=new Handler();
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					((MyScrollView)findViewById(R.id.showRangeScroll)).fullScroll(View.FOCUS_DOWN);
				}
			});
			
		}
	}

	/**
	 * Scans the chips before the trailing search field for the first one whose entry has this ID,
	 * removes it, unchecks the entry and stops. An ID with no chip changes nothing.
	 */
	public void removeABodyText(int ID){
		int nowCount=showRangeViewGroup.getChildCount();
		for (int i = 0; i < nowCount-1; i++) {
			if (((RangeTextView)showRangeViewGroup.getChildAt(i)).getmShareBody().getID()==ID) {
				showRangeViewGroup.removeViewAt(i);
				shareBodysSparseArray.get(ID).setIsChosen(false);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the view with id screen hides the search cursor and the keyboard.
		if (v.getId() == R.id.screen) { 
		//隐藏软键盘  
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    searchEditText.setCursorVisible(false);  
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘         
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.only_complete, menu);
		// Keeps the complete action always visible in the action bar instead of the overflow menu.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_complete),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.action_complete:
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			// Returns the whole map, chosen and unchosen entries alike, under "res". initView
			// reads the same key, so reopening the screen with this result restores the picks.
			mBundle.putSparseParcelableArray("res", shareBodysSparseArray);
			mIntent.putExtras(mBundle);
			this.setResult(1, mIntent);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives touches that no child view consumed; a finger-down hides the keyboard if a
		// focused window exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) { // 获取手指触摸动作
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
