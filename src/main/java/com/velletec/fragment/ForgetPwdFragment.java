/*
 * Changes the logged-in user's password on the server. The confirm button checks three fields
 * locally and, if they pass, posts old, new and confirm values to one of two endpoints chosen by
 * the saved isAdmin value. On success the user is sent to LoginActivity and this activity is
 * finished. A failure with status 0 switches the shared DykURL line and re-posts once, guarded by
 * changeNet as on the query screen.
 */
package com.velletec.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.ui.LoginActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 
 * Change Password Fragment
 */
public class ForgetPwdFragment extends Fragment implements View.OnClickListener{
	
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText comfirm_pwd;
	private Button confimBtn;
	private TextView network_line;

	private DykJsonHttpResponseHandler responseHandler;
	private boolean changeNet = false;
	private String username = "";
	/**
	 * Read from preferences with a default of 0; only the value 2 selects the ysgsdm key and the
	 * kGChangePwd endpoint.
	 */
	private int isAdmin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.frame_forgetpwd, container, false);
		
		old_pwd = (EditText) view.findViewById(R.id.old_pwd);
		new_pwd = (EditText) view.findViewById(R.id.new_pwd);
		comfirm_pwd = (EditText) view.findViewById(R.id.comfirm_pwd);
		
		confimBtn = (Button) view.findViewById(R.id.confimBtn);
		confimBtn.setOnClickListener(this);
		
		SharedPreferences sf = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		username = sf.getString("username", "");
		isAdmin = sf.getInt("isAdmin", 0);
		
		network_line = (TextView) view.findViewById(R.id.network_line);
		if(DykURL.NET_STATE == 0){
			network_line.setText("");
		}else{
			network_line.setText("");
		}
		
		initResponseHandler();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
		if (v == confimBtn) { // confimBtn 
			// Each password must be 6 to 16 characters of any kind except line breaks; for
			// example, a 5-character old password stops here, and the later fields are not
			// checked.
			if (!Pattern.matches("^.{6,16}$", DykUtil.checkEditText(old_pwd))) {
				DykUtil.showToast(getActivity(), R.string.old_password_invalid);
			} else if (!Pattern.matches("^.{6,16}$", DykUtil.checkEditText(new_pwd))) {
				DykUtil.showToast(getActivity(), R.string.password_invalid);
			} else if (DykUtil.checkEditText(comfirm_pwd).equals(DykUtil.checkEditText(new_pwd))
					&& Pattern.matches("^.{6,16}$", DykUtil.checkEditText(comfirm_pwd))) {
				((SlidingActivity) getActivity()).showProgressDialog();
				saveChangewd();
			} else {
				DykUtil.showToast(getActivity(), R.string.confirmpassword_invalid);
			}

		} 
	}
	/**
	 * save new password to server
	 */
	private void saveChangewd() {
		// remove previous request
		DykHttpService.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		// Both branches send the same three password fields; only the user key and the endpoint
		// differ.
		if(isAdmin==2){
			params.put("ysgsdm", username);
			params.put("oldPwd", DykUtil.checkEditText(old_pwd));
			// restPwd carries the confirmation text, which by now equals the new password.
			params.put("restPwd", DykUtil.checkEditText(comfirm_pwd));
			params.put("newPwd", DykUtil.checkEditText(new_pwd));
			DykHttpService.post(DykURL.kGChangePwd, params, responseHandler);
		}else{
			params.put("jxsdm", username);
			params.put("oldPwd", DykUtil.checkEditText(old_pwd));
			params.put("restPwd", DykUtil.checkEditText(comfirm_pwd));
			params.put("newPwd", DykUtil.checkEditText(new_pwd));
			DykHttpService.post(DykURL.kChangePwd, params, responseHandler);
		}
		
	}
	
	/**
	 * response handler
	 */
	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(ForgetPwdFragment.this){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				changeNet = false;
				if(isExist()){
					((SlidingActivity) getActivity()).hideProgressDialog();
					if(response!=null){
						String result = response.optString("result", "");
						// On "000" the user must log in again, so the login screen is started and
						// the current activity is closed.
						if (result.equals("000")) {
							DykUtil.showToast("修改密码成功,请重新登录");
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							getActivity().finish();
						} else if (result.equals("002")) {
							// "002" and any other result both show resultInfo, each with its own
							// default text if the server gave none.
							DykUtil.showToast(response.optString("resultInfo", "原密码错误"));
						} else{
							DykUtil.showToast(response.optString("resultInfo", "修改密码失败"));
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, throwable, response);
				if (!isExist()) {
					return;
				}
				// The first status-0 failure switches the line silently and re-sends; a second one
				// shows the failure toast and clears the flag.
				if(statusCode == 0){
					if(changeNet){
						DykUtil.showToast("修改密码失败");
						((SlidingActivity) getActivity()).hideProgressDialog();
						changeNet = false;
					}else{
						changeNet = true;
						if(DykURL.NET_STATE == 0){
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
							network_line.setText("");
						}else{
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
							network_line.setText("");
						}
						// The retry reads the fields again, so edits made while waiting are the
						// ones sent.
						saveChangewd();
					}
				}else{
					DykUtil.showToast("修改密码失败");
					((SlidingActivity) getActivity()).hideProgressDialog();
					changeNet = false;
				}
				
			}
		};
	}


}
