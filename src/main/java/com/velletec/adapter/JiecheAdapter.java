/*
 * Shows JieCheEntity records as jieche_result_item rows with VIN, jcsj and a colored zt status,
 * each value passed through Sys.isCheckNull. The list comes from the constructor or refreshList;
 * getView reuses recycled row views through the Holder in their tag and recolors the status on
 * every call.
 */
package com.velletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.entity.JieCheEntity;
import com.velletec.ui.R;
import com.velletec.util.Sys;

import java.util.List;

public class JiecheAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<JieCheEntity> jcList;
	private Context context;

	/**
	 * The list is kept by reference and must not be null, since getCount calls size on it.
	 */
	public JiecheAdapter(List<JieCheEntity> list, Context c) {
		jcList = list;
		context = c;
		listContainer = LayoutInflater.from(context);
	}

	public void refreshList(List<JieCheEntity> list) {
		jcList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jcList.size();
	}

	@Override
	public JieCheEntity getItem(int position) {
		return jcList.get(position);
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
			convertView = listContainer.inflate(R.layout.jieche_result_item,
					null);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.vinTv = (TextView) convertView.findViewById(R.id.vinTv);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		JieCheEntity entity = jcList.get(position);
		holder.vinTv.setText(Sys.isCheckNull(entity.getVin()));// VIN
		holder.timeTv.setText(Sys.isCheckNull(entity.getJcsj()));// 接车时间
		holder.status.setText(Sys.isCheckNull(entity.getZt()));// 接车状态

		// Both branches set a color so a recycled row never keeps the previous record's color;
		// null is tested before startsWith. A zt beginning with "手工" is gc_lv_blue, while null or
		// anything else is gc_lv_green.
		if (entity.getZt() != null && entity.getZt().startsWith("手工")) {
			holder.status.setTextColor(context.getResources().getColor(
					R.color.gc_lv_blue));
		} else {
			holder.status.setTextColor(context.getResources().getColor(
					R.color.gc_lv_green));
		}
		return convertView;
	}

	static public class Holder {
		public TextView timeTv, vinTv, status;

	}

}
