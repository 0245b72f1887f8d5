/*
 * Shows a group's topics as a paged list with pull-to-refresh and a bottom compose bar for
 * publishing photos, videos or journals. initView builds the list, compose bar and listeners, then
 * asks for the first page. setTitle then attaches pull-to-refresh to that same list, so it relies
 * on mListView already being assigned. loadData serves both scroll paging and refresh: it fills
 * topicDataArray from the response and hands it to the adapter, while mPage, loadFinished and the
 * footer state decide when another page may be requested. Tapping a topic opens its comment
 * screen, and onActivityResult replaces or drops that topic using the saved position.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseGroupTopics;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.CardsAnimationAdapter;
import com.peldabex.timerecorder.ui.adapter.GroupTopicAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class GroupTopicListActivity extends BaseActivity implements PullToRefreshAttacher.OnRefreshListener {
    public static final String EXTRA_TYPE = "type";
    /**
     * List position of the last tapped topic; the empty header sits at 0, so the topic's index in
     * topicDataArray is position - 1.
     */
    private int position = 0;
    private ListView mListView;
    /**
     * Next page number a scroll load asks for; only a successful response raises it, so a failed
     * page is asked for again.
     */
    private int mPage = 1;
    /**
     * Set once a response brings zero items; after that, reaching the bottom of the list no longer
     * requests a page.
     */
    private boolean loadFinished = false;
    private GroupTopicAdapter mAdapter;
    private LoadingFooter mLoadingFooter;
    /**
     * Topics in display order; index i is shown at list position i + 1 because of the header.
     */
    private ArrayList<ResponseGroupTopics.Topic> topicDataArray = new ArrayList<ResponseGroupTopics.Topic>();
    private PullToRefreshAttacher mPullToRefreshAttacher;
    /**
     * Inflated in initView and laid over the content frame; the touch listener installed in
     * loadData slides it in and out.
     */
    private View composeBar;

    @Override
    public void setTitle() {
        // Custom header layout and animations for the pull-down; refreshScrollDistance 0.3f sets
        // how far the pull must travel before onRefreshStarted runs.
        PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
        options.headerInAnimation = R.anim.pulldown_fade_in;
        options.headerOutAnimation = R.anim.pulldown_fade_out;
        options.refreshScrollDistance = 0.3f;
        options.headerLayout = R.layout.pulldown_header;
        mPullToRefreshAttacher = new PullToRefreshAttacher(this, options);
        // Uses the ListView created in initView, so initView must have run before this.
        mPullToRefreshAttacher.setRefreshableView(mListView, this);
        actionBar.setTitle(getIntent().getStringExtra("groupname"));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_timeline);
        // A fresh map whose grouptype and groupid stay in place for every later request; loadData
        // overwrites only page and size.
        postParams = new HashMap<String, String>();
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new GroupTopicAdapter(this);

        // An empty header moves every topic one list position down, which the item click and
        // onActivityResult undo with pos - 1.
        View header = new View(this);
        mListView.addHeaderView(header);

        // The footer's state doubles as the paging lock: while it is Loading or TheEnd, onScroll
        // does nothing.
        mLoadingFooter = new LoadingFooter(this);
        mListView.addFooterView(mLoadingFooter.getView());

        // CardsAnimationAdapter wraps mAdapter, so the list shows the same data with item
        // animations, while refreshData and notifyDataSetChanged still go to mAdapter.
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        mListView.setAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);

        // Missing extras are sent as "0".
        postParams.put("grouptype", getIntent().getIntExtra("grouptype", 0) + "");
        postParams.put("groupid", getIntent().getIntExtra("groupid", 0) + "");

        // The bar is pinned to the bottom of content_frame, over the list, at full width and its
        // own content height.
        composeBar = getLayoutInflater().inflate(R.layout.compose_bar, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        composeBar.setLayoutParams(params);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(composeBar);

        composeBar.findViewById(R.id.compose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an upload service is running, a toast is shown instead of the dialog and
                // no upload screen opens.
                if (Util.isUploadServiceRunning(AppData.getContext())) {
                    Toast.makeText(AppData.getContext(), "有任务正在上传", Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(GroupTopicListActivity.this)
                            .setTitle(GroupTopicListActivity.this.getString(R.string.choosePhoto))
                            .setItems(new String[]{getString(R.string.camera),
                                            getString(R.string.local)},
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent();
                                            // which is the tapped dialog item: 0 is the camera
                                            // entry, 1 the local album; both open
                                            // GroupUpPhotoActivity and differ only in the TYPE
                                            // extra.
                                            switch (which) {
                                                case 0:
                                                    // Only the camera path sets the global INTOCAMERA
                                                    // flag.
                                                    ConstantVar.INTOCAMERA = true;
                                                    intent.putExtra(GroupUpPhotoActivity.TYPE, GroupUpPhotoActivity.TYPE_CAMERA);
                                                    intent.setClass(GroupTopicListActivity.this,
                                                            GroupUpPhotoActivity.class);
                                                    overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
                                                    startActivity(intent);
                                                    break;
                                                case 1:
                                                    intent.putExtra(GroupUpPhotoActivity.TYPE, GroupUpPhotoActivity.TYPE_ALBUM);
                                                    intent.setClass(GroupTopicListActivity.this,
                                                            GroupUpPhotoActivity.class);
                                                    overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
                                                    startActivity(intent);
                                                    break;
                                            }
                                        }
                                    }
                            ).show();
                }
            }
        });

        composeBar.findViewById(R.id.compose_journals).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.jumpTo(GroupTopicListActivity.this, GroupUpJournalActivity.class);
            }
        });

        // Audio and assessment entries are hidden, leaving photo, journal and video in the bar.
        composeBar.findViewById(R.id.compose_audio).setVisibility(View.GONE);

        composeBar.findViewById(R.id.compose_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isUploadServiceRunning(AppData.getContext())) {
                    Toast.makeText(AppData.getContext(), "有任务正在上传", Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(GroupTopicListActivity.this)
                            .setTitle(GroupTopicListActivity.this.getString(R.string.chooseVideo))
                            .setItems(new String[]{getString(R.string.video),
                                            getString(R.string.local)},
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent();
                                            // Only the TYPE extra depends on the choice; either
                                            // item then starts GroupUpVideoActivity below.
                                            switch (which) {
                                                case 0:
                                                    ConstantVar.INTOCAMERA = true;
                                                    intent.putExtra(GroupUpVideoActivity.TYPE, GroupUpVideoActivity.TYPE_CAMERA);
                                                    break;
                                                case 1:
                                                    intent.putExtra(GroupUpVideoActivity.TYPE, GroupUpVideoActivity.TYPE_ALBUM);
                                                    break;
                                            }
                                            intent.setClass(GroupTopicListActivity.this, GroupUpVideoActivity.class);
                                            overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
                                            startActivity(intent);
                                        }
                                    }
                            ).show();
                }

            }
        });

        composeBar.findViewById(R.id.compose_assess).setVisibility(View.GONE);

        mListView.setAdapter(animationAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动到底
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                        || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    // 正在加载 或者 已经到底了
                    return;
                }
                // The bottom is reached when the last visible row is the last row. Example:
                // header, 10 topics and footer make 12 rows; with row 9 first and 3 rows visible,
                // 9 + 3 >= 12 triggers a load.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0) {
                    // Only the header and footer are present, meaning no topics yet, so scrolling
                    // does not request a page.
                    if (totalItemCount == mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
                        return;
                    }
                    if (mAdapter.getCount() > 0) {
                        // loadFinished stops further requests once an empty page has come back.
                        if (!loadFinished) {
                            // 加载下一页
                            loadNextPage();
                        }
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // The header and the loading footer have no topic.
                if (pos < 1 || pos > topicDataArray.size()) {
                    return;
                }
                // Saved so onActivityResult knows which topic the comment screen returned for.
                position = pos;

                Intent intent = new Intent(GroupTopicListActivity.this, CommentGroupActivity.class);
                intent.putExtra("res", topicDataArray.get(pos - 1));
                // Request code 0; onActivityResult does not look at it.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
            }
        });

        loadNextPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches index with position - 1 and so rely on an item tap having set position.
        if (resultCode == RESULT_OK) {
            if (data.hasExtra("topic")) {
                ResponseGroupTopics.Topic topic = (ResponseGroupTopics.Topic) data.getSerializableExtra("topic");
                // A returned topic replaces the old one at the same index; RESULT_OK without a
                // topic extra leaves the list as it is.
                topicDataArray.remove(position - 1);
                topicDataArray.add(position - 1, topic);
                mAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A canceled result removes the tapped topic from the list; other result codes change
            // nothing.
            topicDataArray.remove(position - 1);
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefreshStarted(View view) {
        // 显示刷新ui，并回调这里执行刷新数据
        refreshPage();
    }

    /**
     * Marking the footer Loading before the request keeps onScroll from sending a second request
     * for the same page until this one answers.
     */
    private void loadNextPage() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        loadData(1);
    }

    private void refreshPage() {
        // Type 0 rebuilds the whole list in one request instead of appending a page.
        loadData(0);
    }

    /**
     * type 1 fetches page mPage with 10 items. type 0 is a refresh that asks again for everything
     * loaded so far, as one page starting at 1. Example: after pages 1 to 3 succeed, mPage is 4,
     * so a refresh asks for page 1 with size 30. Before any page has loaded, a refresh asks for
     * the first page. postParams is shared, so page and size are overwritten on every call.
     */
    private void loadData(final int type) {
        final boolean isLoad = type == 1;
        if (isLoad) {
            postParams.put("page", mPage + "");
            postParams.put("size", "10");
        } else {
            postParams.put("page", 1 + "");
            postParams.put("size", Math.max(mPage - 1, 1) * 10 + "");
        }
        executeRequest(new GsonRequest<ResponseGroupTopics>("https://api.timerecorder.example/usergroup/SearchTopic", postParams,
                ResponseGroupTopics.class, new ResponseListener<ResponseGroupTopics>() {
            @Override
            public void handlerData(ResponseGroupTopics requestData) {
                // Every successful response, load or refresh, clears the NEWTIMELINE preferences.
                AppData.getContext().getSharedPreferences(
                        ConstantVar.NEWTIMELINE, Activity.MODE_PRIVATE).edit().clear().commit();
                if (isLoad) {
                    // The footer goes back to Idle through the delayed setState overload, 3000
                    // here and 1000 on error; the page counter moves on even when the page turns
                    // out empty.
                    mLoadingFooter.setState(LoadingFooter.State.Idle, 3000L);
                    mPage++;
                } else {
                    // A refresh clears before appending, since its single response holds every
                    // page loaded so far.
                    topicDataArray.clear();
                    mPullToRefreshAttacher.setRefreshComplete();
                    // a refresh before any page had loaded brought the first page
                    if (mPage == 1) {
                        mPage++;
                    }
                }
                // A null data body leaves the list and adapter untouched, although the counter and
                // footer above have already changed.
                if (requestData.getData() != null) {
                    for (ResponseGroupTopics.Topic topic : requestData.getData().getItems()) {
                        topicDataArray.add(topic);
                    }
                    mAdapter.refreshData(topicDataArray);
                    // An empty page from either path sets loadFinished, and nothing in this class
                    // clears it again.
                    if (requestData.getData().getItems().size() == 0) {
                        loadFinished = true;
                        Toast.makeText(AppData.getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                    }
                }
                // Set again on every successful response, replacing the earlier listener, so
                // swipes toggle the compose bar only after a load has succeeded.
                mListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Each event goes to pull-to-refresh first; returning false below lets the
                        // list scroll as usual.
                        mPullToRefreshAttacher.onTouch(v, event);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // lastY holds the raw screen Y of the previous event; 0 means no
                                // start point yet, as after ACTION_UP.
                                lastY = (int) event.getRawY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (lastY == 0) {
                                    lastY = (int) event.getRawY();
                                    break;
                                } else {
                                    // The threshold applies per move event, since lastY is updated
                                    // after each one. Example: lastY 400 and an event at 408 gives
                                    // 8 > 6 and shows a hidden bar; an event at 393 gives -7 < -6
                                    // and hides a shown one.
                                    if (composeBar.getVisibility() == View.GONE && ((int) event.getRawY() - lastY) > LONG2SHOWCOMPOSEBAR) {
                                        // Slides in over 500 ms from one bar-height below its
                                        // place up to its place.
                                        TranslateAnimation mShowAction = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                                                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
                                        );
                                        mShowAction.setDuration(500);
                                        composeBar.setVisibility(View.VISIBLE);
                                        composeBar.startAnimation(mShowAction);
                                    } else if (composeBar.getVisibility() == View.VISIBLE && ((int) event.getRawY() - lastY) < -LONG2SHOWCOMPOSEBAR) {
                                        // Slides from its place down by its own height over 500
                                        // ms.
                                        TranslateAnimation mHiddenAction = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
                                        );
                                        mHiddenAction.setDuration(500);
                                        composeBar.setVisibility(View.GONE);
                                        composeBar.startAnimation(mHiddenAction);
                                    }
                                    lastY = (int) event.getRawY();
                                    break;
                                }
                            case MotionEvent.ACTION_UP:
                                // Reset so the next gesture's first move only records a start
                                // point.
                                lastY = 0;
                                break;
                        }
                        return false;
                    }
                });
            }

        }, new ResponseErrorListener() {
            @Override
            public void handlerError(VolleyError volleyError) {
                // On error the footer goes Idle after 1000 so scrolling can retry the same mPage;
                // a failed refresh only stops the indicator and keeps the list.
                if (isLoad) {
                    mLoadingFooter.setState(LoadingFooter.State.Idle, 1000L);
                } else {
                    mPullToRefreshAttacher.setRefreshComplete();
                }
            }
        }));
    }

    private int lastY;
    /**
     * Minimum change in raw Y, in pixels, between two move events to toggle the compose bar.
     */
    private static final int LONG2SHOWCOMPOSEBAR = 6;
}
