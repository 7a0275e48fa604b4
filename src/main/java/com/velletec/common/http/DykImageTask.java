/*
 * Fetches an image in two requests. The first decodes only the bounds, to choose a sample size;
 * the second decodes the reduced Bitmap. doInBackground then posts the Bitmap, which is null when
 * decoding fails, to the caller's Handler under code. Failures and cancellation post a message
 * whose obj is null.
 */
package com.velletec.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class DykImageTask extends AsyncTask<TaskRequest, Void, Void> {

	private Handler handler;
	private int code;
	/**
	 * Holds the last decoded bitmap; an older one is recycled before a new decode.
	 */
	Bitmap aBitmap = null;

	public DykImageTask(Handler handler, int code) {
		this.handler = handler;
		this.code = code;
	}

	@Override
	protected Void doInBackground(final TaskRequest... params) {
		final TaskRequest taskRequest = params[0];
		TaskResponse response = null;
		try {
			if (!isCancelled()) {
				HttpResponse hResponse = taskRequest.getClient().execute(taskRequest.getRequest());
				response = new TaskResponse(hResponse);
			}
		} catch (ConnectTimeoutException hciException) { // 连接超时异常
			// A connect timeout notifies the handler here. Other IO failures leave response null,
			// which leads to the null branch below.
			cancelAction();
			hciException.printStackTrace();
		} catch (ClientProtocolException hciException) { // 客户端协议异常
			hciException.printStackTrace();
		} catch (IOException hciException) { // IO异常
			hciException.printStackTrace();
		}
		if (response != null) {
			HttpResponse httpResponse = response.getResponse();
			httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				try {
					if (aBitmap != null) {
						aBitmap.recycle();
					}
					// 先只读取图片尺寸，再重新请求一次解码图片
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// Passed as the decode's output padding; it is not read afterwards.
					Rect rect = new Rect(0, 0, 0, 0);
					BitmapFactory.decodeStream(entity.getContent(), rect, options);
					// Aims for a width of about 200 px. BitmapFactory rounds the sample down to a
					// power of two: 1000 px gives 5, used as 4, so the image decodes about 250 px
					// wide. Widths under 200 give 0, which BitmapFactory treats as 1.
					options.inSampleSize = options.outWidth / 200;
					options.inJustDecodeBounds = false;
					// The first stream was used up by the bounds pass, so it is released and the same
					// request is run again for the pixels, decoded at the sample size.
					entity.consumeContent();
					HttpResponse hResponse = taskRequest.getClient().execute(taskRequest.getRequest());
					aBitmap = BitmapFactory.decodeStream(new TaskResponse(hResponse).getResponse().getEntity()
							.getContent(), rect, options);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!isCancelled()) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = code;
					// Null when decoding failed or the second stream was unreadable.
					msg.obj = aBitmap;
					handler.sendMessage(msg);
				}
			} else {
				sendCancelMessage();
			}
		} else {
			sendCancelMessage();
		}
		return null;
	}

	private void sendCancelMessage() {
		if (handler != null) {
			Message msg = new Message();
			msg.what = code;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCancelled() {
		cancelAction();
		super.onCancelled();
	}

	private void cancelAction() {
		sendCancelMessage();
	}
}
