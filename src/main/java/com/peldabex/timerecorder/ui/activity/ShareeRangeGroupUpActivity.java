/*
 * Lets the user pick groups from an expandable list or a typed search, shows each picked group as
 * a removable chip before the search field, and returns every group with its chosen flag when the
 * complete action is tapped. The incoming "res" extra is indexed into a two-level sparse array, by
 * group type and then by ID. The list adapter, the search adapter and every chip handler share
 * that one structure. Each add or remove flips the group's chosen flag there and then calls
 * notifyDataSetChanged, so the list shows the change. The other methods rely on the views and the
 * index that initView creates.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseGroups;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.GroupUpRangeAdapter;
import com.peldabex.timerecorder.ui.adapter.ShareGroupUpSearchAdapter;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.view.AssortView;
import com.peldabex.timerecorder.widget.AutoWrapViewGroup;
import com.peldabex.timerecorder.widget.MyScrollView;
import com.peldabex.timerecorder.widget.RangeGroupUpTextView;

import java.util.ArrayList;

public class ShareeRangeGroupUpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Computed once, when the class loads, from the display density at that time; both initView
     * and the search adapter setup apply it as the search field's height.
     */
    public static final int SEARCH_FIELD_HEIGHT = Util.dip2px(36);//标签高度默认设定为36dp
    private ExpandableListView mListView;
    private AssortView assortView;
    private TextView pbLetterNotice;
    private GroupUpRangeAdapter adapter;
    private ProgressBar progressBar;
    private AutoCompleteTextView searchEditText;
    private LinearLayout showRangeLayout;
    private AutoWrapViewGroup showRangeViewGroup;
    /**
     * The outer key is a group type and the inner key a group ID. The Group objects are the ones
     * read from the intent, so their chosen flags are the selection state.
     */
    private SparseArray<SparseArray<ResponseGroups.Group>> groupsSparseArray=new SparseArray<>();
    /**
     * Holds the incoming lists during initView and is cleared and refilled to build the result on
     * completion.
     */
    private ArrayList<ArrayList<ResponseGroups.Group>> groupList=new ArrayList<>();
    /**
     * Makes sure the scroll view's maximum height is set at most once.
     */
    private boolean scrollMaxHeightIsSet = false;



    /**
     * Handles backspace in the search field, which is always the last child of the chip group.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Fires only on key down, with at least one chip present and the cursor at position 0,
            // so ordinary character deletion still reaches the field. A child count of 2 means one
            // chip plus the search field.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && event.getAction() == KeyEvent.ACTION_DOWN
                        && showRangeViewGroup.getChildCount()>=2
                            && searchEditText.getSelectionStart() == 0) {
                // The chip at childCount - 2 sits just before the search field, so it is the most
                // recently added chip. Its group's type and ID locate the shared Group whose flag
                // is cleared.
                groupsSparseArray
                        .get(((RangeGroupUpTextView) showRangeViewGroup
                                .getChildAt(showRangeViewGroup.getChildCount() - 2))
                            .getmGroup().getGroupType())
                        .get(((RangeGroupUpTextView) showRangeViewGroup
                                .getChildAt(showRangeViewGroup.getChildCount() - 2))
                            .getmGroup().getID()).setChosen(false);
                showRangeViewGroup.removeViewAt(showRangeViewGroup.getChildCount() - 2);
                adapter.notifyDataSetChanged();
                // Consuming the event stops the field from also handling the same backspace.
                return true;

            }

            return false;
        }
    };


    /**
     * The loop stops before the last child because that child is the search field. Only the first
     * chip matching both type and ID is removed, and nothing changes when none matches.
     */
    public void removeABodyText(int type ,int ID) {
        for (int i = 0; i < showRangeViewGroup.getChildCount() - 1; i++) {
            if (((RangeGroupUpTextView) showRangeViewGroup.getChildAt(i)).getmGroup().getID() == ID
                    && ((RangeGroupUpTextView) showRangeViewGroup.getChildAt(i)).getmGroup().getGroupType() == type) {
                showRangeViewGroup.removeViewAt(i);
                // Requires the type and ID to be present in the index. Clearing the flag lets the
                // list show the group as unselected.
                groupsSparseArray.get(type).get(ID).setChosen(false);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void addABodyText(final int type, ResponseGroups.Group chosenOne) {
        // The chosen state is read from the shared index, not from chosenOne, and an already
        // chosen group is ignored, so picking it twice still gives one chip.
        if (groupsSparseArray.get(type).get(chosenOne.getID()).isChosen())
            return;
        final RangeGroupUpTextView newText = new RangeGroupUpTextView(ShareeRangeGroupUpActivity.this, chosenOne, chosenOne.getID());
        groupsSparseArray.get(type).get(chosenOne.getID()).setChosen(true);
        adapter.notifyDataSetChanged();


        // Tapping a chip removes it and clears its flag. The ID comes from the chip's own group
        // and the type from the captured parameter.
        newText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRangeViewGroup.removeView(v);
                groupsSparseArray.get(type).get(((RangeGroupUpTextView) v).getmGroup().getID()).setChosen(false);
                adapter.notifyDataSetChanged();
            }
        });
        // Inserting at childCount - 1 keeps the search field last. Example: with two chips and the
        // field (3 children), the new chip goes in at index 2.
        showRangeViewGroup.addView(newText, showRangeViewGroup.getChildCount() - 1);
        // MAXHEIGHT is 0 until the wrap group has set it. The cap is therefore applied on the
        // first add after that and never again.
        if (showRangeViewGroup.MAXHEIGHT != 0 && !scrollMaxHeightIsSet) {
            MyScrollView myScrollView = (MyScrollView) findViewById(R.id.showRangeScroll);
            myScrollView.setMaxheight(showRangeViewGroup.MAXHEIGHT);
            scrollMaxHeightIsSet = true;
        }
        // Posting runs the scroll in a later main-thread message, after this call returns and the
        // new chip can be laid out.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyScrollView myScrollView = (MyScrollView) findViewById(R.id.showRangeScroll);
                myScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only a click on the view with id screen hides the keyboard and the search cursor.
        if (v.getId() == R.id.screen) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            searchEditText.setCursorVisible(false);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_complete, menu);
        // Keeps the complete action on the action bar instead of in the overflow menu.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_complete),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Rebuilds the result from the index, so the order follows SparseArray key order:
            // types ascending, and IDs ascending within each type. This can differ from the order
            // received. Example: incoming types 3 then 1 come back as 1 then 3.
            case R.id.action_complete:
                Intent mIntent = new Intent();
                Bundle mBundle=new Bundle();
                groupList.clear();
                for (int i=0;i<groupsSparseArray.size();i++){
                    groupList.add(new ArrayList<ResponseGroups.Group>());
                    for (int j=0;j<groupsSparseArray.valueAt(i).size();j++){
                        // The result is built from clone() of each Group rather than from the live
                        // objects in the index.
                        groupList.get(i).add((ResponseGroups.Group) (groupsSparseArray.valueAt(i)).valueAt(j).clone());
                    }


                }
                mBundle.putSerializable("res", groupList );
                mIntent.putExtras(mBundle);
                // Result code 1, with the list under the same "res" key the screen was started
                // with.
                setResult(1, mIntent);
                finish();
                break;

        }
        // Reached for every item, including after finish() on complete.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger-down that reaches the activity itself hides the keyboard if a focused view
        // has a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_share_range);
        mListView = (ExpandableListView) findViewById(R.id.list);
        assortView = (AssortView) findViewById(R.id.assort);
        pbLetterNotice = (TextView) findViewById(R.id.pb_letter_notice);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The search field is created in code so that it can be the last child of the wrap group.
        // A threshold of 1 opens suggestions after a single character.
        searchEditText = new AutoCompleteTextView(ShareeRangeGroupUpActivity.this);
        searchEditText.setThreshold(1);
        searchEditText.setBackgroundColor(getResources().getColor(R.color.transparent));
        searchEditText.setMinimumWidth(100);
        searchEditText.setHeight(SEARCH_FIELD_HEIGHT);
        showRangeViewGroup = new AutoWrapViewGroup(ShareeRangeGroupUpActivity.this);
        showRangeViewGroup.addView(searchEditText);
        showRangeLayout = (LinearLayout) findViewById(R.id.showRangeLayout);
        showRangeLayout.addView(showRangeViewGroup);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Only a fling hides the keyboard; drags and idle states leave it as it is.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(getCurrentFocus()
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // Expects a serialized list of lists, one inner list per group type.
        groupList=(ArrayList<ArrayList<ResponseGroups.Group>>)getIntent().getExtras().getSerializable("res");
        groupsSparseArray.clear();
        for (ArrayList<ResponseGroups.Group>list: groupList ) {
            SparseArray<ResponseGroups.Group> groupsById=new SparseArray<>();
            for (ResponseGroups.Group g :list ) {
                groupsById.put(g.getID(),g);
            }
            // Each inner list must be non-empty, because its first element supplies the type key.
            // If two groups share an ID within a type, only the later one is kept.
            groupsSparseArray.put(list.get(0).getGroupType(),groupsById);

        }

        initShareBodyListAndSearchAdapter();
    }

    private void initShareBodyListAndSearchAdapter() {
        adapter = new GroupUpRangeAdapter(this, groupsSparseArray);
        mListView.setAdapter(adapter);
        // Every group starts expanded; the count is read once before the loop.
        for (int i = 0, length = adapter.getGroupCount(); i < length; i++) {
            mListView.expandGroup(i);
        }
        assortView.setVisibility(View.GONE);
        searchEditText.setAdapter(new ShareGroupUpSearchAdapter(this, groupsSparseArray));
        searchEditText.setDropDownWidth(Util.getScreenWidth(this));
        searchEditText.setMaxWidth(Util.getScreenWidth(this));
        searchEditText.setOnKeyListener(onKeyListener);
        searchEditText.setSingleLine();
        searchEditText.setHeight(SEARCH_FIELD_HEIGHT);
        // The dropdown is anchored under the chip scroll view and is as wide as the screen.
        searchEditText.setDropDownAnchor(R.id.showRangeScroll);
        searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the text first leaves the field empty for the next search. The picked
                // group's own type selects the inner map in addABodyText.
                searchEditText.setText("");
                addABodyText(((ShareGroupUpSearchAdapter) searchEditText.getAdapter())
                        .getItem(position).getGroupType(),((ShareGroupUpSearchAdapter) searchEditText.getAdapter())
                        .getItem(position));
            }
        });
        //初始化显示
        for (int i=0;i<groupsSparseArray.size();i++){
            // Recreates chips for groups already marked chosen in the incoming data, so an earlier
            // selection shows again. Unlike addABodyText, this path neither caps the scroll height
            // nor scrolls.
            for (int j=0;j<groupsSparseArray.valueAt(i).size();j++){
                if (groupsSparseArray.valueAt(i).valueAt(j).isChosen()){
                    final RangeGroupUpTextView newText = new RangeGroupUpTextView(ShareeRangeGroupUpActivity.this, groupsSparseArray.valueAt(i).valueAt(j), groupsSparseArray.valueAt(i).valueAt(j).getID());
                    newText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showRangeViewGroup.removeView(v);
                            // Here the type comes from the chip's group, since no type parameter
                            // is in scope.
                            groupsSparseArray.get(((RangeGroupUpTextView) v).getmGroup().getGroupType()).get(((RangeGroupUpTextView) v).getmGroup().getID()).setChosen(false);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    showRangeViewGroup.addView(newText, showRangeViewGroup.getChildCount() - 1);

                }
            }

        }
    }
}
