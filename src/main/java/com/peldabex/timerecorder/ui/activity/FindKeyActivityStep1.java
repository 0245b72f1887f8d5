/*
 * Runs the first stage of password recovery: the user enters a mobile number and real name, the
 * server is asked through forgetpassword1 to send a verification code, and once that succeeds the
 * typed code is checked through forgetpassword2 before moving on to FindKeyActivityStep2. The next
 * button changes role during the flow: its first listener validates and sends the identity
 * request, and that request's success callback swaps in a second listener that validates and sends
 * the code. A shared TimeCount countdown locks the getCode button for a minute after each
 * successful code request. Each request builds a fresh inherited postParams map before calling
 * executeRequest.
 */
package com.peldabex.timerecorder.ui.activity;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.util.NetWorkHelper;
import com.peldabex.timerecorder.util.Util;

import java.util.HashMap;

public class FindKeyActivityStep1 extends BaseActivity {

	private EditText userName;
	private EditText realName;
	private EditText identifyingCode;

	private Button next;
	private Button getCode;

	private ProgressBar progress;
	/**
	 * Countdown shared by both code-sending paths; it is started only from success callbacks,
	 * never after a failed request.
	 */
	private TimeCount time;

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.find_password);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_find_key_step1);
		userName = (EditText) findViewById(R.id.userName);
		realName = (EditText) findViewById(R.id.realName);
		progress = (ProgressBar) findViewById(R.id.progress);
		identifyingCode = (EditText) findViewById(R.id.identifyingCode);
		next = (Button) findViewById(R.id.next);
		getCode = (Button) findViewById(R.id.getcode);
		LayoutTransition mTransitioner = new LayoutTransition();
		// 60000 ms in total with a 1000 ms tick gives sixty one-second steps shown on getCode.
		time = new TimeCount(60000, 1000);

		// Animating layout changes on the root layout for 300 ms makes the code input row animate
		// in when its visibility is switched to VISIBLE after the first request succeeds.
		mTransitioner.setDuration(300);
		((RelativeLayout) findViewById(R.id.findKeyLayout))
				.setLayoutTransition(mTransitioner);
		
		// Resends the identity request without the field or network checks that next performs; on
		// success it restarts the countdown, which disables this button again.
		getCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				postParams = new HashMap<String, String>();
				postParams.put("mobile", userName.getEditableText().toString());
				postParams.put("realName", realName.getEditableText()
						.toString());
				executeRequest(new GsonRequest<ResponseJSON>(
						"https://api.timerecorder.example/account/forgetpassword1", postParams, ResponseJSON.class,
						new ResponseListener<ResponseJSON>() {

							@Override
							public void handlerData(ResponseJSON requestData) {
								time.start();
							}

						}, new ResponseErrorListener() {

							@Override
							public void handlerError(VolleyError volleyError) {

							}
						}));

			}
		});

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty mobile, then empty real
				// name, then no network; the shake animation marks the offending field.
				if (userName.length() == 0) {
					Animation shake = AnimationUtils.loadAnimation(
							FindKeyActivityStep1.this, R.anim.shake);
					userName.startAnimation(shake);
				} else if (realName.length() == 0) {
					Animation shake = AnimationUtils.loadAnimation(
							FindKeyActivityStep1.this, R.anim.shake);
					realName.startAnimation(shake);
				} else if (!NetWorkHelper
						.checkNetState(FindKeyActivityStep1.this)) {
					Toast
							.makeText(
									FindKeyActivityStep1.this,
									getResources()
											.getString(R.string.httpisNull), Toast.LENGTH_LONG)
							.show();
				} else {
					// Disables next and shows the progress bar while the request is in flight so
					// repeated taps are ignored; the success callback or handlerThisError restores
					// the button.
					progress.setVisibility(View.VISIBLE);
					next.setText("");
					next.setEnabled(false);
					postParams = new HashMap<String, String>();
					postParams.put("mobile", userName.getEditableText()
							.toString());
					postParams.put("realName", realName.getEditableText()
							.toString());
					executeRequest(new GsonRequest<ResponseJSON>(
							"https://api.timerecorder.example/account/forgetpassword1", postParams,
							ResponseJSON.class,
							new ResponseListener<ResponseJSON>() {

								@Override
								public void handlerData(ResponseJSON requestData) {

									// 显示验证码输入框，并锁定已填写的用户名和姓名
									findViewById(R.id.identifyingCodeLayout)
											.setVisibility(View.VISIBLE);
									next.setText("下一步");
									progress.setVisibility(View.GONE);
									time.start();
									// Locking both fields keeps the values used for the code
									// request from being edited before the code is verified.
									userName.setEnabled(false);
									realName.setEnabled(false);
									userName.setTextColor(Color.GRAY);
									realName.setTextColor(Color.GRAY);
									next.setEnabled(true);
									// Replacing the listener means later taps on next skip the
									// identity request and only submit the code; the first
									// listener is not reattached afterwards.
									next.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													if (identifyingCode.length() == 0) {
														Animation shake = AnimationUtils
																.loadAnimation(
																		FindKeyActivityStep1.this,
																		R.anim.shake);
														identifyingCode
																.startAnimation(shake);
													} else {
														// Only the code is sent; the mobile number and name
														// are not repeated in this request.
														postParams = new HashMap<String, String>();
														postParams
																.put("valide_code",
																		identifyingCode
																				.getEditableText()
																				.toString());
														executeRequest(new GsonRequest<ResponseJSON>(
																"https://api.timerecorder.example/account/forgetpassword2",
																postParams,
																ResponseJSON.class,
																new ResponseListener<ResponseJSON>() {

																	@Override
																	public void handlerData(
																			ResponseJSON requestData) {
																		Util
																				.jumpTo(
																						FindKeyActivityStep1.this,
																						FindKeyActivityStep2.class);
																		// Finishing after the jump removes this screen, so
																		// going back from step two does not return here.
																		finish();
																	}

																},
																new ResponseErrorListener() {

																	@Override
																	public void handlerError(
																			VolleyError volleyError) {
																	}
																}));
													}

												}

											});

								}

								@Override
								public void handlerError(ResponseJSON responseJSON) {
									handlerThisError();
								}

							}, new ResponseErrorListener() {

								@Override
								public void handlerError(VolleyError volleyError) {
									handlerThisError();
								}
							}));
				}

			}
		});
	}

	/**
	 * Returns next to its enabled, labelled state and hides the progress bar, undoing the
	 * in-flight state set before the first request.
	 */
	private void handlerThisError() {
		next.setEnabled(true);
		progress.setVisibility(View.GONE);
		next.setText("下一步");
	}

	/**
	 * Counts down on getCode: each tick disables it and shows whole seconds left, so 59999 ms
	 * remaining displays 59; onFinish restores the label and black text and re-enables it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCode.setText("获取验证码");
			getCode.setTextColor(Color.BLACK);
			getCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getCode.setEnabled(false);
			getCode.setTextColor(Color.GRAY);
			getCode.setText(millisUntilFinished / 1000 + "");
		}
	}

}
