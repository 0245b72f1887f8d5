/*
 * Shows one group topic with its comments and lets the user post, like, report or delete comments,
 * and lets the topic's author open or close commenting or delete the topic. initView reads the
 * topic from the launching intent's "res" extra, picks a header layout by display type, fills it
 * in setData, and places it as the header above a CommentAdapter list built from the topic's
 * comment list. Each action posts a form to a server endpoint through executeRequest and, on
 * success, edits the in-memory topic and refreshes the list or menu. Changes are tracked in
 * isCommentChanged so that onBackPressed can hand the edited topic back to the caller.
 */
package com.peldabex.timerecorder.ui.activity;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseGroupTopics;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.po.ResponseString;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.CommentAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.widget.MyImageView;
import com.peldabex.timerecorder.widget.SingleImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 普通评论界面 分享、评论
 */
public class CommentGroupActivity extends BaseActivity implements TextWatcher {

	/**
	 * 话题头部的显示类型
	 */
	public interface ITEM_TYPE {

		/**
		 * Values 0 to 3 are compared with the topic's own type; PHOTO is chosen in initView when a
		 * type-1 topic has more than one file.
		 */
		int JOURNALS = 0;
		int PHOTO_SINGLE = 1;
		int VIDEO = 2;
		int AUDIO = 3;
		int PHOTO = 6;

	}

	/**
	 * Extra key under which a gallery thumbnail click passes 0 to AlbumPhotoActivity.
	 */
	public static final String EXTRA_TYPE = "type";

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * Reads the commentText field rather than s; the two hold the same text because this watcher
	 * is registered only on commentText. An empty box disables and greys out the send button, and
	 * any character enables it. Clearing the box after a successful post runs this again and
	 * disables the button.
	 */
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

	/**
	 * Set after a successful post, like, report or comment delete; onBackPressed returns the topic
	 * only when it is true.
	 */
	private boolean isCommentChanged = false;

	private ImageButton imageButton;
	private ImageView image;
	private ImageView avatar;
	private TextView content;
	private TextView time;
	private TextView comment;
	private TextView auth;
	private View mCommentLayout;
	private LinearLayout commentLayout;
	/**
	 * Topic taken from the intent. Its comment list is handed to the adapter, and the handlers
	 * below edit that list in place and then refresh the adapter.
	 */
	private ResponseGroupTopics.Topic topic;
	private TextView like;
	private ImageView sendButton;

	private SingleImageView singleImage;

	/**
	 * Display type that picks the header layout. It equals topic.getType(), except that a type-1
	 * topic with several files becomes PHOTO.
	 */
	private int type;

	@Override
	public void setTitle() {
		actionBar.setTitle("");
	}

	/**
	 * Assigned only for PHOTO headers and used only in the PHOTO case of setData.
	 */
	private TextView count;
	private LinearLayout gallery;

	@Override
	public void initView() {

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_comment);

		topic = (ResponseGroupTopics.Topic) getIntent().getSerializableExtra("res");

		// 多张图片的话题按图片库显示
		if (topic.getType() == 1 && topic.getFiles().size() > 1) {
			// Example: type 1 with 3 files gives PHOTO (6) and a gallery row, while type 1 with a
			// single file stays PHOTO_SINGLE.
			type = ITEM_TYPE.PHOTO;
		} else {
			type = topic.getType();
		}
		// initViewByType must run before setData, which writes into the views it finds, and before
		// addHeaderView, which needs mCommentLayout.
		initViewByType();

		setData();

		sendButton = (ImageView) findViewById(R.id.action_send);

		sendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Each request below builds a fresh map in the shared postParams field, so keys
				// from an earlier request are not carried over.
				postParams = new HashMap<String, String>();
				postParams.put("topicid", topic.getTopicID() + "");
				postParams.put("content", commentText.getText().toString());

