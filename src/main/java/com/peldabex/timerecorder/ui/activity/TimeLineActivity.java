/*
 * Shows a class's timeline as a paged card list fetched from a server, with pull-down refresh and
 * loading of the next page when the list is scrolled to its end. initView builds the list, sets
 * request parameters from the classid and termid extras and starts the first load; setTitle
 * attaches pull-to-refresh to mListView, so it relies on initView having run first. Both paging
 * paths go through loadData, which shares postParams, mPage, timeDataArray and loadFinished with
 * the scroll and click listeners. Tapping an entry of type 4 opens CommentTimeLineActivity.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseTimeLine;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.CardsAnimationAdapter;
import com.peldabex.timerecorder.ui.adapter.TimeLineAdapter;
import com.peldabex.timerecorder.ui.fragment.TimeLineFragment;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class TimeLineActivity extends BaseActivity implements PullToRefreshAttacher.OnRefreshListener {
	/**
	 * Next page number a load-more request asks for; starts at 1 and rises only on success.
	 */
	private int mPage = 1;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private ListView mListView;
	private TimeLineAdapter mAdapter;
	private LoadingFooter mLoadingFooter;
	private String url;
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_TIMELINE = "timeline";

	public static TimeLineFragment newInstance() {
		return new TimeLineFragment();
	}

	@Override
	public void setTitle() {
		final PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerInAnimation = R.anim.pulldown_fade_in;
		options.headerOutAnimation = R.anim.pulldown_fade_out;
		options.refreshScrollDistance = 0.3f;
		options.headerLayout = R.layout.pulldown_header;
		mPullToRefreshAttacher = new PullToRefreshAttacher(this, options);
		mPullToRefreshAttacher.setRefreshableView(mListView, this);
		actionBar.setTitle(R.string.classtimeline);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_timeline);
		postParams = new HashMap<String, String>();
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new TimeLineAdapter(this);

		// This empty header shifts list positions by one relative to timeDataArray, hence position
		// - 1 in the click handler.
		final View header = new View(this);
		mListView.addHeaderView(header);
		mLoadingFooter = new LoadingFooter(this);
		mListView.addFooterView(mLoadingFooter.getView());

		final AnimationAdapter animationAdapter = new CardsAnimationAdapter(
				mAdapter);
		mAdapter.setType(2);
		mListView.setAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);
		// This second setAdapter replaces mAdapter with the animation wrapper, which delegates to
		// mAdapter.
		mListView.setAdapter(animationAdapter);
		postParams.put("id",
				String.valueOf(getIntent().getIntExtra("classid", 0)));
		postParams.put("termID",
				String.valueOf(getIntent().getIntExtra("termid", 0)));
		url = "https://api.kidrecord.example/timeline/ClassRecord";

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// No new request starts while one is loading or after the footer reports the end.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}
				// Fires when the last row is visible and the list holds real entries besides
				// header and footer; the first page therefore comes from initView, not from
				// scrolling.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mListView.getHeaderViewsCount()
								+ mListView.getFooterViewsCount()
						&& mAdapter.getCount() > 0) {
					if (!loadFinished) {
						loadNextPage();
					}

				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// header and footer rows have no timeline entry
				if (position < 1 || position > timeDataArray.size()) {
					return;
				}
				// Example: position 1 is the first entry, index 0.
				if (timeDataArray.get(position - 1).getType() == 4) {
					final Intent intent = new Intent(TimeLineActivity.this,
							CommentTimeLineActivity.class);
					intent.putExtra(EXTRA_TIMELINE,
							timeDataArray.get(position - 1));
					intent.putExtra(EXTRA_TYPE,
							timeDataArray.get(position - 1).getType());
					startActivity(intent);
					overridePendingTransition(R.anim.tran_next_in,
							R.anim.tran_next_out);
				}
			}
		});
		loadNextPage();// 加载数据

	}

	@Override
	public void onRefreshStarted(View view) {
		refreshPage();

	}

	private ArrayList<ResponseTimeLine.TimeLine> timeDataArray = new ArrayList<ResponseTimeLine.TimeLine>();

	/**
	 * Set when a page comes back empty; stops further scroll-triggered loads.
	 */
	private boolean loadFinished = false;
	private int lvIndext = 0;

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(1);// 上拉加载加载
	}

	/**
	 * 刷新，从第一页开始
	 */
	private void refreshPage() {
		loadData(0);// 下拉刷新
	}

	/**
	 * 加载数据
	 * 
	 * @param requestCode 1 加载下一页，其他 刷新
	 */
	private void loadData(int requestCode) {
		// A requestCode of 1 means load the next page; any other value refreshes.
		final boolean loadMore = requestCode == 1;
		if (loadMore) {
			postParams.put("page", String.valueOf(mPage));
			postParams.put("size", "5");
		} else {
			// A refresh refetches everything loaded so far as one page, e.g. after three pages
			// mPage is 4 and it asks page 1 with size 15; before any load it asks size 5.
			postParams.put("page", "1");
			// 还没有加载过一页时，刷新取第一页
			postParams
					.put("size", String.valueOf(Math.max(mPage - 1, 1) * (5)));
		}
		final GsonRequest<ResponseTimeLine> timelineRequest = new GsonRequest<ResponseTimeLine>(
				url, postParams, ResponseTimeLine.class,
				new ResponseListener<ResponseTimeLine>() {

					@Override
					public void handlerData(ResponseTimeLine requestData) {
						// Every successful response clears the NEWTIMELINE preferences.
						AppData.getContext()
								.getSharedPreferences(ConstantVar.NEWTIMELINE,
										MODE_PRIVATE).edit().clear().commit();
						if (loadMore) {
							mLoadingFooter.setState(
									LoadingFooter.State.Idle, 3000L);
							mPage++;
						} else {
							// A refresh replaces the list; if no load-more has succeeded yet,
							// mPage moves from 1 to 2 so the next load-more does not refetch page
							// 1.
							timeDataArray.clear();
							mPullToRefreshAttacher.setRefreshComplete();
							if (mPage == 1) {
								mPage++;
							}
						}
						// A null data list leaves the entries and adapter unchanged.
						if (requestData.getData() != null) {
							for (final ResponseTimeLine.TimeLine timeline : requestData.getData()) {
								timeDataArray.add(timeline);
							}

							mAdapter.refreshData(timeDataArray);
							// An empty page marks the end, so later scrolls stop requesting.
							if (requestData.getData().size() == 0) {
								loadFinished = true;
								Toast.makeText(AppData.getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
							}
						}

					}

				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {
						// mPage is not advanced on failure, so the next load-more retries the same
						// page.
						if (loadMore) {
							mLoadingFooter.setState(LoadingFooter.State.Idle,
									1000L);
						} else {
							mPullToRefreshAttacher.setRefreshComplete();
						}
					}

				});

		executeRequest(timelineRequest);
	}
}
