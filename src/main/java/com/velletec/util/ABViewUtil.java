/*
 * Sets a view's background with setBackground on API 16 (JELLY_BEAN) and later, and with the
 * deprecated setBackgroundDrawable on older releases.
 */
package com.velletec.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * 按系统版本设置控件背景
 */
public class ABViewUtil {

	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
