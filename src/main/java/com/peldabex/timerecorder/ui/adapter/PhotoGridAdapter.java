/*
 * Backs a photo picker grid in which each cell shows a local image and a checkbox bound to its
 * ImageItem. Checking or unchecking updates the item's isSelected flag, the selectTotal counter
 * and the static MyBitmap.pathMap and newPathMap, which hold the chosen paths as both key and
 * value. After each change the Handler gets what 1 while pathMap holds at most 9 paths; past that,
 * the pick is undone and what 0 is sent. cancelAll clears every selected item from both maps and
 * redraws.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.photos.ImageItem;
import com.peldabex.timerecorder.util.photos.MyBitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGridAdapter extends BaseAdapter {

    private Context mcontext;
    /**
     * Receives message what 1 after an accepted check change and what 0 when a pick is rejected
     * for going over 9.
     */
    private Handler mHandler;

    public interface TextCallback {
        void onListen(int count, int Maxcount);
    }

    private TextCallback textcallback = null;

    public PhotoGridAdapter(Context mcontext, Handler mHandler) {
        this.mcontext = mcontext;
        this.mHandler = mHandler;
    }

    final String TAG = getClass().getSimpleName();
    public Map<String, String> map = new HashMap<String, String>();

    private List<ImageItem> dataList;

    public PhotoGridAdapter(Context mcontext, List<ImageItem> dataList, Handler mHandler) {
        this.mcontext = mcontext;
        this.dataList = dataList;
        this.mHandler = mHandler;
    }

    public void setTextCallback(TextCallback listener) {//设置回调
        textcallback = listener;
    }

    /**
     * Unlike cancelAll, this has no null check; a null list is stored and getCount then reports 0.
     */
    public void refreshData(List<ImageItem> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void cancelAll() {//取消所有勾选
        for (int i = 0; i < dataList.size(); i++) {//遍历所有的项
            ImageItem item = dataList.get(i);
            if (item.isSelected) {//如果某一项被选中
                // Both maps are cleared for the path, so a later pick can add it again.
                MyBitmap.pathMap.remove(item.imagePath);//从已选路径中移除
                MyBitmap.newPathMap.remove(item.imagePath);
                item.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return null == dataList ? 0 : dataList.size();
    }

    public ImageItem getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rises by one for each check and falls by one for each uncheck or rejected pick; it is shared
     * by every cell of this adapter.
     */
    public int selectTotal = 0;

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mcontext).inflate(
                    R.layout.item_photo_grid, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.isselected = (CheckBox) convertView.findViewById(R.id.selected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ImageItem item = dataList.get(position);
        ImageUtils.getImageLoader(mcontext).displayImage("file://" + item.imagePath, holder.iv, ImageUtils.defaultOption);

        holder.isselected.setOnCheckedChangeListener(null);//先移除监听，避免设置选中状态时触发
        holder.isselected.setChecked(item.isSelected);//选择是否被选中
        holder.isselected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressWarnings("static-access")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Position and item are captured when the view is bound, and the listener is
                // replaced on each bind, so a recycled checkbox acts only on the item it currently
                // shows.
                String path = dataList.get(position).imagePath; // 这里拿到当前点击图片的 路径，获得图片地址
                item.isSelected = isChecked;
                if (isChecked) {
                    selectTotal++;

                    // The containsKey checks keep a path from being added twice or removed when
                    // absent, so the map sizes count distinct paths.
                    if (!MyBitmap.pathMap.containsKey(path)) {//如果 没有包含这个子路径, 添加子路径进去
                        MyBitmap.pathMap.put(path, path);
                        MyBitmap.newPathMap.put(path, path);
                    }
                } else {
                    selectTotal--;//选中一个减一个，递减

                    if (MyBitmap.pathMap.containsKey(path)) {
                        MyBitmap.pathMap.remove(path);
                        MyBitmap.newPathMap.remove(path);
                    }
                }

                // The limit is checked after the add. With 8 paths chosen, a ninth makes the size
                // 9 and is accepted with what 1; a tenth makes it 10 and goes to the else branch.
                if (MyBitmap.pathMap.size() <= 9) {
                    Message msg = Message.obtain(mHandler, 1);
                    msg.sendToTarget();
                } else {
                    // Over 9: undo this pick, uncheck the box and send what 0. The listener is
                    // detached while unchecking, so the pick is undone once.
                    selectTotal--;
                    holder.isselected.setOnCheckedChangeListener(null);
                    holder.isselected.setChecked(false);
                    // Puts this same listener back so the box still reacts to later taps.
                    holder.isselected.setOnCheckedChangeListener(this);
                    item.isSelected = false;
                    MyBitmap.pathMap.remove(path);
                    MyBitmap.newPathMap.remove(path);
                    Message msg = Message.obtain(mHandler, 0);
                    msg.sendToTarget();
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the image and checkbox of one grid cell; it is stored in the cell's tag for reuse.
     */
    class Holder {
        private ImageView iv;
        private CheckBox isselected;
    }

}
