/*
 * Builds a centered toast with a custom view showing a user's avatar, name and role text. makeText
 * inflates the view, starts loading the avatar through the app's image loader, and sets the
 * duration and gravity. The caller still has to call show.
 */
package com.peldabex.timerecorder.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.util.ImageUtils;

/**
 * 切换角色后的提示：头像、名字和新角色，显示在屏幕中间。
 */
public class RoleChangeToast extends Toast {

	public RoleChangeToast(Context context) {
		super(context);
	}

	public static RoleChangeToast makeText(Context context, String userID, String name, String role, int duration) {
		RoleChangeToast toast = new RoleChangeToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_role_change, null);
		ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		// The avatar address is built from userID. The loader gets the application context, not
		// the given one, and fills the avatar view asynchronously using the default avatar display
		// options.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.kindergarten.example/userhead/" + userID + "/100/",
				avatar, ImageUtils.defaultavatarOption);
		((TextView) view.findViewById(R.id.name)).setText(name);
		((TextView) view.findViewById(R.id.description)).setText(role);
		toast.setView(view);
		toast.setDuration(duration);
		// No offset, so the toast sits exactly at the screen center.
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}
