/*
 * Popup menu backed by a white ListView. Its ArrayAdapter shares mItems, so addItem inserts into
 * that list and then notifies the adapter. Each row shows Item.toString(). A tap passes the view,
 * item and position to the listener and dismisses the popup; outside touches also dismiss it.
 */
package com.velletec.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表菜单：列出 addItem 加入的项，点击后回调并关闭
 */
public class ConstactMenu extends MyPopuWindow {

	private List<Item> mItems = new ArrayList<Item>();
	private ArrayAdapter<Item> mAdapter;
	private OnItemSelectedListener mListener;

	public ConstactMenu(Context context) {
		super(context);
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		mAdapter = new ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1, mItems);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mListener must be set before the first tap, because a null listener throws here.
				mListener.selected(view, mItems.get(position), position);
				dismiss();
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * 在 index 位置加入一项
	 */
	public void addItem(String label, int index) {
		// index must be from 0 to the current size, or add throws IndexOutOfBoundsException; 0
		// puts the item at the top.
		mItems.add(index, new Item(label));
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}
}
