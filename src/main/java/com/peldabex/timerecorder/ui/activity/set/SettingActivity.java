/*
 * Lets the user open password change or, after confirming in a dialog, log out. Logging out
 * removes the stored credentials and resets the session fields and per-user caches in ConstantVar.
 * It then starts LoginActivity in a fresh task that replaces the current one.
 */
package com.peldabex.timerecorder.ui.activity.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.LoginActivity;
import com.peldabex.timerecorder.ui.activity.ModifyPasswordActivity;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;

/**
 * 设置：修改密码、退出登录
 */
public class SettingActivity extends BaseActivity {

	@Override
	public void setTitle() {
		actionBar.setTitle("设置");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting);
		findViewById(R.id.modify_password).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Util.jumpTo opens the password page on top of this one.
				Util.jumpTo(SettingActivity.this, ModifyPasswordActivity.class);
			}
		});
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is cancelable, and the negative button passes a null listener, so
				// both just dismiss it without logging out.
				new AlertDialog.Builder(SettingActivity.this)
						.setMessage("确定退出登录吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								logout();
							}
						}).setNegativeButton("取消", null).setCancelable(true).show();
			}
		});
	}

	/**
	 * 清除保存的账号密码和登录后的全局数据，回到登录页
	 */
	private void logout() {
		// 登录页和启动页以这两项判断是否自动登录
		AppData.preferences(this).edit().remove("userName").remove("passWord").commit();
		// 会话置空，下次登录重新取得
		ConstantVar.USERINFO = null;
		// Role and session values go back to their initial empty states.
		ConstantVar.CURRENTROLE = 0;
		ConstantVar.SESSIONID = "";
		ConstantVar.TOKEN = "";
		// 上一个用户的缓存
		ConstantVar.CLASSLIST.clear();
		ConstantVar.SHAREBODYS.clear();
		ConstantVar.SHAREBODYSTEACHER.clear();
		ConstantVar.SHAREBODYSDEPARTMENT.clear();
		// The GOT flags are reset together with their lists, so they no longer report data that
		// has just been cleared.
		ConstantVar.GOTSHAREBODY = false;
		ConstantVar.GOTSHAREBODYTEACHER = false;
		ConstantVar.GOTSHAREBODYDEPARTMENT = false;
		ConstantVar.ALLGROUPS.clear();
		ConstantVar.AUDIO.clear();
		// Playback state from the previous user is reset with the audio list.
		ConstantVar.CURRENTPLAYINGAUDIOID = 0;
		// 主页面及其上的页面一并关闭
		Intent intent = new Intent(this, LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, which
		// is why both are set.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// Finishing this page as well is harmless; the cleared task already removes it.
		finish();
	}
}
