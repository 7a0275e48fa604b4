/*
 * Decodes a photo at reduced resolution before upload. A bounds-only pass reads the size,
 * calculateInSampleSize turns it into a sample factor, and a second pass decodes the pixels. A
 * file that does not decode becomes an IOException, not a null bitmap.
 */
package com.velletec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class PictureUtil {

	/**
	 * 按约 480x800 的尺寸缩小解码图片；文件不是可读的图片时抛出 IOException
	 */
	public static Bitmap getSmallBitmap(String filePath) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Worked example: 2048 wide and 1536 high gives round(1536/800)=2 and round(2048/480)=4.
		// The smaller value, 2, is used, so about 1024x768 is decoded.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			throw new IOException("Photo not readable: " + filePath);
		}
		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// An image within 480x800 keeps a factor of 1 and is decoded at full size.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
}
