/*
 * Turns a list of timeline entries into list rows, choosing for each entry one of seven layouts:
 * photo gallery, single photo, video, audio, journal, assessment or attendance. getItemViewType
 * picks the layout from the entry. getView then either inflates that layout and stores a holder of
 * its child views as the row's tag, or reuses the holder of a recycled row, and fills the holder
 * from the entry. Rows load avatars and thumbnails through ImageUtils and RequestManager, and
 * photo and video taps start AlbumPhotoActivity or VideoPlayerActivity. Audio rows share players
 * and the currently playing id through static fields of ConstantVar, so playback state outlives
 * any one row. refreshData swaps in a new list and has the list view rebind.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.po.ResponseTimeLine;
import com.peldabex.timerecorder.ui.activity.AlbumPhotoActivity;
import com.peldabex.timerecorder.ui.activity.VideoPlayerActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.widget.AudioPlayer;
import com.peldabex.timerecorder.widget.MyImageView;
import com.peldabex.timerecorder.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeLineAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty list so getCount returns 0 before any data arrives. refreshData and the
     * list constructor replace this reference with the caller's own list rather than copying it.
     */
    private List<ResponseTimeLine.TimeLine> data = new ArrayList<ResponseTimeLine.TimeLine>();
    private String userid;
    private String deleteUrl;
    private boolean hasDelete;
    /**
     * Passed to AlbumPhotoActivity as the "type" extra when a gallery picture is tapped. The local
     * variable of the same name in getView shadows it, which is why the click listener reads
     * TimeLineAdapter.this.type.
     */
    private int type;

    /**
     * Leaves data as the empty list until refreshData supplies one.
     */
    public TimeLineAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    //删除
    public TimeLineAdapter(Context context, String userid, boolean hasDelete) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.userid = userid;
        this.hasDelete = hasDelete;
    }

    /**
     * Keeps the given list as is. It must not be null, because getCount reads its size as soon as
     * the list view asks.
     */
    public TimeLineAdapter(Context context, List<ResponseTimeLine.TimeLine> timeDatas) {
        mContext = context;
        data = timeDatas;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Affects only what gallery taps pass on. Listeners already bound read the field at click
     * time, so a later call changes what their next tap sends.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * A null argument is ignored, and the old list and rows stay. Otherwise the adapter keeps the
     * caller's list, and notifyDataSetChanged makes the list view rebind its visible rows.
     */
    public void refreshData(List<ResponseTimeLine.TimeLine> timeDatas) {
        if (timeDatas != null) {
            data = timeDatas;
            notifyDataSetChanged();
        }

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
        // Reports the entry's own id rather than its position in the list.
        return data.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        ResponseTimeLine.TimeLine timeLine = data.get(position);
        // An entry with exactly one picture is drawn as a single photo whatever its stored type.
        // For example, an entry of type 6 with one picture gives 1, and with three pictures it
        // gives 6. Entries with an empty or null picture list keep their stored type.
        if (timeLine.getPic() != null && timeLine.getPic().size() == 1) {
            return ITEM_TYPE.PHOTO_SINGLE;
        }
        return timeLine.getType();
    }

    @Override
    public int getViewTypeCount() {
        // Android requires each view type to lie from 0 to this count minus one. The ITEM_TYPE
        // values run from 1 to 7, so 8 covers all of them.
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's type gets set below. The others stay null, and the
        // binding switch never touches them.
        ViewHolderJournals holderJournals = null;
        ViewHolderVideo holderVideo = null;
        ViewHolderPhotoSingle holderPhotoSingle = null;
        ViewHolderAudio holderAudio = null;
        ViewHolderAssess holderAssess = null;
        ViewHolderPhoto holderPhoto = null;
        int type = getItemViewType(position);
        final ResponseTimeLine.TimeLine timeline = data.get(position);
        // A fresh row inflates the layout for its type, looks up its children once and keeps them
        // as the tag, so later bindings of a recycled row skip findViewById.
        if (convertView == null) {
            switch (type) {
                case ITEM_TYPE.PHOTO:
                    // Inflated without a parent, so the root's layout attributes are not resolved
                    // against the list view.
                    convertView = mInflater.inflate(R.layout.item_timeline_photo, null);
                    holderPhoto = new ViewHolderPhoto();
                    holderPhoto.count = (TextView) convertView.findViewById(R.id.count);
                    holderPhoto.memo = (TextView) convertView.findViewById(R.id.memo);
                    holderPhoto.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holderPhoto.image = (ImageView) convertView.findViewById(R.id.image);
                    holderPhoto.reciver = (TextView) convertView.findViewById(R.id.reciver);
                    holderPhoto.time = (TextView) convertView.findViewById(R.id.time);
                    holderPhoto.comment = (TextView) convertView.findViewById(R.id.comment);
                    holderPhoto.auth = (TextView) convertView.findViewById(R.id.auth);
                    holderPhoto.gallery = (LinearLayout) convertView.findViewById(R.id.id_gallery);

                    convertView.setTag(holderPhoto);
                    break;
                case ITEM_TYPE.PHOTO_SINGLE:
                    convertView = mInflater.inflate(R.layout.item_timeline_photo_single, null);
                    holderPhotoSingle = new ViewHolderPhotoSingle();
                    holderPhotoSingle.singleImage = (ImageView) convertView.findViewById(R.id.singleImage);
                    holderPhotoSingle.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holderPhotoSingle.image = (ImageView) convertView.findViewById(R.id.image);
                    holderPhotoSingle.reciver = (TextView) convertView.findViewById(R.id.reciver);
                    holderPhotoSingle.time = (TextView) convertView.findViewById(R.id.time);
                    holderPhotoSingle.comment = (TextView) convertView.findViewById(R.id.comment);
                    holderPhotoSingle.auth = (TextView) convertView.findViewById(R.id.auth);
                    holderPhotoSingle.memo = (TextView) convertView.findViewById(R.id.memo);

                    convertView.setTag(holderPhotoSingle);
                    break;
                case ITEM_TYPE.VIDEO:
                    convertView = mInflater.inflate(R.layout.item_timeline_video, null);
                    holderVideo = new ViewHolderVideo();
                    holderVideo.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holderVideo.image = (ImageView) convertView.findViewById(R.id.image);
                    holderVideo.reciver = (TextView) convertView.findViewById(R.id.reciver);
                    holderVideo.time = (TextView) convertView.findViewById(R.id.time);
                    holderVideo.comment = (TextView) convertView.findViewById(R.id.comment);
                    holderVideo.auth = (TextView) convertView.findViewById(R.id.auth);
                    holderVideo.imageButton = (ImageButton) convertView.findViewById(R.id.videoButton);

                    convertView.setTag(holderVideo);
                    break;
                case ITEM_TYPE.AUDIO:
                    convertView = mInflater.inflate(R.layout.item_timeline_audio, null);
                    holderAudio = new ViewHolderAudio();
                    holderAudio.playButton = (ImageButton) convertView.findViewById(R.id.playButton);
                    holderAudio.duration = (TextView) convertView.findViewById(R.id.duration);
                    holderAudio.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holderAudio.reciver = (TextView) convertView.findViewById(R.id.reciver);
                    holderAudio.time = (TextView) convertView.findViewById(R.id.time);
                    holderAudio.comment = (TextView) convertView.findViewById(R.id.comment);
                    holderAudio.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                    holderAudio.auth = (TextView) convertView.findViewById(R.id.auth);

                    convertView.setTag(holderAudio);
                    break;
                case ITEM_TYPE.JOURNALS:
                    convertView = mInflater.inflate(R.layout.item_timeline_journal, null);
                    holderJournals = new ViewHolderJournals();
                    holderJournals.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holderJournals.content = (TextView) convertView.findViewById(R.id.content);
                    holderJournals.reciver = (TextView) convertView.findViewById(R.id.reciver);
                    holderJournals.time = (TextView) convertView.findViewById(R.id.time);
                    holderJournals.comment = (TextView) convertView.findViewById(R.id.comment);
                    holderJournals.auth = (TextView) convertView.findViewById(R.id.auth);

                    convertView.setTag(holderJournals);
                    break;
                case ITEM_TYPE.ASSESS:
                    convertView = mInflater.inflate(R.layout.item_timeline_assess, null);
                    holderAssess = new ViewHolderAssess();
                    holderAssess.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holderAssess.assessList = (MyListView) convertView.findViewById(R.id.assessList);
                    holderAssess.reciver = (TextView) convertView.findViewById(R.id.reciver);
                    holderAssess.time = (TextView) convertView.findViewById(R.id.time);
                    holderAssess.comment = (TextView) convertView.findViewById(R.id.comment);
                    holderAssess.auth = (TextView) convertView.findViewById(R.id.auth);

                    convertView.setTag(holderAssess);
                    break;
                case ITEM_TYPE.ATTENDANCE:
                    // Attendance rows reuse the journal layout and holder; only their binding
                    // below differs.
                    convertView = mInflater.inflate(R.layout.item_timeline_journal, null);
                    holderJournals = new ViewHolderJournals();
                    holderJournals.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holderJournals.content = (TextView) convertView.findViewById(R.id.content);
                    holderJournals.reciver = (TextView) convertView.findViewById(R.id.reciver);
                    holderJournals.time = (TextView) convertView.findViewById(R.id.time);
                    holderJournals.comment = (TextView) convertView.findViewById(R.id.comment);
                    holderJournals.auth = (TextView) convertView.findViewById(R.id.auth);

                    convertView.setTag(holderJournals);
                    break;
            }
        } else {
            // The list view only hands back a row created for the same view type, so the tag is
            // the holder class that type created. JOURNALS and ATTENDANCE share one holder class,
            // so either can take over a row the other inflated.
            switch (type) {
                case ITEM_TYPE.PHOTO:
                    holderPhoto = (ViewHolderPhoto) convertView.getTag();
                    break;
                case ITEM_TYPE.PHOTO_SINGLE:
                    holderPhotoSingle = (ViewHolderPhotoSingle) convertView.getTag();
                    break;
                case ITEM_TYPE.VIDEO:
                    holderVideo = (ViewHolderVideo) convertView.getTag();
                    break;
                case ITEM_TYPE.AUDIO:
                    holderAudio = (ViewHolderAudio) convertView.getTag();
                    break;
                case ITEM_TYPE.JOURNALS:
                case ITEM_TYPE.ATTENDANCE:
                    holderJournals = (ViewHolderJournals) convertView.getTag();
                    break;
                case ITEM_TYPE.ASSESS:
                    holderAssess = (ViewHolderAssess) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case ITEM_TYPE.PHOTO:
                // Shows the entry's count followed by a Chinese suffix meaning photos, while the
                // gallery below holds one view for each picture in the list.
                holderPhoto.count.setText(timeline.getCount() + "张照片");
                // A recycled row still holds the previous entry's pictures, so they are removed
                // before this entry's pictures are added.
                holderPhoto.gallery.removeAllViews();
                for (int i = 0; i < timeline.getPic().size(); i++) {
                    // A final copy of the loop index for the click listener, which opens the album
                    // at this picture.
                    final int pos = i;
                    MyImageView imageView = new MyImageView(mContext);
                    imageView.setAdjustViewBounds(true);
                    // The height is fixed at 280 dp, converted to pixels by Util.dip2px, and the
                    // width wraps. adjustViewBounds lets the width follow the image's aspect
                    // ratio.
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(280)));
                    ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/thumbnail/" + timeline.getPic().get(i) + "/300",
                            imageView, ImageUtils.defaultOption);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap builds a new intent from the entry captured at bind time,
                            // passing the whole picture list and the tapped index.
                            Intent startPhoto = new Intent(mContext, AlbumPhotoActivity.class);
                            startPhoto.putExtra("id", timeline.getId());
                            startPhoto.putExtra("pic", timeline.getPic());
                            startPhoto.putExtra("type", TimeLineAdapter.this.type);
                            startPhoto.putExtra("position", pos);
                            // The transition that follows this call casts mContext to Activity, so
                            // the adapter must be built with an Activity context for taps to work.
                            mContext.startActivity(startPhoto);
                            ((Activity) mContext).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
                        }
                    });
                    holderPhoto.gallery.addView(imageView);
                }
                ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + timeline.getAuthID() + "/100/",
                        holderPhoto.avatar, ImageUtils.defaultavatarOption);
                holderPhoto.time.setText(timeline.getDateSpan());
                holderPhoto.auth.setText(timeline.getAuth());
                break;
            case ITEM_TYPE.PHOTO_SINGLE:
                // Loads only the first picture; getItemViewType picks this type only when the list
                // has exactly one.
                ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/thumbnail/" + timeline.getPic().get(0) + "/300",
                        holderPhotoSingle.singleImage, ImageUtils.defaultOption);
                holderPhotoSingle.singleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startPhoto = new Intent(mContext, AlbumPhotoActivity.class);
                        startPhoto.putExtra("pic", timeline.getPic());
                        // Here the id travels as a String, and no position or type extras are
                        // added. The gallery tap, by contrast, passes the raw id, the type and the
                        // index.
                        startPhoto.putExtra("id", timeline.getId() + "");
                        mContext.startActivity(startPhoto);
                        ((Activity) mContext).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
                    }
                });
                ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + timeline.getAuthID() + "/100/",
                        holderPhotoSingle.avatar, ImageUtils.defaultavatarOption);
                holderPhotoSingle.time.setText(timeline.getDateSpan());
                holderPhotoSingle.auth.setText(timeline.getAuth());
                break;
            case ITEM_TYPE.VIDEO:
                ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + timeline.getAuthID() + "/100/",
                        holderVideo.avatar, ImageUtils.defaultavatarOption);
                // The returned container is kept in the holder together with the row it loaded
                // into. A recycled row drops the request of the video it showed before, so a late
                // answer does not replace this one's thumbnail.
                if (holderVideo.imageRequest != null) {
                    holderVideo.imageRequest.cancelRequest();
                }
                holderVideo.imageRequest = RequestManager.loadImage("https://video.app.example/thumbnail/" + timeline.getUrl() + ".jpg", RequestManager.getImageListener(holderVideo.image));
                holderVideo.time.setText(timeline.getDateSpan());
                holderVideo.auth.setText(timeline.getAuth());
                // The listener is set again on every bind, so a recycled button opens the video
                // named by this entry's url field.
                holderVideo.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        intent.putExtra("videoname", timeline.getUrl());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case ITEM_TYPE.AUDIO:
                ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + timeline.getAuthID() + "/100/",
                        holderAudio.avatar, ImageUtils.defaultavatarOption);
                holderAudio.time.setText(timeline.getDateSpan());
                holderAudio.auth.setText(timeline.getAuth());
                // One player is created for each timeline id and kept in the shared
                // ConstantVar.AUDIO map. Later bindings of the same id reuse it rather than
                // creating another, and move it to the row that now shows the entry.
                if (ConstantVar.AUDIO.get(timeline.getId()) == null) {
                    AudioPlayer audioPlayer = new AudioPlayer(holderAudio.progressBar, holderAudio.playButton, holderAudio.duration,
                            "https://audio.app.example/audio/" + timeline.getUrl() + ".mp3");
                    ConstantVar.AUDIO.put(timeline.getId(), audioPlayer);
                }
                // The lookup cannot return null here, because the block above has just filled the
                // slot for this id.
                ConstantVar.AUDIO.get(timeline.getId()).setViews(holderAudio.progressBar, holderAudio.playButton, holderAudio.duration);
                // Tapping the playing entry stops it and clears the current id. Tapping another
                // entry first stops the player recorded in CURRENTPLAYINGAUDIOID, where 0 stands
                // for none, then plays this one. Example: with entry 12 playing, tapping entry 30
                // stops player 12, starts player 30 and records 30. These taps therefore keep at
                // most one player going.
                holderAudio.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ConstantVar.AUDIO.get(timeline.getId()).isPlaying()) {
                            ConstantVar.AUDIO.get(timeline.getId()).stop();
                            ConstantVar.CURRENTPLAYINGAUDIOID = 0;
                        } else {
                            if (ConstantVar.CURRENTPLAYINGAUDIOID != 0) {
                                // The stopped player may belong to a row that is now off screen or
                                // recycled, since it lives in the shared map and not in the row.
                                ConstantVar.AUDIO.get(ConstantVar.CURRENTPLAYINGAUDIOID).stop();
                            }
                            ConstantVar.AUDIO.get(timeline.getId()).playUrl();
                            ConstantVar.CURRENTPLAYINGAUDIOID = timeline.getId();
                        }
                    }
                });
                break;
            case ITEM_TYPE.JOURNALS:
                // Journal rows hide the comment view each time they are bound.
                holderJournals.comment.setVisibility(View.GONE);
                ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + timeline.getAuthID() + "/100/",
                        holderJournals.avatar, ImageUtils.defaultavatarOption);
                holderJournals.content.setText(timeline.getContent());
                holderJournals.auth.setText(timeline.getAuth());
                holderJournals.time.setText(timeline.getDateSpan());
                break;
            case ITEM_TYPE.ATTENDANCE:
                holderJournals.comment.setVisibility(View.GONE);
                ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + timeline.getAuthID() + "/100/",
                        holderJournals.avatar, ImageUtils.defaultavatarOption);
                // The punch value is read as epoch milliseconds and shown as a 24-hour
                // hours:minutes time in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date date = new Date(timeline.getPunchData());
                // The text size comes from an integer resource and is set on every bind. The
                // content is centred so the punch time stands alone in the journal layout.
                holderJournals.content.setTextSize(mContext.getResources().getInteger(R.integer.attendance_size));
                holderJournals.content.setGravity(Gravity.CENTER);
                holderJournals.content.setText(sdf.format(date));
                holderJournals.auth.setText(timeline.getAuth());
                holderJournals.time.setText(timeline.getDateSpan());
                break;
            case ITEM_TYPE.ASSESS:
                ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + timeline.getAuthID() + "/100/",
                        holderAssess.avatar, ImageUtils.defaultavatarOption);
                holderAssess.time.setText(timeline.getDateSpan());
                holderAssess.auth.setText(timeline.getAuth());
                // A new AssessAdapter is made from the entry's star list on each bind, so the
                // nested list never shows the ratings of the entry the row held before.
                holderAssess.assessList.setAdapter(new AssessAdapter(mContext, timeline.getStarList()));
                break;

        }
        // Returns the view that was inflated or recycled, now bound to this position's entry.
        return convertView;
    }

    /**
     * Holds the views every row type has. getView fills avatar, time and auth for every type, and
     * each subclass adds the views of its own layout.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView reciver;
        TextView time;
        TextView comment;
        TextView auth;
        ImageLoader.ImageContainer avartarRequest;
    }

    static class ViewHolderPhoto extends ViewHolder {
        ImageView image;
        TextView count;
        TextView memo;
        LinearLayout gallery;
    }

    static class ViewHolderPhotoSingle extends ViewHolder {
        ImageView image;
        ImageView singleImage;
        TextView count;
        TextView memo;
    }

    static class ViewHolderVideo extends ViewHolder {
        ImageView image;
        ImageButton imageButton;
        /**
         * Holds the pending or finished thumbnail request for the entry this row last showed, so
         * the row's next bind can cancel it.
         */
        ImageLoader.ImageContainer imageRequest;
    }

    static class ViewHolderAudio extends ViewHolder {
        ImageButton playButton;
        TextView duration;
        ProgressBar progressBar;
        ImageView image;
    }

    /**
     * Serves both journal and attendance rows.
     */
    static class ViewHolderJournals extends ViewHolder {
        TextView content;

    }

    static class ViewHolderAssess extends ViewHolder {
        MyListView assessList;
    }

    /**
     * These values are compared with getItemViewType and the entries' own type codes.
     * getViewTypeCount's 8 leaves room for the highest value, 7.
     */
    public interface ITEM_TYPE {
        /**
         * Also chosen for any entry with exactly one picture, whatever its stored type.
         */
        int PHOTO_SINGLE = 1;
        int VIDEO = 2;
        int AUDIO = 3;
        int JOURNALS = 4;
        int ASSESS = 5;
        int PHOTO = 6;
        int ATTENDANCE = 7;
    }
}
