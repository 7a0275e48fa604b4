/*
 * Shows TuikuEntity records as tuiku_result_item rows with VIN, tksj and fl text. The list comes
 * from the constructor or refreshList, and getView fills new or recycled rows through the Holder
 * cached in each row's tag.
 */
package com.velletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.entity.TuikuEntity;
import com.velletec.ui.R;

import java.util.List;

public class TuikuAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<TuikuEntity> tkList;
	private Context context;
	
	public TuikuAdapter(List<TuikuEntity> list,Context c) {
		tkList = list;
		context = c;
		listContainer = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list by reference and redraws; the list must not be null because getCount calls
	 * size on it.
	 */
	public void refreshList(List<TuikuEntity> tkList) {
		this.tkList = tkList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tkList.size();
	}

	@Override
	public TuikuEntity getItem(int position) {
		return tkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		// Inflation and view lookups run only for a fresh row; a recycled row brings its Holder in
		// the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = listContainer.inflate(R.layout.tuiku_result_item,
					null);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.vinTv = (TextView) convertView.findViewById(R.id.vinTv);
			holder.tkfl = (TextView) convertView.findViewById(R.id.tkfl);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		TuikuEntity entity = tkList.get(position);
		holder.vinTv.setText(entity.getVin());
		holder.timeTv.setText(entity.getTksj());
		holder.tkfl.setText(entity.getFl());
		return convertView;
	}

	static public class Holder {
		public TextView timeTv, vinTv, tkfl;

	}

}
