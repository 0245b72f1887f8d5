/*
 * Compares two strings one character at a time by spelling, then falls back to length and then to
 * plain string order.
 */
package com.peldabex.timerecorder.util.pinyinutil;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 按拼音排序字符串：汉字逐字取拼音（不计声调），其他字符按小写比较，
 * 例如 "Anna" < "李四" < "林" < "张三"。拼音相同时再按原字符串比较。
 */
public class LanguageComparator_CN implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		int length = Math.min(lhs.length(), rhs.length());
		for (int i = 0; i < length; i++) {
			char c1 = lhs.charAt(i);
			char c2 = rhs.charAt(i);
			if (c1 == c2) {
				continue;
			}
			// Two different characters that are both read li give 0 here, so the comparison moves
			// on to the next character.
			int result = toPinyin(c1).compareTo(toPinyin(c2));
			if (result != 0) {
				return result;
			}
		}
		if (lhs.length() != rhs.length()) {
			// When one string is a prefix of the other by spelling, the shorter one sorts first,
			// so "李" comes before "李四".
			return lhs.length() - rhs.length();
		}
		// With equal length and spelling, code-unit order decides, so "Anna" sorts before "anna".
		return lhs.compareTo(rhs);
	}

	/**
	 * 汉字取第一个读音的拼音（去掉声调数字），其他字符转小写
	 */
	static String toPinyin(char c) {
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin == null || pinyin.length == 0) {
			return String.valueOf(Character.toLowerCase(c));
		}
		return pinyin[0].replaceAll("[0-9]", "");
	}
}
