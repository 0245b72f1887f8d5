/*
 * Lets the user edit a real name, and a nickname when started with type 1, then posts both with
 * the user id to the modify endpoint. On success it returns the trimmed real name as the "name"
 * result and goes back.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

import java.util.HashMap;

public class ModifyNameActivity extends BaseActivity {
	private String userid;
	private Menu mMenu;
	@Override
	public void setTitle() {
		actionBar.setTitle("");
	}
	
	public void initView(){
		setContentView(R.layout.activity_modify_name);
		// The user id arrives under the "res" extra; only type 1 reveals the nickname field, and
		// any other or missing type leaves its layout visibility unchanged.
		userid = getIntent().getStringExtra("res");
		switch (getIntent().getIntExtra("type", 0)) {
		case 1:
			findViewById(R.id.nickName).setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.only_save, menu);
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			// Disabled while the request is in flight so repeated taps send nothing more; the
			// error listener re-enables it, and success leaves the screen.
			mMenu.findItem(R.id.action_save).setEnabled(false);
			postParams = new HashMap<String, String>();
			postParams.put("RealName", ((EditText)findViewById(R.id.name)).getText().toString());
			// NickName is posted whether or not its field was revealed.
			postParams.put("NickName", ((EditText)findViewById(R.id.nickName)).getText().toString());
			postParams.put("userid",  String.valueOf(userid));
			executeRequest(new GsonRequest<ResponseJSON>("https://api.app-host.example/user/modify", postParams, ResponseJSON.class, 
					new ResponseListener<ResponseJSON>() {

						@Override
						public void handlerData(ResponseJSON requestData) {
							// Only the returned name is trimmed; the posted RealName keeps the raw
							// text.
							setResult(RESULT_OK, new Intent().putExtra("name", postParams.get("RealName").trim()));
							onBackPressed();
						}
			}, new ResponseErrorListener() {
				
				@Override
				public void handlerError(VolleyError volleyError) {
					mMenu.findItem(R.id.action_save).setEnabled(true);
				}
			}));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
