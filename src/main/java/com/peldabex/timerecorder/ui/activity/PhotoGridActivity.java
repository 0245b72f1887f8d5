/*
 * Shows a grid of images passed in through the intent and lets the user pick some of them. The
 * adapter receives mHandler and reports back through it. Message 0 shows a toast. Message 1 sets
 * the action bar title to the size of the static MyBitmap.pathMap and enables the choose action
 * only when that map is non-empty. Choosing finishes with RESULT_OK, and going back cancels
 * adapter work before leaving.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.PhotoGridAdapter;
import com.peldabex.timerecorder.util.photos.AlbumHelper;
import com.peldabex.timerecorder.util.photos.ImageItem;
import com.peldabex.timerecorder.util.photos.MyBitmap;

import java.util.List;

public class PhotoGridActivity extends BaseActivity {
	final String TAG = getClass().getSimpleName();
	private GridView gridView;
	private PhotoGridAdapter adapter;
	private AlbumHelper helper;
	private List<ImageItem> dataList;
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	private int totalCount;
	
	private MenuItem choose;
	
	@Override
	public void onBackPressed() {
		// Adapter work is cancelled before super finishes the activity.
		adapter.cancelAll();
		super.onBackPressed();
		// Called after super.onBackPressed so that the exit animation applies to this finish.
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.only_choose, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_choose), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		choose = menu.findItem(R.id.action_choose);
		// Starts disabled; only message 1 from the adapter enables it, once pathMap holds at least
		// one entry.
		choose.setEnabled(false);
		return true;
	}

	@Override
	public void setTitle() {
		// The null check guards this title set, which can run before any selection exists.
		if(MyBitmap.pathMap != null) {
			actionBar.setTitle(MyBitmap.pathMap.size()+"");
		}
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_photo_grid);
		
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Unchecked cast; the caller must put a serializable List of ImageItem under
		// EXTRA_IMAGE_LIST.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		gridView = (GridView) findViewById(R.id.gridview);
		// Color 0 is fully transparent, so tapping a cell shows no selector highlight.
		gridView.setSelector(new ColorDrawable(0));
		adapter = new PhotoGridAdapter(this, dataList, mHandler);
		gridView.setAdapter(adapter);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_choose:
		{
			Intent mIntent = new Intent();
			// The result intent carries no extras, so the caller learns only RESULT_OK.
			this.setResult(RESULT_OK, mIntent);
			this.finish();
		}
		return true;
		default:
			// If we got here, the user's action was not recognized. Invoke the
			// superclass to handle it.
			return super.onOptionsItemSelected(item);

		}
}
    

    Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(PhotoGridActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				//显示选择的图片数量
				actionBar.setTitle(MyBitmap.pathMap.size()+"");
				// For example, two chosen paths make the title "2" and enable choose, while zero
				// disables it again.
				if(MyBitmap.pathMap.size() > 0) {
					choose.setEnabled(true);
				} else {
					choose.setEnabled(false);
				}
				break;

			default:
				break;
			}
		}
    };

}
