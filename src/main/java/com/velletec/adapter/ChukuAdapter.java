/*
 * Shows ChukuEntity records as chuku_result_item rows with a VIN, two labelled times and a colored
 * status. Data enters through the constructor or refreshList, and the list view pulls rows through
 * getCount and getView, which reuse old row views via the Holder stored in each view's tag.
 */
package com.velletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.entity.ChukuEntity;
import com.velletec.ui.R;
import com.velletec.util.Sys;

import java.util.List;

public class ChukuAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<ChukuEntity> mList;
	private Context context;
	/**
	 * The list is held by reference and must not be null, since getCount calls size on it.
	 */
	public ChukuAdapter(List<ChukuEntity> list, Context c) {
		mList = list;
		context = c;
		listContainer = LayoutInflater.from(context);
	}

	public void refreshList(List<ChukuEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ChukuEntity getItem(int position) {
		return mList.get(position);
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
			convertView = listContainer.inflate(R.layout.chuku_result_item,
					null);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.vinTv = (TextView) convertView.findViewById(R.id.vinTv);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.chukutimeTv = (TextView) convertView
					.findViewById(R.id.cktimeTv);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		ChukuEntity entity = mList.get(position);

		holder.vinTv.setText(Sys.isCheckNull(entity.getVin()));// VIN
		holder.chukutimeTv.setText("出库时间： "
				+ Sys.isCheckNull(entity.getCksj()));// 出库时间
		holder.timeTv.setText("入库时间： "
				+ Sys.isCheckNull(entity.getJcsj()));// 入库时间
		holder.status.setText(Sys.isCheckNull(entity.getCkzt()));// 出库状态
		
		// Both branches set a color because a recycled row keeps its last color; null is checked
		// first so startsWith cannot throw. A status starting with "已" turns gc_lv_blue, while
		// null or any other text gets recent_msg.
		if (entity.getCkzt() != null && entity.getCkzt().startsWith("已")) {
			holder.status.setTextColor(context.getResources().getColor(
					R.color.gc_lv_blue));
		} else {
			holder.status.setTextColor(context.getResources().getColor(
					R.color.recent_msg));
		}
		return convertView;
	}

	static public class Holder {
		// 出库
		public TextView timeTv, vinTv, status, chukutimeTv;

	}

}
