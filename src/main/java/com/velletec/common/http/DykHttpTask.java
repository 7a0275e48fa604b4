/*
 * Runs one prepared request on the AsyncTask background thread, reads the body as UTF-8 text, and
 * posts a DykResponse to the caller's Handler under code. When a step fails, it posts a
 * DykResponse with success false and records the exception. onPostExecute runs on the UI thread.
 * It turns the recorded exception, a server errorCode or an unexpected status into a toast. Fields
 * written in doInBackground are read in onPostExecute, and an AsyncTask can run only once, so each
 * instance serves one request.
 */
package com.velletec.common.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velletec.common.DykApplication;
import com.velletec.ui.R;
import com.velletec.util.DykUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class DykHttpTask extends AsyncTask<TaskRequest, Integer, TaskResponse> {

	/**
	 * Used as msg.what in every message this task sends.
	 */
	private int code;
	private boolean isEx = false;
	/**
	 * isError marks a 400 or 500 reply whose JSON was parsed; isStateError marks any other non-200
	 * status. The branches that set them exclude each other.
	 */
	private boolean isError = false;
	private boolean isStateError = false;

	private Exception exception = null;
	private String errorCode = null;
	private String errorMsg = null;

	private int stateCode = 0;
	private Handler handler;
	private TaskRequest taskRequest;

	public DykHttpTask(Handler handler, int code) {
		this.handler = handler;
		this.code = code;
	}

	@Override
	protected TaskResponse doInBackground(TaskRequest... params) {
		final TaskRequest taskRequest = params[0];
		// Stored so that onPostExecute can check isAborted() before showing an IO toast.
		setTaskRequest(taskRequest);
		TaskResponse response = null;
		try {
			// If the task was already cancelled, response stays null and the branch at the end
			// sends a failure message.
			if (!isCancelled()) {
				HttpResponse hResponse = taskRequest.getClient().execute(taskRequest.getRequest());
				response = new TaskResponse(hResponse);
			}
		} catch (ConnectTimeoutException hciException) { // 连接超时异常
			// These catches must come before the IOException catch below, because every one of
			// these types is an IOException subclass; the compiler rejects the reverse order.
			sendCancelMessage(hciException);
			hciException.printStackTrace();
			return null;
		} catch (SocketTimeoutException hciException) { // 响应超时异常
			sendCancelMessage(hciException);
			hciException.printStackTrace();
			return null;
		} catch (UnknownHostException hciException) { // 未知主机异常
			sendCancelMessage(hciException);
			hciException.printStackTrace();
			return null;
		} catch (ClientProtocolException hciException) { // 客户端协议异常
			sendCancelMessage(hciException);
			hciException.printStackTrace();
			return null;
		} catch (HttpHostConnectException hciException) { // 服务器拒绝或者不能访问
			sendCancelMessage(hciException);
			hciException.printStackTrace();
			return null;
		} catch (IOException e) { // IO异常
			sendCancelMessage(e);
			e.printStackTrace();
			return null;
		} catch (Exception e) { // 其它异常
			// Here the error is only printed: response stays null, so the handler still gets a
			// failure message, but isEx stays false and no toast is shown.
			e.printStackTrace();
		}

		if (response != null) {
			HttpResponse httpResponse = response.getResponse();
			StringBuffer sb = new StringBuffer();

			// Recorded before the body is read, because onPostExecute needs it for the status
			// toasts.
			stateCode = httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				try {
					BufferedReader reader = null;
					reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Each line is joined with "\n", so the text always ends with a newline
						// and CRLF line endings become LF.
						sb.append(line + "\n");
					}
					reader.close();
				}
				// 不支持的编码
				catch (UnsupportedEncodingException hciException) {
					sendCancelMessage(hciException);
					hciException.printStackTrace();
					return null;
				}
				// 连接或输出已经关闭
				catch (IllegalStateException hciException) {
					sendCancelMessage(hciException);
					hciException.printStackTrace();
					return null;
				}
				// IO异常
				catch (IOException hciException) {
					sendCancelMessage(hciException);
					hciException.printStackTrace();
					return null;
				}
			}
			// 登出请求不解析结果，也不通知handler
			if (!taskRequest.getRequest().getURI().toString().contains("logout")) {
				Log.e(DykApplication.PACKAGE_NAME, "stateCode:" + stateCode + "\n" + sb.toString());
				// The body of a 400 or 500 reply must be JSON with errorCode and errorMsg keys. If
				// either is missing, a JSONException is thrown: the handler gets a failure message
				// and a JSON toast is shown.
				if (stateCode == HttpStatus.SC_BAD_REQUEST || stateCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
					try {
						JSONObject errorJson = new JSONObject(sb.toString());
						errorCode = errorJson.getString("errorCode");
						errorMsg = errorJson.getString("errorMsg");
					} catch (JSONException e) {
						sendCancelMessage(e);
						e.printStackTrace();
						return null;
					}
					isError = true;
				} else if (stateCode != HttpURLConnection.HTTP_OK) {
					// Any other non-200 status, such as 404 or 302, is flagged, but the handler
					// still receives the body with success true.
					isStateError = true;
				}
				if (!isCancelled()) {
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = code;
						// success true means only that the request completed. Callers must check
						// errorCode and the state-error flag for server-side failure.
						msg.obj = new DykResponse(true, sb.toString(), errorCode, errorMsg, isStateError);
						msg.sendToTarget();
					}
				} else {
					sendCancelMessage();
				}
			}
		} else {
			sendCancelMessage();
		}
		// For logout URLs the response is still returned, but the handler has received nothing.
		return response;
	}

	private void sendCancelMessage() {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = code;
			msg.obj = new DykResponse(false, null, null, null, false);
			msg.sendToTarget();
		}
	}

	private void sendCancelMessage(Exception exception) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = code;
			msg.obj = new DykResponse(false, null, null, null, false);
			msg.sendToTarget();
		}
		// Set after the message is sent; onPostExecute reads both fields to pick a toast.
		isEx = true;
		this.exception = exception;
	}

	@Override
	protected void onPostExecute(TaskResponse result) {
		// Checked from most to least specific, with IOException last, because every earlier type
		// except JSONException is also an IOException.
		if (exception != null && isEx) {
			if (exception instanceof ConnectTimeoutException) {
				DykUtil.showToast(R.string.connect_timeout_exception);
			} else if (exception instanceof SocketTimeoutException) {
				DykUtil.showToast(R.string.socket_timeout_exception);
			} else if (exception instanceof ClientProtocolException) {
				DykUtil.showToast(R.string.client_protocol_exception);
			} else if (exception instanceof UnknownHostException) {
				DykUtil.showToast(R.string.unknown_host_exception);
			} else if (exception instanceof JSONException) {
				DykUtil.showToast(R.string.json_exception);
			} else if (exception instanceof UnsupportedEncodingException) {
				DykUtil.showToast(R.string.unsupported_encoding_exception);
			} else if (exception instanceof IllegalStateException) {
				DykUtil.showToast(R.string.illegal_state_exception);
			} else if (exception instanceof HttpHostConnectException) {
				DykUtil.showToast(R.string.http_host_connect_exception);
			} else if (exception instanceof IOException) {
				// Aborted requests show no toast for the IO error that the abort causes.
				if (!taskRequest.getRequest().isAborted()) {
					DykUtil.showToast(R.string.other_io_exception);
				}
			}
		}
		if (isError && !isStateError) {
			// errorCode must be numeric, otherwise parseInt throws here on the UI thread. Codes
			// not listed below show no toast.
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 10001:
				DykUtil.showToast(R.string.unknow_runtime_error);
				break;
			case 10002:
				DykUtil.showToast(R.string.not_found_url);
				break;
			case 10003:
				DykUtil.showToast(R.string.ldap_access_error);
				break;
			case 10004:
				DykUtil.showToast(R.string.header_username_is_null);
				break;
			case 10099:
				DykUtil.showToast(R.string.undefined_error);
				break;
			}
		}
		if (isStateError) {
			// 401 to 499 counts as a client error and 501 to 599 as a server error; anything else,
			// such as 302, gets the generic state toast.
			if (stateCode < 500 && stateCode > 400) {
				DykUtil.showToast(R.string.unknow_client_error);
			} else if (stateCode > 500 && stateCode < 600) {
				DykUtil.showToast(R.string.unknow_host_error);
			} else {
				DykUtil.showToast(R.string.unknow_state_error);
			}
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// Sends a failure message so the handler always hears back from a cancelled task.
		sendCancelMessage();
		super.onCancelled();
	}

	public TaskRequest getTaskRequest() {
		return taskRequest;
	}

	public void setTaskRequest(TaskRequest taskRequest) {
		this.taskRequest = taskRequest;
	}
}
