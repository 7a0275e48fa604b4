/*
 * Base PopupWindow for menus. It adds the Item label type and the OnItemSelectedListener callback,
 * which ConstactMenu calls when a row is tapped.
 */
package com.velletec.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出菜单的基类：菜单项和选中回调
 */
public class MyPopuWindow extends PopupWindow {

	public MyPopuWindow(Context context) {
		super(context);
	}

	/**
	 * 菜单项，toString() 返回显示的文字
	 */
	public static class Item {

		private String label;

		public Item(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			// ArrayAdapter shows this string as the row text.
			return label;
		}
	}

	/**
	 * 菜单项被点击时回调
	 */
	public interface OnItemSelectedListener {
		void selected(View view, MyPopuWindow.Item item, int position);
	}
}
