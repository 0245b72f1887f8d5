/*
 * Shows a two-party message conversation, loads its history page by page and sends new messages.
 * initView cancels notification id 1, reads the "notifyData" extra, builds the paging parameters
 * and calls loadData. Each loaded page is inserted at the top of the list, and scrolling to the
 * first row loads the next older page until an empty page arrives. The list, adapter, list view
 * and conversation data are static so that the static reFreshPush can append pushed messages.
 * recUserID is set from the conversation in initView and zeroed in onDestroy. Sent messages appear
 * immediately and are removed again if the request fails, and touching the list hides the
 * keyboard.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.PushData;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.po.ResponseMessage;
import com.peldabex.timerecorder.po.ResponseNotify;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.NotifyAdapter;
import com.peldabex.timerecorder.view.LoadingFooter;
import com.peldabex.timerecorder.widget.SizeChangeListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyActivity extends BaseActivity implements
		View.OnTouchListener, View.OnClickListener {

	/**
	 * Newest messages sit at the end and older pages are inserted at index 0; initView reassigns
	 * it, so each opening starts empty.
	 */
	private static ArrayList<ResponseNotify.Notify> notifyList = new ArrayList<ResponseNotify.Notify>();
	private static  NotifyAdapter mNotifyAdapter;
	private static SizeChangeListView notifyListView;
	private static ResponseMessage.Message notifyData;
	/**
	 * Holds the conversation's receiving user id between initView and onDestroy, and 0 otherwise.
	 */
	public static  int recUserID;
	private EditText editText;
	private InputMethodManager manager;
	private ImageView actionSend;
	private LoadingFooter mLoadingFooter;
	/**
	 * The next page to request, starting at 1 and incremented after every successful load,
	 * including the empty last page.
	 */
	private int page = 1;
	private int SIZEPERPAGE = 20;
	/**
	 * Set once a page comes back empty, after which onScroll requests nothing more.
	 */
	private boolean loadFinished = false;

	@Override
	public void setTitle() {
		actionBar.setTitle("");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_notify);
		notifyListView = (SizeChangeListView) findViewById(R.id.notifyList);
		editText = (EditText) findViewById(R.id.content);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the status-bar notification posted with id 1.
		notificationManager.cancel(1);
		// Requires the launching intent to carry a serializable "notifyData" extra, since it and
		// its fields are used without checks.
		notifyData = (ResponseMessage.Message) this.getIntent().getExtras()
				.getSerializable("notifyData");
		notifyList = new ArrayList<ResponseNotify.Notify>();
		actionSend = (ImageView) findViewById(R.id.action_send);
		recUserID = notifyData.getRecUserID();
		actionSend.setOnClickListener(this);

		// These keys identify both parties and stay fixed for the screen; only "page" is
		// rewritten, on each loadData call.
		postParams = new HashMap<String, String>();
		postParams.put("sendUserType", notifyData.getSendUserType() + "");
		postParams.put("recUserID", notifyData.getRecUserID() + "");
		postParams.put("sendUserID", notifyData.getSendUserID() + "");
		postParams.put("recUserType", notifyData.getRecUserType() + "");
		postParams.put("page", page + "");
		postParams.put("size", SIZEPERPAGE + "");
		mNotifyAdapter = new NotifyAdapter(this, notifyList,
				notifyData.getSendUserID());
		mLoadingFooter = new LoadingFooter(this);

		mLoadingFooter.setState(LoadingFooter.State.Loading);

		// The footer view is added as a list header, so its loading indicator sits above the
		// oldest message, which is where older pages arrive.
		notifyListView.addHeaderView(mLoadingFooter.getView());
		notifyListView.setAdapter(mNotifyAdapter);
		notifyListView.setOnTouchListener(this);

		// Type 0 is the first load and ends scrolled to the bottom; type 1 comes from loadNextPage
		// and keeps the reading position.
		loadData(0);

	}

	/**
	 * Appends a pushed message whose sender id is the conversation's receiving user id. It needs
	 * initView to have run, because notifyData, notifyList, the adapter and the list view are the
	 * static fields set there.
	 */
	public static void reFreshPush(PushData pushData) {
		ResponseNotify.Notify notify = new ResponseNotify().new Notify();
		notify.setSendUserID(notifyData.getRecUserID());
		notify.setApartdDate("刚刚");
		notify.setContent(pushData.getMessage());
		notifyList.add(notify);
		
		mNotifyAdapter.notifyDataSetChanged();
		notifyListView.setSelection(notifyListView.getBottom());
	}

	@Override
	protected void onDestroy() {
		// 会话关闭后推送不再往这里加
		recUserID = 0;
		super.onDestroy();
	}

	private void loadData(int type) {
		final boolean isLoad = (type == 1);
		postParams.put("page", page + "");
		executeRequest(new GsonRequest<ResponseNotify>(
				"https://api.timerecorder.example/message/MessageContent", postParams, ResponseNotify.class,
				new ResponseListener<ResponseNotify>() {

					@Override
					public void handlerData(ResponseNotify requestData) {

						// Each item is inserted at index 0 in turn, so a page [a, b, c] ends up as
						// c, b, a ahead of the rows already shown.
						for (ResponseNotify.Notify temp : requestData.getData()) {
							notifyList.add(0, temp);
						}
						mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
						page++;
						// The scroll listener is detached while the list is changed and
						// repositioned, and a new one is attached below.
						notifyListView.setOnScrollListener(null);
						if (!isLoad) {
							mNotifyAdapter.notifyDataSetChanged();
							notifyListView.setSelection(notifyListView.getBottom());
						} else {
							mNotifyAdapter.notifyDataSetChanged();
							// Position size + 1 is the first row that was shown before: the header
							// sits at 0 and, for 20 new rows, those take positions 1 to 20, so the
							// view lands at 21, offset by the header's height.
							notifyListView.setSelectionFromTop(requestData
									.getData().size() + 1, mLoadingFooter
									.getView().getHeight());
						}
						// After each resize the list scrolls to the last adapter item so the
						// newest message stays in view; the listener is replaced on every load.
						notifyListView.setOnResizeListener(new SizeChangeListView.OnResizeListener() {
							
							@Override
							public void OnResize() {

								notifyListView.smoothScrollToPosition(mNotifyAdapter.getCount());
							}
						});
						// An empty page marks the end of the history, which stops further paging
						// and shows the TheEnd state in the header.
						if (requestData.getData().size() == 0) {

							loadFinished = true;
							mLoadingFooter.setState(LoadingFooter.State.TheEnd);
						}

						notifyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {

								// While a page is loading, or once the end is reached, scrolling
								// triggers nothing, so at most one paging request runs at a time.
								if (mLoadingFooter.getState() == LoadingFooter.State.Loading
										|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd)
									return;

								// Loads only when the top row is visible and the list holds
								// adapter rows beyond its header and footer views; totalItemCount
								// counts header views too.
								if (firstVisibleItem == 0
										&& totalItemCount != 0
										&& totalItemCount != notifyListView
												.getHeaderViewsCount()
												+ notifyListView
														.getFooterViewsCount()
										&& mNotifyAdapter.getCount() > 0
										&& !loadFinished) {
									loadNextPage();
								}
							}
						});
						if (!isLoad) {

							notifyListView.setSelection(notifyListView
									.getBottom());
						}
						
						// The list view is made visible 500 ms after each successful load,
						// following the repositioning above.
						notifyListView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								notifyListView.setVisibility(View.VISIBLE);
							}
						}, 500);

					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

						// A network error returns the header to Idle without changing page, so
						// scrolling to the top again retries the same page.
						mLoadingFooter.setState(LoadingFooter.State.Idle);
					}
				}));
	}

	/**
	 * Setting Loading before the request makes onScroll ignore further calls until the response
	 * changes the state.
	 */
	private void loadNextPage() {

		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard on a press the activity receives itself, as long as a focused view
		// with a window token exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {

				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returns false so the list still handles the touch, for example scrolling, after the keyboard
	 * is hidden.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_send:
			// Empty input shakes the field and sends nothing.
			if (editText.length() == 0) {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				editText.startAnimation(shake);
				break;
			}
			String content = editText.getText().toString();
			if (content.length() > 0) {
				// The message is added locally before the request, with the conversation's sender
				// id and auth, so it shows at once and the field is cleared.
				ResponseNotify.Notify data = new ResponseNotify().new Notify();
				data.setSendUserID(notifyData.getSendUserID());
				data.setContent(content);
				data.setApartdDate("刚刚");
				data.setAuth(notifyData.getAuth());
				editText.setText("");
				notifyList.add(data);
				mNotifyAdapter.notifyDataSetChanged();
				notifyListView.smoothScrollToPosition(notifyList.size());
				// A separate map is used, so the paging parameters in postParams stay intact for
				// later loads.
				HashMap<String, String> postParam = new HashMap<String, String>();
				postParam.put("RecUserID", notifyData.getRecUserID() + "");
				postParam.put("RecUserType", notifyData.getRecUserType() + "");
				postParam.put("sendUserID", notifyData.getSendUserID() + "");
				postParam.put("sendUserType", notifyData.getSendUserType() + "");
				postParam.put("content", data.getContent());
				executeRequest(new GsonRequest<ResponseNotify>(
						"https://api.timerecorder.example/message/chatnew/", postParam,
						ResponseNotify.class,
						new ResponseListener<ResponseNotify>() {

							// Success needs no action because the message is already in the list.
							@Override
							public void handlerData(ResponseNotify requestData) {
							}

							@Override
							public void handlerError(ResponseJSON responseJSON) {
								// 服务器没收下，这条不算发出
								notifyList.remove(data);
								mNotifyAdapter.notifyDataSetChanged();
							}
						}, new ResponseErrorListener() {

							@Override
							public void handlerError(VolleyError volleyError) {
								// 没发出去：从列表拿掉，告诉用户
								notifyList.remove(data);
								mNotifyAdapter.notifyDataSetChanged();
								Toast.makeText(NotifyActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
							}
						}));
			}
			break;
		}
	}

}
