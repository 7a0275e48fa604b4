/*
 * Shows JxsDz records as item_dizhi rows: xz, dz, and two rows that each join a pair of values
 * with "|". Data comes from the constructor or refreshList, and getView fills recycled or newly
 * inflated rows using the Holder cached in the view's tag.
 */
package com.velletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velletec.entity.JxsDz;
import com.velletec.ui.R;

import java.util.List;

public class DizhiAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<JxsDz> jxsDzs;
	private Context context;

	public DizhiAdapter(List<JxsDz> list, Context c) {
		this.context = c;
		jxsDzs = list;
		listContainer = LayoutInflater.from(context);
	}

	public void refreshList(List<JxsDz> list) {
		jxsDzs = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jxsDzs.size();
	}

	@Override
	public JxsDz getItem(int position) {
		return jxsDzs.get(position);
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
			convertView = listContainer.inflate(R.layout.item_dizhi, null);
			// 地址
			holder.type_text = (TextView) convertView.findViewById(R.id.type_text);
			holder.xxdz_text = (TextView) convertView.findViewById(R.id.xxdz_text);
			holder.zt_text = (TextView) convertView.findViewById(R.id.zt_text);
			holder.jwd_text = (TextView) convertView.findViewById(R.id.jwd_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every field is set on each call, since a recycled row still shows its previous record.
		holder.type_text.setText(jxsDzs.get(position).getXz());
		holder.xxdz_text.setText(jxsDzs.get(position).getDz());
		// Joined by string concatenation: zt "A" and sx "B" show as "A|B", and a null part appears
		// as the text "null".
		holder.zt_text.setText(jxsDzs.get(position).getZt()+"|"+jxsDzs.get(position).getSx());
		// djgpsx and djgpsy are joined the same way, so 1 and 2 become "1|2".
		holder.jwd_text.setText(jxsDzs.get(position).getDjgpsx()+"|"+jxsDzs.get(position).getDjgpsy());
		
		return convertView;
	}

	static public class Holder {
		public TextView type_text;
		public TextView xxdz_text;
		private TextView zt_text;
		private TextView jwd_text;

	}
}
