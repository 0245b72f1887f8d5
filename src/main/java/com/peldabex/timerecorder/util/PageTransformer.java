/*
 * ViewPager calls transformPage on each page with its offset, where 0 is centred, -1 is one page
 * to the left and 1 is one page to the right.
 */
package com.peldabex.timerecorder.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 翻页动画
 */
public class PageTransformer {

	/**
	 * 景深效果：向左滑出的页面正常移动，右边的页面在原地淡入并由小变大
	 */
	public static class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			if (position < -1) {
				// 已滑出屏幕左边
				view.setAlpha(0);
			} else if (position <= 0) {
				// 向左滑出的页面：用默认的移动方式
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);
			} else if (position <= 1) {
				// 右边进入的页面：淡出，并抵消默认移动
				view.setAlpha(1 - position);
				view.setTranslationX(pageWidth * -position);
				// At position 0.5 the page is half transparent, shifted back half a width so it
				// stays put, and scaled to 0.75 + 0.25 * 0.5 = 0.875.
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			} else {
				// 已滑出屏幕右边
				view.setAlpha(0);
			}
		}
	}
}
