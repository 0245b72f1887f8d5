/*
 * Holds one inflated footer row for a paged list and shows one of three states on it: a spinner
 * with loading text, an end-of-list text, or nothing. Both setState methods cancel any delayed
 * change still waiting, so the last call made is the one that wins. A delayed change is applied
 * through a main-looper handler. getState reports the state last applied, not one still pending.
 */
package com.peldabex.timerecorder.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldabex.timerecorder.R;

/**
 * 分页列表底部的加载条：Loading显示进度圈，TheEnd显示“已经到底了”，Idle什么都不显示。
 * 带延时的setState在延时到后才改变状态，期间再调setState会取消它（后调的为准）。
 */
public class LoadingFooter {

	public enum State {
		Idle, Loading, TheEnd
	}

	private View mLoadingFooter;
	private ProgressBar mProgress;
	private TextView mLoadingText;
	private State mState;
	/**
	 * The delayed change still waiting on mHandler, or null; the runnable clears it before
	 * applying, so cancelPending never tries to remove one that has already run.
	 */
	private Runnable mPending;
	// 不用View.postDelayed：底部这一行滚出屏幕后不在窗口上，延时任务会一直等到它再显示
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LoadingFooter(Context context) {
		mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
		// 吃掉点击，底部这一行不当成列表项
		mLoadingFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mProgress = (ProgressBar) mLoadingFooter.findViewById(R.id.progressBar);
		mLoadingText = (TextView) mLoadingFooter.findViewById(R.id.text);
		// Hides both views and sets mState, so getState is never null after construction.
		setState(State.Idle);
	}

	public View getView() {
		return mLoadingFooter;
	}

	public State getState() {
		return mState;
	}

	/**
	 * Example: setState(TheEnd, 500) followed by setState(Loading) 200 ms later removes the first
	 * runnable, so the footer shows Loading and never TheEnd.
	 */
	public void setState(final State state, long delay) {
		cancelPending();
		mPending = new Runnable() {
			@Override
			public void run() {
				mPending = null;
				applyState(state);
			}
		};
		mHandler.postDelayed(mPending, delay);
	}

	public void setState(State state) {
		cancelPending();
		applyState(state);
	}

	private void cancelPending() {
		if (mPending != null) {
			mHandler.removeCallbacks(mPending);
			mPending = null;
		}
	}

	private void applyState(State state) {
		mState = state;
		switch (state) {
		case Loading:
			mProgress.setVisibility(View.VISIBLE);
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingText.setText(R.string.loading_footer_loading);
			break;
		case TheEnd:
			mProgress.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingText.setText(R.string.loading_footer_end);
			break;
		default:
			mProgress.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.GONE);
			break;
		}
	}
}
