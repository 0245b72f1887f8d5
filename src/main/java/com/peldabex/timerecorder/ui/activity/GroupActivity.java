/*
 * Shows a paged list of class groups fetched from GetClassGroupList for the class and term passed
 * in the launching intent. Scrolling to the end calls loadNextPage, which marks the footer Loading
 * and requests the next five topics; pulling down calls refreshPage, which re-requests everything
 * loaded so far starting from page 1 and replaces the list. Both paths share loadData, whose type
 * argument (1 for paging, 0 for refresh) decides the request parameters and how the result is
 * merged into groupDataArray and the mPage counter. Creating a new group opens UpGroupActivity for
 * a result, and an OK result triggers a refresh.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseGroup.Group;
import com.peldabex.timerecorder.po.ResponseGroupV2;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.CardsAnimationAdapter;
import com.peldabex.timerecorder.ui.adapter.GroupAdapter;
import com.peldabex.timerecorder.view.LoadingFooter;
import com.peldabex.timerecorder.view.LoadingFooter.State;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class GroupActivity extends BaseActivity implements
		PullToRefreshAttacher.OnRefreshListener {

	/**
	 * These keys match the names initView reads with getIntExtra, so the ids passed on to
	 * UpGroupActivity use the same keys this screen received.
	 */
	public final static String EXTRA_TERMID = "termID";
	public final static String EXTRA_STUDENTID = "studentID";
	public final static String EXTRA_CLASSID = "classID";

	/**
	 * Next page to request in paging mode; it starts at 1 and is advanced after each successful
	 * page, so it stays one past the last page loaded.
	 */
	private int mPage = 1;
	private ArrayList<Group> groupDataArray = new ArrayList<Group>();
	private ListView listView;
	private LoadingFooter mLoadingFooter;
	private GroupAdapter mAdapter;
	private int termID;
	private int studentID;
	private int classID;

	private Menu mMenu;

	private PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	public void setTitle() {
		actionBar.setTitle("");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_group);
		listView = (ListView) findViewById(R.id.listView);
		mLoadingFooter = new LoadingFooter(this);
		listView.addFooterView(mLoadingFooter.getView());
		termID = getIntent().getIntExtra("termID", 0);
		studentID = getIntent().getIntExtra("studentID", 0);
		classID = getIntent().getIntExtra("classID", 0);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Ignores scroll events while a page is in flight or the footer shows the end, so
				// a stream of scroll events does not start overlapping requests.
				if (mLoadingFooter.getState() == State.Loading
						|| mLoadingFooter.getState() == State.TheEnd) {
					return;
				}
				// Loads more when the last row is visible and the list holds real items besides
				// header and footer rows; for example five groups plus one footer give a total of
				// 6, so a first visible row of 2 plus 4 visible rows reaches it.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != listView.getHeaderViewsCount()
								+ listView.getFooterViewsCount()
						&& mAdapter.getCount() > 0 && !loadFinished) {
					loadNextPage();
				}
			}
		});

		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerInAnimation = R.anim.pulldown_fade_in;
		options.headerOutAnimation = R.anim.pulldown_fade_out;
		options.refreshScrollDistance = 0.3f;
		options.headerLayout = R.layout.pulldown_header;
		mPullToRefreshAttacher = new PullToRefreshAttacher(this, options);
		mPullToRefreshAttacher.setRefreshableView(listView, this);

		mAdapter = new GroupAdapter(this);
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		// The second setAdapter call replaces the first, so rows are shown through the
		// CardsAnimationAdapter wrapper around mAdapter.
		listView.setAdapter(mAdapter);
		animationAdapter.setAbsListView(listView);
		listView.setAdapter(animationAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the loading footer has no post
				if (position >= groupDataArray.size()) {
					return;
				}
				Intent intent = new Intent(GroupActivity.this,
						CommentGroupActivity.class);
				intent.putExtra("studentID", getIntent().getIntExtra(
						"studentID", 0));
				intent.putExtra("res", groupDataArray.get(position).toTopic());
				startActivity(intent);
				overridePendingTransition(R.anim.tran_next_in,
						R.anim.tran_next_out);
			}

		});
		// Requests page 1 as soon as the view is built.
		loadNextPage();
	}

	private void loadData(int type) {
		// Type 1 pages forward from mPage; any other value refreshes.
		final boolean isLoad = type == 1;
		postParams = new HashMap<String, String>();
		postParams.put("classID",
				String.valueOf(this.getIntent().getIntExtra("classID", 0)));
		postParams.put("termID",
				String.valueOf(this.getIntent().getIntExtra("termID", 0)));
		if (isLoad) {
			postParams.put("topicPageIndex", String.valueOf(mPage));
			postParams.put("topicPageSize", "5");
			postParams.put("replyPageSize", "200");
			postParams.put("replyPageIndex", "1");
		} else {
			postParams.put("topicPageIndex", "1");
			// A refresh asks for a single page covering everything already loaded: after pages 1
			// to 3, mPage is 4, so the page size is max(3, 1) * 5 = 15; before any page has
			// loaded, mPage 1 still yields 5.
			postParams.put("topicPageSize", String.valueOf(Math.max(mPage - 1, 1) * 5));
			postParams.put("replyPageSize", "200");
			postParams.put("replyPageIndex", "1");
		}
		
		executeRequest(new GsonRequest<ResponseGroupV2>("https://api.timerecorder.example/group/GetClassGroupList",
				postParams, ResponseGroupV2.class,
				new ResponseListener<ResponseGroupV2>() {

					@Override
					public void handlerData(ResponseGroupV2 requestData) {
						// A code containing "false" counts as a server-side failure: the
						// empty-state layout is shown, the new-group action is hidden and only the
						// footer or refresh indicator is reset, leaving mPage and the list
						// unchanged.
						if (requestData.getCode()!=null&&requestData.getCode().contains("false")) { //返回错误
							findViewById(R.id.layout).setVisibility(View.VISIBLE);
							mMenu.findItem(R.id.action_group_new).setVisible(false);
							if (isLoad) {
								mLoadingFooter.setState(State.Idle);
							} else {
								mPullToRefreshAttacher.setRefreshComplete();
							}
						}else {
							Gson gson = new Gson();
							// Round-tripping the data through JSON converts the loosely typed
							// payload into a list of Group objects.
							ArrayList<Group> groupList = 
									gson.fromJson(gson.toJson(requestData.getData()),  
								 new TypeToken<ArrayList<Group>>(){}.getType());  
							
							if(isLoad) {
								mLoadingFooter.setState(State.Idle, 3000);
								mPage++;
							}
							else {
								// Refresh discards the current rows before the re-fetched ones are
								// appended, so items are not duplicated.
								groupDataArray.clear();
								mPullToRefreshAttacher.setRefreshComplete();
								// If the refresh ran before any page loaded, it has just fetched
								// page 1, so mPage moves to 2 to keep paging from requesting it
								// again.
								if (mPage == 1) {
									mPage++;
								}
							}

							if (requestData.getData()!=null) {
								for(Group group: groupList) {
									groupDataArray.add(group);
								}
								mAdapter.refreshData(groupDataArray);

								// An empty page sets loadFinished, which stops onScroll from
								// requesting more; a refresh that returns nothing sets it as well.
								if (groupList.size() == 0) {
									loadFinished = true;
									Toast.makeText(AppData.getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {
						// On network failure only the loading indicator is reset; mPage and the
						// list stay as they were, so the same page is requested next time.
						if(isLoad) {
							mLoadingFooter.setState(State.Idle, 1000);
						}
						else {
							mPullToRefreshAttacher.setRefreshComplete();
						}
					}
				}));
	}

	boolean loadFinished = false;
	private void loadNextPage() {
		mLoadingFooter.setState(State.Loading);
		loadData(1);
	}

	private void refreshPage() {
		loadData(0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the one used to open UpGroupActivity, so an OK result refreshes
		// the list to include the new group.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
			loadData(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefreshStarted(View view) {
		refreshPage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group, menu);
		mMenu = menu;
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch(item.getItemId()) {
		case R.id.action_group_new:
			Intent intent = new Intent();
			intent.putExtra(EXTRA_TERMID, termID);
			intent.putExtra(EXTRA_STUDENTID, studentID);
			intent.putExtra(EXTRA_CLASSID, classID);
			intent.setClass(this, UpGroupActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.tran_next_in,
					R.anim.tran_next_in);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
		return ret;
	}
}
