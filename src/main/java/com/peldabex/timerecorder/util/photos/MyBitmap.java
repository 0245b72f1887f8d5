/*
 * Static state for image picking: a selection limit, a flag, two lists, and maps from paths to
 * original and compressed file paths. Every caller shares and changes the same instances.
 */
package com.peldabex.timerecorder.util.photos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBitmap {
	
	//选择图片的最大张数
	public static int max = 0;
	//act_bool 判断是哪个Activity的标志
	public static boolean act_bool = true;
	
	public static List<MyBitmap> bmp = new ArrayList<MyBitmap>();
	 
	public static List<String> drr = new ArrayList<String>();
	 
	public static HashMap<String, String> pathMap = new HashMap<String, String>();//文件路径
	
	public static HashMap<String, String> newPathMap = new HashMap<String, String>();//压缩后文件路径
	

}
