/*
 * Shows JcqxEntity records as jcqx_result_item rows with VIN, jcsj and zt text. The constructor or
 * refreshList supplies the list, getCount and getView read it, and each row view carries a Holder
 * in its tag so recycled rows skip the findViewById lookups.
 */
package com.velletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.entity.JcqxEntity;
import com.velletec.ui.R;

import java.util.List;

public class JcqxAdapter extends BaseAdapter {

	private List<JcqxEntity> jcqxList;
	private LayoutInflater listContainer;
	private Context context;

	/**
	 * Keeps the list by reference; a null list makes getCount throw.
	 */
	public JcqxAdapter(List<JcqxEntity> jcqxList, Context context) {
		this.jcqxList = jcqxList;
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	public void refreshList(List<JcqxEntity> jcqxList) {
		this.jcqxList = jcqxList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jcqxList.size();
	}

	@Override
	public JcqxEntity getItem(int position) {
		return jcqxList.get(position);
	}

	/**
	 * Positions double as ids, so an id names a slot, not a record, across refreshList calls.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = listContainer
					.inflate(R.layout.jcqx_result_item, null);
			holder.vinTv = (TextView) convertView.findViewById(R.id.vinTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Values go to setText as returned, unlike JiecheAdapter, which wraps them in
		// Sys.isCheckNull.
		JcqxEntity entity = jcqxList.get(position);
		holder.vinTv.setText(entity.getVin());
		holder.timeTv.setText(entity.getJcsj());
		holder.status.setText(entity.getZt());
		return convertView;
	}

	static public class Holder {

		public TextView vinTv, timeTv, status;

	}

}
