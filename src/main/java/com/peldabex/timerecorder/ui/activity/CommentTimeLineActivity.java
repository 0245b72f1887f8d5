/*
 * Shows one timeline entry as the header of a comment list, with a reply box whose send image
 * toggles as text is typed. The launching intent carries the entry as a serialized object plus an
 * integer type. initViewByType inflates the header layout for that type and binds its views to
 * shared fields. setData then fills those same fields, so it must run after initViewByType.
 * Journal text arrives through an asynchronous request, and video and photo thumbnails load
 * through RequestManager.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJournal;
import com.peldabex.timerecorder.po.ResponseTimeLine;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.AssessAdapter;
import com.peldabex.timerecorder.ui.adapter.CommentAdapter;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.widget.MyListView;

import java.util.HashMap;

public class CommentTimeLineActivity extends BaseActivity implements TextWatcher {
	/**
	 * Intent extra keys; callers must put the serialized timeline under the first and an ITEM_TYPE
	 * value under the second.
	 */
	public static final String EXTRA_TIMELINE = "timeline";
	public static final String EXTRA_TYPE = "type";

	/**
	 * The launching intent's type extra must match one of these values; the reads default to 0,
	 * which matches none of them.
	 */
	private interface ITEM_TYPE {
		int VIDEO = 2;
		int AUDIO = 3;
		int JOURNALS = 4;
		int ASSESS = 5;
		int PHOTO = 6;
	}

	/**
	 * Which of these views are bound depends on the type: image only for VIDEO and PHOTO,
	 * imageButton only for VIDEO, content only for JOURNALS and assessList only for ASSESS.
	 */
	private ImageButton imageButton;
	private ImageView avatar;
	private ImageView image;
	private MyListView assessList;
	private TextView content;
	private TextView reciver;
	private TextView time;
	private TextView auth;
	private TextView comment;

	/**
	 * Read from the intent in setData and used later by the video click listener, so it must stay
	 * set while the header is shown.
	 */
	private ResponseTimeLine.TimeLine timeline;

	private ListView commentList;
	private EditText commentText;

	private CommentAdapter commentAdapter;
	private ImageView sendButton;
	private View mTimeLineLayout;

	@Override
	public void setTitle() {
		// Clears the action bar title; the header row carries the entry's details instead.
		actionBar.setTitle("");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_comment);

		// Must come before setData, which writes into the views bound here, and before
		// addHeaderView, which needs mTimeLineLayout.
		initViewByType();
		setData();

		sendButton = (ImageView) findViewById(R.id.action_send);
		commentText = (EditText) findViewById(R.id.action_reply);
		commentText.addTextChangedListener(this);
		commentList = (ListView) findViewById(R.id.list);
		commentAdapter = new CommentAdapter(this);
		// The header is added before setAdapter, the order older ListView versions require, so the
		// entry scrolls together with its comments.
		commentList.addHeaderView(mTimeLineLayout);
		commentList.setAdapter(commentAdapter);
	}

	private void initViewByType() {
		// For a type outside ITEM_TYPE, nothing is inflated and every header field stays null.
		switch (getIntent().getIntExtra(EXTRA_TYPE, 0)) {
		case ITEM_TYPE.VIDEO:
			mTimeLineLayout = LayoutInflater.from(this).inflate(
					R.layout.item_timeline_video, null);

			avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
			image = (ImageView) mTimeLineLayout.findViewById(R.id.image);
			reciver = (TextView) mTimeLineLayout.findViewById(R.id.reciver);
			time = (TextView) mTimeLineLayout.findViewById(R.id.time);
			comment = (TextView) mTimeLineLayout.findViewById(R.id.comment);
			auth = (TextView) mTimeLineLayout.findViewById(R.id.auth);
			imageButton = (ImageButton) mTimeLineLayout
					.findViewById(R.id.videoButton);
			break;

		case ITEM_TYPE.ASSESS:
			mTimeLineLayout = LayoutInflater.from(this).inflate(
					R.layout.item_timeline_assess, null);

			avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
			assessList = (MyListView) mTimeLineLayout
					.findViewById(R.id.assessList);
			reciver = (TextView) mTimeLineLayout.findViewById(R.id.reciver);
			time = (TextView) mTimeLineLayout.findViewById(R.id.time);
			comment = (TextView) mTimeLineLayout.findViewById(R.id.comment);
			auth = (TextView) mTimeLineLayout.findViewById(R.id.auth);

			break;

		case ITEM_TYPE.JOURNALS:
			mTimeLineLayout = LayoutInflater.from(this).inflate(
					R.layout.item_timeline_journal, null);

			avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
			content = (TextView) mTimeLineLayout.findViewById(R.id.content);
			reciver = (TextView) mTimeLineLayout.findViewById(R.id.reciver);
			time = (TextView) mTimeLineLayout.findViewById(R.id.time);
			comment = (TextView) mTimeLineLayout.findViewById(R.id.comment);
			auth = (TextView) mTimeLineLayout.findViewById(R.id.auth);
			break;

		case ITEM_TYPE.PHOTO:
			mTimeLineLayout = LayoutInflater.from(this).inflate(
					R.layout.item_timeline_photo, null);

			avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
			image = (ImageView) mTimeLineLayout.findViewById(R.id.image);
			reciver = (TextView) mTimeLineLayout.findViewById(R.id.reciver);
			time = (TextView) mTimeLineLayout.findViewById(R.id.time);
			comment = (TextView) mTimeLineLayout.findViewById(R.id.comment);
			auth = (TextView) mTimeLineLayout.findViewById(R.id.auth);
			break;

		case ITEM_TYPE.AUDIO:
			// AUDIO reuses the photo layout but binds only the text fields and avatar, not the
			// image.
			mTimeLineLayout = LayoutInflater.from(this).inflate(
					R.layout.item_timeline_photo, null);

			avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
			reciver = (TextView) mTimeLineLayout.findViewById(R.id.reciver);
			time = (TextView) mTimeLineLayout.findViewById(R.id.time);
			comment = (TextView) mTimeLineLayout.findViewById(R.id.comment);
			auth = (TextView) mTimeLineLayout.findViewById(R.id.auth);
			break;
		default:
			break;
		}
	}

	private void setData() {
		// postParams is an inherited field; here it holds only the entry id, which the journal
		// request sends.
		postParams = new HashMap<String, String>();
		timeline = (ResponseTimeLine.TimeLine) getIntent().getSerializableExtra(EXTRA_TIMELINE);
		postParams.put("id", timeline.getId() + "");

		// The avatar URL is built from the author ID with a fixed size segment of 100.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.kidsapp.example/userhead/" + timeline.getAuthID()
						+ "/100/", avatar, ImageUtils.defaultavatarOption);
		// Each case fills only the views that initViewByType bound for the same type.
		switch (getIntent().getIntExtra(EXTRA_TYPE, 0)) {
		case ITEM_TYPE.ASSESS:
			time.setText(timeline.getDateSpan());
			reciver.setText(timeline.getReceivers());
			auth.setText(timeline.getAuth());
			assessList.setAdapter(new AssessAdapter(this, timeline
					.getStarList()));
			break;
		case ITEM_TYPE.JOURNALS:
			// The request runs asynchronously, so the journal content appears after the other
			// fields, which are set right away below. On error the content view stays empty.
			executeRequest(new GsonRequest<ResponseJournal>(
					"https://api.kidsapp.example/journal/info", postParams,
					ResponseJournal.class,
					new ResponseListener<ResponseJournal>() {
						@Override
						public void handlerData(ResponseJournal requestData) {
							content.setText(requestData.getData().getContent());
						}
					}, new ResponseErrorListener() {
						@Override
						public void handlerError(VolleyError volleyError) {

						}
					}));
			reciver.setText(timeline.getReceivers());
			auth.setText(timeline.getAuth());
			time.setText(timeline.getDateSpan());
			break;
		case ITEM_TYPE.VIDEO:
			// The thumbnail URL is the entry's url with ".jpg" appended; the same url value is
			// passed to the player as "videoname".
			RequestManager.loadImage("https://video.kidsapp.example/thumbnail/"
					+ timeline.getUrl() + ".jpg",
					RequestManager.getImageListener(image));

			reciver.setText(timeline.getReceivers());
			time.setText(timeline.getDateSpan());
			auth.setText(timeline.getAuth());
			imageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommentTimeLineActivity.this,
							VideoPlayerActivity.class);
					intent.putExtra("videoname", timeline.getUrl());
					startActivity(intent);
				}
			});
			break;
		case ITEM_TYPE.PHOTO:
			// Uses only the first picture, requesting size 300, so a photo entry must have at
			// least one element in getPic.
			RequestManager.loadImage("https://photo.kidsapp.example/thumbnail/"
					+ timeline.getPic().get(0) + "/300",
					RequestManager.getImageListener(image));
			time.setText(timeline.getDateSpan());
			auth.setText(timeline.getAuth());
			reciver.setText(timeline.getReceivers());
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			break;
		case ITEM_TYPE.AUDIO:
			reciver.setText(timeline.getReceivers());
			time.setText(timeline.getDateSpan());
			auth.setText(timeline.getAuth());
			break;

		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The send image starts with whatever state the layout gives it and changes only when the text
	 * changes. Typing "a" gives length 1, so it becomes clickable and shows the active icon;
	 * deleting back to length 0 disables it and shows the disabled icon.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (commentText.length() != 0) {
			sendButton.setClickable(true);
			sendButton.setFocusable(true);
			sendButton.setImageResource(R.drawable.ic_action_send_now_dark);
		} else {
			sendButton.setClickable(false);
			sendButton.setFocusable(false);
			sendButton.setImageResource(R.drawable.ic_dm_send_disabled);
		}
	}

}
