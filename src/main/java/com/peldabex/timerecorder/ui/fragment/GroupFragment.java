/*
 * Shows a class's social feed of topics as a paged list with pull-to-refresh, and opens a topic's
 * comment screen or a new-post screen. Scrolling to the bottom calls loadNextPage, and a pull
 * calls refreshPage. Both go through loadData, which posts the class and term IDs to the server
 * and appends to or replaces groupDataArray before handing it to the adapter. mPage, loadFinished
 * and the footer state are shared between the scroll listener and the response handlers, and they
 * keep duplicate or finished loads from firing. A successful post from the compose screen comes
 * back through onActivityResult and triggers a refresh.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseGroup;
import com.peldabex.timerecorder.po.ResponseGroupV2;
import com.peldabex.timerecorder.ui.activity.CommentGroupActivity;
import com.peldabex.timerecorder.ui.activity.MainActivity;
import com.peldabex.timerecorder.ui.activity.UpGroupActivity;
import com.peldabex.timerecorder.ui.adapter.CardsAnimationAdapter;
import com.peldabex.timerecorder.ui.adapter.GroupAdapter;
import com.peldabex.timerecorder.view.LoadingFooter;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * 班级圈子
 */
public class GroupFragment extends BaseFragment implements
		PullToRefreshAttacher.OnRefreshListener{

	/**
	 * Borrowed from the host activity, so this fragment only works inside MainActivity; every
	 * refresh path must end in setRefreshComplete on it.
	 */
	private PullToRefreshAttacher mPullToRefreshAttacher;

	private ListView listView;
	private int userID;
	private int termID;
	private int classID;
	private GroupAdapter mAdapter;

	private LoadingFooter mLoadingFooter;
	/**
	 * Index of the next page to fetch, five topics per page. It is raised after each successful
	 * load, even an empty one, and never lowered.
	 */
	private int mPage = 1;
	private View contentView;
	private int type;// 1、校园热点；2、家长圈子
	public final static int TYPE_SCHOOL = 1;
	public final static int TYPE_FAMILY = 2;
	public final static String EXTRA_STUDENTID = "studentID";
	public final static String EXTRA_CLASSID = "classID";
	public final static String EXTRA_TERMID = "termID";

	/**
	 * Backs the adapter in row order, so a list position indexes it directly.
	 */
	private ArrayList<ResponseGroup.Group> groupDataArray = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.activity_group, null);
		listView = (ListView)contentView.findViewById(R.id.listView);
		// Arguments are required: getArguments() must be non-null, and missing keys read as 0.
		userID = getArguments().getInt("userid");
		classID = getArguments().getInt("classid");
		type = getArguments().getInt("type");
		termID = getArguments().getInt("termid");
		mLoadingFooter = new LoadingFooter(AppData.getContext());
		listView.addFooterView(mLoadingFooter.getView());

        setTitle(R.string.class_social);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While a request is in flight the footer is Loading, so repeated onScroll calls
				// cannot start a second page request.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}

				// 判断是否滚动到底部
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != listView.getHeaderViewsCount()
								+ listView.getFooterViewsCount()
						&& mAdapter.getCount() > 0) {
					// With no headers and the one footer, a totalItemCount of 1 means only the
					// footer is on screen, so no request fires until real rows exist.
					if (!loadFinished)
						loadNextPage();
				}
			}
		});
		mPullToRefreshAttacher =((MainActivity)getActivity()).getPullToRefreshAttacher();
		mPullToRefreshAttacher.setRefreshableView(listView, this);
		mAdapter = new GroupAdapter(AppData.getContext());
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		// The wrapper is given the list before it becomes the adapter, so rows are then drawn
		// through CardsAnimationAdapter on top of mAdapter.
		listView.setAdapter(mAdapter);
		animationAdapter.setAbsListView(listView);
		listView.setAdapter(animationAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the loading footer has no post
				if (position >= groupDataArray.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						CommentGroupActivity.class);
				intent.putExtra("studentID", userID);
				// The topic is converted with toTopic and passed under "res", along with the
				// viewer's ID.
				intent.putExtra("res", groupDataArray.get(position).toTopic());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			}
		});
		// First page fetch at creation; mPage is 1 here.
		loadNextPage();
		return contentView;
	}

	/**
	 * 加载数据
	 * 
	 * @param type
	 */
	private void loadData(int type) {
		// Any type other than 0 counts as a load.
		boolean isLoad = true;
		switch (type) {
		case 0:// 刷新
			isLoad = false;
			break;
		case 1:// 加载
			isLoad = true;
			break;
		}
		// Refresh re-fetches everything already shown as one page. After three successful loads
		// mPage is 4, so it asks for page 1 with 15 topics; before any load, for the first page.
		postParams = new HashMap<>();
		postParams.put("classID", classID + "");
		postParams.put("termID", termID + "");
		if (isLoad) {
			postParams.put("topicPageIndex", mPage + "");
			postParams.put("topicPageSize", "5");
			postParams.put("replyPageSize", "200");
			postParams.put("replyPageIndex", "1");
		} else {
			postParams.put("topicPageIndex", "1");
			postParams.put("topicPageSize", Math.max(mPage - 1, 1) * 5 + "");
			postParams.put("replyPageSize", "200");
			postParams.put("replyPageIndex", "1");
		}

		
		// Effectively final copy so the anonymous listeners can read it.
		final boolean isLoadCopy = isLoad;
		executeRequest(new GsonRequest<ResponseGroupV2>("https://api.app.example/group/GetClassGroupList",
				postParams, ResponseGroupV2.class,
				new ResponseListener<ResponseGroupV2>() {
					@Override
					public void handlerData(ResponseGroupV2 requestData) {
						// A code containing "false" means no data: the empty layout is shown and
						// the list is left unchanged.
						if(requestData.getCode() !=null && requestData.getCode().contains("false")){
							contentView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
							// nothing to load: the footer and the refresh are done
							if (isLoadCopy) {
								mLoadingFooter.setState(LoadingFooter.State.Idle);
							} else {
								mPullToRefreshAttacher.setRefreshComplete();
							}
						}else{
							// Data is turned back into JSON and parsed as a typed list of groups.
							ArrayList<ResponseGroup.Group> groupList = gson.fromJson(gson.toJson(requestData.getData()), new TypeToken<ArrayList<ResponseGroup.Group>>(){}.getType());
							if (isLoadCopy) {
								mLoadingFooter
										.setState(LoadingFooter.State.Idle,
												3000);
								mPage++;
							} else {
								// A refresh replaces the list instead of appending. If no load has
								// succeeded yet (mPage 1), the refresh fetched page 1, so mPage
								// becomes 2 and the next scroll asks for page 2.
								groupDataArray.clear();
								mPullToRefreshAttacher.setRefreshComplete();
								if (mPage == 1) {
									mPage++;
								}
							}

							if (requestData.getData() != null) {
								for (ResponseGroup.Group item : groupList) {
									groupDataArray.add(item);
								}
								mAdapter.refreshData(groupDataArray);
								// An empty page ends paging; after that the scroll listener never
								// loads again, and a refresh does not reset this.
								if(groupList.size()==0){
									loadFinished = true;
									Toast.makeText(AppData.getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}, new ResponseErrorListener() {
					@Override
					public void handlerError(VolleyError volleyError) {
						// On failure mPage is unchanged, so the next scroll retries the same page.
						if (isLoadCopy) {
							mLoadingFooter.setState(LoadingFooter.State.Idle,
									1000);
						} else {
							mPullToRefreshAttacher.setRefreshComplete();
						}
					}
				}));
	}

	/**
	 * Set once a page comes back empty; checked by the scroll listener.
	 */
	boolean loadFinished = false;

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(1);
	}

	/**
	 * 刷新
	 */
	private void refreshPage() {
		loadData(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the compose screen started from the menu.
		if(requestCode == 0){
			if(Activity.RESULT_OK==resultCode){
				// A new post was made, so the feed is reloaded in refresh mode.
				loadData(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefreshStarted(View view) {
		refreshPage();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.group, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		boolean handled = false;

		switch (id) {
		case R.id.action_group_new:
			Intent intent = new Intent();
			intent.putExtra(EXTRA_TERMID, termID);
			intent.putExtra(EXTRA_STUDENTID, userID);
			intent.putExtra(EXTRA_CLASSID, classID);
			intent.setClass(getActivity(), UpGroupActivity.class);
			// Started for a result so onActivityResult can refresh once a post succeeds.
			startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
