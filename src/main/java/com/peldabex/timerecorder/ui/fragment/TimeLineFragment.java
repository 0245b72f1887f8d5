/*
 * Shows a paged timeline list whose feed and title are chosen by the "type" argument: 0 for the
 * home feed, 2 for the current user's records, 3 for a class and term. onCreateView builds the
 * list, starts the first page load and wires scrolling, touch and item taps. loadData is shared by
 * infinite scrolling and pull-to-refresh, and both paths update the same list, page counter and
 * end flag. A bottom compose bar opens the photo, journal, audio, video and assessment upload
 * screens. On the home feed the bar slides in or out with the finger's drag direction.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.peldabex.timerecorder.po.ResponseTimeLine;
import com.peldabex.timerecorder.po.ResponseTimeLine.TimeLine;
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

/**
 * 时光轴片段
 */
public class TimeLineFragment extends BaseFragment implements PullToRefreshAttacher.OnRefreshListener, OnClickListener {

	// 跳转到时光轴单独界面的Intent参数名
	public static final String EXTRA_TIMELINE = "timeline";

	/**
	 * Intent extra that carries the tapped item's type to the comment screen, alongside
	 * EXTRA_TIMELINE.
	 */
	public static final String EXTRA_TYPE = "type";

	private PullToRefreshAttacher mPullToRefreshAttacher;

	private TimeLineAdapter mAdapter;

	/**
	 * Next page to request when loading more. It goes up by one after each successful load-more,
	 * so it stays one past the last page loaded.
	 */
	private int mPage = 1;

	private ListView mListView;

	private LoadingFooter mLoadingFooter;

	/**
	 * Every item loaded so far, in list order. List position p (after the one header) maps to
	 * index p - 1 here.
	 */
	private ArrayList<TimeLine> timeDataArray = new ArrayList<TimeLine>();

	/**
	 * Set once a load returns an empty page. After that, scrolling to the bottom no longer asks
	 * for more.
	 */
	boolean loadFinished = false;

	/**
	 * Minimum raw-Y change, in pixels, between two consecutive move events that toggles the
	 * compose bar.
	 */
	private static final int LONG2SHOWCOMPOSEBAR = 6;

	private String url;
	private Bundle args;
	private View composeBar;
	/**
	 * Raw Y of the previous touch event. 0 means no reference point yet.
	 */
	private int lastY;
	private ImageView welcome;
	/**
	 * Holds the "welcome" flag, which is written the first time any compose button is tapped and
	 * decides whether the hint text shows.
	 */
	private SharedPreferences sp = AppData.getPreferences();

	public static TimeLineFragment newInstance() {
		return new TimeLineFragment();
	}

	public TimeLineFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's frame hosts the compose bar, which is added on top of it and pinned to the
		// bottom.
		View contentView = inflater.inflate(R.layout.fragment_timeline, null);
		FrameLayout frameLayout = (FrameLayout) contentView.findViewById(R.id.content_frame);
		args = getArguments();
		// Parameters for every request from this view. Page and size are overwritten on each load,
		// and feed-specific keys are added below.
		postParams = new HashMap<String, String>();
		welcome = (ImageView) contentView.findViewById(R.id.welcome);
		composeBar = inflater.inflate(R.layout.compose_bar, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		composeBar.setLayoutParams(params);
		frameLayout.addView(composeBar);
		composeBar.findViewById(R.id.compose_photo).setOnClickListener(this);
		composeBar.findViewById(R.id.compose_journals).setOnClickListener(this);
		composeBar.findViewById(R.id.compose_audio).setOnClickListener(this);
		composeBar.findViewById(R.id.compose_video).setOnClickListener(this);
		composeBar.findViewById(R.id.compose_assess).setOnClickListener(this);
		mListView = (ListView) contentView.findViewById(R.id.listView);
		mAdapter = new TimeLineAdapter(getActivity());
		// An empty header row, so adapter positions start at 1. The item click handler relies on
		// this offset.
		View header = new View(getActivity());
		mListView.addHeaderView(header);
		mLoadingFooter = new LoadingFooter(getActivity());
		mListView.addFooterView(mLoadingFooter.getView());
		mPullToRefreshAttacher = ((MainActivity) getActivity()).getPullToRefreshAttacher();
		mPullToRefreshAttacher.setRefreshableView(mListView, this);
		// The cards animation adapter wraps mAdapter and is set last, so the list shows mAdapter's
		// rows through the animation.
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		mAdapter.setType(args.getInt("type"));
		mListView.setAdapter(mAdapter);

		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);

