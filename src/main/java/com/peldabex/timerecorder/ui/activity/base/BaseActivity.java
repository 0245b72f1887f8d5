/*
 * Subclasses supply initView and setTitle. onPostCreate calls initView, installs the layout's
 * toolbar as the action bar with a back arrow, and then calls setTitle. It skips all of that setup
 * when actionBar was already assigned earlier in the lifecycle. Requests sent through
 * executeRequest are tagged with the activity and cancelled in onDestroy.
 */
package com.peldabex.timerecorder.ui.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.Request;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.RequestManager;

import java.util.Map;

/**
 * 页面公共：initView设置布局，布局中的toolbar作为ActionBar，然后setTitle；
 * 请求以页面为tag，页面关闭时取消
 */
public abstract class BaseActivity extends ActionBarActivity {
	protected ActionBar actionBar;
	protected Map<String, String> postParams;

	public abstract void setTitle();

	public abstract void initView();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 发布页（BaseUpActivity、BaseGroupUpActivity）在onCreate里已自己设置好布局和toolbar
		if (actionBar == null) {
			initView();
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			if (toolbar != null) {
				// The toolbar's navigation icon is wired to onBackPressed so it gets the same exit
				// animation as the system back key.
				setSupportActionBar(toolbar);
				toolbar.setTitleTextColor(getResources().getColor(R.color.white));
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
			actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}
		}
		// Subclasses dereference actionBar in setTitle, so it is called only when an action bar
		// exists.
		if (actionBar != null) {
			setTitle();
		}
	}

	@Override
	protected void onDestroy() {
		// Requests tagged with this activity are dropped before teardown.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is applied after super, which has already started finishing the activity.
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}

	protected void executeRequest(Request<?> request) {
		// The activity is the tag that onDestroy later passes to cancelAll.
		RequestManager.addRequest(request, this);
	}
}
