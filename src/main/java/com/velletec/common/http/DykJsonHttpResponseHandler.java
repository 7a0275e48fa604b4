/*
 * Base class for JSON callbacks on the shared client. Every failure first goes through handleError
 * and then to the library's onFailure. For 400, 401 and 500, handleError stores the server's
 * errorCode and errorMsg for subclasses. For any other non-zero status, it shows a toast.
 */
package com.velletec.common.http;

import android.support.v4.app.Fragment;

import com.velletec.ui.R;
import com.velletec.util.DykUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Holds the caller weakly, so a pending request does not keep it alive. Subclasses can call
 * isExist() before touching it: a fragment exists only while it is attached to its activity.
 */
public class DykJsonHttpResponseHandler extends JsonHttpResponseHandler {
	protected WeakReference<Object> mActivity;
	protected String errorCode;
	protected String errorMsg;

	public DykJsonHttpResponseHandler(Object activity) {
		mActivity = new WeakReference<Object>(activity);
	}

	public boolean isExist() {
		Object caller = mActivity.get();
		return caller instanceof Fragment ? ((Fragment) caller).getActivity() != null : caller != null;
	}

	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		super.onSuccess(statusCode, response);
	}

	@Override
	public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
		handleError(statusCode, errorResponse);
		// errorCode and errorMsg are filled in before the library's failure callback runs.
		super.onFailure(statusCode, e, errorResponse);
	}

	private void handleError(int stateCode, JSONObject errorResponse) {
		// A status of 0 means no HTTP reply was received, so nothing is stored or shown.
		if (stateCode != 0) {

			if (stateCode == HttpURLConnection.HTTP_BAD_REQUEST || stateCode == HttpURLConnection.HTTP_UNAUTHORIZED
					|| stateCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				try {
					// If errorResponse is null, the exception is caught and printed, and both
					// fields keep their earlier values.
					errorCode = errorResponse.optString("errorCode", "");
					errorMsg = errorResponse.optString("errorMsg", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 402 to 499 counts as a client error and 501 to 599 as a server error; any other
				// status, such as 302, gets the generic toast.
				if (stateCode < 500 && stateCode > HttpURLConnection.HTTP_UNAUTHORIZED) {
					DykUtil.showToast(R.string.unknow_client_error);
				} else if (stateCode > 500 && stateCode < 600) {
					DykUtil.showToast(R.string.unknow_host_error);
				} else if (stateCode != HttpURLConnection.HTTP_BAD_REQUEST
						&& stateCode != HttpURLConnection.HTTP_UNAUTHORIZED
						&& stateCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
					DykUtil.showToast(R.string.unknow_state_error);
				}
			}
		}
	}

}
