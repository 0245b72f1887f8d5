/*
 * Wraps another BaseAdapter so that the animation library can play, for each row it shows, the two
 * animators returned here.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 列表项进入时的卡片动画：从下方移入，同时由倾斜转正
 */
public class CardsAnimationAdapter extends AnimationAdapter {
	/**
	 * These are the start values, in pixels and degrees. A row begins 400 px lower and tilted 15
	 * degrees about the X axis, and both animators end at 0.
	 */
	private float mTranslationY = 400;
	private float mRotationX = 15;

	public CardsAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		return new Animator[] { ObjectAnimator.ofFloat(view, "translationY", mTranslationY, 0),
				ObjectAnimator.ofFloat(view, "rotationX", mRotationX, 0) };
	}
}