				executeRequest(new GsonRequest<ResponseString>("https://api.kidtime.example/usergroup/CreateComment", postParams,
						ResponseString.class, new ResponseListener<ResponseString>() {

							public void handlerData(ResponseString requestData) {
								ResponseGroupTopics tempGroup = new ResponseGroupTopics();
								ResponseGroupTopics.Comment temp = tempGroup.new Comment();
								// The text is read from the box here, before it is cleared a few
								// lines below, so this order matters.
								temp.setContent(commentText.getText().toString());
								temp.setCreateDateValue("刚刚");
								temp.setUserID(ConstantVar.USERINFO.getUserID());
								temp.setUserName(ConstantVar.USERINFO.getRealName());
								// Expects the response data to be the new comment's id as a
								// decimal integer; any other value makes parseInt throw.
								temp.setCommentID(Integer.parseInt(requestData.getData()));
								// Inserting at index 0 puts the new comment first in the list.
								topic.getComments().add(0, temp);
								commentText.setText("");
								commentAdapter.refreshData(topic.getComments());
								isCommentChanged = true;

							}
						}, new ResponseErrorListener() {

							public void handlerError(VolleyError volleyError) {

							}
						}));
			}
		});
		// 设置监听会让按钮可点，输入内容后才能发送
		sendButton.setClickable(false);

		commentText = (EditText) findViewById(R.id.action_reply);
		commentText.addTextChangedListener(this);
		commentList = (ListView) findViewById(R.id.list);

		// Animates layout changes in the list over 300 ms.
		LayoutTransition mTransitioner = new LayoutTransition();
		mTransitioner.setDuration(300);
		commentList.setLayoutTransition(mTransitioner);

		commentAdapter = new CommentAdapter(this, topic.getComments());
		// The topic header becomes list position 0, so comment i appears at position i + 1.
		commentList.addHeaderView(mCommentLayout);
		commentList.setAdapter(commentAdapter);

		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header and opens no menu. Position p maps to comment p - 1;
				// for example, tapping position 3 acts on comment index 2.
				if (position > 0) {
					String[] ss;
					// The topic's author or the comment's author also gets the third, delete
					// option; everyone else sees only like and report.
					if (ConstantVar.USERINFO.getUserID() == topic.getUserID()
							|| ConstantVar.USERINFO.getUserID() == topic.getComments()
									.get(position - 1).getUserID()) {
						ss = new String[] { getString(R.string.givegood),
								getString(R.string.reportcomment), getString(R.string.deletecomment) };
					} else {
						ss = new String[] { getString(R.string.givegood),
								getString(R.string.reportcomment) };
					}
					new AlertDialog.Builder(CommentGroupActivity.this)
							.setTitle("评论选项")
							.setItems(ss, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// which is the index into ss: 0 is like, 1 is report and 2 is
									// delete. The value 2 can only arrive when the three-item
									// array was shown.
									switch (which) {
										case 0:
											postParams = new HashMap<String, String>();
											postParams.put("commentid",
													topic.getComments().get(position - 1)
															.getCommentID() + "");
											executeRequest(new GsonRequest<ResponseJSON>(
													"https://api.kidtime.example/usergroup/Like", postParams, ResponseJSON.class,
													new ResponseListener<ResponseJSON>() {

														public void handlerData(
																ResponseJSON requestData) {

															isCommentChanged = true;
														}
													}, new ResponseErrorListener() {
														public void handlerError(
																VolleyError volleyError) {
														}
													}));
											break;

										case 1:

											postParams = new HashMap<String, String>();
											postParams.put("commentid",
													topic.getComments().get(position - 1)
															.getCommentID() + "");
											executeRequest(new GsonRequest<ResponseJSON>(
													"https://api.kidtime.example/usergroup/Report", postParams,
													ResponseJSON.class,
													new ResponseListener<ResponseJSON>() {

														public void handlerData(
																ResponseJSON requestData) {
															// On a successful report the comment is rewritten
															// locally rather than removed.
															topic.getComments().get(position - 1)
																	.setUserName("已举报");
															topic.getComments().get(position - 1)
																	.setContent("感谢你的举报");

															commentAdapter.notifyDataSetChanged();
															isCommentChanged = true;
														}

													}, new ResponseErrorListener() {
														public void handlerError(
																VolleyError volleyError) {

														}
													}));
											break;
										case 2:

											postParams = new HashMap<String, String>();
											postParams.put("commentid",
													topic.getComments().get(position - 1)
															.getCommentID() + "");
											executeRequest(new GsonRequest<ResponseJSON>(
													"https://api.kidtime.example/usergroup/Delete", postParams,
													ResponseJSON.class,
													new ResponseListener<ResponseJSON>() {

														public void handlerData(
																ResponseJSON requestData) {
															// position was captured at tap time, and the removal
															// uses that index when the response arrives.
															topic.getComments()
																	.remove(position - 1);
															commentAdapter.notifyDataSetChanged();
															isCommentChanged = true;

														}

													}, new ResponseErrorListener() {
														public void handlerError(
																VolleyError volleyError) {

														}
													}));
											break;

									}

								}

							}).show();

				}

			}

		});

	}

	/**
	 * Inflates the header for the current type and keeps the views that only that type uses. The
	 * views looked up after the switch are read from whichever layout was inflated.
	 */
	private void initViewByType() {
		switch (type) {

			case ITEM_TYPE.JOURNALS:
				mCommentLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_journal,
						null);
				break;

			case ITEM_TYPE.PHOTO_SINGLE:
				mCommentLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_photo_single,
						null);
				singleImage = (SingleImageView) mCommentLayout.findViewById(R.id.singleImage);
				// Makes the single image fill its RelativeLayout parent.
				singleImage.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				break;
			case ITEM_TYPE.AUDIO:
				mCommentLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_photo, null);
				break;
			case ITEM_TYPE.VIDEO:
				mCommentLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_video, null);
				image = (ImageView) mCommentLayout.findViewById(R.id.image);
				imageButton = (ImageButton) mCommentLayout.findViewById(R.id.videoButton);
				break;

			case ITEM_TYPE.PHOTO:
				mCommentLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_photo, null);
				count = (TextView) mCommentLayout.findViewById(R.id.count);
				gallery = (LinearLayout) mCommentLayout.findViewById(R.id.id_gallery);
			default:

				break;
		}
		content = (TextView) mCommentLayout.findViewById(R.id.content);
		avatar = (ImageView) mCommentLayout.findViewById(R.id.avatar);
		time = (TextView) mCommentLayout.findViewById(R.id.time);

		like = (TextView) mCommentLayout.findViewById(R.id.good);
		comment = (TextView) mCommentLayout.findViewById(R.id.comment);

		auth = (TextView) mCommentLayout.findViewById(R.id.auth);
		// groupTopicLayout is made visible in setData.
		groupTopicLayout = (RelativeLayout) mCommentLayout.findViewById(R.id.groupTopicLayout);

	}

	/**
	 * 加载数据
	 */
	private void setData() {
		// The avatar is loaded by the author's user id with the default avatar options.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.kidtime.example/userhead/" + topic.getUserID() + "/100/", avatar, ImageUtils.defaultavatarOption);

		auth.setText(topic.getUserName());
		time.setText(topic.getCreateDateValue());

		like.setText(String.valueOf(topic.getLikeCount()));

		comment.setText(String.valueOf(topic.getCommentCount()));

		groupTopicLayout.setVisibility(View.VISIBLE);

		// When the content is null or empty, the view is left as the layout defines it. Otherwise
		// the content is shown with up to 999 lines, so long text is not cut.
		if (topic.getContent() != null && topic.getContent().length() > 0) {

			content.setText(topic.getContent());
			content.setMaxLines(999);
			content.setVisibility(View.VISIBLE);

		}

		// Each case touches only the views that initViewByType assigned for the same type.
		switch (type) {

			case ITEM_TYPE.PHOTO_SINGLE:

				ImageUtils.getImageLoader(AppData.getContext()).displayImage(
						"https://photo.kidtime.example/thumbnail/" + topic.getFiles().get(0).getURL() + "/300", singleImage,
						ImageUtils.defaultOption);

				// A one-element list, because AlbumPhotoActivity takes its pictures as a list
				// under "pic"; no position is passed here.
				final ArrayList<String> picList = new ArrayList<String>();
				picList.add(topic.getFiles().get(0).getURL());
				singleImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent startPhoto = new Intent(CommentGroupActivity.this,
								AlbumPhotoActivity.class);
						startPhoto.putExtra("pic", picList);
						startActivity(startPhoto);
						overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
					}
				});
				break;

			case ITEM_TYPE.VIDEO:
				ImageUtils.getImageLoader(AppData.getContext()).displayImage(
						"https://video.kidtime.example/thumbnail/" + topic.getFiles().get(0).getURL() + ".jpg", image,
						ImageUtils.defaultavatarOption);

				imageButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(CommentGroupActivity.this, VideoPlayerActivity.class);
						// The player receives the file's URL value under "videoname".
						intent.putExtra("videoname", topic.getFiles().get(0).getURL());
						startActivity(intent);
					}
				});

				break;
			case ITEM_TYPE.PHOTO:
				count.setText(topic.getFiles().size() + "张照片");

				// Clears old thumbnails so that a repeated setData call does not add duplicates.
				gallery.removeAllViews();

				final ArrayList<String> picList2 = new ArrayList<String>();

				for (ResponseGroupTopics.File url : topic.getFiles()) {
					picList2.add(url.getURL());
				}

				// One thumbnail, 280 dp tall, per file. With 3 files the gallery gets 3 views, and
				// clicking the second opens the album at position 1.
				for (int i = 0; i < topic.getFiles().size(); i++) {
					MyImageView myImageView = new MyImageView(this);
					myImageView.setAdjustViewBounds(true);
					myImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							Util.dip2px(280)));

					ImageUtils.getImageLoader(AppData.getContext()).displayImage(
							"https://photo.kidtime.example/thumbnail/" + topic.getFiles().get(i).getURL() + "/300",
							myImageView, ImageUtils.defaultOption);
					// A final copy of i for the click listener, because the anonymous class cannot
					// capture the changing loop variable.
					final int pos = i;
					myImageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent startPhoto = new Intent(CommentGroupActivity.this,
									AlbumPhotoActivity.class);
							startPhoto.putExtra("pic", picList2);
							startPhoto.putExtra(EXTRA_TYPE, 0);
							startPhoto.putExtra("position", pos);
							startActivity(startPhoto);
							overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
						}

					});

					myImageView.setFocusable(false);
					gallery.addView(myImageView);
					gallery.setFocusable(false);
				}

				break;
			case ITEM_TYPE.AUDIO:

				break;
			case ITEM_TYPE.JOURNALS:

				break;

		}

	}

	/**
	 * State 1 means commenting is closed: the menu item then offers to open it and the input bar
	 * is hidden. Any other value shows the bar and offers to close. Requires menu, which is set
	 * only in onCreateOptionsMenu.
	 */
	private void changeCommentState(int state) {
		if (state == 1) {
			menu.findItem(R.id.on_off_comment).setTitle("打开评论");
			findViewById(R.id.commentLayout).setVisibility(View.GONE);
		} else {
			menu.findItem(R.id.on_off_comment).setTitle("关闭评论");
			findViewById(R.id.commentLayout).setVisibility(View.VISIBLE);
		}
	}

	private RelativeLayout groupTopicLayout;
	private Menu menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comment_group, menu);
		// Kept so that changeCommentState can retitle the item after a server reply.
		this.menu = menu;
		ResponseGroupTopics.Topic topic = (ResponseGroupTopics.Topic) getIntent().getSerializableExtra(
				"res");
		// Only the topic's author sees the open/close and delete items; the report item stays for
		// everyone.
		if (topic.getUserID() != ConstantVar.USERINFO.getUserID()) {
			menu.findItem(R.id.on_off_comment).setVisible(false);
			menu.findItem(R.id.delete_topic).setVisible(false);
		}

		// Syncs the menu title and input bar with the topic's current state when the menu is first
		// built.
		changeCommentState(topic.getState());
		return true;
	}

	private EditText commentText;
	private ListView commentList;
	private CommentAdapter commentAdapter;

	@Override
	public void onBackPressed() {
		Intent mIntent = new Intent();
		// RESULT_OK is always set. The caller receives the edited topic under "topic" only when
		// something changed; otherwise it gets an intent without that extra.
		if (isCommentChanged) mIntent.putExtra("topic", topic);
		setResult(RESULT_OK, mIntent);
		super.onBackPressed();
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}

	/**
	 * Each item sends one request and returns at once; the screen changes only in the success
	 * callback.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.on_off_comment:

				if (topic.getState() == 1) {// 现在应该打开

					// On success the topic is reopened: state becomes 0 and the input bar is
					// shown.
					postParams = new HashMap<String, String>();
					postParams.put("topicid", topic.getTopicID() + "");
					executeRequest(new GsonRequest<ResponseJSON>("https://api.kidtime.example/usergroup/OpenTopic", postParams,
							ResponseJSON.class, new ResponseListener<ResponseJSON>() {

								public void handlerData(ResponseJSON requestData) {
									changeCommentState(0);
									topic.setState(0);
								}

							}, new ResponseErrorListener() {

								public void handlerError(VolleyError volleyError) {
								}
							}));
				} else {
					postParams = new HashMap<String, String>();
					postParams.put("topicid", topic.getTopicID() + "");
					// On success the topic is closed: state becomes 1 and the input bar is hidden.
					executeRequest(new GsonRequest<ResponseJSON>("https://api.kidtime.example/usergroup/CloseTopic", postParams,
							ResponseJSON.class, new ResponseListener<ResponseJSON>() {

								public void handlerData(ResponseJSON requestData) {

									changeCommentState(1);
									topic.setState(1);
								}

							}, new ResponseErrorListener() {

								public void handlerError(VolleyError volleyError) {

								}
							}));
				}
				return super.onOptionsItemSelected(item);
			case R.id.report_topic:
				postParams = new HashMap<String, String>();
				postParams.put("topicid", topic.getTopicID() + "");
				executeRequest(new GsonRequest<ResponseJSON>("https://api.kidtime.example/usergroup/Report", postParams,
						ResponseJSON.class, new ResponseListener<ResponseJSON>() {
							public void handlerData(ResponseJSON requestData) {
								Intent mIntent = new Intent();
								// Result code 0 equals Activity.RESULT_CANCELED and no topic extra
								// is sent, so the caller sees a cancel after a topic report or
								// delete.
								setResult(0, mIntent);
								finish();
								overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
							}

						}, new ResponseErrorListener() {

							public void handlerError(VolleyError volleyError) {
							}
						}));
				return super.onOptionsItemSelected(item);

			case R.id.delete_topic:
				postParams = new HashMap<String, String>();
				postParams.put("topicid", topic.getTopicID() + "");
				// This reuses the delete endpoint with topicid, while the comment delete above
				// sends commentid.
				executeRequest(new GsonRequest<ResponseJSON>("https://api.kidtime.example/usergroup/Delete", postParams,
						ResponseJSON.class, new ResponseListener<ResponseJSON>() {

							public void handlerData(ResponseJSON requestData) {
								Intent mIntent = new Intent();
								setResult(0, mIntent);
								finish();
								overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
							}

						}, new ResponseErrorListener() {

							public void handlerError(VolleyError volleyError) {

							}
						}));
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
