/*
 * Orders share targets by their real names using the pinyin comparator.
 */
package com.peldabex.timerecorder.util.pinyinutil;

import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;

import java.util.Comparator;

/**
 * 分享对象按姓名的拼音排序
 */
public class LanguageComparator_Share implements Comparator<ShareBody> {

	private LanguageComparator_CN cnSort = new LanguageComparator_CN();

	@Override
	public int compare(ShareBody lhs, ShareBody rhs) {
		// Delegates entirely, with no tie-break on any other field.
		return cnSort.compare(lhs.getRealName(), rhs.getRealName());
	}
}
