/*
 * Shows Ddgz records as item_wjc rows with VIN, cx and zt text, using the same Ddgz type as
 * DdgzAdapter but its zt value instead of ddzt. The list comes from the constructor or
 * refreshList, and getView reuses rows through the Holder in each view's tag.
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

public class ZscAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Ddgz> ddgzs;
	private Context context;

	public ZscAdapter(List<Ddgz> list, Context c) {
		this.context = c;
		ddgzs = list;
		listContainer = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list by reference and redraws; a null list would make getCount throw.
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
			convertView = listContainer.inflate(R.layout.item_wjc, null);
			holder.txt_vin = (TextView) convertView.findViewById(R.id.txt_vin);
			holder.txt_cx = (TextView) convertView.findViewById(R.id.txt_cx);
			holder.txt_ddzt = (TextView) convertView.findViewById(R.id.txt_ddzt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.txt_vin.setText(ddgzs.get(position).getVIN());
		holder.txt_cx.setText(ddgzs.get(position).getCx());
		// The txt_ddzt view is filled from getZt, not getDdzt.
		holder.txt_ddzt.setText(ddgzs.get(position).getZt());
		return convertView;
	}

	/**
	 * Private Holder fields stay visible to the enclosing adapter because Holder is nested.
	 */
	static public class Holder {
		public TextView txt_vin;
		private TextView txt_cx;
		private TextView txt_ddzt;

	}
}
