/*
 * Lets the user pick departments as share targets and shows each pick as a removable chip in front
 * of an inline search field. Departments come from a cached map in ConstantVar or, on first use,
 * from two chained network requests that also fill that cache. The local sparse array keyed by ID
 * is the single record of which entries are chosen; the list adapter, the search adapter and the
 * chip handlers all read or flip its chosen flags and then refresh the list. Pressing the complete
 * action returns the whole array to the caller, which can pass it back under the same key to
 * reopen with the same picks.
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
import android.widget.AbsListView.OnScrollListener;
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
import com.peldabex.timerecorder.po.ResponseDept;
import com.peldabex.timerecorder.po.ResponseShareBody;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.ShareRangeAdapter;
import com.peldabex.timerecorder.ui.adapter.ShareSearchAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.view.AssortView;
import com.peldabex.timerecorder.widget.AutoWrapViewGroup;
import com.peldabex.timerecorder.widget.MyScrollView;
import com.peldabex.timerecorder.widget.RangeTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareRangeDepartmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Height of the search field in pixels, converted once from 36 dip when the class loads.
     */
    public static final int SEARCH_FIELD_HEIGHT = Util.dip2px(36.0f);
    /**
     * Every selectable entry keyed by its ID; the isIsChosen flag on each value is what the list,
     * the search drop-down and the chips all reflect.
     */
    private SparseArray<ResponseShareBody.ShareBody> shareBodysSparseArray = new SparseArray<>();
    private ExpandableListView mListView;
    private ShareRangeAdapter adapter;
    private AutoCompleteTextView searchEditText;
    private AutoWrapViewGroup showRangeViewGroup;
    private LinearLayout showRangeLayout;
    private AssortView assortView;
    private ProgressBar progressBar;
    private TextView pbLetterNotice;
    /**
     * Keeps the scroll view's maximum height from being set more than once.
     */
    private boolean scrollMaxHeightIsSet = false;
    /**
     * Filled from the first request's response.
     */
    private ArrayList<ResponseShareBody.ShareBody> employeeList;

    @Override
    public void setTitle() {
        actionBar.setTitle(R.string.shareRange);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_share_range);
        mListView = (ExpandableListView) findViewById(R.id.list);
        assortView = (AssortView) findViewById(R.id.assort);
        pbLetterNotice = (TextView) findViewById(R.id.pb_letter_notice);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The search field is built in code and becomes the first child of the wrap group; chips
        // are later inserted at childCount - 1, so the field always stays last.
        searchEditText = new AutoCompleteTextView(this);
        searchEditText.setThreshold(1);
        searchEditText.setBackgroundColor(getResources().getColor(R.color.transparent));
        searchEditText.setMinimumWidth(100);
        searchEditText.setHeight(SEARCH_FIELD_HEIGHT);
        showRangeViewGroup = new AutoWrapViewGroup(this);
        showRangeViewGroup.addView(searchEditText);
        showRangeLayout = (LinearLayout) findViewById(R.id.showRangeLayout);
        showRangeLayout.addView(showRangeViewGroup);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // A fling means the user is browsing the list, so the keyboard is closed to
                    // free screen space.
                    case OnScrollListener.SCROLL_STATE_FLING: //列表惯性滑动时收起软键盘
                        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // When the cache is filled, a non-empty array passed in under "res" restores the caller's
        // previous picks; otherwise each cached entry is cloned so that changing chosen flags here
        // does not alter the shared cache.
        if (ConstantVar.GOTSHAREBODYDEPARTMENT) {
            if (getIntent().getExtras().<ResponseShareBody.ShareBody>getSparseParcelableArray("res") == null || getIntent().getExtras().<ResponseShareBody.ShareBody>getSparseParcelableArray("res").size() == 0) {
                for (int i = 0; i < ConstantVar.SHAREBODYSDEPARTMENT.size(); i++) {
                    shareBodysSparseArray.put(((ResponseShareBody.ShareBody) ConstantVar.SHAREBODYSDEPARTMENT.valueAt(i).clone()).getID(), (ResponseShareBody.ShareBody) ConstantVar.SHAREBODYSDEPARTMENT.valueAt(i).clone());
                }
            } else {
                shareBodysSparseArray = getIntent().getExtras().<ResponseShareBody.ShareBody>getSparseParcelableArray("res");
            }
            initShareBodyListAndSearchAdapter();
        } else {
            // First use: fetch the employee list, then in its success callback fetch the
            // departments, so the second request only starts after the first succeeds.
            postParams = new HashMap<>();
            postParams.put("SchoolID", ConstantVar.USERINFO.getSchoolID());
            executeRequest(new GsonRequest<>("https://api.app.example/user/getemployeeAlllist", postParams, ResponseShareBody.class, new ResponseListener<ResponseShareBody>() {
                @Override
                public void handlerData(ResponseShareBody requestData) {
                    employeeList = requestData.getData();

                    postParams = new HashMap<>();
                    postParams.put("School_ID", ConstantVar.USERINFO.getSchoolID());
                    executeRequest(new GsonRequest<>("https://api.app.example/dept/search", postParams, ResponseDept.class, new ResponseListener<ResponseDept>() {
                        @Override
                        public void handlerData(ResponseDept requestData) {
                            for (ResponseDept.Dept dept : requestData.getData()) {
                                // Department ID 1 and departments with no staff are not offered.
                                if (dept.getDept_ID() == 1 || dept.getStaff_Counts() == 0) {
                                    continue;
                                }
                                //新建一个群组，设置属性
                                ResponseShareBody.ShareBody deptBody = new ResponseShareBody.ShareBody();
                                deptBody.setID(dept.getDept_ID());
                                deptBody.setRealName(dept.getSchool_Dept_Name());
                                deptBody.setIsChosen(false);
                                deptBody.setType("部门");
                                deptBody.setClassID(0);

                                // The cache gets a clone and the local array the original, so
                                // later selections here do not leak into the cache.
                                ResponseShareBody.ShareBody mShareBody = (ResponseShareBody.ShareBody) deptBody.clone();
                                //存放在部门集合中
                                ConstantVar.SHAREBODYSDEPARTMENT.put(deptBody.getID(), mShareBody);
                                shareBodysSparseArray.put(deptBody.getID(), deptBody);
                            }

                            // Marks the cache as filled so later openings skip both requests; the
                            // progress bar is hidden only on this success path.
                            ConstantVar.GOTSHAREBODYDEPARTMENT = true;
                            initShareBodyListAndSearchAdapter();
                            progressBar.setVisibility(View.GONE);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void handlerError(VolleyError volleyError) {

                        }
                    }));
                }
            }, new ResponseErrorListener() {
                @Override
                public void handlerError(VolleyError volleyError) {

                }
            }));
        }
    }

    /**
     * Needs shareBodysSparseArray to be filled first; builds both adapters over that same array,
     * so a flag change made through either one is seen by the other.
     */
    private void initShareBodyListAndSearchAdapter() {
        adapter = new ShareRangeAdapter(this, shareBodysSparseArray);
        mListView.setAdapter(adapter);
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {//默认全部展开
            mListView.expandGroup(i);
        }
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String letter) {
                // The letter's index in the adapter's assort map is used as the group position; -1
                // means no group for that letter, so the list stays put but the letter is still
                // shown.
                int position = adapter.getAssort().getHashList().indexOfKey(letter);
                if (position != -1) {
                    mListView.setSelectedGroup(position);
                }
                pbLetterNotice.setVisibility(View.VISIBLE);
                pbLetterNotice.setText(letter);
            }

            @Override
            public void onTouchAssortUP() {
                pbLetterNotice.setVisibility(View.GONE);
            }
        });
        // Drop-down matches start after one typed character because of the threshold set in
        // initView.
        searchEditText.setAdapter(new ShareSearchAdapter(this, shareBodysSparseArray));
        searchEditText.setDropDownWidth(Util.getScreenWidth(this));
        searchEditText.setMaxWidth(Util.getScreenWidth(this));
        searchEditText.setOnKeyListener(onKeyListener);
        searchEditText.setSingleLine();
        searchEditText.setHeight(SEARCH_FIELD_HEIGHT);
        // The suggestion list is anchored to the chip scroll area and widened to the screen width.
        searchEditText.setDropDownAnchor(R.id.showRangeScroll);
        searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The typed text is cleared before the chip is added so the field is empty again
                // for the next search.
                searchEditText.setText("");
                addABodyText(((ShareSearchAdapter) searchEditText.getAdapter()).getItem(position));
            }
        });
        // Recreates a chip for every entry already marked chosen, e.g. picks restored from the
        // intent, each placed just before the search field.
        for (int i = 0; i < shareBodysSparseArray.size(); i++) {
            if (shareBodysSparseArray.valueAt(i).isIsChosen()) {
                RangeTextView newText = new RangeTextView(this, shareBodysSparseArray.valueAt(i), shareBodysSparseArray.valueAt(i).getClassID());
                newText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRangeViewGroup.removeView(v);
                        // Unchecking goes through the array by ID, so the list adapter sees the
                        // change after the refresh.
                        shareBodysSparseArray.get(((RangeTextView) v).getmShareBody().getID()).setIsChosen(false);
                        adapter.notifyDataSetChanged();
                    }
                });
                showRangeViewGroup.addView(newText, showRangeViewGroup.getChildCount() - 1);
            }
        }
    }


    /**
     * Does nothing if the entry with this ID is already chosen, so picking the same department
     * twice adds only one chip; the flag is set on the array's object, not on the passed one.
     */
    public void addABodyText(final ResponseShareBody.ShareBody shareBody) {
        if (!shareBodysSparseArray.get(shareBody.getID()).isIsChosen()) {
            RangeTextView newText = new RangeTextView(this, shareBody, shareBody.getClassID());
            shareBodysSparseArray.get(shareBody.getID()).setIsChosen(true);
            adapter.notifyDataSetChanged();
            newText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRangeViewGroup.removeView(v);
                    shareBodysSparseArray.get(((RangeTextView) v).getmShareBody().getID()).setIsChosen(false);
                    adapter.notifyDataSetChanged();
                }
            });
            showRangeViewGroup.addView(newText, showRangeViewGroup.getChildCount() - 1);
            // MAXHEIGHT is only nonzero once the wrap group has worked it out; the cap is copied
            // to the scroll view the first time it is available.
            if (showRangeViewGroup.MAXHEIGHT != 0 && !scrollMaxHeightIsSet) {
                MyScrollView myScrollView = (MyScrollView) findViewById(R.id.showRangeScroll);
                myScrollView.setMaxheight(showRangeViewGroup.MAXHEIGHT);
                scrollMaxHeightIsSet = true;
            }
            // Posting the scroll defers it until the new chip has been laid out, so scrolling to
            // the bottom includes the new row.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                public void run() {
                    MyScrollView myScrollView = (MyScrollView) findViewById(R.id.showRangeScroll);
                    //将滚动条移动到最底部
                    myScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }


    }

    /**
     * Stops before the last child because that is the search field, so every cast in the loop is
     * to a real chip; the first matching chip is removed and an unknown ID leaves everything
     * unchanged.
     */
    public void removeABodyText(int ID) {
        for (int i = 0; i < showRangeViewGroup.getChildCount() - 1; i++) {
            if (((RangeTextView) showRangeViewGroup.getChildAt(i)).getmShareBody().getID() == ID) {
                showRangeViewGroup.removeViewAt(i);
                shareBodysSparseArray.get(ID).setIsChosen(false);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Backspace with the cursor at the start of the field removes the newest chip, the one right
     * before the field.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // At least two children means at least one chip exists besides the search field.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && showRangeViewGroup.getChildCount() >= 2) {
                if (searchEditText.getSelectionStart() == 0) {
                    // With children chip A, chip B and the field (count 3), index 3 - 2 = 1
                    // selects chip B; its flag is cleared before the view is removed and the key
                    // is consumed.
                    shareBodysSparseArray.get(((RangeTextView) showRangeViewGroup.getChildAt(showRangeViewGroup.getChildCount() - 2)).getmShareBody().getID()).setIsChosen(false);
                    showRangeViewGroup.removeViewAt(showRangeViewGroup.getChildCount() - 2);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
            // Any other key, or backspace with text before the cursor, is left to the field's
            // normal handling.
            return false;
        }
    };


    @Override
    public void onClick(View v) {
        // Only the view with id screen reacts: the cursor is hidden and the keyboard closed.
        if (v.getId() == R.id.screen) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 关闭软键盘
            searchEditText.setCursorVisible(false);// 失去光标
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The complete action is always shown in the action bar rather than moved to the overflow.
        getMenuInflater().inflate(R.menu.only_complete, menu);
        MenuItemCompat.setShowAsAction(
                menu.findItem(R.id.action_complete),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_complete:
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // The whole array, chosen and unchosen entries alike, is returned under "res" with
                // result code 1; the caller reads the chosen flags.
                mBundle.putSparseParcelableArray("res", shareBodysSparseArray);
                mIntent.putExtras(mBundle);
                this.setResult(1, mIntent);
                this.finish();
                break;
        }
        // Complete still falls through to the superclass after finishing.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Touches that reach the activity itself, outside views that consumed them, close the
        // keyboard on the first down event.
        if (me.getAction() == MotionEvent.ACTION_DOWN) //把操作放在用户点击的时候
        {
            //判断当前是否有获得焦点的控件
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(me);
    }
}
