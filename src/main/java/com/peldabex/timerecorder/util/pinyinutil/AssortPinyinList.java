/*
 * Supplies a HashList whose key function groups share bodies by their type when it is non-empty.
 * Otherwise it uses an uppercase initial taken from the real name, with a Chinese first character
 * replaced by its pinyin initial.
 */
package com.peldabex.timerecorder.util.pinyinutil;

import com.peldabex.timerecorder.po.ResponseShareBody;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AssortPinyinList {
	private HashList<String, ResponseShareBody.ShareBody> hashList = new HashList<String, ResponseShareBody.ShareBody>(new KeySort<String, ResponseShareBody.ShareBody>() {
		@Override
		public String getKey(ResponseShareBody.ShareBody shareBody) {
			// A non-empty type always wins, so the name is read only for entries without a type.
			if (shareBody.getType() != null && !shareBody.getType().equals("")) {
				return shareBody.getType();
			} else {
				return getFirstChar(shareBody.getRealName());
			}
		}
	});

	/**
	 * 获取第一个汉字的首字母
	 * 
	 * @param value
	 *            用于获取首字母的字符串
	 * @return 首字母
	 */
	public String getFirstChar(String value) {
		String key;
		// value must be non-empty, or charAt(0) throws StringIndexOutOfBoundsException.
		char firstChar = value.charAt(0);
		// pinyin4j returns null for characters that are not Chinese; for a character with several
		// readings, the first one is used.
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(firstChar);
		if (pinyin == null) {
			if (firstChar >= 'a' && firstChar <= 'z') {
				firstChar -= 32;// 转大写
			}
			if (firstChar >= 'A' && firstChar <= 'Z') {
				key = String.valueOf(firstChar);// A~Z
			} else {
				key = "#";// 其他字符归为"#"
			}
		} else {
			// Pinyin readings are lowercase ASCII, so subtracting 32 uppercases the initial: 'z'
			// (122) becomes 'Z' (90).
			key = String.valueOf((char) (pinyin[0].charAt(0) - 32));// 汉字转化为拼音后取首字母，并大写
		}
		key = key == null ? "?" : key;
		return key;
	}

	public HashList<String, ResponseShareBody.ShareBody> getHashList() {
		return hashList;
	}
}
