/*
 * Shows photos full screen in a swipeable pager with a depth transition. With "type" 0 the photo
 * names come straight from the "pic" extra. Any other type fetches the album named by "id" from
 * the server and builds the pager once the reply arrives. Both paths open at the "position" extra
 * and load each page through the shared image loader.
 */
package com.peldabex.timerecorder.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseAlbum;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.PageTransformer;
import com.peldabex.timerecorder.view.photoview.PhotoView;
import com.peldabex.timerecorder.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumPhotoActivity extends ActionBarActivity {
	private HackyViewPager pager;
	protected Map<String,String> postParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is created with no action bar.
		setTheme(R.style.Theme_AppCompat_NoActionBar);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pager = new HackyViewPager(this);
		pager.setBackgroundColor(getResources().getColor(R.color.black));
		pager.setPageTransformer(true, new PageTransformer.DepthPageTransformer());
		if(getIntent().getIntExtra("type",0) == 0){
			// In this branch the pager becomes the content right away; in the other it waits for
			// the server reply.
			final ArrayList<String> pics = (ArrayList<String>)(getIntent().getSerializableExtra("pic"));
			pager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return pics.size();
				}
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					// Pages are inflated fresh in instantiateItem, so a page that leaves is just
					// removed from the container.
					container.removeView((View) object);
				}
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View v = LayoutInflater.from(AlbumPhotoActivity.this)
							.inflate(R.layout.item_pic_view, null);
					PhotoView iv = (PhotoView) v.findViewById(R.id.photo);
					// Each entry is appended to the thumbnail base URL, so entries must be
					// relative names, not full URLs.
					ImageUtils.getImageLoader(AlbumPhotoActivity.this).displayImage(
							"https://photo.app.example/thumbnail/" + pics.get(position),iv,
							ImageUtils.defaultOption);
					container.addView(v);
					return v;
				}
			});
			setContentView(pager);
			pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		}else{
			int albumID = getIntent().getIntExtra("id", 0);
			postParams = new HashMap<String, String>();
			// The int id is sent as its decimal string; a missing extra sends "0".
			postParams.put("id",albumID+"");
			executeRequest(new GsonRequest<ResponseAlbum>("https://api.app.example/album/info",
					postParams, ResponseAlbum.class, new ResponseListener<ResponseAlbum>() {

						@Override
						public void handlerData(ResponseAlbum requestData) {
							final List<String> picUrls = new ArrayList<String>();
							// With null data or a request error, setContentView is never called
							// and the screen shows no pager.
							if(requestData.getData() != null){
								for (ResponseAlbum.AlbumPhoto albumPhoto:requestData.getData()){
									picUrls.add(albumPhoto.getUrl());
								}
								pager.setAdapter(new PagerAdapter() {
									@Override
									public int getCount() {
										return picUrls.size();
									}
									@Override
									public boolean isViewFromObject(View view, Object object) {
										return view == object;
									}
									@Override
									public void destroyItem(ViewGroup container, int position, Object object) {
										container.removeView((View) object);
									}
									@Override
									public Object instantiateItem(ViewGroup container, int position) {
										View v = LayoutInflater.from(AlbumPhotoActivity.this)
												.inflate(R.layout.item_pic_view, null);
										ImageView iv = (ImageView) v.findViewById(R.id.photo);
										// Here the page view is used as a plain ImageView, unlike
										// the PhotoView cast in the intent branch.
										ImageUtils.getImageLoader(AlbumPhotoActivity.this).displayImage(
												"https://photo.app.example/thumbnail/" + picUrls.get(position),iv,ImageUtils.defaultOption);
										container.addView(v);
										return v;
									}
								});
								setContentView(pager);
								// The start position is applied after the adapter is set, since it
								// can only select an existing page.
								pager.setCurrentItem(getIntent().getIntExtra("position", 0));
							}
						}

					}, new ResponseErrorListener() {
						@Override
						public void handlerError(VolleyError volleyError) {
						}
					}));

		}
	}

	protected void executeRequest(Request<?> request){
		// The request is passed to the shared RequestManager queue along with this activity.
		RequestManager.addRequest(request, this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the custom transition replaces the default exit
		// animation.
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}
}
