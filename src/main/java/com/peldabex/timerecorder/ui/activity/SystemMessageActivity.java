/*
 * Shows a screen with an empty action-bar title and no content, since initView sets no layout.
 */
package com.peldabex.timerecorder.ui.activity;

import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

public class SystemMessageActivity extends BaseActivity {

	@Override
	public void setTitle() {
		actionBar.setTitle("");
	}

	@Override
	public void initView() {

	}

}
