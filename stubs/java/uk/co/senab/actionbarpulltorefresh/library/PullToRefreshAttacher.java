/*
 * Stand-in for PullToRefreshAttacher of Chris Banes' ActionBar-PullToRefresh library
 * (uk.co.senab.actionbarpulltorefresh.library), which is not served by a Maven registry in the
 * version the app was written against. It keeps the API the app uses: new PullToRefreshAttacher(
 * Activity, Options), setRefreshableView(View, OnRefreshListener), onTouch(View, MotionEvent),
 * setRefreshing(boolean) and setRefreshComplete(). A downward drag on the refreshable view while it
 * is scrolled to its top shows the header inflated from Options.headerLayout (over the top of the
 * activity's content, with Options.headerInAnimation); once the drag reaches
 * Options.refreshScrollDistance of the view's height the listener's onRefreshStarted(view) is called,
 * and the rest of that gesture is the pull's: the view drops its press and sees none of it.
 * setRefreshComplete() hides the header again with Options.headerOutAnimation.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class PullToRefreshAttacher implements View.OnTouchListener {

	/**
	 * Settings read when the attacher is created.
	 */
	public static class Options {
		/** Layout of the header shown while pulling and refreshing; 0 shows none. */
		public int headerLayout = 0;
		/** Animation played when the header appears; 0 for none. */
		public int headerInAnimation = 0;
		/** Animation played when the header disappears; 0 for none. */
		public int headerOutAnimation = 0;
		/** Fraction of the refreshable view's height that must be pulled to start a refresh. */
		public float refreshScrollDistance = 0.5f;
	}

	/**
	 * Called when the user has pulled far enough to refresh.
	 */
	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private final Activity mActivity;
	private final int mHeaderLayout;
	private final int mHeaderInAnimation;
	private final int mHeaderOutAnimation;
	private final float mRefreshScrollDistance;
	private final int mTouchSlop;

	private View mHeaderView;
	private View mRefreshableView;
	private OnRefreshListener mRefreshListener;

	private float mInitialMotionY = -1;
	private boolean mIsBeingDragged = false;
	private boolean mIsRefreshing = false;
	/** The gesture under way started the refresh: its remaining events are the pull's. */
	private boolean mGestureStartedRefresh = false;

	public PullToRefreshAttacher(Activity activity, Options options) {
		mActivity = activity;
		mHeaderLayout = options.headerLayout;
		mHeaderInAnimation = options.headerInAnimation;
		mHeaderOutAnimation = options.headerOutAnimation;
		mRefreshScrollDistance = options.refreshScrollDistance;
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/**
	 * Makes view the refreshable view (replacing any earlier one) and registers this attacher as
	 * its touch listener. Callers that set their own touch listener afterwards pass the events on
	 * through onTouch.
	 */
	public void setRefreshableView(View view, OnRefreshListener listener) {
		mRefreshableView = view;
		mRefreshListener = listener;
		mInitialMotionY = -1;
		mIsBeingDragged = false;
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view != mRefreshableView) {
			return false;
		}
		int action = event.getActionMasked();
		if (mGestureStartedRefresh && action != MotionEvent.ACTION_DOWN) {
			mGestureStartedRefresh = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			return true;
		}
		mGestureStartedRefresh = false;
		if (mIsRefreshing) {
			return false;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mIsBeingDragged = false;
			mInitialMotionY = isViewAtTop(view) ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			if (mInitialMotionY < 0) {
				// the pull only counts from the moment the view is at its top
				if (isViewAtTop(view)) {
					mInitialMotionY = y;
				}
				break;
			}
			float yDiff = y - mInitialMotionY;
			if (!mIsBeingDragged) {
				if (yDiff > mTouchSlop) {
					mIsBeingDragged = true;
					showHeader();
				} else if (yDiff < -mTouchSlop) {
					// scrolling the content, not pulling
					mInitialMotionY = -1;
				}
			}
			if (mIsBeingDragged) {
				if (yDiff >= view.getHeight() * mRefreshScrollDistance) {
					mIsBeingDragged = false;
					mInitialMotionY = -1;
					mIsRefreshing = true;
					mGestureStartedRefresh = true;
					// the view saw the finger go down: it lets go of that press, so the lift is no tap
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					view.onTouchEvent(cancel);
					cancel.recycle();
					if (mRefreshListener != null) {
						mRefreshListener.onRefreshStarted(view);
					}
					return true;
				} else if (yDiff <= 0) {
					// pulled back up before reaching the distance
					mIsBeingDragged = false;
					mInitialMotionY = -1;
					hideHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				// released before reaching the distance
				hideHeader();
			}
			mIsBeingDragged = false;
			mInitialMotionY = -1;
			break;
		}
		return mIsBeingDragged;
	}

	/**
	 * Shows (true) or hides (false) the refreshing header without calling the listener.
	 */
	public void setRefreshing(boolean refreshing) {
		if (refreshing) {
			mIsRefreshing = true;
			mIsBeingDragged = false;
			showHeader();
		} else {
			setRefreshComplete();
		}
	}

	/**
	 * Ends the refresh and hides the header.
	 */
	public void setRefreshComplete() {
		mIsRefreshing = false;
		mIsBeingDragged = false;
		mInitialMotionY = -1;
		hideHeader();
	}

	private boolean isViewAtTop(View view) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return view.getScrollY() <= 0;
	}

	private View getHeaderView() {
		if (mHeaderView == null && mHeaderLayout != 0) {
			View content = mActivity.findViewById(android.R.id.content);
			ViewGroup parent = content instanceof FrameLayout ? (ViewGroup) content
					: (ViewGroup) mActivity.getWindow().getDecorView();
			mHeaderView = LayoutInflater.from(mActivity).inflate(mHeaderLayout, parent, false);
			ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
			if (lp instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
			}
			mHeaderView.setVisibility(View.GONE);
			// added last, so it is drawn over the content
			parent.addView(mHeaderView);
		}
		return mHeaderView;
	}

	private void showHeader() {
		View header = getHeaderView();
		if (header != null && header.getVisibility() != View.VISIBLE) {
			header.setVisibility(View.VISIBLE);
			if (mHeaderInAnimation != 0) {
				header.startAnimation(AnimationUtils.loadAnimation(mActivity, mHeaderInAnimation));
			}
		}
	}

	private void hideHeader() {
		View header = mHeaderView;
		if (header != null && header.getVisibility() != View.GONE) {
			if (mHeaderOutAnimation != 0) {
				// the parent keeps drawing the animated view until the animation ends
				header.startAnimation(AnimationUtils.loadAnimation(mActivity, mHeaderOutAnimation));
			}
			header.setVisibility(View.GONE);
		}
	}
}
