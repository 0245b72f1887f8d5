/*
 * Shows the user's messages in a paged, card-animated drawer list with pull-to-refresh, and routes
 * a tapped message to an announcement or notification screen. It also keeps the new-message
 * indicator in step with unread counts. List, page and end flag live in static fields, which the
 * static loadpush and updateNewMessageIcon also use. Load-more posts page mPage with 10 items,
 * while refresh posts page 1 sized to the number already loaded and replaces the list. After each
 * successful load, updateNewMessageIcon rewrites the newMessage preferences and tells MainActivity
 * whether any message has an unread count.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.peldabex.timerecorder.po.ResponseMessage;
import com.peldabex.timerecorder.ui.activity.AnnouncementActivity;
import com.peldabex.timerecorder.ui.activity.MainActivity;
import com.peldabex.timerecorder.ui.activity.NotifyActivity;
import com.peldabex.timerecorder.ui.adapter.CardsAnimationAdapter;
import com.peldabex.timerecorder.ui.adapter.MessageAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class RightDrawerFragment extends BaseFragment implements PullToRefreshAttacher.OnRefreshListener {

	private static PullToRefreshAttacher mPullToRefreshAttacher;
	private ListView mListView;
	private static MessageAdapter mAdapter;
	private static TextView blank;
	private static LoadingFooter mLoadingFooter;
	/**
	 * Holds unread counts keyed by sender ID; updateNewMessageIcon does nothing while it is null.
	 */
	private static SharedPreferences newMessage;
	/**
	 * Page size used only by load-more; refresh sizes its request from the loaded list.
	 */
	private static final int sizePerPage = 10;
	/**
	 * Next page for load-more; refresh leaves it unchanged.
	 */
	private static int mPage = 1;
	private static ArrayList<ResponseMessage.Message> messageDataArray = new ArrayList<ResponseMessage.Message>();

	/**
	 * Set by an empty response; within this class only onCreateView sets it back to false.
	 */
	private static boolean loadFinished = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView =inflater.inflate(R.layout.fragment_right_drawer, null);

		mListView = (ListView) contentView.findViewById(R.id.unreadListView);
		blank = (TextView) contentView.findViewById(R.id.blank);

		mAdapter = new MessageAdapter(getActivity());
		messageDataArray = new ArrayList<ResponseMessage.Message>();
		mPage = 1;
		loadFinished = false;
		newMessage = AppData.getContext().getSharedPreferences(ConstantVar.NEWMESSAGE, Context.MODE_PRIVATE);
		View header = new View(getActivity());
		// The empty header occupies position 0, so clicked items are found at position minus one.
		mListView.addHeaderView(header);
		mLoadingFooter = new LoadingFooter(getActivity());
		mListView.addFooterView(mLoadingFooter.getView());
		mListView.setFooterDividersEnabled(false);

		// Uses the same attacher accessor on MainActivity as the notification list.
		mPullToRefreshAttacher = ((MainActivity)getActivity()).getPullToRefreshAttacher2();
		mPullToRefreshAttacher.setRefreshableView(mListView, this);

		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);


		mListView.setAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);
		// mAdapter still receives data; the wrapper only animates it.
		mListView.setAdapter(animationAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 滚动到最后一行

				// No new load while one is running or after the end.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}


				// Fires once the last row shows, the list holds more than header and footer, and
				// no empty page has arrived.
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
				// 头部和底部加载条不是消息
				if (position < 1 || position > messageDataArray.size()) {
					return;
				}
				final ResponseMessage.Message notifyData = messageDataArray.get(position - 1 );
				// Tapping clears that message's unread count, so the next updateNewMessageIcon
				// treats it as read.
				messageDataArray.get( position - 1 ).setMessageCount(0);

				// Type 1 opens the announcement screen and type 2 the notification screen. Type 3
				// goes to announcements when RecUserID is 0 and to notifications otherwise; other
				// types open nothing.
				switch (notifyData.getMessageType()) {
					case 1:
						jumpToDetailActivity(notifyData, AnnouncementActivity.class);
						break;

					case 2:
						jumpToDetailActivity(notifyData, NotifyActivity.class);
						break;

					case 3:
						if (notifyData.getRecUserID() == 0) {
							jumpToDetailActivity(notifyData, AnnouncementActivity.class);
						} else {
							jumpToDetailActivity(notifyData, NotifyActivity.class);
						}
						break;

					default:
						break;
				}

			}
		});	
		
		loadNextPage();
		
		return contentView;
	}




	
	public void jumpToDetailActivity(final ResponseMessage.Message notifyData,  Class<?> targetActivity) {
		
		Intent intent = new Intent(getActivity(), targetActivity);
	    intent.putExtra("notifyData", notifyData);
		startActivity(intent);
        getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out); 
	}
	

    @Override
    public void onResume() {
        // Resyncs the indicator on return, for example after a detail screen opened from a tap
        // that cleared a count.
        super.onResume();
        updateNewMessageIcon();
    }
    
    
    public static void loadpush() {
    	// 推送可能在抽屉建好之前到达
    	if (mAdapter != null) {
    		loadData(0);
    	}
    }
	
	public static void updateNewMessageIcon() {
		if (newMessage != null) {
			SharedPreferences.Editor editor = newMessage.edit();
			// Wipes every stored count before rewriting.
			editor.clear();		
			// Redraws rows so cleared counts disappear.
			mAdapter.notifyDataSetChanged();
			// Stops at the first message with a positive count: it stores only that sender's count
			// and turns the indicator on. Counts 0, 3, 5 store 3 under the second sender's ID.
			// With no positive counts, the preferences stay empty and the indicator goes off.
			for (ResponseMessage.Message message:messageDataArray) {
				if (message.getMessageCount() > 0) {
					editor.putInt(message.getSendUserID() + "", message.getMessageCount());
					editor.commit();
					MainActivity.changeNotificationState(true);
					return;
				} else {
					editor.commit();
				}
			}
			MainActivity.changeNotificationState(false);
		}
				
	}
		
	private void loadNextPage() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(1);
	}
	
	/**
	 * Type 1 means load-more; any other value refreshes.
	 */
	private static void loadData(int type) {
		
		final boolean isLoadMore = (type == 1);
		HashMap<String,String> myPostParams = new HashMap<String,String>();
		
		if (isLoadMore) {
			myPostParams.put("page", mPage + "");
			myPostParams.put("size", sizePerPage + "");
		} else {
    		myPostParams.put("page", "1");
    		// Refresh requests as many items as are loaded, so after two pages of 10 it asks for
    		// 20 and covers the same range; with nothing loaded the size is 0.
    		myPostParams.put("size", messageDataArray.size() + "");
		}
		

		
		RequestManager.addRequest(new GsonRequest<ResponseMessage>("https://api.kidsapp.example/message/notifynew/", myPostParams, ResponseMessage.class, new ResponseListener<ResponseMessage>() {
            @Override
            public void handlerData(ResponseMessage requestData) {  
            	// A load-more success advances the page and returns the footer to Idle.
            	if (isLoadMore) {
            		mPage ++;
            		mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
            	} else {
            		// Refresh replaces the list in place without touching mPage.
            		messageDataArray.clear();
            		mPullToRefreshAttacher.setRefreshComplete();
            	}
            	for (ResponseMessage.Message notify:requestData.getData()) {
            		messageDataArray.add(notify);
            	}

            	mAdapter.refreshData(messageDataArray);
            	if (messageDataArray.size() == 0) {
            		blank.setVisibility(View.VISIBLE);
            	}


            	// An empty response marks the end and shows TheEnd on the footer.
            	if (requestData.getData().size() == 0) {
            		loadFinished = true;
            		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            	}
            	// Resyncs the indicator after every successful load of either kind.
            	updateNewMessageIcon();
            }
        }, new ResponseErrorListener() {
            @Override
            public void handlerError(VolleyError volleyError) {
            	// On failure the page stays the same for a retry.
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
		 // A pull gesture reloads the loaded range from page 1.
		 loadData(0);

	}
	
	// 调用系统刷新方法
	public void refresh() {
		// Shows the refresh indicator in code, then runs the same reload a pull would.
		mPullToRefreshAttacher.setRefreshing(true);
		loadData(0);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the drawer's menu items.
		inflater.inflate(R.menu.right_drawer, menu);
	} 

}
