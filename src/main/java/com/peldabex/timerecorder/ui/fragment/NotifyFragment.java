/*
 * Lists school notifications in a paged, card-animated list with pull-to-refresh and a loading
 * footer, and opens a detail screen for a tapped item. State lives in static fields that
 * onCreateView resets and the static loadData callbacks update. mPage is the next page to fetch,
 * messageDataArray holds every loaded item, and loadFinished records that an empty page came back.
 * Reaching the bottom calls loadNextPage, which posts page mPage with 20 items. A pull calls
 * loadData(0), which fetches page 1, replaces the list and sets mPage to 2.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseNotify;
import com.peldabex.timerecorder.ui.activity.AnnouncementNotifyManageActivity;
import com.peldabex.timerecorder.ui.activity.MainActivity;
import com.peldabex.timerecorder.ui.adapter.CardsAnimationAdapter;
import com.peldabex.timerecorder.ui.adapter.NotifyManageAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class NotifyFragment extends BaseFragment implements PullToRefreshAttacher.OnRefreshListener {

	/**
	 * Taken from MainActivity and bound to this list; refresh callbacks stop its indicator.
	 */
	private static PullToRefreshAttacher mPullToRefreshAttacher;
	private ListView mListView;
	private static NotifyManageAdapter mAdapter;
	private static TextView blank;
	private static LoadingFooter mLoadingFooter;
	private static SharedPreferences newMessage;
	/**
	 * Sent as the size for both load-more and refresh requests.
	 */
	private static final int sizePerPage = 20;
	/**
	 * Next page for load-more; it grows only after a successful load-more response.
	 */
	private static int mPage = 1;
	private static ArrayList<ResponseNotify.Notify> messageDataArray = new ArrayList<ResponseNotify.Notify>();

	/**
	 * Set when a response holds no items; onScroll loads nothing further until a refresh clears
	 * it.
	 */
	private static boolean loadFinished = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView =inflater.inflate(R.layout.fragment_right_drawer, null);

		setTitle(R.string.notify_manager);

		mListView = (ListView) contentView.findViewById(R.id.unreadListView);
		blank = (TextView) contentView.findViewById(R.id.blank);

		mAdapter = new NotifyManageAdapter(getActivity());
		// Resets the static state so a recreated view starts empty at page 1.
		messageDataArray = new ArrayList<ResponseNotify.Notify>();
		mPage = 1;
		loadFinished = false;
		newMessage = AppData.getContext().getSharedPreferences(ConstantVar.NEWMESSAGE, Context.MODE_PRIVATE);
		// The empty header takes adapter position 0, which is why click positions are shifted by
		// one.
		View header = new View(getActivity());
		mListView.addHeaderView(header);
		mLoadingFooter = new LoadingFooter(getActivity());
		mListView.addFooterView(mLoadingFooter.getView());
		mListView.setFooterDividersEnabled(false);

		mPullToRefreshAttacher = ((MainActivity)getActivity()).getPullToRefreshAttacher2();
		mPullToRefreshAttacher.setRefreshableView(mListView, this);

		// The plain adapter is set first, then the animation wrapper is bound to the list and
		// replaces it; data updates still go through mAdapter.
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);


		mListView.setAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 滚动到最后一行

				// Skips loading while a request is in flight or once the end has been reached.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}


				// Loads when the last row is visible, the list holds more than the header and
				// footer, and more may remain. With a header, 20 items and a footer, the total is
				// 22, so first 15 plus 7 visible triggers it.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
						&& mAdapter.getCount() > 0 && !loadFinished) {
					loadNextPage();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 头部和底部加载条不是通知
				if (position < 1 || position > messageDataArray.size()) {
					return;
				}
				// Subtracts the header to index the loaded items.
				final ResponseNotify.Notify notifyData = messageDataArray.get(position - 1 );
				jumpToDetailActivity(notifyData, AnnouncementNotifyManageActivity.class);

			}
		});

		loadNextPage();
		
		return contentView;
	}


	public void jumpToDetailActivity(final ResponseNotify.Notify notifyData,  Class<?> targetActivity) {
		
		Intent intent = new Intent(getActivity(), targetActivity);
	    intent.putExtra("notifyData", notifyData);
		startActivity(intent);
        getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out); 
	}

	
	private void loadNextPage() {
		// Sets Loading before sending, so further scroll events return early until the response
		// arrives.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(1);
	}
	
	/**
	 * Type 1 means load-more and any other value means refresh; it is static and so works only on
	 * the static fields.
	 */
	private static void loadData(int type) {
		
		final boolean isLoadMore = (type == 1);
		HashMap<String,String> myPostParams = new HashMap<String,String>();	
		// Notifications are requested by the logged-in user's school ID.
		myPostParams.put("id", ConstantVar.USERINFO.getSchoolID() + "");

		
		if (isLoadMore) {
			myPostParams.put("page", mPage + "");
			myPostParams.put("size", sizePerPage + "");
		} else {
        		// Refresh asks for page 1 with the normal page size.
        		myPostParams.put("page", "1");
            myPostParams.put("size", sizePerPage + "");
		}
		
		

	    
		
		RequestManager.addRequest(new GsonRequest<ResponseNotify>("https://api.kidsapp.example/message/schoolnotify", myPostParams, ResponseNotify.class, new ResponseListener<ResponseNotify>() {
            @Override
            public void handlerData(ResponseNotify requestData) {  
            	// A load-more success advances the page and returns the footer to Idle.
            	if (isLoadMore) {
            		mPage ++;
            		mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
            	} else {
            		// Refresh replaces the list instead of appending.
            		messageDataArray.clear();
            		mPullToRefreshAttacher.setRefreshComplete();
            		// 刷新拿到的是第一页，接着加载第二页
            		mPage = 2;
            		// 到底以后刷新，可以接着往下加载
            		if (loadFinished) {
            			loadFinished = false;
            			mLoadingFooter.setState(LoadingFooter.State.Idle);
            		}
            	}
            	// Items are appended in response order, then the adapter is given the whole list.
            	for (ResponseNotify.Notify notify:requestData.getData()) {
            		messageDataArray.add(notify);
            	}

            	mAdapter.refreshData(messageDataArray);
            	if (messageDataArray.size() == 0) {
            		blank.setVisibility(View.VISIBLE);
            	}


            	// An empty page from either kind of load marks the end and shows TheEnd on the
            	// footer.
            	if (requestData.getData().size() == 0) {
            		loadFinished = true;
            		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            	}
            	
            }
        }, new ResponseErrorListener() {
            @Override
            public void handlerError(VolleyError volleyError) {
            	// On failure mPage is unchanged, so the next scroll retries the same page.
            	if (isLoadMore) {
            		mLoadingFooter.setState(LoadingFooter.State.Idle, 1000);
            	} else {
            		mPullToRefreshAttacher.setRefreshComplete();
            	}
            }
        }), AppData.getContext());
	}

	
	@Override
	public void onRefreshStarted(View view) {
		// A pull gesture reloads from page 1.
		loadData(0);
	}

}
