/*
 * Shows XsqxEntity records as xsqx_result_item rows with xsqxsj, VIN and zt text. The constructor
 * or refreshList sets the list; getCount and getView read it, and getView caches each row's
 * TextViews in a Holder stored in the view's tag.
 */
package com.velletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.entity.XsqxEntity;
import com.velletec.ui.R;

import java.util.List;

public class XsqxAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Context context;
	private List<XsqxEntity> xsqxList;

	/**
	 * Holds the list by reference; a null list makes getCount throw.
	 */
	public XsqxAdapter(List<XsqxEntity> list, Context c) {
		xsqxList = list;
		context = c;
		listContainer = LayoutInflater.from(context);
	}

	public void refreshList(List<XsqxEntity> list) {
		this.xsqxList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return xsqxList.size();
	}

	@Override
	public XsqxEntity getItem(int position) {
		return xsqxList.get(position);
	}

	/**
	 * Ids equal positions, so they change meaning when refreshList brings a new list.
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
			convertView = listContainer.inflate(R.layout.xsqx_result_item, null);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.vinTv = (TextView) convertView.findViewById(R.id.vinTv);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		// All three fields are rewritten on every call because a recycled row still shows the old
		// record.
		XsqxEntity entity = xsqxList.get(position);
		holder.timeTv.setText(entity.getXsqxsj());
		holder.vinTv.setText(entity.getVin());
		holder.status.setText(entity.getZt());
		return convertView;
	}

	static public class Holder {
		public TextView timeTv, vinTv, status;

	}

}
