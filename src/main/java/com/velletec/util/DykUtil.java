/*
 * Static helpers shared by the screens: toasts, hex digests, SD-card checks before capture, bitmap
 * decoding, writing and rounding, a ListView height fix and trimmed EditText input. The only field
 * is the MIN_SD_FREE_SIZE constant. The digest and file-writing helpers print their failures and
 * do not throw them, so callers learn of a failure only from a null result, or not at all.
 */
package com.velletec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velletec.common.DykApplication;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 通用工具：提示、摘要、SD卡、图片处理、列表高度。
 */
public class DykUtil {

	/**
	 * 拍照或录像前SD卡至少要有的可用空间（10M）
	 */
	private static final long MIN_SD_FREE_SIZE = 10L * 1024 * 1024;

	/**
	 * 在应用的Context上显示提示
	 */
	public static void showToast(String msg) {
		// Uses the DykApplication singleton as the Context, so callers need no Activity, but that
		// instance must already exist.
		Toast.makeText(DykApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在应用的Context上显示字符串资源
	 */
	public static void showToast(int resId) {
		Toast.makeText(DykApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 按指定算法（如SHA1）计算文本的摘要，返回小写十六进制串
	 */
	public static String encode(String algorithm, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0 to 255, so %02x prints two digits; -1
				// becomes ff, not ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * SD卡是否已挂载
	 */
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡可用空间是否足够保存一次拍照或录像
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasEnoughSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before the multiply so the product cannot overflow int: 2,000,000
		// blocks of 4096 bytes is about 8.2e9 bytes.
		long freeSize = (long) sf.getAvailableBlocks() * sf.getBlockSize();
		return freeSize >= MIN_SD_FREE_SIZE;
	}

	/**
	 * 按缩放倍数解码图片
	 */
	public static Bitmap decodeBigPic(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sampleSize of 4 decodes each side at a quarter, one sixteenth of the pixels.
		// BitmapFactory returns null when the file is not a readable image.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片以JPEG写回到指定路径
	 */
	public static void writeToFile(Bitmap bm, String path) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(path));
			// Quality 100 is the lightest JPEG compression, and any file at path is overwritten.
			// An IOException is only printed, so the caller cannot tell the write failed.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 生成圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel, so the corners cut away stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// The rounded rectangle drawn first acts as a mask. SRC_IN then keeps source pixels only
		// where that mask is opaque, clipping the bitmap to rounded corners of radius pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * ScrollView中的ListView显示全部行：逐行测量后设置ListView的高度
	 */
	public static void reSetListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		int count = listAdapter.getCount();
		// Before layout the width is 0, so rows are then measured with an UNSPECIFIED width
		// instead.
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			// A null convertView makes a fresh row for each item, built only for measuring and
			// never shown.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 48 px with 1 px dividers and no padding give 144 + 2 = 146 px.
		// getLayoutParams must not be null, so the ListView must already have layout params.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * 输入框去掉首尾空白后的文本
	 */
	public static String checkEditText(EditText editText) {
		return editText.getText().toString().trim();
	}
}
