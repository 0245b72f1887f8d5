/*
 * Records a voice clip while the user holds the record button, then lets them play it back and
 * hand it to the upload service. Pressing starts a RecMicToMp3 writing an MP3 file under haizi520
 * on external storage, and releasing stops it. Once that file exists, send is enabled and a player
 * is set up for it. Sending passes the file path and the receivers as JSON to UpLoadService and
 * then closes the screen, so the upload runs in the service.
 */
package com.peldabex.timerecorder.ui.activity;

import android.os.Environment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.service.UpLoadService;
import com.peldabex.timerecorder.ui.activity.base.BaseUpActivity;
import com.peldabex.timerecorder.util.RecMicToMp3;
import com.peldabex.timerecorder.widget.AudioPlayer;

import java.io.File;

public class UpAudioActivity extends BaseUpActivity{

	private static int           RECORD_NO = 0;					//不在录音
	private static int           RECORD_ING = 1;				//正在录音
	private static int           RECORD_ED = 2;				//完成录音
	/**
	 * This state is static, so it is shared by all instances. onDestroy sets it back, so a later
	 * screen starts with no recording in progress.
	 */
	private static int           RECORD_STATE = 0;				//录音的状态
	private static int           MAX_TIME = 60;						//最长录音时间
	private static int           MIN_TIME = 1;								//最短录音时间
	private static float      recordTime = 0.0f;
	private ImageView            recordButton;
	private String               fileName = "";
	private RecMicToMp3			 mRecMicToMp3;
	private ImageButton			         playButton;
	private ImageView            isRecording;
	private ProgressBar          progressBar;
	private TextView			                 duration;
	private TextView			                 audioText;

	@Override
	public void initView() {
		setContentView(R.layout.activity_up_audio);
		// The name is fixed once per screen from the current time in milliseconds, so a
		// re-recording targets the same path.
		fileName = System.currentTimeMillis()+".mp3";
		recordButton = (ImageView)findViewById(R.id.audio);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		playButton = (ImageButton)findViewById(R.id.playButton);
		duration = (TextView)findViewById(R.id.duration);
		audioText = (TextView) findViewById(R.id.audioText);
		isRecording = (ImageView)findViewById(R.id.isRecording);
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// This guard keeps a second recorder from starting while one is already
						// running.
						if (RECORD_STATE != RECORD_ING) {
							mRecMicToMp3 = new RecMicToMp3(Environment.getExternalStorageDirectory()+"/haizi520/"+fileName,8000);
							RECORD_STATE = RECORD_ING;
							mRecMicToMp3.start();
						}
						isRecording.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
						if (RECORD_STATE == RECORD_ING) {
							recordButton.setBackgroundColor(getResources().getColor(R.color.white));
							RECORD_STATE = RECORD_ED;
							audioText.setText("重新录音");
							mRecMicToMp3.stop();
							isRecording.setVisibility(View.GONE);
						}
						// This check runs on every release, so a file left by an earlier take on
						// this screen still enables send even when no recording was running.
						File f = new File(Environment.getExternalStorageDirectory(),"/haizi520/" + fileName);
						if (f.exists()){
							changeSendButtonState(true);
							initAudio();
						}
						break;
				}
				return false;
			}
		});
	}
	private void initAudio() {
		findViewById(R.id.playLayout).setVisibility(View.VISIBLE);
		// Each call creates a new player and replaces the button's click listener, so only the
		// latest player is toggled.
		final AudioPlayer audioPlayer = new AudioPlayer(progressBar,playButton,duration,"/haizi520/"+fileName);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audioPlayer.isPlaying()){
					audioPlayer.stop();
				} else {
					audioPlayer.playLocal();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()){
			case R.id.action_send:
				if (receivers.size() == 0){
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					findViewById(R.id.shareLayout).startAnimation(shake);
					break;
				}
				// The empty first argument and the type 3 are passed as given. The path leaves out
				// the external storage root, the same as the one given to AudioPlayer.
				UpLoadService.serviceStart(this, "", "/haizi520/" + fileName, 3, gson.toJson(receivers));
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the recorder if one was ever created, which covers the screen closing while the
		// button is still held.
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.stop();
		}
		// the next screen starts with no recording in progress
		RECORD_STATE = RECORD_NO;
	}
}
