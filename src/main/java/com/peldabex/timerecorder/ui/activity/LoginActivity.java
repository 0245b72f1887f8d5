/*
 * Signs a user in and routes to the next screen. onCreate forwards to the splash screen when saved
 * credentials exist; otherwise it shows the login form. A login click goes through checkUsername,
 * which validates the fields and the network, then login posts the credentials on a background
 * thread. That thread parses the JSON reply and the cookies into shared ConstantVar fields and
 * posts a result code to mHandler, which runs on the main thread and either navigates or shows a
 * toast.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseUserInfo;
import com.peldabex.timerecorder.po.UserInfo;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.NetWorkHelper;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.widget.MyProgressDialog;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.io.InputStream;
import java.util.Arrays;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

	private Button btnEnter;
	/**
	 * Written by the worker thread; each send obtains a fresh Message from mHandler, so a message
	 * is never reused after it has been sent.
	 */
	private Message msg;
    /**
     * Result codes carried in Message.what from the login thread to mHandler.
     */
    private final int SUCCESS = 1;
    private final int INVALID_USERINFO = 2;
    private final int NET_ERROR = 3;
    private final int FIRSTACTIVE=4;
    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views and show toasts; every code first dismisses the progress dialog opened by login.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MyProgressDialog.cancel();
			switch (msg.what) {
			case SUCCESS:
				Intent intent = new Intent(AppData.getContext(),
						MainActivity.class);
				startActivity(intent);
				// Finishing removes the login form from the back stack, so Back from the main
				// screen does not return here.
				finish();
				break;
			case INVALID_USERINFO:
				if (msg.obj!=null) {
					Toast.makeText(LoginActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case NET_ERROR:
				if (msg.obj!=null) {
					Toast.makeText(LoginActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case FIRSTACTIVE:
				((TextView) findViewById(R.id.password)).setText("");
				Intent activeintent = new Intent(AppData.getContext(),
						ActiveModifyKeyActivity.class);
				startActivity(activeintent);
				overridePendingTransition(R.anim.tran_next_in,
						R.anim.tran_next_out);
				if (msg.obj!=null) {
					Toast.makeText(LoginActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = AppData.preferences(this);
		// Both keys must be present; they are written together only after a full successful login,
		// which lets later launches skip this form.
		if (sp.contains("userName") && sp.contains("passWord")) {
			Intent intent = new Intent(AppData.getContext(),
					SplashActivity.class);
			// An absent extra reads as 0, so the flag is forwarded only when it equals
			// NEWMESSAGE_MANY.
			if (getIntent().getIntExtra(
					ConstantVar.NEWMESSAGE, 0) == ConstantVar.NEWMESSAGE_MANY) {
				intent.putExtra(
						ConstantVar.NEWMESSAGE,
						ConstantVar.NEWMESSAGE_MANY);
			}
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_login);

			btnEnter = (Button) findViewById(R.id.login);
			btnEnter.setOnClickListener(this);
			((TextView) findViewById(R.id.forgetPassword))
					.setOnClickListener(this);
		}
	}

	private SharedPreferences.Editor edit;
	/**
	 * Shows a non-cancelable-by-touch progress dialog, then does all network and parsing work off
	 * the main thread; every path that reaches a message ends the dialog through mHandler.
	 */
	private void login(final String username, final String pwd) {
		MyProgressDialog.show(this, "登录中，请稍候", false, true);
		new Thread() {
			public void run() {
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					// Connection and read timeouts of 10000 ms each; a timeout throws and is
					// reported as NET_ERROR.
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					DefaultHttpClient httpclient = new DefaultHttpClient(
							httpParams);
					HttpPost httppost = new HttpPost("https://api.kidsapp.example/Account/MobileLogin");
					httppost.setEntity(new UrlEncodedFormEntity(Arrays.asList(
							new BasicNameValuePair("UserName", username),
							new BasicNameValuePair("Password", pwd),
							new BasicNameValuePair("Terminal", "2")), "utf-8"));
					HttpResponse response = httpclient.execute(httppost);
					
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						String result = Util.readStream(instream);
						Gson gson = new Gson();
						ResponseUserInfo login = gson.fromJson(result,
								ResponseUserInfo.class);
						
						// A null parse result falls through to the INVALID_USERINFO branch.
						if (login != null && login.isSuccess()) {
							// First activation keeps only the session id; no credentials are
							// saved, so the next launch still shows this form.
							if(login.getData().isFirstActive()){
								Header[] headers = response.getHeaders("Set-Cookie");
								for (Header header : headers) {
									HeaderElement[] elems = header.getElements();
									for (HeaderElement headerElement : elems) {
										if (headerElement.getName().equalsIgnoreCase(
												"ASP.NET_SessionId")) {
											ConstantVar.SESSIONID= headerElement.getValue();
										}
									}
								}
								msg = mHandler.obtainMessage();
								msg.what = FIRSTACTIVE;
								msg.obj = login.getMsg();
								mHandler.sendMessage(msg);
							}else{
							Header[] headers = response.getHeaders("Set-Cookie");
							for (Header header : headers) {
								HeaderElement[] elems = header.getElements();
								for (HeaderElement headerElement : elems) {
									if (headerElement.getName().equalsIgnoreCase(
											"HZ_USER")) {
										// The HZ_USER cookie carries the user info as Base64-encoded JSON
										UserInfo userInfo;
										// The raw header value is cut twice at the last ';'. For
										// example, "HZ_USER=abc; path=/;" becomes "abc; path=/"
										// after the first cut and "abc" after the second.
										String values = header.getValue();
										int start = values.indexOf("=") + 1;
										int end = values.lastIndexOf(";");
										values = values.substring(start, end);
										end = values.lastIndexOf(";");
										values = values.substring(0, end);
										String temp = new String(Base64.decode(
												values.getBytes(), Base64.DEFAULT),
												"utf-8");
										userInfo = gson.fromJson(temp,
												UserInfo.class);
										
										// The children list comes from the JSON body, not the
										// cookie, and is merged into the decoded user.
										if (login.getData().getFamily()!=null) {
											userInfo.setChildren(login.getData().getFamily().getChildren());
										}
										edit = sp.edit();
										// commit writes synchronously, so the keys checked in
										// onCreate exist before SUCCESS is posted.
										edit.putString("userName", username).putString("passWord", pwd).commit();
										ConstantVar.USERINFO = userInfo;
										ConstantVar.CURRENTROLE = userInfo.getIdentityType();
									}else if(headerElement.getName().equalsIgnoreCase(
											"ASP.NET_SessionId")){
										ConstantVar.SESSIONID = headerElement.getValue();
									}else if(headerElement.getName().equalsIgnoreCase(
											"HZ_TOKEN")){
										ConstantVar.TOKEN = headerElement.getValue();
									}
								}
							}
							// Posted after scanning all cookies, whether or not an HZ_USER cookie
							// was found.
							msg = mHandler.obtainMessage();
							msg.what = SUCCESS;
							mHandler.sendMessage(msg);
							}
						}else{
							msg = mHandler.obtainMessage();
							msg.what = INVALID_USERINFO;
							msg.obj = login.getMsg();
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any exception, including parse or decode failures, ends here; a null
					// exception message leaves the toast unshown.
					msg = mHandler.obtainMessage();
					msg.what = NET_ERROR;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Checks run in order: an empty user name shakes its field, then an empty password shakes its
	 * field, then the network state is checked, and only when all pass does login start.
	 */
	private void checkUsername(String userName, String passWord) {

		if (TextUtils.isEmpty(userName)) {
			Animation shake = AnimationUtils.loadAnimation(LoginActivity.this,
					R.anim.shake);
			findViewById(R.id.userName).startAnimation(shake);
		} else if (TextUtils.isEmpty(passWord)) {
			Animation shake = AnimationUtils.loadAnimation(LoginActivity.this,
					R.anim.shake);
			findViewById(R.id.password).startAnimation(shake);
		} else if (!NetWorkHelper.checkNetState(this)) {
			Toast.makeText(this, getResources().getString(R.string.httpisNull),
					Toast.LENGTH_LONG).show();
		} else {
			login(userName, passWord);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			checkUsername(
					((TextView) findViewById(R.id.userName)).getText()
							.toString(),
					((TextView) findViewById(R.id.password)).getText()
							.toString());
			break;

		case R.id.forgetPassword:
			// Opens the first step of password recovery without closing this screen.
			Util.jumpTo(this, FindKeyActivityStep1.class);
			break;
		}
	}

}
