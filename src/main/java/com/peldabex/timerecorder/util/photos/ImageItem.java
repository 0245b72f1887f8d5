/*
 * Serializable record of one image's id, path and selection state, unselected by default.
 */
package com.peldabex.timerecorder.util.photos;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public Long imageId;			// 图片id
	public String imagePath;		// 图片路径
	public boolean isSelected = false;		// 是否被选中了	
}
