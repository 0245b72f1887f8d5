package com.peldabex.timerecorder.ui.activity;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.util.ChangeOrientationHandler;
import com.peldabex.timerecorder.util.OrientationSensorListener;

/**
 * Full-screen landscape player. With a "videoname" extra it streams that name as an mp4 from the
 * remote host, otherwise it plays the local file in "videopath".
 */
public class VideoPlayerActivity extends ActionBarActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	private VideoView mVideoView;
	private MediaController mMediaController;
	private SensorManager sm;
	private Sensor sensor;
	private OrientationSensorListener listener;
	private Handler handler;
	private Uri mUri;
	private String path;
	/**
	 * -1 means no saved position, so onResume skips the seek.
	 */
	private int mPositionWhenPaused = -1;
	private int lastPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videoplayer);

        handler = new ChangeOrientationHandler(VideoPlayerActivity.this);
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		if (getIntent().hasExtra("videoname")) {
			mUri = Uri.parse("https://video.kidsapp.example/mp4/"
					+ getIntent().getStringExtra("videoname") + ".mp4");
		} else {
			path = getIntent().getStringExtra("videopath");
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);

        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);
	}

	@Override
	public void onStart() {
		// mUri is only set when "videoname" was given, so null means play the local path.
		if (mUri == null) {
			mVideoView.setVideoPath(path);
		} else {
			mVideoView.setVideoURI(mUri);
		}
		mVideoView.start();
		super.onStart();
	}

	@Override
	public void onPause() {
		sm.unregisterListener(listener);
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		super.onPause();
	}

	@Override
	public void onResume() {
		// onPause released the player and onStart runs only after a stop, so the source is opened
		// again and played from where onPause stopped. Resetting to -1 stops a later resume from
		// seeking to a stale position.
		if (mPositionWhenPaused >= 0) {
			mVideoView.resume();
			mVideoView.seekTo(mPositionWhenPaused);
			mVideoView.start();
			mPositionWhenPaused = -1;
		}
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		super.onResume();
	}

	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {

        // Starts the stall check once the media is ready. The runnable then re-posts itself every
        // 500 ms; a check left from an earlier prepare is dropped first.
        streamHandler.removeCallbacks(runnable);
        streamHandler.postDelayed(runnable, 0);
	}

	@Override
	protected void onDestroy() {
		streamHandler.removeCallbacks(runnable);
		super.onDestroy();
	}
    private final Handler streamHandler = new Handler();

    // Shows the progress indicator while playback position is stuck (buffering)
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int position = mVideoView.getCurrentPosition();
            // If the position has not moved in 500 ms while playing, treat it as buffering. On the
            // first tick lastPosition is 0, so a player still at 0 shows the indicator.
            if(lastPosition == position && mVideoView.isPlaying()) {
                findViewById(R.id.videoProgress).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.videoProgress).setVisibility(View.GONE);
            }
            lastPosition = position;
            streamHandler.postDelayed(runnable, 500);
        }
    };
}
