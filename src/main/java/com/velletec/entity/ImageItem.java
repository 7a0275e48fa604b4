/*
 * Holds one photo taken with the camera: the time it was shot, its preview bitmap and its file
 * path; only the bitmap has a getter.
 */
package com.velletec.entity;

import android.graphics.Bitmap;

/**
 * 拍照后的预览图片
 */
public class ImageItem {

	/**
	 * 拍照时间
	 */
	private String time;

	/**
	 * 预览图
	 */
	private Bitmap source;

	/**
	 * 图片文件路径
	 */
	private String path;

	public ImageItem(String time, Bitmap source, String path) {
		this.time = time;
		this.source = source;
		this.path = path;
	}

	public Bitmap getSource() {
		return source;
	}

}
