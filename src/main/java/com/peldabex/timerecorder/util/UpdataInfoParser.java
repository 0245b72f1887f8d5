/*
 * Walks the XML with a pull parser, copying the text of known elements into one UpdateInfo and
 * ignoring any other tags. A repeated element overwrites the earlier value, and the required-field
 * checks run only after the whole document has been read.
 */
package com.peldabex.timerecorder.util;

import android.util.Xml;

import com.peldabex.timerecorder.po.UpdateInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析服务器上的版本文件 /Client/Version.xml：
 * <info><versioncode>N</versioncode><lastversion>N</lastversion><path>安装包地址</path><description>说明</description></info>
 */
public class UpdataInfoParser {

	/**
	 * 返回解析出的更新信息；文件格式错误或缺少 versioncode、lastversion、path 时返回 null。
	 * 读取失败时抛出 IOException。
	 */
	public static UpdateInfo getUpdataInfo(InputStream is) throws IOException {
		XmlPullParser parser = Xml.newPullParser();
		UpdateInfo info = new UpdateInfo();
		boolean hasVersioncode = false;
		boolean hasLastversion = false;
		try {
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("versioncode".equals(name)) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, which the next() call then moves past; the text is trimmed before
						// parsing.
						info.setVersioncode(Integer.parseInt(parser.nextText().trim()));
						hasVersioncode = true;
					} else if ("lastversion".equals(name)) {
						info.setLastversion(Integer.parseInt(parser.nextText().trim()));
						hasLastversion = true;
					} else if ("path".equals(name)) {
						info.setPath(parser.nextText().trim());
					} else if ("description".equals(name)) {
						// The description keeps its whitespace and may be absent.
						info.setDescription(parser.nextText());
					}
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			// 不是合法的 XML
			return null;
		} catch (NumberFormatException e) {
			// 版本号不是数字
			return null;
		}
		// An empty path counts as missing, while description is not required.
		if (!hasVersioncode || !hasLastversion || info.getPath() == null || info.getPath().length() == 0) {
			return null;
		}
		return info;
	}
}
