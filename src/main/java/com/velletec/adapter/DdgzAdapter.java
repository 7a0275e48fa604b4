/*
 * Shows Ddgz records as item_ddgz rows with four text fields: ddbh, VIN, cx and ddzt. The list
 * arrives through the constructor or refreshList and is read on each getView call; rows are
 * recycled, and the Holder in a row's tag caches its four TextViews.
 */
package com.velletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.entity.Ddgz;
import com.velletec.ui.R;

import java.util.List;

public class DdgzAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Ddgz> ddgzs;
	private Context context;

	public DdgzAdapter(List<Ddgz> list, Context c) {
		this.context = c;
		ddgzs = list;
		listContainer = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list by reference and triggers a redraw; the list must not be null because
	 * getCount calls size on it.
	 */
	public void refreshList(List<Ddgz> list) {
		ddgzs = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ddgzs.size();
	}

	@Override
	public Ddgz getItem(int position) {
		return ddgzs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = listContainer.inflate(R.layout.item_ddgz, null);
			holder.txt_ddh = (TextView) convertView.findViewById(R.id.txt_ddh);
			holder.txt_vin = (TextView) convertView.findViewById(R.id.txt_vin);
			holder.txt_cx = (TextView) convertView.findViewById(R.id.txt_cx);
			holder.txt_ddzt = (TextView) convertView.findViewById(R.id.txt_ddzt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.txt_ddh.setText(ddgzs.get(position).getDdbh());
		holder.txt_vin.setText(ddgzs.get(position).getVIN());
		holder.txt_cx.setText(ddgzs.get(position).getCx());
		holder.txt_ddzt.setText(ddgzs.get(position).getDdzt());
		return convertView;
	}

	/**
	 * Holder's private fields are still reachable from the enclosing adapter because it is a
	 * nested class.
	 */
	static public class Holder {
		public TextView txt_ddh;
		public TextView txt_vin;
		private TextView txt_cx;
		private TextView txt_ddzt;

	}
}
