/*
 * Lists the dealer's addresses in one of two categories and opens an editor for an address that is
 * still editable. The category text in dzfl_text and the saved username are posted together, and
 * the list handler replaces jxsDzs with the parsed result and refreshes the adapter. Picking
 * another category from the dialog, or coming back from the editor with a cancel result, loads the
 * list again. Tapping an entry whose status is already approved only shows a message.
 */
package com.velletec.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velletec.adapter.DizhiAdapter;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.JxsDz;
import com.velletec.ui.EditDizhiActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 地址列表
 * 
 */
public class DizhiFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private ScrollView mScrollView;
	private ImageView btn_leibie;
	private ListView result_list;
	private TextView dzfl_text;
	private TextView emptyView;
	private List<JxsDz> jxsDzs;
	private DizhiAdapter dizhiAdapter;
	private SharedPreferences sf;
	private String username;
	/**
	 * The dialog shows these two labels; the chosen label is written into dzfl_text and posted as
	 * fl.
	 */
	private String[] dzfls = {"接车地点","销售地点"};
	
	private DykJsonHttpResponseHandler listRepHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_chaxun_dizhi, container, false);
		sf = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		username = sf.getString("username", "");
		mScrollView = (ScrollView) view.findViewById(R.id.scrollView);
		mScrollView.setMinimumHeight(
				(int)(DykApplication.getInstance().getHeight() - (DykApplication.getInstance().getDensity()*
				(44.0 + 25.0))));
		
		result_list = (ListView) view.findViewById(R.id.result_list);
		result_list.setOnItemClickListener(this);
		dzfl_text = (TextView) view.findViewById(R.id.dzfl_text);
		dzfl_text.setOnClickListener(this);
		
		btn_leibie = (ImageView) view.findViewById(R.id.btn_leibie);
		btn_leibie.setOnClickListener(this);
		
		emptyView = (TextView) view.findViewById(R.id.empty_tip_tv);
		result_list.setEmptyView(emptyView);
		
		jxsDzs = new ArrayList<JxsDz>();
		dizhiAdapter = new DizhiAdapter(jxsDzs, getActivity());
		result_list.setAdapter(dizhiAdapter);
		
		initHandler();
		listDizhi();
		return view;
	}
	
	
	/**
	 * The progress dialog opened here is hidden by listRepHandler on both success and failure.
	 */
	private void listDizhi(){
		((SlidingActivity)getActivity()).showProgressDialog();
		// 后台连接
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("fl", dzfl_text.getText().toString());
		DykHttpService.post(DykURL.listDzUrl, params, listRepHandler);
	}

	/**
     * response handler
     */
    private void initHandler() {
        listRepHandler = new DykJsonHttpResponseHandler(DizhiFragment.this) {
        	
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
            	super.onSuccess(statusCode, response);
            	if(isExist()){
            		((SlidingActivity)getActivity()).hideProgressDialog();
            		// Missing fields read as empty strings; only "000" counts as success, and any
            		// other result shows resultInfo as the message.
            		String result = response.optString("result", "");
                	String resultInfo = response.optString("resultInfo", "");
            		if("000".equals(result)){
            			jxsDzs.clear();
            			// A null parse result becomes an empty list so the adapter and empty view
            			// still work.
            			jxsDzs = JSON.parseArray(resultInfo, JxsDz.class);
            			if (jxsDzs == null) {
            				jxsDzs = new ArrayList<JxsDz>();
            			}
            			dizhiAdapter.refreshList(jxsDzs);
            			result_list.setEmptyView(emptyView);
            			DykUtil.reSetListViewHeight(result_list);
            		}else{
            			DykUtil.showToast(resultInfo);
            		}
            	}
            }

			@Override
			public void onFailure(int statusCode, Throwable throwable, JSONObject response) {
				// Unlike the other screens, a failure here never switches the line or retries; it
				// only hides the dialog and shows a message.
				if (!isExist()) {
					return;
				}
				((SlidingActivity)getActivity()).hideProgressDialog();
				super.onFailure(statusCode, throwable, response);
				DykUtil.showToast("服务器异常，获取地址列表失败");
			}
        };
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This reloads only for request code 1 with RESULT_CANCELED, which is also what Android
		// returns when the editor closes without setting a result.
		if(resultCode == Activity.RESULT_CANCELED && requestCode == 1){
			listDizhi();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes jxsDzs, the same list last passed to refreshList, so the tapped row
		// and the record match.
		JxsDz jxsDz = jxsDzs.get(position);
		// A status of "已审核" blocks editing; any other status opens the editor with the address id
		// and current category.
		if("已审核".equals(jxsDz.getZt())){
			DykUtil.showToast("已审核的地址不能进行修改");
		}else{
			Intent intent = new Intent(getActivity(), EditDizhiActivity.class);
			intent.putExtra("dzId", jxsDz.getId());
			intent.putExtra("fl", dzfl_text.getText().toString());
			// Request code 1 is the one onActivityResult checks before reloading.
			startActivityForResult(intent, 1);
		}
		
	}


	@Override
	public void onClick(View v) {
		// Only the btn_leibie image opens the category picker; clicks from any other view fall
		// through to default and do nothing.
		switch (v.getId()) {
		case R.id.btn_leibie:
			showDzlx();
			break;
		default:
			break;
		}
		
	}
	//地址分类
	private void showDzlx(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("选择地址分类");
		builder.setItems(dzfls, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				// which is the index into dzfls, so the shown text always equals one of the two
				// labels.
				dzfl_text.setText(dzfls[which]);
				listDizhi();
			}
		});
		builder.show();
	}
	
}