		// Type 0 is the home feed. It needs no extra post parameters and keeps the compose bar.
		if (args.getInt("type") == 0) {
			setTitle(R.string.app_name);
			url = "https://api.timeline-app.example/timeline/searchbyphone1";
			mListView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touch events are forwarded to the pull-to-refresh attacher first, because
					// this listener takes the list's touch handling.
					mPullToRefreshAttacher.onTouch(v, event);

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						lastY = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						// The first move after an up event has no reference point, so it only
						// records a position.
						if (lastY == 0) {
							lastY = (int) event.getRawY();
						} else {
							// The change is measured between consecutive move events. For example,
							// lastY 300 and a move to 310 gives 10, which is over 6: a downward
							// drag shows a hidden bar, sliding it up from its own height below.
							if (composeBar.getVisibility() == View.GONE
									&& (int) event.getRawY() - lastY > LONG2SHOWCOMPOSEBAR) {
								TranslateAnimation mShowAction = new TranslateAnimation(
										Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
										Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
								mShowAction.setDuration(500);
								composeBar.setVisibility(View.VISIBLE);
								composeBar.startAnimation(mShowAction);
							} else if (composeBar.getVisibility() == View.VISIBLE
									&& (int) event.getRawY() - lastY < -LONG2SHOWCOMPOSEBAR) {
								TranslateAnimation mHiddenAction = new TranslateAnimation(
										Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
										Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
								mHiddenAction.setDuration(500);
								composeBar.setVisibility(View.GONE);
								composeBar.startAnimation(mHiddenAction);
							}
							lastY = (int) event.getRawY();
						}

						break;
					default:
						break;
					}
					// Returning false lets the ListView still handle the event and scroll.
					return false;
				}
			});

		} else if (args.getInt("type") == 2) {
			// Types 2 and 3 are read-only feeds, so the compose bar is hidden.
			postParams.put("id", String.valueOf(ConstantVar.USERINFO.getUserID()));
			url = "https://api.timeline-app.example/timeline/UserRecord";
			composeBar.setVisibility(View.GONE);
			setTitle(R.string.schooltimeline);
		} else if (args.getInt("type") == 3) {
			postParams.put("id", String.valueOf(args.getInt("classid")));
			postParams.put("termID", String.valueOf(args.getInt("termid")));
			url = "https://api.timeline-app.example/timeline/ClassRecord";
			composeBar.setVisibility(View.GONE);
			setTitle(R.string.classtimeline);
		}
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				/*
				 * 数据已经请求了
				 */
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}
				// Loads when the last visible row reaches the end of the list. It skips the case
				// where only the header and footer exist (total 2) and the case where the adapter
				// is still empty, so the initial load is not repeated.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && // 滑到底部
						totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount()
								+ mListView.getFooterViewsCount() && mAdapter.getCount() > 0 && !loadFinished) {
					loadNextPage();
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 列表带一个头部视图和一个加载尾部视图,跳过它们
				if (position < 1 || position > timeDataArray.size()) {
					return;
				}
				// Only items of type 4 react to a tap. They open the comment screen with the whole
				// item and its type.
				if (timeDataArray.get(position - 1).getType() == 4) {// 类型为4时打开评论界面
					Intent intent = new Intent(getActivity(), CommentTimeLineActivity.class);
					intent.putExtra(EXTRA_TIMELINE, timeDataArray.get(position - 1));
					intent.putExtra(EXTRA_TYPE, timeDataArray.get(position - 1).getType());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
				}

			}

		});
		// The first page load starts as soon as the view is built.
		loadNextPage();
		return contentView;
	}

	@Override
	public void onRefreshStarted(View view) {
		// refresh page
		refreshPage();
	}

	/**
	 * 加载下一页
	 **/
	private void loadNextPage() {
		// The footer's Loading state also blocks the scroll listener from starting a second load
		// while this one runs.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(1);
	}

	/**
	 * 刷新数据
	 **/
	private void refreshPage() {
		loadData(0);
	}

	/**
	 * 加载数据 type为1加载下一页,为0刷新当前页
	 **/
	private void loadData(int type) {
		// A load-more asks for page mPage with 10 items and appends the result. A refresh replaces
		// the list.
		final boolean loadMore = type == 1;
		if (loadMore) {
			postParams.put("page", String.valueOf(mPage));
			postParams.put("size", "10");
		} else {
			postParams.put("page", "1");
			// A refresh reloads every page fetched so far in one request. mPage is one past the
			// last loaded page, so after three pages mPage is 4 and this asks for page 1 with size
			// 30. Before any page has loaded, it asks for the first page.
			postParams.put("size", String.valueOf(10 * Math.max(mPage - 1, 1)));
		}
		// The request posts postParams to the feed URL chosen in onCreateView and parses the reply
		// as ResponseTimeLine. Both callbacks close over loadMore to tell which path started them.
		executeRequest(new GsonRequest<ResponseTimeLine>(url, postParams, ResponseTimeLine.class,
				new ResponseListener<ResponseTimeLine>() {

					@Override
					public void handlerData(ResponseTimeLine requestData) {
						// Any successful reply hides the welcome image. It returns below only if
						// the combined list ends up empty.
						welcome.setVisibility(View.GONE);
						// Clears the NEWTIMELINE preference file on every successful load.
						AppData.getContext().getSharedPreferences(ConstantVar.NEWTIMELINE, Context.MODE_PRIVATE).edit().clear().commit();
						if (loadMore) {
							mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
							mPage++;

						} else {
							// A refresh starts from an empty list, because its reply covers every
							// page loaded so far.
							timeDataArray.clear();
							mPullToRefreshAttacher.setRefreshComplete();
							// a refresh before any page had loaded brought the first page
							if (mPage == 1) {
								mPage++;
							}
						}
						if (requestData.getData() != null) {
							// Items are appended in reply order, and the adapter then gets the
							// whole accumulated list.
							for (TimeLine timeData : requestData.getData()) {
								timeDataArray.add(timeData);
							}
							mAdapter.refreshData(timeDataArray);
							// An empty combined list shows the welcome image. The compose hint
							// shows only until a compose button has been tapped once.
							if (timeDataArray.size() == 0) {
								welcome.setVisibility(View.VISIBLE);
								if (!sp.contains("welcome")) {
									composeBar.findViewById(R.id.text).setVisibility(View.VISIBLE);
								}
							}
							// An empty page marks the end of the feed. This is checked on the page
							// just received, not on the combined list.
							if (requestData.getData().size() == 0) {
								loadFinished = true;
								Toast.makeText(AppData.getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
							}
						} else {
							// A reply with no data list shows the compose hint text.
							if (!sp.contains("welcome")) {
								composeBar.findViewById(R.id.text).setVisibility(View.VISIBLE);
							}
							composeBar.findViewById(R.id.text).setVisibility(View.VISIBLE);
						}
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {
						// On failure, the footer returns to Idle with 1000 instead of the 3000
						// used on success, and mPage is left unchanged, so the next scroll retries
						// the same page.
						if (loadMore) {
							mLoadingFooter.setState(LoadingFooter.State.Idle, 1000);
						} else {
							mPullToRefreshAttacher.setRefreshComplete();
						}
					}
				}));
	}

	@Override
	public void onClick(View v) {
		// Any compose tap records the "welcome" flag and hides the hint, so the hint is not shown
		// again on later empty loads.
		sp.edit().putBoolean("welcome", true).commit();
		composeBar.findViewById(R.id.text).setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.compose_photo:
			// Photo, video and audio uploads are refused while the upload service is running.
			// Journals and assessments do not check it.
			if (Util.isUploadServiceRunning(AppData.getContext())) {
				Toast.makeText(AppData.getContext(), "有任务正在上传", Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.choosePhoto)).setItems(
						new String[] { getString(R.string.camera), getString(R.string.local) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								switch (which) {
								case 0:// 拍照
									// Sets the shared INTOCAMERA flag before the camera path,
									// while the album path leaves it untouched.
									ConstantVar.INTOCAMERA = true;
									intent.putExtra("type", UpPhotoActivity.TYPE_CAMERA);
									intent.setClass(getActivity(), UpPhotoActivity.class);
									getActivity()
											.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
									getActivity().startActivity(intent);
									break;
								case 1:// 从本地获取
									intent.putExtra("type", UpPhotoActivity.TYPE_ALBUM);
									intent.setClass(getActivity(), UpPhotoActivity.class);
									getActivity()
											.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
									getActivity().startActivity(intent);
									break;
								}
							}
						}).show();
			}
			break;
		case R.id.compose_journals:
			Util.jumpTo(getActivity(), UpJournalActivity.class);
			break;
		case R.id.compose_video:
			if (Util.isUploadServiceRunning(AppData.getContext())) {
				Toast.makeText(AppData.getContext(), "有任务正在上传", Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
				builder1.setTitle(getString(R.string.chooseVideo)).setItems(
						new String[] { getString(R.string.video), getString(R.string.local) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								switch (which) {
								case 0:// 拍摄
									ConstantVar.INTOCAMERA = true;
									intent.putExtra("type", UpVideoActivity.TYPE_CAMERA);
									intent.setClass(getActivity(), UpVideoActivity.class);
									getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
									getActivity().startActivity(intent);
									break;
								case 1:// 从本地获取
									intent.putExtra("type", UpVideoActivity.TYPE_ALBUM);
									intent.setClass(getActivity(), UpVideoActivity.class);
									getActivity().overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
									getActivity().startActivity(intent);
									break;
								}
							}
						}).show();
			}
			break;
		case R.id.compose_audio:
			if (Util.isUploadServiceRunning(AppData.getContext())) {
				Toast.makeText(AppData.getContext(), "有任务正在上传", Toast.LENGTH_SHORT).show();
			} else {
				Util.jumpTo(getActivity(), UpAudioActivity.class);
			}
			break;
		case R.id.compose_assess:
			// With several children a picker screen opens first. With exactly one, the assessment
			// screen opens directly. With none, nothing happens.
			if (ConstantVar.USERINFO.getChildren().size() > 1) {
				Util.jumpTo(getActivity(), UpAssessChildrenListActivity.class);
			} else if (ConstantVar.USERINFO.getChildren().size() == 1) {
				Util.jumpTo(getActivity(), UpAssessActivity.class);
			}
			break;
		}
	}

	/**
	 * Request code passed with the capture intent in photo().
	 */
	private static final int TAKE_PICTURE = 0;

	// 拍照
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each capture gets a file named by the current time in milliseconds, under a "myimage"
		// folder on external storage. The camera app writes the image to that URI.
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System
				.currentTimeMillis())
				+ ".jpg");
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the timeline menu items before the superclass handles the menu.
		inflater.inflate(R.menu.timeline, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

}
