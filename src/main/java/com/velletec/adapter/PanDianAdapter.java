/*
 * Feeds a ListView with one row per stocktake record. The first time a row is built, getView
 * inflates pandian_result_item and keeps its four TextViews in a Holder stored as the row's tag,
 * so recycled rows skip the findViewById lookups. getCount, getItem and getView all read mList,
 * which refreshList replaces before notifyDataSetChanged asks the list to redraw. A null field is
 * shown as empty text through Sys.isCheckNull.
 */
package com.velletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.entity.PanDianEntity;
import com.velletec.ui.R;
import com.velletec.util.Sys;

import java.util.List;

/**
 * Lists stocktake records: VIN, 接车时间, 盘点时间 and 盘点状态. The list must not be null when the
 * view asks for its count.
 */
public class PanDianAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<PanDianEntity> mList;
	private Context context;
	public PanDianAdapter(List<PanDianEntity> list, Context c) {
		mList = list;
		context = c;
		listContainer = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list reference rather than copying it, so later changes the caller makes to that
	 * list show up on the next redraw.
	 */
	public void refreshList(List<PanDianEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PanDianEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot, not a record, once
		// refreshList changes the order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// With a null parent, the layout_* attributes on the item layout's root are ignored.
			convertView = listContainer.inflate(R.layout.pandian_result_item,
					null);
			holder.vinTv = (TextView) convertView.findViewById(R.id.vinTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.pdtimeTv = (TextView) convertView.findViewById(R.id.pdtimeTv);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		PanDianEntity entity = mList.get(position);

		holder.vinTv.setText(Sys.isCheckNull(entity.getVin()));// VIN
		holder.timeTv.setText(Sys.isCheckNull(entity.getJcsj()));// 接车时间
		holder.pdtimeTv.setText(Sys.isCheckNull(entity.getPdsj()));// 盘点时间
		holder.status.setText(Sys.isCheckNull(entity.getPdzt()));// 盘点状态
		return convertView;
	}

	static public class Holder {
		// 盘点
		public TextView vinTv, timeTv, pdtimeTv, status;

	}

}
