/*
 * A ScrollView with only the two standard constructors; the (Context, AttributeSet) one lets
 * layouts inflate it from XML, and all scrolling is ScrollView's.
 */
package com.velletec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 布局中使用的滚动容器
 */
public class FlexibleScrollView extends ScrollView {

	public FlexibleScrollView(Context context) {
		super(context);
	}

	public FlexibleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
