/*
 * Plays one recording from a URL or an external-storage path and mirrors it on a progress bar, a
 * play/pause button and a duration label. The player stores itself as the button's tag, and each
 * view update first checks ownsViews, so once a list row is reused for another recording this
 * player stops changing it. play always stops first and then prepares asynchronously; onPrepared
 * records the duration and starts mProgressRunnable, which re-posts itself while playing.
 * Completion, errors and setup failures all end in stop, which releases the MediaPlayer.
 */
package com.peldabex.timerecorder.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 录音播放器：一条录音一个实例，播放时用进度条显示进度，时长文字显示总秒数。
 * 每次播放新建MediaPlayer，停止或播完即释放，所以stop()可以反复调用。
 */
public class AudioPlayer {
	/**
	 * Milliseconds between progress bar updates.
	 */
	private static final int PROGRESS_INTERVAL = 200;

	private ProgressBar mProgressBar;
	private ImageButton mPlayButton;
	private TextView mDuration;
	// 网络录音是完整URL，本地录音是相对外部存储的路径
	private String mPath;

	private MediaPlayer mMediaPlayer;
	// 从开始播放（包括缓冲中）到停止或播完为true
	private boolean mPlaying = false;
	// 缓冲好后才知道的时长（毫秒），0为还不知道
	private int mDurationMs = 0;
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so the player must
	 * be created on a looper thread such as the main thread.
	 */
	private Handler mHandler = new Handler();

	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops re-posting once stop has cleared mPlaying or the player, even if one post was
			// already queued.
			if (mMediaPlayer != null && mPlaying) {
				if (ownsViews()) {
					mProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
				}
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public AudioPlayer(ProgressBar progressBar, ImageButton playButton, TextView duration, String path) {
		mProgressBar = progressBar;
		mPlayButton = playButton;
		mDuration = duration;
		mPath = path;
		mPlayButton.setTag(this);
		mProgressBar.setProgress(0);
		mPlayButton.setImageResource(android.R.drawable.ic_media_play);
	}

	/**
	 * 列表的行被复用时，换到现在显示这条录音的控件上，并按播放状态显示；
	 * 原来那一行若已给了别的录音，就不再去改它
	 */
	public void setViews(ProgressBar progressBar, ImageButton playButton, TextView duration) {
		mProgressBar = progressBar;
		mPlayButton = playButton;
		mDuration = duration;
		mPlayButton.setTag(this);
		// A max of 1 while the duration is unknown avoids a zero max; progress restarts at 0 and
		// the runnable fills it in on its next tick.
		mProgressBar.setMax(mDurationMs > 0 ? mDurationMs : 1);
		mProgressBar.setProgress(0);
		// Rounded to whole seconds, e.g. 4600 ms shows as 5 followed by a double quote.
		mDuration.setText(mDurationMs > 0 ? Math.round(mDurationMs / 1000f) + "\"" : "");
		mPlayButton.setImageResource(mPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	// 控件还归这个播放器（没被复用给别的录音）
	private boolean ownsViews() {
		return mPlayButton.getTag() == this;
	}

	/**
	 * 播放网络录音
	 */
	public void playUrl() {
		play(mPath);
	}

	/**
	 * 播放外部存储上的本地录音
	 */
	public void playLocal() {
		// mPath is appended without a separator, so it must begin with one.
		play(Environment.getExternalStorageDirectory() + mPath);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/**
	 * 停止播放并复位进度和按钮
	 */
	public void stop() {
		mHandler.removeCallbacks(mProgressRunnable);
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 还在缓冲，没有开始播放
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPlaying = false;
		if (ownsViews()) {
			mProgressBar.setProgress(0);
			mPlayButton.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	private void play(String source) {
		stop();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// 缓冲期间已被停止
				if (mp != mMediaPlayer) {
					return;
				}
				// getDuration can return -1 when no duration is available, hence the max of 1
				// below.
				int duration = mp.getDuration();
				mDurationMs = duration;
				if (ownsViews()) {
					mProgressBar.setMax(duration > 0 ? duration : 1);
					mDuration.setText(Math.round(duration / 1000f) + "\"");
				}
				mp.start();
				// Starts the self-repeating progress update.
				mHandler.post(mProgressRunnable);
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stop();
				Toast.makeText(mPlayButton.getContext(), "播放失败", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		// Set before preparing, so isPlaying reports true and the button shows pause while
		// buffering.
		mPlaying = true;
		mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
		try {
			mMediaPlayer.setDataSource(source);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			stop();
			Toast.makeText(mPlayButton.getContext(), "播放失败", Toast.LENGTH_SHORT).show();
		}
	}
}
