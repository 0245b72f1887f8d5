/*
 * Shows one timeline entry as the header of a comment list. The "type" extra, with values 2 to 6,
 * picks a layout in initViewByType and binds that layout's views. setData then reads the
 * serialized "timeline" extra and fills the same views for the same type. initView must call
 * initViewByType before setData, and both before the header is attached, because each step uses
 * what the previous one created.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.po.ResponseTimeLine;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.AssessAdapter;
import com.peldabex.timerecorder.ui.adapter.CommentAdapter;
import com.peldabex.timerecorder.widget.MyListView;

public class CommentActivity extends BaseActivity {

  /**
   * These values must match the "type" extra sent by callers. Any other value, including the
   * default 0, matches no case.
   */
  private static interface ITEM_TYPE {
    int VIDEO = 2;
    int AUDIO = 3;
    int JOURNALS = 4;
    int ASSESS = 5;
    int PHOTO = 6;
  }

  public static final String EXTRA_TYPE = "type";
  public static final String EXTRA_TIMELINE = "timeline";

  /**
   * Built per type in initViewByType and later attached as the list header. For an unknown type it
   * stays null.
   */
  private View mTimeLineLayout;

  private ImageView avatar;
  private TextView reciver;
  private TextView time;
  private ImageView image;
  MyListView assessList;
  private TextView content;
  private TextView comment;
  private ImageButton imageButton;
  private TextView auth;
  private ListView commentList;
  private CommentAdapter commentAdapter;
  private ResponseTimeLine.TimeLine timeline;

  @Override
  public void initView() {
    setContentView(R.layout.comment);
    initViewByType();
    setData();
    commentList = (ListView) findViewById(R.id.list);
    commentAdapter = new CommentAdapter(this);
    // The header is added before setAdapter, since older ListView versions accept a header only
    // before an adapter is set.
    commentList.addHeaderView(mTimeLineLayout);
    commentList.setAdapter(commentAdapter);
  }

  private void initViewByType() {

    // A missing extra reads as 0 and matches no case, so no layout or views are bound.
    switch (getIntent().getIntExtra(EXTRA_TYPE, 0)) {
      case ITEM_TYPE.VIDEO:
        // Inflated without a parent because the ListView attaches it as a header and supplies its
        // own layout params.
        mTimeLineLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_video, null);
        avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
        image = (ImageView) mTimeLineLayout.findViewById(R.id.image);
        reciver = (TextView) mTimeLineLayout.findViewById(R.id.reciver);
        time = (TextView) mTimeLineLayout.findViewById(R.id.time);
        comment = (TextView) mTimeLineLayout.findViewById(R.id.comment);
        auth = (TextView) mTimeLineLayout.findViewById(R.id.auth);
        // Only the video layout binds the play button, and setData uses it only in the video case.
        imageButton = (ImageButton) mTimeLineLayout.findViewById(R.id.videoButton);
        break;
      case ITEM_TYPE.AUDIO:
        // Audio reuses the photo layout but binds no image view, so only the avatar and text
        // fields are filled.
        mTimeLineLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_photo, null);
        avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
        reciver = (TextView) mTimeLineLayout.findViewById(R.id.reciver);
        time = (TextView) mTimeLineLayout.findViewById(R.id.time);
        comment = (TextView) mTimeLineLayout.findViewById(R.id.comment);
        auth = (TextView) mTimeLineLayout.findViewById(R.id.auth);
        break;
      case ITEM_TYPE.JOURNALS:
        mTimeLineLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_journal, null);
        avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
        content = (TextView) mTimeLineLayout.findViewById(R.id.content);
        reciver = (TextView) mTimeLineLayout.findViewById(R.id.reciver);
        time = (TextView) mTimeLineLayout.findViewById(R.id.time);
        comment = (TextView) mTimeLineLayout.findViewById(R.id.comment);
        auth = (TextView) mTimeLineLayout.findViewById(R.id.auth);
        break;
      case ITEM_TYPE.ASSESS:
        mTimeLineLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_assess, null);
        avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
        // The assess layout carries a nested list instead of an image, which setData fills with
        // the star ratings.
        assessList = (MyListView) mTimeLineLayout.findViewById(R.id.assessList);
        reciver = (TextView) mTimeLineLayout.findViewById(R.id.reciver);
        time = (TextView) mTimeLineLayout.findViewById(R.id.time);
        comment = (TextView) mTimeLineLayout.findViewById(R.id.comment);
        auth = (TextView) mTimeLineLayout.findViewById(R.id.auth);
        break;
      case ITEM_TYPE.PHOTO:
        mTimeLineLayout = LayoutInflater.from(this).inflate(R.layout.item_timeline_photo, null);
        avatar = (ImageView) mTimeLineLayout.findViewById(R.id.avatar);
        image = (ImageView) mTimeLineLayout.findViewById(R.id.image);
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
    // The entry comes from the serialized extra, so it is a separate object rebuilt for this
    // screen.
    timeline = (ResponseTimeLine.TimeLine) getIntent().getSerializableExtra(EXTRA_TIMELINE);

    switch (getIntent().getIntExtra(EXTRA_TYPE, 0)) {
      case ITEM_TYPE.VIDEO:
        // Each type loads the author's avatar from the author ID with the same size segment of 100
        // used elsewhere for user heads.
        RequestManager.loadImage("https://photo.timerecorder.example/userhead/"
            + timeline.getAuthID() + "/100/", RequestManager.getImageListener(avatar));
        // The video thumbnail address is the entry's url value followed by an image extension.
        RequestManager.loadImage("https://video.timerecorder.example/thumbnail/"
            + timeline.getUrl() + ".jpg", RequestManager.getImageListener(image));
        reciver.setText(timeline.getReceivers());
        time.setText(timeline.getDateSpan());
        auth.setText(timeline.getAuth());
        // The play button passes the same url value to VideoPlayerActivity as "videoname".
        imageButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(CommentActivity.this, VideoPlayerActivity.class);
            intent.putExtra("videoname", timeline.getUrl());
            startActivity(intent);
          }
        });
        break;
      case ITEM_TYPE.AUDIO:
        RequestManager.loadImage("https://photo.timerecorder.example/userhead/"
            + timeline.getAuthID() + "/100/", RequestManager.getImageListener(avatar));
        reciver.setText(timeline.getReceivers());
        time.setText(timeline.getDateSpan());
        auth.setText(timeline.getAuth());
        break;
      case ITEM_TYPE.JOURNALS:
        RequestManager.loadImage("https://photo.timerecorder.example/userhead/"
            + timeline.getAuthID() + "/100/", RequestManager.getImageListener(avatar));
        // Only journals have body text, so content is bound and set only for this type.
        content.setText(timeline.getContent());
        reciver.setText(timeline.getReceivers());
        auth.setText(timeline.getAuth());
        time.setText(timeline.getDateSpan());
        break;
      case ITEM_TYPE.ASSESS:
        RequestManager.loadImage("https://photo.timerecorder.example/userhead/"
            + timeline.getAuthID() + "/100/", RequestManager.getImageListener(avatar));
        time.setText(timeline.getDateSpan());
        reciver.setText(timeline.getReceivers());
        auth.setText(timeline.getAuth());
        // The assess entry's star list becomes a nested list through AssessAdapter.
        assessList.setAdapter(new AssessAdapter(this, timeline.getStarList()));
        break;
      case ITEM_TYPE.PHOTO:
        // Photo entries load the thumbnail at size 300, keyed by the entry's pic value, alongside
        // the avatar.
        RequestManager.loadImage("https://photo.timerecorder.example/thumbnail/"
            + timeline.getPic() + "/300", RequestManager.getImageListener(image));

        RequestManager.loadImage("https://photo.timerecorder.example/userhead/"
            + timeline.getAuthID() + "/100/", RequestManager.getImageListener(avatar));

        time.setText(timeline.getDateSpan());
        auth.setText(timeline.getAuth());
        reciver.setText(timeline.getReceivers());

        image.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {}
        });
        break;
      default:
        break;
    }
  }

  @Override
  public void setTitle() {}
}
