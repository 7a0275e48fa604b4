/*
 * Sends HTTP requests in two ways. One way uses a static AsyncHttpClient that initService must
 * create first; it carries keep-alive headers and a device user agent. The other way builds a new
 * DefaultHttpClient and an HttpGet or HttpPost for each call and hands them to an AsyncTask:
 * DykHttpTask for text, DykImageTask for images. That task reports to the caller's Handler under
 * the given code. Relative paths get the demo or normal base URL, chosen by DykApplication.isDemo.
 * A non-empty static userName is sent as a userName header.
 */
package com.velletec.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.velletec.common.DykApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DykHttpService {
	/**
	 * Both timeouts are in milliseconds and apply to each per-call DefaultHttpClient.
	 */
	public static final int CONNECTION_TIME_OUT = 10 * 1000;
	public static final int SO_TIME_OUT = 10 * 1000;

	/**
	 * An empty value means no userName header is sent. setHeader reads it on every per-call
	 * request; the shared client gets it only through addHeader.
	 */
	public static String userName = "";

	/**
	 * Null until initService runs; shared by every method that takes RequestParams or an
	 * HttpEntity.
	 */
	private static AsyncHttpClient client;

	public static void initService() {
		client = new AsyncHttpClient();
		// 10000 ms for the shared client, the same as the per-call timeouts.
		client.setTimeout(10000);
		client.addHeader("Connection", "keep-alive");
		client.addHeader("Proxy-Connection", "keep-alive");
		// The agent has the form model,SDK_INT,RELEASE; for example, SDK 23 on Android 6.0 gives
		// "<model>,23,6.0".
		client.setUserAgent(new StringBuilder(String.valueOf(Build.MODEL)).append(",").append(Build.VERSION.SDK_INT)
				.append(",").append(Build.VERSION.RELEASE).toString());
	}

	/**
	 * 可获得其它异常事件
	 */
	public static DykHttpTask get(String baseUrl, List<NameValuePair> params, Handler handler, int code)
			throws UnsupportedEncodingException {
		// Names and values are URL-encoded as UTF-8. Example: [a=1, b=x&y z] gives "?a=1&b=x%26y+z".
		// A non-null list must hold at least one pair, otherwise get(count - 1) throws.
		StringBuilder url = new StringBuilder(generateUrl(baseUrl));
		// A new client for each call, so the timeouts set below apply only to this request.
		HttpClient client = new DefaultHttpClient();

		if (params != null) {
			url.append("?");
			int count = params.size();
			for (int i = 0; i < count - 1; i++) {
				NameValuePair temp = params.get(i);
				url.append(encodePair(temp)).append("&");
			}
			NameValuePair temp = params.get(count - 1);
			url.append(encodePair(temp));
		}
		// This turns spaces left in the base path into %20; encoded pairs already use '+' for
		// spaces.
		HttpGet request = new HttpGet(url.toString().replace(" ", "%20"));
		setHeader(request);
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT);

		// The task is returned so the caller can cancel it. The result reaches the handler with
		// what set to code.
		DykHttpTask mTask = new DykHttpTask(handler, code);
		mTask.execute(new TaskRequest(client, request, "GET"));
		return mTask;
	}

	/**
	 * 可获得其它异常事件
	 */
	public static AsyncTask<TaskRequest, Void, Void> get(String baseUrl, List<NameValuePair> params, Handler handler,
			int code, String type) throws UnsupportedEncodingException {
		// Unlike the overload above, baseUrl is used as a full URL: no base prefix and no space
		// replacement. Names and values are URL-encoded as UTF-8. The result reaches the handler as
		// a Bitmap.
		StringBuilder url = new StringBuilder(baseUrl);
		HttpClient client = new DefaultHttpClient();

		if (params != null) {
			url.append("?");
			int count = params.size();
			int i = 0;
			for (i = 0; i < count - 1; i++) {
				NameValuePair temp = params.get(i);
				url.append(encodePair(temp)).append("&");
			}
			// After the loop, i equals count - 1, so this adds the last pair. As above, a non-null
			// list must not be empty.
			url.append(encodePair(params.get(i)));
		}
		HttpGet request = new HttpGet(url.toString());
		setHeader(request);
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT);

		// DykImageTask sends a Bitmap, or null, as msg.obj instead of a DykResponse.
		DykImageTask mTask = new DykImageTask(handler, code);
		mTask.execute(new TaskRequest(client, request, "GET"));
		return mTask;
	}

	public static void get(String baseUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String url = generateUrl(baseUrl);
		// The query string is built by the library from params.
		client.get(url, params, responseHandler);
	}

	public static void getEx(String baseUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// baseUrl is used as the full URL, with no base prefix added.
		client.get(baseUrl, params, responseHandler);
	}

	/**
	 * One query pair, name and value URL-encoded as UTF-8.
	 */
	private static String encodePair(NameValuePair pair) throws UnsupportedEncodingException {
		return URLEncoder.encode(pair.getName(), "UTF-8") + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
	}

	public static void post(String baseUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String url = generateUrl(baseUrl);
		client.post(url, params, responseHandler);
	}

	public static void stop(Context context, boolean mayInterruptIfRunning) {
		// Cancels only the shared client's requests tied to this context. Per-call tasks must be
		// cancelled through the task they returned.
		client.cancelRequests(context, mayInterruptIfRunning);
	}

	/**
	 * 原生httpclient方式
	 * 
	 * @param baseUrl
	 * @param params
	 * @param handler
	 * @param code
	 */
	public static DykHttpTask post(String baseUrl, List<NameValuePair> params, Handler handler, int code) {
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(generateUrl(baseUrl));
		setHeader(request);
		// Stays null if setting the entity or starting the task throws. The exception is only
		// printed, so callers must check for null.
		DykHttpTask mTask = null;
		try {
			if (params != null) {
				// The body is form-encoded as UTF-8. With null params, the POST is sent with no
				// entity.
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}

			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT);

			mTask = new DykHttpTask(handler, code);
			mTask.execute(new TaskRequest(client, request, "POST"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mTask;
	}

	/**
	 * 原生httpclient方式
	 * 
	 * @param context
	 * @param baseUrl
	 * @param params
	 * @param files
	 * @param handler
	 * @param code
	 */
	public static DykHttpTask post(Context context, String baseUrl, List<NameValuePair> params,
			List<DykFileEntity> files, Handler handler, int code) {
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(generateUrl(baseUrl));
		setHeader(request);
		DykHttpTask mTask = null;
		// Each pair becomes a UTF-8 StringBody part, and each file a FileBody part under its own name.
		MultipartEntity multipartEntity = new MultipartEntity();
		try {
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					multipartEntity.addPart(params.get(i).getName(), new StringBody(params.get(i).getValue(),
							Charset.forName("UTF-8")));
				}
			}
			// A null or empty list adds no file parts, so only the string parts are sent.
			if (files != null && files.size() != 0) {
				for (int i = 0; i < files.size(); i++) {
					DykFileEntity entity = files.get(i);
					ContentBody contentBody = new FileBody(entity.getFile());
					multipartEntity.addPart(entity.getName(), contentBody);
				}
			}
			request.setEntity(multipartEntity);
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT);

			mTask = new DykHttpTask(handler, code);
			mTask.execute(new TaskRequest(client, request, "POST"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mTask;
	}

	/**
	 * 原生httpclient方式
	 * 
	 * @param baseUrl
	 * @param params
	 * @param files
	 * @param handler
	 * @param code
	 */
	public static DykHttpTask post(String baseUrl, List<NameValuePair> params, List<DykFileEntity> files,
			Handler handler, int code) {
		// Passes the application singleton as the context; that is null before
		// DykApplication.onCreate runs.
		return post(DykApplication.getInstance(), baseUrl, params, files, handler, code);
	}

	public static void addHeader() {
		// Affects only the shared client, and only when called. An empty userName adds nothing.
		if (!userName.equals("")) {

			client.addHeader("userName", DykHttpService.userName);
		}
	}

	private static void setHeader(HttpRequestBase request) {
		if (!userName.equals("")) {
			// setHeader replaces any userName header already on the request instead of adding a
			// second one.
			request.setHeader("userName", DykHttpService.userName);
		}
	}

	private static String generateUrl(String url) {
		// Joined with no separator: with isDemo false and url "x", the result is kBaseURL + "x".
		return DykApplication.isDemo ? DykURL.kDemoBaseURL + url : DykURL.kBaseURL + url;
	}

	public static void post(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
		// The url is used as given, with no base prefix, and null is passed as the content type.
		client.post(context, url, entity, null, responseHandler);
	}
}
