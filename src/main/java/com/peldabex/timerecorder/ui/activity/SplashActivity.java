/*
 * Shows a splash screen for at least three seconds while a background thread logs in with the
 * saved user name and password. It moves to the main screen once the timer has ended and the login
 * has succeeded. Two flags decide which of the two finishing events does the jump: timeIsUp, set
 * by the timer, and loggedIn, set by the handler. Because of this, the order in which they finish
 * does not matter. The login thread touches no views; it posts SUCCESS, INVALID_USERINFO or
 * NET_ERROR to the handler. A successful login also stores the user info, session ID and token in
 * static ConstantVar fields.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseUserInfo;
import com.peldabex.timerecorder.po.UserInfo;
import com.peldabex.timerecorder.util.ConstantVar;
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

import java.util.Arrays;

/**
 * 用Handler做ui逻辑处理，
 * CountDownTimer做计时
 *
 */
public class SplashActivity extends ActionBarActivity {
    /**
     * Message codes sent by the login thread and switched on in the handler.
     */
    private final int SUCCESS = 1;
    private final int INVALID_USERINFO= 2;
    private final int NET_ERROR = 3;
    private ProgressBar progress;
    private boolean timeIsUp = false;        //计时是否结束
    /**
     * Filled in by the login thread; each login sends at most one message through it.
     */
    private Message msg;
    private boolean loggedIn = false;

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * same thread as the timer callbacks and the two flags are read and written there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Dismisses any progress dialog whatever the outcome.
            MyProgressDialog.cancel();
            SharedPreferences.Editor ed = AppData.preferences(SplashActivity.this).edit();
            switch (msg.what) {
                case SUCCESS:
                    loggedIn = true;
                    // If the timer is still running, onFinish performs the jump instead.
                    if (timeIsUp) {
                        jumpToMain();
                    }
                    break;
                case INVALID_USERINFO:
                    // Clears every saved preference, not only the credentials, so a later launch
                    // has no saved user name or password.
                    ed.clear().commit();
                    finish();
                    Util.jumpTo(SplashActivity.this, LoginActivity.class);
                    Toast.makeText(SplashActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case NET_ERROR:// 保留已保存的登录，下次启动再自动登录；登录界面会直接转回这里
                    finish();
                    // Opens the login screen only when no credentials are saved; otherwise the
                    // activity just closes.
                    if (!(sp.contains("userName") && sp.contains("passWord"))) {
                        Util.jumpTo(SplashActivity.this, LoginActivity.class);
                    }
                    Toast.makeText(SplashActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The interval equals the total, so the 3000 ms run relies on onFinish and onTick does
        // nothing.
        TimeCount time = new TimeCount(3000, 3000);// 构造CountDownTimer对象
        progress = (ProgressBar) findViewById(R.id.progress);
        time.start();// 开始计时
        sp = AppData.preferences(this);
        // Missing credentials default to empty strings and are still sent.
        login(sp.getString("userName", ""), sp.getString("passWord", ""));
    }

    private void jumpToMain() {
        Intent intent = new Intent(AppData.getContext(), MainActivity.class);
        // Forwards the new-message extra only when it equals NEWMESSAGE_MANY; any other value,
        // including the default 0, is dropped.
        if (getIntent().getIntExtra(ConstantVar.NEWMESSAGE, 0) == ConstantVar.NEWMESSAGE_MANY) {
            intent.putExtra(ConstantVar.NEWMESSAGE, ConstantVar.NEWMESSAGE_MANY);
        }
        startActivity(intent);
        finish();
    }

    private void login(final String username, final String pwd) {
        // Network work runs off the main thread, and results reach the UI only through mHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    BasicHttpParams httpParams = new BasicHttpParams();
                    // Connect and read each time out after 10 seconds. A timeout ends in the catch
                    // below as NET_ERROR.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                    HttpConnectionParams.setSoTimeout(httpParams, 10000);
                    DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
                    HttpPost httppost = new HttpPost("https://api.app.example/Account/MobileLogin");
                    httppost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("UserName", username),
                            new BasicNameValuePair("Password", pwd), new BasicNameValuePair("Terminal", "2")), "utf-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        String content = Util.readStream(entity.getContent());
                        Gson gson = new Gson();
                        ResponseUserInfo login = gson.fromJson(content, ResponseUserInfo.class);
                        // Only a parsed reply with its success flag set takes this branch.
                        if (login != null && login.isSuccess()) {// 登录成功
                            Header[] headers = response.getHeaders("Set-Cookie");
                            for (Header header : headers) {
                                HeaderElement[] elems = header.getElements();
                                for (HeaderElement headerElement : elems) {
                                    // Elements are matched by name, case-insensitively; three
                                    // cookie names are used and the rest are ignored.
                                    if (headerElement.getName().equalsIgnoreCase("HZ_USER")) {// userinfo
                                        // The whole header value is cut instead of using the
                                        // element value. Example: for HZ_USER=abc; path=/;
                                        // HttpOnly, the text after the first = up to the last ;
                                        // gives abc; path=/, and cutting again at the last ; gives
                                        // abc.
                                        String values = header.getValue();
                                        int start = values.indexOf("=") + 1;
                                        int end = values.lastIndexOf(";");
                                        values = values.substring(start, end);
                                        end = values.lastIndexOf(";");
                                        values = values.substring(0, end);
                                        // The cut payload is Base64 that decodes to UTF-8 JSON for
                                        // UserInfo.
                                        String temp = new String(Base64.decode(values.getBytes(), Base64.DEFAULT),
                                                "utf-8");
                                        UserInfo userInfo = gson.fromJson(temp, UserInfo.class);
                                        // Children come from the family in the login body when one
                                        // is present, not from the cookie.
                                        if (login.getData().getFamily() != null)
                                            userInfo.setChildren(login.getData().getFamily().getChildren());
                                        ConstantVar.USERINFO = userInfo;
                                        ConstantVar.CURRENTROLE = userInfo.getIdentityType();
                                    } else if (headerElement.getName().equalsIgnoreCase("ASP.NET_SessionId")) {// sessionid
                                        ConstantVar.SESSIONID = headerElement.getValue();
                                    } else if (headerElement.getName().equalsIgnoreCase("HZ_TOKEN")) {
                                        ConstantVar.TOKEN = headerElement.getValue();
                                    }
                                }
                            }
                            msg = mHandler.obtainMessage();
                            msg.what = SUCCESS;
                            mHandler.sendMessage(msg);
                        } else {// 登录失败
                            msg = mHandler.obtainMessage();
                            msg.what = INVALID_USERINFO;
                            // The server's message becomes the toast text in the handler.
                            msg.obj = login.getMsg();
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the thread is reported as a network error, including a
                    // failed parse or a header value with too few semicolons for the cuts above.
                    msg = mHandler.obtainMessage();
                    msg.what = NET_ERROR;
                    msg.obj = "网络错误";
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Set before the check so that a login finishing later performs the jump itself.
            timeIsUp = true;
            if (loggedIn) {// 登录成功跳转至主界面
                jumpToMain();
            } else {// 显示提示
                // The login is still pending, so the progress bar stays visible until the handler
                // reacts.
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
        }
    }
}
