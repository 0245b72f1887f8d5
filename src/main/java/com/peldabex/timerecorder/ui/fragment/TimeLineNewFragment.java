/*
 * Shows a child's timeline as a list that loads more as you scroll, with pull-to-refresh and a
 * slide-in compose bar for new photo, journal, audio, video and assessment posts. The calendar
 * endpoint returns a comma-separated list of dates. That list is cut into windows of DAYS dates,
 * and loadData asks the search endpoint for one window per request. index and maxIndex track which
 * window comes next. Responses are appended to timeDataArray and pushed into mAdapter. The next
 * window is fetched when a refresh finishes, when the list is scrolled to its end, or at once when
 * a window returns nothing.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseCalendar;
import com.peldabex.timerecorder.po.ResponseTimeLine;
import com.peldabex.timerecorder.ui.activity.CommentTimeLineActivity;
import com.peldabex.timerecorder.ui.activity.MainActivity;
import com.peldabex.timerecorder.ui.activity.UpAssessActivity;
import com.peldabex.timerecorder.ui.activity.UpAssessChildrenListActivity;
import com.peldabex.timerecorder.ui.activity.UpAudioActivity;
import com.peldabex.timerecorder.ui.activity.UpJournalActivity;
import com.peldabex.timerecorder.ui.activity.UpPhotoActivity;
import com.peldabex.timerecorder.ui.activity.UpVideoActivity;
import com.peldabex.timerecorder.ui.adapter.CardsAnimationAdapter;
import com.peldabex.timerecorder.ui.adapter.TimeLineAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.view.LoadingFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class TimeLineNewFragment extends BaseFragment implements PullToRefreshAttacher.OnRefreshListener, View.OnClickListener {
    /**
     * Width of one date window. With 12 calendar dates and 5 per window there are three windows,
     * starting at dates 0, 5 and 10.
     */
    private static final int DAYS = 5; // 每次请求的天数
    /**
     * Intent extra keys read by the comment screen opened from a list item. The timeline is the
     * parcelled item itself; the type is its numeric type.
     */
    public static final String EXTRA_TIMELINE = "timeline";
    public static final String EXTRA_TYPE = "type";
    /**
     * Request code passed with the camera capture intent in photo().
     */
    private static final int TAKE_PICTURE = 0;

    // 动态加载相关
    private String[] calendarDates;
    /**
     * Footer state also acts as a lock: while it is Loading or TheEnd, onScroll starts no new
     * request.
     */
    private LoadingFooter mLoadingFooter;
    private ListView mListView;
    /**
     * Backing rows for the list. A position p in the ListView maps to index p - 1 here, because
     * one header view sits at position 0.
     */
    private ArrayList<ResponseTimeLine.TimeLine> timeDataArray = new ArrayList<ResponseTimeLine.TimeLine>();
    private View composeBar;
    private PullToRefreshAttacher mPullToRefreshAttacher;

    /**
     * Minimum raw-pixel drag between two move events that toggles the compose bar. Smaller jitters
     * leave it as is.
     */
    private static final int LONG2SHOWCOMPOSEBAR = 6;


    /**
     * Raw Y of the last touch event. Zero means no baseline, so the next move event only records a
     * position.
     */
    private int lastY;
    /**
     * Set once the last window (index == maxIndex) has been answered. It stops scroll-triggered
     * loading until getCalendar resets it.
     */
    boolean loadFinished = false;
    // 动态加载相关end

    private TimeLineAdapter mAdapter;
    /**
     * Holds the "welcome" flag. Once set, the first-use hint on the compose bar stays hidden.
     */
    private SharedPreferences sp = AppData.getPreferences();
    private ImageView welcome;

    /**
     * index is the next window to request, from 0 to maxIndex inclusive. Both values are reset
     * whenever a new calendar arrives.
     */
    private int index = 0;
    private int maxIndex = 0;

    public static TimeLineNewFragment newInstance() {
        return new TimeLineNewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_timeline, null);
        FrameLayout frameLayout = (FrameLayout) contentView.findViewById(R.id.content_frame);
        // postParams is not declared in this class. loadData replaces it with a fresh map before
        // each search request.
        postParams = new HashMap<>();
        welcome = (ImageView) contentView.findViewById(R.id.welcome);
        // 底部button
        composeBar = inflater.inflate(R.layout.compose_bar, null);
        // The compose bar is pinned to the bottom of the content frame and overlays the list
        // rather than taking space from it.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        composeBar.setLayoutParams(params);
        frameLayout.addView(composeBar);

        composeBar.findViewById(R.id.compose_photo).setOnClickListener(this);
        composeBar.findViewById(R.id.compose_journals).setOnClickListener(this);
        composeBar.findViewById(R.id.compose_audio).setOnClickListener(this);
        composeBar.findViewById(R.id.compose_video).setOnClickListener(this);
        composeBar.findViewById(R.id.compose_assess).setOnClickListener(this);

        // ListView
        mListView = (ListView) contentView.findViewById(R.id.listView);

        // Type 0 is set before the adapter is attached. The rows come only from refreshData calls
        // in loadData.
        mAdapter = new TimeLineAdapter(getActivity()); // 实例化Adapter

        // 动态加载
        View header = new View(getActivity());
        // An empty header view shifts every data row down by one position. This is why the click
        // handler subtracts 1.
        mListView.addHeaderView(header);

        mLoadingFooter = new LoadingFooter(getActivity());
        mListView.addFooterView(mLoadingFooter.getView());

        // This fragment must be hosted by MainActivity, or the cast fails. The attacher is shared
        // with the activity's action bar.
        mPullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefreshAttacher();
        mPullToRefreshAttacher.setRefreshableView(mListView, this);

        // mAdapter is set first and then replaced by the animation wrapper built on it. The
        // wrapper is given the list view before it becomes the list's adapter.
        final AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        mAdapter.setType(0);
        mListView.setAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);

        // 设置actionBar的内容
        setTitle(R.string.app_name);
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The event is passed to pull-to-refresh before the bar logic runs. Returning
                // false at the end lets the list keep scrolling normally.
                mPullToRefreshAttacher.onTouch(v, event);
                switch (event.getAction()) {


                    case MotionEvent.ACTION_UP:// 手指离开的时候
                        lastY = 0;
                        break;
                    case MotionEvent.ACTION_DOWN:// 手指按下的时候
                        lastY = (int) event.getRawY();
                        break;


                    case MotionEvent.ACTION_MOVE:
                        // The first move after up or cancel has no baseline yet, so it only
                        // records one.
                        if (lastY == 0) {
                            lastY = (int) event.getRawY();
                            break;
                        }
                        // Dragging the finger down by more than 6 px reveals a hidden bar. The
                        // animation slides it from one bar height below its spot into place over
                        // 500 ms.
                        if ((composeBar.getVisibility() == View.GONE)
                                && (((int) event.getRawY() - lastY) > LONG2SHOWCOMPOSEBAR)) {

                            TranslateAnimation mShowAction = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 1,
                                    Animation.RELATIVE_TO_SELF, 0);
                            mShowAction.setDuration(500);

                            composeBar.setVisibility(View.VISIBLE);
                            composeBar.startAnimation(mShowAction);
                        } else if ((composeBar.getVisibility() == View.VISIBLE) && (((int) event.getRawY() - lastY) < -LONG2SHOWCOMPOSEBAR)) {
                            TranslateAnimation mHiddenAction = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 1);
                            mHiddenAction.setDuration(500);
                            composeBar.setVisibility(View.GONE);
                            composeBar.startAnimation(mHiddenAction);
                        }
                        // The baseline moves with every move event. The 6 px threshold is
                        // therefore checked per event, not over the whole drag.
                        lastY = (int) event.getRawY();
                        break;
                }
                return false;

            }
        });


        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 动态加载
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading ||
                        mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // Loads the next window only when the last row is visible and the list holds real
                // rows, not just the header and footer (total of 2). It also needs the adapter to
                // have items and more windows to remain. Before the first window arrives,
                // scrolling therefore triggers nothing.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                        && mAdapter.getCount()>0&&!loadFinished)
                {

                    loadNextPage();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 跳过头部和底部的加载视图
                if (position - 1 < 0 || position - 1 >= timeDataArray.size()) {
                    return;
                }
                // Only items of type 4 open the comment screen. Taps on other types do nothing
                // here.
                if (timeDataArray.get(position - 1).getType() == 4) {
                    Intent intent = new Intent(getActivity(), CommentTimeLineActivity.class);
                    intent.putExtra(EXTRA_TIMELINE, timeDataArray.get(position - 1));
                    intent.putExtra(EXTRA_TYPE, timeDataArray.get(position - 1).getType());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
                }
            }
        });


        // Starts the first load chain: calendar first, then the first window through refreshPage.
        getCalendar();

        return contentView;
    }


    @Override
    public void onRefreshStarted(View view) {
        // A pull-to-refresh restarts from a fresh calendar. The list is cleared only when the
        // first window's response arrives.
        getCalendar();
    }

    private void loadNextPage() {
        // Marks the footer Loading before the request, so further onScroll calls skip loading
        // while this one is in flight.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        // Type 1 means append. Type 0 in refreshPage means replace the list and end the refresh
        // spinner.
        loadData(1);
    }

    private void refreshPage() {
        loadData(0);
    }

    private void getCalendar() {
            executeRequest(new GsonRequest<>("https://api.kidtimeline.example/timeline/GetMobileCalendar", ResponseCalendar.class, new ResponseListener<ResponseCalendar>() {
                @Override
                public void handlerData(ResponseCalendar requestData) {
                    // The date list is split on commas. An empty data string gives one empty
                    // entry, which the check below treats as no dates.
                    calendarDates = requestData.getData().split(",");
                    index = 0;
                    loadFinished = false;
                    // maxIndex is the last window index. For 12 dates: 12 / 5 = 2 and 2 * 5 != 12,
                    // so maxIndex stays 2. For 10 dates: 10 / 5 = 2 and 2 * 5 == 10, so it drops
                    // to 1, because a window starting at date 10 would be out of range. For 3
                    // dates it is 0.
                    maxIndex = calendarDates.length / DAYS;
                    if (maxIndex * DAYS == calendarDates.length) maxIndex--;

                    // With no dates the refresh spinner stops and the welcome image is shown. The
                    // compose hint also appears if no compose button has ever been tapped.
                    if(calendarDates==null
                            ||calendarDates.length == 0||
                            "".equals(calendarDates[0])
                            ){
                        mPullToRefreshAttacher.setRefreshComplete();
                        welcome.setVisibility(View.VISIBLE);
                        if (!sp.contains("welcome")) {//第一次显示
                            composeBar.findViewById(R.id.text).setVisibility(View.VISIBLE);
                        }

                    }else {
                        refreshPage();
                    }
                    }
            }, new ResponseErrorListener() {
                @Override
                public void handlerError(VolleyError volleyError) {
                    // On a failed calendar request, only the spinner stops. The old list, index
                    // and maxIndex are kept.
                    mPullToRefreshAttacher.setRefreshComplete();
                }
            }));
        }


    private void loadData(int type) {
        // isLoad is captured by both listeners to decide between append and replace handling.
        boolean isLoad = type == 1;
        postParams=new HashMap<>();
        // The last window ends at the final date. Other windows end at the first date of the next
        // window. For 12 dates, index 0 asks for dates[0] to dates[5], index 1 for dates[5] to
        // dates[10], and index 2 for dates[10] to dates[11].
        if (index == maxIndex) {
            postParams.put("startDate", calendarDates[index * DAYS]);
            postParams.put("endDate", calendarDates[calendarDates.length - 1]);
        } else {
            postParams.put("startDate", calendarDates[index * DAYS]);
            postParams.put("endDate", calendarDates[index * DAYS + DAYS]);
        }
            executeRequest(new GsonRequest<>("https://api.kidtimeline.example/timeline/SearchByPhoneNew", postParams, ResponseTimeLine.class, new ResponseListener<ResponseTimeLine>() {
                @Override
                public void handlerData(ResponseTimeLine requestData) {
                    welcome.setVisibility(View.GONE);

                    // Every successful search clears the NEWTIMELINE preferences file, whether it
                    // loaded the first window or a later one.
                    AppData.getContext().getSharedPreferences(ConstantVar.NEWTIMELINE, Context.MODE_PRIVATE).edit().clear().commit();
                    if (isLoad) {
                        // Returns the footer to Idle with 3000, or with 1000 on error, so
                        // scrolling can load again.
                        mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
                    } else {
                        // On a refresh, old rows are dropped only now, once the new first window
                        // has arrived.
                        timeDataArray.clear();
                        mPullToRefreshAttacher.setRefreshComplete();
                    }
                    if (requestData.getData() != null && requestData.getData().size() != 0) {
                        for (ResponseTimeLine.TimeLine t : requestData.getData()) {
                            timeDataArray.add(t);
                        }
                        mAdapter.refreshData(timeDataArray);

                    // Reaching the last window ends loading. Otherwise index moves on, so the next
                    // scroll asks for the following window.
                    if(index == maxIndex)
                        loadFinished = true;
                    else {
                        index++;
                        // 接着取下一段：底部显示加载中，滚到底不会再取同一段
                        if (timeDataArray.size() < DAYS) loadNextPage();
                    }
                    } else {
                        // An empty window is skipped. The chain moves straight to the next one
                        // until a window has data or the last window has been asked for.
                        if(index == maxIndex)
                            loadFinished = true;
                        else {
                            index++;
                            loadNextPage();
                        }
                    }
                }
            }, new ResponseErrorListener() {
                @Override
                public void handlerError(VolleyError volleyError) {
                    // On failure index is not advanced, so the next scroll to the bottom retries
                    // the same window.
                    if (isLoad) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle, 1000);
                    } else {
                        mPullToRefreshAttacher.setRefreshComplete();

                    }
                }
            }));
        }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Any compose tap records the welcome flag and hides the hint. The hint shown in
        // getCalendar therefore appears only until the first compose action.
        sp.edit().putBoolean("welcome", true).commit();
        composeBar.findViewById(R.id.text).setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.compose_photo:
                // Photo, video and audio posts are refused with a toast while the upload service
                // runs. Journals and assessments are not checked.
                if(Util.isUploadServiceRunning(AppData.getContext()))Toast.makeText(AppData.getContext(), "有任务正在上传", Toast.LENGTH_SHORT).show();
                else
                    new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.choosePhoto))
                        .setItems(
                                new String[]{getString(R.string.camera),
                                        getString(R.string.local)},
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent();
                                        switch (which) {
                                            case 0:
                                                // Only the camera choice sets INTOCAMERA. The album
                                                // choice (1) leaves it unchanged. Both open
                                                // UpPhotoActivity with a "type" extra telling it
                                                // which source to use.
                                                ConstantVar.INTOCAMERA = true;
                                                intent.putExtra("type", UpPhotoActivity.TYPE_CAMERA);
                                                intent.setClass(getActivity(), UpPhotoActivity.class);
                                                getActivity().overridePendingTransition(
                                                        R.anim.tran_next_in,
                                                        R.anim.tran_next_in);
                                                getActivity().startActivity(intent);
                                                break;
                                            case 1:
                                                intent.putExtra("type", UpPhotoActivity.TYPE_ALBUM);
                                                intent.setClass(getActivity(), UpPhotoActivity.class);
                                                getActivity().overridePendingTransition(
                                                        R.anim.tran_next_in,
                                                        R.anim.tran_next_in);
                                                getActivity().startActivity(intent);
                                                break;
                                        }
                                    }
                                }).show();
                break;
            case R.id.compose_journals:
                Util.jumpTo(getActivity(), UpJournalActivity.class);
                break;
            case R.id.compose_video:
                if(Util.isUploadServiceRunning(AppData.getContext()))Toast.makeText(AppData.getContext(), "有任务正在上传", Toast.LENGTH_SHORT).show();
                else
                    new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.chooseVideo))
                        .setItems(
                                new String[]{getString(R.string.video), //视频，[0]
                                        getString(R.string.local)},//本地上传，[1]
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent();
                                        switch (which) {
                                            case 0:
                                                // Same pattern as the photo dialog: index 0 records
                                                // with the camera and sets INTOCAMERA, index 1 picks
                                                // a local file.
                                                ConstantVar.INTOCAMERA = true;
                                                intent.putExtra("type", UpVideoActivity.TYPE_CAMERA);
                                                intent.setClass(getActivity(), UpVideoActivity.class);
                                                getActivity().overridePendingTransition(
                                                        R.anim.tran_next_in,
                                                        R.anim.tran_next_in);
                                                getActivity().startActivity(intent);
                                                break;
                                            case 1:
                                                intent.putExtra("type", UpVideoActivity.TYPE_ALBUM);
                                                intent.setClass(getActivity(), UpVideoActivity.class);
                                                getActivity().overridePendingTransition(
                                                        R.anim.tran_next_in,
                                                        R.anim.tran_next_in);
                                                getActivity().startActivity(intent);
                                                break;
                                        }
                                    }
                                }).show();
                break;
            case R.id.compose_audio:
                if(Util.isUploadServiceRunning(AppData.getContext()))Toast.makeText(AppData.getContext(), "有任务正在上传", Toast.LENGTH_SHORT).show();
                else  Util.jumpTo(getActivity(), UpAudioActivity.class);
                break;
            case R.id.compose_assess:
                    // With several children the user first picks one from a list. With exactly
                    // one, the assessment screen opens directly. With none, the tap does nothing.
                    if (ConstantVar.USERINFO.getChildren().size() > 1) {
                        Util.jumpTo(getActivity(), UpAssessChildrenListActivity.class);
                    } else if (ConstantVar.USERINFO.getChildren().size() == 1) {
                        Util.jumpTo(getActivity(), UpAssessActivity.class);
                    }
                break;
        }

    }

    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 将拍照结果保存至指定文件的Uri中
        File file = new File(Environment.getExternalStorageDirectory() + "/myimage/"
                , String.valueOf(System.currentTimeMillis()) + ".jpg");
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // The result returns to this fragment's onActivityResult with request code TAKE_PICTURE.
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the timeline menu items to whatever the host activity already shows.
        inflater.inflate(R.menu.timeline, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
