/*
 * Queries records for the user name stored in preferences and lists them with a total count.
 * onCreateView wires the views and at once sends a query for today's range, category "1" and no
 * VIN, while the search button sends one built from the category label, both date labels and the
 * VIN field. Both requests go to the same URL and land in one shared handler, which replaces the
 * adapter's list, shows or hides the count row and hides the progress dialog. The category dialog
 * and date pop-ups only rewrite label text, which searchMethod reads later.
 */
package com.velletec.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.byl.datepicker.DatePickerPopWindow;
import com.velletec.adapter.TuikuAdapter;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.TuikuEntity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.velletec.util.Sys;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 退库
 */
public class TuikuSearchFragment extends Fragment implements View.OnClickListener {

	private TextView s_tkfl;
	/**
	 * The dialog lists these two labels; searchMethod sends fl "0" only when the label equals the
	 * second entry and "1" for any other text.
	 */
	final String[] arrayTkfl = new String[] { "退库DYK",  "退库经销商"};
	private EditText vin_edit;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private Button searchBtn;
	private ScrollView mScrollView;
	private TuikuAdapter adapter;
	private DykJsonHttpResponseHandler responseHandler;
	private ListView result_list;
	private TextView emptyView;
	private List<TuikuEntity> tkList;
	private String username;
	private TextView count_tuiku;
	private LinearLayout layout_count_tuiku;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frame_tuiku_search, container,
				false);
		s_tkfl = (TextView) rootView.findViewById(R.id.s_tkfl);
		s_tkfl.setOnClickListener(this);

		vin_edit = (EditText) rootView.findViewById(R.id.vin_edit);
		vin_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// VIN 最多 17 位
				if (s.length() >= 17) {
					// Deleting fires the watcher again at exactly 17 characters, where nothing is
					// removed, so longer input is cut to its first 17.
					s.delete(17, s.length());
				}

			}
		});


		startTimeTv = (TextView) rootView.findViewById(R.id.startTimeTv);
		// Both range ends start as today in the format Sys.getDate returns, matching the dates
		// initMenu sends.
		startTimeTv.setText(Sys.getDate(new Date()));
		startTimeTv.setOnClickListener(this);

		endTimeTv = (TextView) rootView.findViewById(R.id.endTimeTv);
		endTimeTv.setText(Sys.getDate(new Date()));
		endTimeTv.setOnClickListener(this);

		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		mScrollView.setMinimumHeight((int) (DykApplication.getInstance()
				.getHeight() - DykApplication.getInstance().getDensity()
				* ((44 + 25))));

		result_list = (ListView) rootView.findViewById(R.id.result_list);
		emptyView = (TextView) rootView.findViewById(R.id.empty_tip_tv);
		// The empty view shows while the adapter has no rows; it is set again after every handled
		// reply.
		result_list.setEmptyView(emptyView);
		// The adapter is built on this list; the handler later clears it and reassigns the field
		// to the parsed list before calling refreshList.
		tkList = new ArrayList<TuikuEntity>();
		adapter = new TuikuAdapter(tkList, getActivity());
		result_list.setAdapter(adapter);

		username = getActivity().getSharedPreferences(
				"dyk_preferences", Context.MODE_PRIVATE).getString(
				"username", "");

		searchBtn = (Button) rootView.findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		
		layout_count_tuiku = (LinearLayout) rootView.findViewById(R.id.layout_count_tuiku);
		count_tuiku = (TextView) rootView.findViewById(R.id.count_tuiku);
		initResponseHandler();
		initMenu();

		return rootView;

	}

	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (isExist()) {
					if (response != null) {
						if (response.optString("result", "")
								.equals("000")) {
							try {
								// The old list is cleared first, so if parsing throws, the catch
								// only calls notifyDataSetChanged, hides the count row and shows a
								// JSON error toast.
								tkList.clear();
								tkList = JSON.parseArray(
										response.optString("resultInfo", ""),
										TuikuEntity.class);
								// fastjson returns null for empty text, so a missing resultInfo
								// becomes an empty list rather than a null passed to the adapter.
								if (tkList == null) {
									tkList = new ArrayList<TuikuEntity>();
								}
								adapter.refreshList(tkList);
								// The count row shows only when at least one row came back.
								if(tkList != null && tkList.size()>=1){
									// optString returns an empty string when count_tk is absent,
									// so the count row can show blank.
									String count_tk = response.optString(
											"count_tk");
									count_tuiku.setText(count_tk);
									layout_count_tuiku.setVisibility(View.VISIBLE);
								}else{
									layout_count_tuiku.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								adapter.notifyDataSetChanged();
								layout_count_tuiku.setVisibility(View.GONE);
								DykUtil.showToast(R.string.json_exception);
							}

						} else {
							// Any result code other than "000" keeps the previous rows and shows
							// resultInfo as a toast.
							DykUtil.showToast(response
									.optString("resultInfo", ""));
						}
						result_list.setEmptyView(emptyView);
						// The list height is recomputed after every non-null reply, since its rows
						// may have changed.
						DykUtil.reSetListViewHeight(result_list);
						((SlidingActivity) TuikuSearchFragment.this.getActivity()).hideProgressDialog();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (!isExist()) {
					return;
				}
				DykUtil.showToast("请求失败");
				((SlidingActivity) TuikuSearchFragment.this.getActivity()).hideProgressDialog();
			}
		};
	}

	/**
	 * Called from onCreateView, so each new view runs one query before the user does anything; the
	 * dialog shown here is hidden by the handler.
	 */
	private void initMenu() {
		((SlidingActivity) getActivity()).showProgressDialog();
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			jsonObject.put("sjq", Sys.getDate(new Date()));
			jsonObject.put("sjz", Sys.getDate(new Date()));
			jsonObject.put("fl", "1");
			jsonObject.put("vin", "");
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			DykHttpService.post(DykURL.kTuikuChaxun, params,
					responseHandler);
		} catch (Exception e) {

		}
	}

	/**
	 * 查询按钮点击事件
	 */
	private void searchMethod() {
		((SlidingActivity) getActivity()).showProgressDialog();
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			jsonObject.put("sjq", startTimeTv.getText().toString());
			jsonObject.put("sjz", endTimeTv.getText().toString());
			String tkfl = s_tkfl.getText().toString();
			// Label text maps to the fl code: "退库经销商" sends "0", while "退库DYK" or any other text
			// sends "1".
			if ("退库经销商".equals(tkfl)) {
				jsonObject.put("fl", "0");
			} else {
				jsonObject.put("fl", "1");
			}
			jsonObject.put("vin", vin_edit.getText().toString());
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			DykHttpService.post(DykURL.kTuikuChaxun, params, responseHandler);
		} catch (Exception e) {

		}
	}

	// 退库分类选择对话框
	Dialog alertDialog = null;

	/**
	 * Each tap on the category label builds a new dialog and keeps it in alertDialog so the item
	 * listener can dismiss it.
	 */
	@Override
	public void onClick(View v) {
		if (v == s_tkfl) {
			
			alertDialog = new AlertDialog.Builder(getActivity()).setItems(
					arrayTkfl, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row's index in arrayTkfl, so the label takes
							// exactly one of the two entries.
							s_tkfl.setText(arrayTkfl[which]);
							alertDialog.dismiss();
						}

					}).create();
			alertDialog.show();

		}
		if (v == startTimeTv) {
			// The picker gets the label text with every hyphen removed and six zeros appended as
			// the time part, and is handed the label itself as its target.
			DatePickerPopWindow popWindow = new DatePickerPopWindow(
					getActivity(), startTimeTv.getText().toString()
							.replace("-", "")
							+ "000000", startTimeTv);
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			// The activity window is dimmed to half opacity while the picker is open; the dismiss
			// listener restores full opacity however it closes.
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);

			popWindow.showAtLocation(startTimeTv, Gravity.CENTER, 0, 0);

			popWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							WindowManager.LayoutParams lp = getActivity()
									.getWindow().getAttributes();
							lp.alpha = 1f;
							getActivity().getWindow().setAttributes(lp);
						}
					});
		}
		if (v == endTimeTv) {
			DatePickerPopWindow popWindow = new DatePickerPopWindow(
					getActivity(), endTimeTv.getText().toString()
							.replace("-", "")
							+ "000000", endTimeTv);
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);

			popWindow.showAtLocation(endTimeTv, Gravity.CENTER, 0, 0);

			popWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							WindowManager.LayoutParams lp = getActivity()
									.getWindow().getAttributes();
							lp.alpha = 1f;
							getActivity().getWindow().setAttributes(lp);
						}
					});
		}
	
		// Search reads whatever the labels and VIN field hold at tap time.
		if(v == searchBtn){
			searchMethod();
		}
	}

}
