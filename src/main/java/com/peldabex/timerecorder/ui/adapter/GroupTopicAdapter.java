/*
 * Turns a list of group topics into timeline rows in five layouts: journal text, a single photo, a
 * gallery of several photos, a video thumbnail with a play button, and an audio clip with its own
 * player. getItemViewType picks the layout from the topic's type and file count. getView inflates
 * that layout once, caches its views in a holder class made for it, and fills the holder from the
 * topic on every bind. Every row shows the poster's avatar, name, time, comment count and like
 * count, and taps on media open the album or video player screens. Audio players live in the
 * shared ConstantVar.AUDIO map keyed by topic ID, and ConstantVar.CURRENTPLAYINGAUDIOID records
 * which one is playing, so that starting one stops the other.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.po.ResponseGroupTopics;
import com.peldabex.timerecorder.ui.activity.AlbumPhotoActivity;
import com.peldabex.timerecorder.ui.activity.VideoPlayerActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.widget.AudioPlayer;
import com.peldabex.timerecorder.widget.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupTopicAdapter extends BaseAdapter {

	/**
	 * Layout codes returned by getItemViewType. Codes 0 to 3 are the topic's own type values
	 * passed straight through. PHOTO (6) is chosen only for a type-1 topic with more than one
	 * file. Every code must stay below the 8 from getViewTypeCount, as Android list views require.
	 */
	public interface ITEM_TYPE {
		int JOURNALS = 0;
		int PHOTO_SINGLE = 1;
		int VIDEO = 2;
		int AUDIO = 3;
		int PHOTO = 6;
	}

	/**
	 * Starts empty, so getCount is 0 until data arrives. The second constructor and refreshData
	 * hold the caller's list itself rather than a copy.
	 */
	private List<ResponseGroupTopics.Topic> data = new ArrayList<ResponseGroupTopics.Topic>();
	private LayoutInflater mInflater;
	/**
	 * Used to inflate rows and to start screens from click handlers. The photo handlers cast it to
	 * Activity for the transition, so photo taps need an Activity context.
	 */
	private Context mContext;

	public GroupTopicAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public GroupTopicAdapter(Context context, List<ResponseGroupTopics.Topic> topics) {
		mContext = context;
		data = topics;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * A null list is ignored and the current rows stay. Otherwise the new list replaces the old
	 * one and the list view is told to rebind.
	 */
	public void refreshData(List<ResponseGroupTopics.Topic> topics) {
		if (topics != null) {
			data = topics;
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the views every layout shares. Each layout has its own subclass, so the tag of a
	 * recycled row casts back to the holder built for that layout.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView content;
		TextView time;
		TextView reciver;
		TextView comment;
		TextView good;
		RelativeLayout groupTopicLayout;
		ImageLoader.ImageContainer avartarRequest;
		TextView auth;
	}

	/**
	 * Adds no fields but gives journal rows a holder type of their own.
	 */
	static class ViewHolderJournals extends ViewHolder {

	}

	static class ViewHolderPhoto extends ViewHolder {
		TextView count;
		TextView memo;
		ImageView image;
		LinearLayout gallery;
	}

	static class ViewHolderPhotoSingle extends ViewHolder {
		ImageView image;
		TextView memo;
		TextView count;
		ImageView singleImage;
	}

	static class ViewHolderVideo extends ViewHolder {
		ImageView image;
		ImageLoader.ImageContainer imageRequest;
		ImageButton imageButton;
	}

	static class ViewHolderAudio extends ViewHolder {
		ImageButton playButton;
		ProgressBar progressBar;
		TextView duration;
		ImageView image;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is the topic's ID, not its position.
		return data.get(position).getTopicID();
	}

	@Override
	public int getItemViewType(int position) {
		ResponseGroupTopics.Topic topic = data.get(position);
		// a photo topic with several files is shown as a gallery
		if (topic.getType() == 1 && topic.getFiles().size() > 1)
			return ITEM_TYPE.PHOTO;
		// Otherwise the topic's type is the layout code. Type 1 with 3 files gives 6, type 1 with
		// one file gives 1, and type 2 gives 2.
		return topic.getType();
	}

	@Override
	public int getViewTypeCount() {
		// Android sizes its pool of recycled rows by this count, so it must exceed the largest
		// code returned, which is 6.
		return 8;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// nType decides both the layout and which one of the five holder locals gets set. The
		// other four stay null for this row.
		int nType = getItemViewType(position);
		ResponseGroupTopics.Topic topic = data.get(position);

		ViewHolderJournals holderJournals = null;
		ViewHolderPhoto holderPhoto = null;
		ViewHolderAudio holderAudio = null;
		ViewHolderVideo holderVideo = null;
		ViewHolderPhotoSingle holderPhotoSingle = null;

		// A new row inflates its layout and looks up each view once. The holder is kept in the
		// row's tag, so later binds skip findViewById.
		if (convertView == null) {
			switch (nType) {

			case ITEM_TYPE.JOURNALS:
				convertView = mInflater
						.inflate(R.layout.item_timeline_journal, null);
				holderJournals = new ViewHolderJournals();

				holderJournals.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holderJournals.content = (TextView) convertView
						.findViewById(R.id.content);
				holderJournals.reciver = (TextView) convertView
						.findViewById(R.id.reciver);
				holderJournals.time = (TextView) convertView
						.findViewById(R.id.time);
				holderJournals.comment = (TextView) convertView
						.findViewById(R.id.comment);
				holderJournals.good = (TextView) convertView
						.findViewById(R.id.good);
				holderJournals.auth = (TextView) convertView
						.findViewById(R.id.auth);
				holderJournals.groupTopicLayout = (RelativeLayout) convertView
						.findViewById(R.id.groupTopicLayout);
				convertView.setTag(holderJournals);
				break;

			case ITEM_TYPE.PHOTO_SINGLE:
				convertView = mInflater.inflate(
						R.layout.item_timeline_photo_single, null);
				holderPhotoSingle = new ViewHolderPhotoSingle();
				holderPhotoSingle.singleImage = (ImageView) convertView
						.findViewById(R.id.singleImage);
				holderPhotoSingle.content = (TextView) convertView
						.findViewById(R.id.content);

				holderPhotoSingle.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);

				holderPhotoSingle.image = (ImageView) convertView
						.findViewById(R.id.image);
				holderPhotoSingle.reciver = (TextView) convertView
						.findViewById(R.id.reciver);
				holderPhotoSingle.time = (TextView) convertView
						.findViewById(R.id.time);
				holderPhotoSingle.comment = (TextView) convertView
						.findViewById(R.id.comment);
				holderPhotoSingle.good = (TextView) convertView
						.findViewById(R.id.good);
				holderPhotoSingle.groupTopicLayout = (RelativeLayout) convertView
						.findViewById(R.id.groupTopicLayout);
				holderPhotoSingle.auth = (TextView) convertView
						.findViewById(R.id.auth);
				holderPhotoSingle.memo = (TextView) convertView
						.findViewById(R.id.memo);
				convertView.setTag(holderPhotoSingle);
				break;

			case ITEM_TYPE.VIDEO:
				convertView = mInflater
						.inflate(R.layout.item_timeline_video, null);
				holderVideo = new ViewHolderVideo();
				holderVideo.content = (TextView) convertView
						.findViewById(R.id.content);
				holderVideo.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holderVideo.image = (ImageView) convertView
						.findViewById(R.id.image);
				holderVideo.reciver = (TextView) convertView
						.findViewById(R.id.reciver);
				holderVideo.time = (TextView) convertView
						.findViewById(R.id.time);
				holderVideo.comment = (TextView) convertView
						.findViewById(R.id.comment);
				holderVideo.good = (TextView) convertView
						.findViewById(R.id.good);

				holderVideo.groupTopicLayout = (RelativeLayout) convertView
						.findViewById(R.id.groupTopicLayout);
				holderVideo.auth = (TextView) convertView
						.findViewById(R.id.auth);
				holderVideo.imageButton = (ImageButton) convertView
						.findViewById(R.id.videoButton);

				convertView.setTag(holderVideo);
				break;

			case ITEM_TYPE.AUDIO:
				convertView = mInflater.inflate(R.layout.item_timeline_audio,
						null);
				holderAudio = new ViewHolderAudio();
				holderAudio.playButton = (ImageButton) convertView
						.findViewById(R.id.playButton);
				holderAudio.duration = (TextView) convertView
						.findViewById(R.id.duration);
				holderAudio.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holderAudio.reciver = (TextView) convertView
						.findViewById(R.id.reciver);
				holderAudio.time = (TextView) convertView
						.findViewById(R.id.time);
				holderAudio.comment = (TextView) convertView
						.findViewById(R.id.comment);
				holderAudio.good = (TextView) convertView
						.findViewById(R.id.good);
				holderAudio.groupTopicLayout = (RelativeLayout) convertView
						.findViewById(R.id.groupTopicLayout);
				holderAudio.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);

				holderAudio.auth = (TextView) convertView
						.findViewById(R.id.auth);
				convertView.setTag(holderAudio);
				break;

			case ITEM_TYPE.PHOTO:
				convertView = mInflater
						.inflate(R.layout.item_timeline_photo, null);
				holderPhoto = new ViewHolderPhoto();
				holderPhoto.count = (TextView) convertView
						.findViewById(R.id.count);
				holderPhoto.content = (TextView) convertView
						.findViewById(R.id.content);
				holderPhoto.memo = (TextView) convertView
						.findViewById(R.id.memo);
				holderPhoto.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holderPhoto.image = (ImageView) convertView
						.findViewById(R.id.image);
				holderPhoto.reciver = (TextView) convertView
						.findViewById(R.id.reciver);
				holderPhoto.time = (TextView) convertView
						.findViewById(R.id.time);
				holderPhoto.comment = (TextView) convertView
						.findViewById(R.id.comment);
				holderPhoto.good = (TextView) convertView
						.findViewById(R.id.good);
				holderPhoto.groupTopicLayout = (RelativeLayout) convertView
						.findViewById(R.id.groupTopicLayout);

				holderPhoto.auth = (TextView) convertView
						.findViewById(R.id.auth);
				holderPhoto.gallery = (LinearLayout) convertView
						.findViewById(R.id.id_gallery);
				convertView.setTag(holderPhoto);
				break;
			}
		} else {
			// The list view only hands back a row made for the same view type, so the tag is
			// always the holder class this case casts to.
			switch (nType) {

			case ITEM_TYPE.JOURNALS:
				holderJournals = (ViewHolderJournals) convertView.getTag();
				break;

			case ITEM_TYPE.PHOTO_SINGLE:
				holderPhotoSingle = (ViewHolderPhotoSingle) convertView
						.getTag();
				break;

			case ITEM_TYPE.VIDEO:
				holderVideo = (ViewHolderVideo) convertView.getTag();
				break;

			case ITEM_TYPE.AUDIO:
				holderAudio = (ViewHolderAudio) convertView.getTag();
				break;

			case ITEM_TYPE.PHOTO:
				holderPhoto = (ViewHolderPhoto) convertView.getTag();
				break;
			}
		}

		// Binding runs on every call, for new and recycled rows alike. Each field set here
		// overwrites what the previous topic left in a reused row.
		switch (nType) {

		case ITEM_TYPE.JOURNALS:
			// The avatar URL puts the user ID and a fixed size segment of 100 into the photo
			// host's userhead path. Every layout uses the same pattern.
			ImageUtils
					.getImageLoader(AppData.getContext())
					.displayImage(
							"https://photo.media-host.example/userhead/"
									+ topic.getUserID() + "/100/",
							holderJournals.avatar,
							ImageUtils.defaultavatarOption);
			holderJournals.content.setText(topic.getContent());
			holderJournals.auth.setText(topic.getUserName());
			holderJournals.time.setText(topic.getCreateDateValue());
			holderJournals.comment.setText(topic.getCommentCount() + "");
			holderJournals.good.setText(topic.getLikeCount() + "");
			holderJournals.groupTopicLayout.setVisibility(View.VISIBLE);
			break;

		case ITEM_TYPE.PHOTO_SINGLE:
			// Needs at least one file. The first file's URL goes into the thumbnail path with size
			// 300.
			ImageUtils
					.getImageLoader(AppData.getContext())
					.displayImage(
							"https://photo.media-host.example/thumbnail/"
									+ topic.getFiles().get(0).getURL() + "/300",
							holderPhotoSingle.singleImage,
							ImageUtils.defaultOption);

			// The album screen receives a one-item list under "pic" and no position, since there
			// is only one picture to show.
			final ArrayList<String> picList = new ArrayList<String>();
			picList.add(topic.getFiles().get(0).getURL());
			holderPhotoSingle.singleImage
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent startPhoto = new Intent(mContext,
									AlbumPhotoActivity.class);
							startPhoto.putExtra("pic", picList);
							// The slide transition is set right after startActivity, through a
							// cast of the context to Activity.
							mContext.startActivity(startPhoto);
							((Activity) mContext).overridePendingTransition(
									R.anim.tran_next_in, R.anim.tran_next_out);
						}
					});

			ImageUtils.getImageLoader(AppData.getContext()).displayImage(
					"https://photo.media-host.example/userhead/" + topic.getUserID()
							+ "/100/", holderPhotoSingle.avatar,
					ImageUtils.defaultavatarOption);
			holderPhotoSingle.time.setText(topic.getCreateDateValue());
			holderPhotoSingle.auth.setText(topic.getUserName());
			holderPhotoSingle.comment.setText(topic.getCommentCount() + "");
			holderPhotoSingle.good.setText(topic.getLikeCount() + "");
			holderPhotoSingle.groupTopicLayout.setVisibility(View.VISIBLE);
			holderPhotoSingle.content.setText(topic.getContent());
			if (topic.getContent() != null && topic.getContent().length() > 0) {
				holderPhotoSingle.content.setText(topic.getContent());
				holderPhotoSingle.content.setVisibility(View.VISIBLE);
			}
			break;

		case ITEM_TYPE.VIDEO:
			ImageUtils
					.getImageLoader(AppData.getContext())
					.displayImage(
							"https://photo.media-host.example/userhead/"
									+ topic.getUserID() + "/100/",
							holderVideo.avatar, ImageUtils.defaultavatarOption);
			// Needs at least one file. The thumbnail is the file URL plus ".jpg" on the video
			// host. The player itself receives only the bare file URL as "videoname".
			// A recycled row drops the request of the topic it showed before.
			if (holderVideo.imageRequest != null) {
				holderVideo.imageRequest.cancelRequest();
			}
			holderVideo.imageRequest = RequestManager.loadImage(
					"https://video.media-host.example/thumbnail/"
							+ topic.getFiles().get(0).getURL() + ".jpg",
					RequestManager.getImageListener(holderVideo.image));
			holderVideo.time.setText(topic.getCreateDateValue());
			holderVideo.auth.setText(topic.getUserName());
			// A new listener is set on each bind, so a recycled row starts the video of the topic
			// it shows now, not the earlier one.
			holderVideo.imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							VideoPlayerActivity.class);
					intent.putExtra("videoname", topic.getFiles().get(0)
							.getURL());
					mContext.startActivity(intent);
				}
			});
			holderVideo.comment.setText(topic.getCommentCount() + "");
			holderVideo.good.setText(topic.getLikeCount() + "");
			holderVideo.groupTopicLayout.setVisibility(View.VISIBLE);
			// Empty or null content hides the text view, so a reused row doesn't keep the previous
			// topic's text.
			if (topic.getContent() != null && topic.getContent().length() > 0) {
				holderVideo.content.setText(topic.getContent());
				holderVideo.content.setVisibility(View.VISIBLE);
			} else {
				holderVideo.content.setVisibility(View.GONE);
			}
			break;

		case ITEM_TYPE.AUDIO:
			ImageUtils
					.getImageLoader(AppData.getContext())
					.displayImage(
							"https://photo.media-host.example/userhead/"
									+ topic.getUserID() + "/100/",
							holderAudio.avatar, ImageUtils.defaultavatarOption);
			holderAudio.time.setText(topic.getCreateDateValue());
			holderAudio.auth.setText(topic.getUserName());
			// one player per topic, created on first display
			if (ConstantVar.AUDIO.get(topic.getTopicID()) == null) {
				// Needs at least one file. The player gets this row's progress bar, button and
				// duration views and an audio URL built from the first file's URL plus ".mp3".
				AudioPlayer audioPlayer = new AudioPlayer(
						holderAudio.progressBar, holderAudio.playButton,
						holderAudio.duration,
						"https://audio.media-host.example/audio/"
								+ topic.getFiles().get(0).getURL() + ".mp3");
				ConstantVar.AUDIO.put(topic.getTopicID(), audioPlayer);
			}
			// the player shows in the row that now shows the topic
			ConstantVar.AUDIO.get(topic.getTopicID()).setViews(holderAudio.progressBar,
					holderAudio.playButton, holderAudio.duration);
			// A tap on a playing player stops it and resets the current ID to 0, meaning nothing
			// plays. Otherwise the player recorded as playing is stopped first, then this one
			// starts and its ID is recorded. For example, tapping topic 7 while topic 5 plays
			// stops 5, plays 7 and stores 7.
			holderAudio.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ConstantVar.AUDIO.get(topic.getTopicID()).isPlaying()) {
						ConstantVar.AUDIO.get(topic.getTopicID()).stop();
						ConstantVar.CURRENTPLAYINGAUDIOID = 0;
					} else {
						// stop whatever other recording is playing first
						if (ConstantVar.CURRENTPLAYINGAUDIOID != 0)
							ConstantVar.AUDIO.get(
									ConstantVar.CURRENTPLAYINGAUDIOID).stop();
						ConstantVar.AUDIO.get(topic.getTopicID()).playUrl();
						ConstantVar.CURRENTPLAYINGAUDIOID = topic.getTopicID();
					}
				}
			});
			holderAudio.comment.setText(topic.getCommentCount() + "");
			holderAudio.good.setText(topic.getLikeCount() + "");
			holderAudio.groupTopicLayout.setVisibility(View.VISIBLE);
			break;

		case ITEM_TYPE.PHOTO:
			// The label is the file count followed by a fixed text suffix.
			holderPhoto.count.setText(topic.getFiles().size() + "张照片");
			// A reused gallery still holds the previous topic's images, so it is emptied before
			// new ones are added.
			holderPhoto.gallery.removeAllViews();
			// The full URL list is shared by every image's handler. The tapped image's index goes
			// in "position" so the album opens on that image, with "type" set to 0.
			ArrayList<String> picList2 = new ArrayList<String>();
			for (ResponseGroupTopics.File file : topic.getFiles()) {
				picList2.add(file.getURL());
			}
			// Adds one image per file, 280 dp tall converted to pixels. The width follows the
			// image because view bounds are adjusted.
			for (int i = 0; i < topic.getFiles().size(); i++) {
				MyImageView imageView = new MyImageView(mContext);
				imageView.setAdjustViewBounds(true);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(280)));
				ImageUtils
						.getImageLoader(AppData.getContext())
						.displayImage(
								"https://photo.media-host.example/thumbnail/"
										+ topic.getFiles().get(i).getURL()
										+ "/300", imageView,
								ImageUtils.defaultOption);

				// A fixed copy of i is needed because an anonymous class can only capture
				// effectively final locals.
				final int pos = i;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent startPhoto = new Intent(mContext,
								AlbumPhotoActivity.class);
						startPhoto.putExtra("pic", picList2);
						startPhoto.putExtra("type", 0);
						startPhoto.putExtra("position", pos);
						mContext.startActivity(startPhoto);
						((Activity) mContext).overridePendingTransition(
								R.anim.tran_next_in, R.anim.tran_next_out);
					}
				});
				// The images and gallery are kept unfocusable so they don't take focus away from
				// the list row itself.
				imageView.setFocusable(false);
				holderPhoto.gallery.addView(imageView);
				holderPhoto.gallery.setFocusable(false);
			}
			ImageUtils
					.getImageLoader(AppData.getContext())
					.displayImage(
							"https://photo.media-host.example/userhead/"
									+ topic.getUserID() + "/100/",
							holderPhoto.avatar, ImageUtils.defaultavatarOption);
			holderPhoto.time.setText(topic.getCreateDateValue());
			holderPhoto.auth.setText(topic.getUserName());
			holderPhoto.comment.setText(topic.getCommentCount() + "");
			holderPhoto.good.setText(topic.getLikeCount() + "");
			holderPhoto.groupTopicLayout.setVisibility(View.VISIBLE);
			if (topic.getContent() != null && topic.getContent().length() > 0) {
				holderPhoto.content.setText(topic.getContent());
				holderPhoto.content.setVisibility(View.VISIBLE);
			} else {
				holderPhoto.content.setVisibility(View.GONE);
			}
			break;
		}

		return convertView;
	}
}
