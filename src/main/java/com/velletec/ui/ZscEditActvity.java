/*
 * Shows and edits the report for one vehicle, keyed by the VIN passed in the launching intent.
 * onCreate builds the views and creates four response handlers, then fetches the record. The fetch
 * handler fills the fields and adds one attachment row for each semicolon-separated path. Camera
 * photos are shrunk and uploaded, and each returned server path is appended to ljpath. Save sends
 * the form fields plus ljpath joined by ';', and submit sends the VIN. The fetch, save and submit
 * handlers share changeNet: on a status-0 failure they flip the global base URL in DykURL once and
 * retry, and a second such failure gives up.
 */
package com.velletec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.byl.datepicker.DatePickerPopWindow;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.Ddgz;
import com.velletec.util.DykUtil;
import com.velletec.util.PictureUtil;
import com.velletec.util.Sys;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, attach, save and submit buttons and for the
 * date field.
 */
public class ZscEditActvity extends Activity implements OnClickListener {
	/**
	 * True while a retry on the other network line is in flight. A status-0 failure sets it, and
	 * any success or the second failure clears it, so the next request may switch lines again.
	 */
	private boolean changeNet = false;
	private Button btn_back;// 返回
	private Button btn_scfj;// 上传附件
	private Button btn_save;// 保存
	private Button btn_tijiao;// 提交
	private TextView network_line;
	/**
	 * Copied into txt_vin by initView; the requests read the VIN from txt_vin, not from this
	 * field.
	 */
	private String global_vin;// vin号
	private TextView txt_vin;// 车辆信息
	private TextView txt_cx;
	private TextView txt_wlgs;
	private TextView txt_ysjsyxm;
	private TextView txt_ysjsyhm;
	private TextView txt_yspdrq;
	private TextView txt_ysddrq;
	private TextView txt_fsrq;
	private EditText edit_zsbw;
	private EditText edit_fsyy;
	private EditText edit_bzsm;
	private EditText jxs_xm;
	private EditText jxs_sjhm;
	private TextView txt_tip;

	private LinearLayout layout_fj;
	private ProgressDialog progressDialog;
	private String username;
	private String[] vins;
	private String image_dir;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	public final static int TAKE_PHOTOS = 1107;
	private File imageFile;
	/**
	 * Server paths of the attachments, in display order; each entry backs one row in layout_fj and
	 * is removed together with it. The attach button refuses a new photo while it holds exactly
	 * three.
	 */
	List<String> ljpath = new ArrayList<String>();
	/**
	 * Absolute path of the pending camera output. takePhoto sets it, onActivityResult requires it
	 * to be non-null, and a failed upload resets it to null.
	 */
	private String filenewpath = null;
	private DykJsonHttpResponseHandler sctpRespHandler;
	private DykJsonHttpResponseHandler zscmxRespHandler;
	private DykJsonHttpResponseHandler tjRespHandler;
	private DykJsonHttpResponseHandler saveRespHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zscsbmx_edit);
		// The order matters: initView reads username and sets txt_vin, initHandler creates
		// zscmxRespHandler, and getZscmx needs all three.
		global_vin = this.getIntent().getStringExtra("vin");
		initView();
		initHandler();
		getZscmx();
	}

	private void initHandler() {
		// 获取质损车明细
		zscmxRespHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				hideProgressDialog();
				changeNet = false;
				if (this.isExist()) {
					String result = response.optString("result", "");
					String msg = response.optString("resultInfo", "");
					// "000" marks success; resultInfo then holds a JSON array of records,
					// otherwise it holds a message that is shown as a toast.
					if ("000".equals(result)) {// 成功
						try {
							final List<Ddgz> ddgzs = JSON.parseArray(
									response.optString("resultInfo", ""),
									Ddgz.class);
							// Only the first record of the array is shown.
							if (ddgzs != null && ddgzs.size() > 0) {

								Ddgz ddgz = ddgzs.get(0);
								txt_vin.setText(ddgz.getVIN());
								txt_cx.setText(ddgz.getCx());
								txt_wlgs.setText(ddgz.getYsgs());
								txt_ysjsyxm.setText(ddgz.getJsy());
								txt_ysjsyhm.setText(ddgz.getTel());
								txt_yspdrq.setText(ddgz.getPdsj());
								// The date "1900-01-01" is treated as "not set" and displayed as
								// blank.
								txt_ysddrq
										.setText("1900-01-01".equals(ddgz
												.getYjcsj()) ? "" : ddgz
												.getYjcsj());
								txt_fsrq.setText(ddgz.getZssj());
								edit_zsbw.setText(ddgz.getZsbw());
								edit_fsyy.setText(ddgz.getYy());
								edit_bzsm.setText(ddgz.getBz());
								jxs_xm.setText(ddgz.getXm());
								jxs_sjhm.setText(ddgz.getTel1());
								// The attachments arrive as one ';'-separated string. For example
								// "x/p1.jpg;x/p2.jpg" gives two rows labelled p1.jpg and p2.jpg,
								// and both paths are added to ljpath.
								String fjs = ddgz.getFj();
								if (fjs != null && fjs.length() > 0) {
									String[] fjarr = fjs.split(";");
									for (final String path : fjarr) {
										ljpath.add(path);
										final View view = getLayoutInflater()
												.inflate(R.layout.item_pic,
														layout_fj, false);
										TextView textView = (TextView) view
												.findViewById(R.id.txt_name);
										// Labels the row with the text after the last '/'; a path
										// without '/' gives lastIndexOf -1, so the whole path is
										// shown.
										textView.setText(path.substring(path
												.lastIndexOf("/") + 1));
										view.findViewById(R.id.btn_del)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																// Deleting asks for confirmation first; only the
																// positive button changes ljpath and the layout.
																AlertDialog.Builder bb = new AlertDialog.Builder(
																		ZscEditActvity.this,
																		AlertDialog.THEME_HOLO_LIGHT);
																bb.setPositiveButton(
																		"确定",
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				// remove(Object) drops the first equal string, so
																				// with duplicate paths the list still loses exactly
																				// one entry per deleted row.
																				ljpath.remove(path);
																				layout_fj
																						.removeView(view);
																			}
																		});
																bb.setNegativeButton(
																		"取消",
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				dialog.dismiss();
																			}
																		});
																bb.setMessage("你确定要删除图片吗？");
																bb.setTitle("提示");
																bb.show();
															}
														});
										layout_fj.addView(view);
									}
								}
							}
						} catch (Exception e) {
						}
					} else {// 失败
						DykUtil.showToast(msg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				hideProgressDialog();
				super.onFailure(statusCode, e, errorResponse);
				// Status 0 is handled as a routing failure, which gets one retry on the other
				// line; any other status fails at once.
				if (statusCode == 0) {// 选路错误
					if (changeNet) {
						DykUtil.showToast("获取质损车明细失败");
						changeNet = false;
					} else {
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						// Toggles NET_STATE between 0 and 1 and sets the matching base URL. These
						// are DykURL class fields, so every later request in the app uses the new
						// line.
						if (DykURL.NET_STATE == 0) {
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
							network_line.setText("");
						} else {
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
							network_line.setText("");
						}
						// Retries the same fetch; changeNet is now true, so a second status-0
						// failure ends with a toast.
						getZscmx();
					}
				} else {// 服务器错误
					DykUtil.showToast("获取质损车明细失败");
					changeNet = false;
				}
			}
		};
		// 上传图片信息
		sctpRespHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				hideProgressDialog();
				if (this.isExist()) {
					String result = response.optString("result", "");
					final String msg = response.optString("resultInfo", "");
					if ("000".equals(result)) {// 成功
						ljpath.add(msg);
						final View view = getLayoutInflater().inflate(
								R.layout.item_pic, layout_fj, false);
						TextView textView = (TextView) view
								.findViewById(R.id.txt_name);
						textView.setText(msg.substring(msg.lastIndexOf("/") + 1));
						view.findViewById(R.id.btn_del).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										AlertDialog.Builder bb = new AlertDialog.Builder(
												ZscEditActvity.this,
												AlertDialog.THEME_HOLO_LIGHT);
										bb.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														ljpath.remove(msg);
														layout_fj
																.removeView(view);
													}
												});
										bb.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										bb.setMessage("你确定要删除图片吗？");
										bb.setTitle("提示");
										bb.show();
									}
								});
						layout_fj.addView(view);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				hideProgressDialog();
				super.onFailure(statusCode, e, errorResponse);
				DykUtil.showToast("图片上传失败");
				// Clears the pending camera path so a later result cannot reuse it.
				filenewpath = null;
			}
		};

		// 保存质损车信息
		saveRespHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				hideProgressDialog();
				changeNet = false;
				if (this.isExist()) {
					String result = response.optString("result", "");
					String msg = response.optString("resultInfo", "");
					if ("000".equals(result)) {// 成功
						txt_tip.setText(msg);
						// Exact string comparison: any change in the server's wording turns the
						// tip red even though result is "000".
						if ("保存成功，请确认信息无误后提交信息，提交后无法修改信息".equals(msg))
							txt_tip.setTextColor(Color.BLUE);
						else
							txt_tip.setTextColor(Color.RED);
						txt_tip.setVisibility(View.VISIBLE);
					} else {// 失败
						txt_tip.setText(msg);
						txt_tip.setTextColor(Color.RED);
						txt_tip.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				hideProgressDialog();
				super.onFailure(statusCode, e, errorResponse);
				if (statusCode == 0) {// 选路错误
					if (changeNet) {
						DykUtil.showToast("保存上报信息失败");
						changeNet = false;
					} else {
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						if (DykURL.NET_STATE == 0) {
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
							network_line.setText("");
						} else {
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
							network_line.setText("");
						}
						saveZsc();
					}
				} else {// 服务器错误
					DykUtil.showToast("保存上报信息失败");
					changeNet = false;
				}
			}
		};

		// 提交质损车信息
		tjRespHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				hideProgressDialog();
				changeNet = false;
				if (this.isExist()) {
					String result = response.optString("result", "");
					String msg = response.optString("resultInfo", "");
					if ("000".equals(result)) {// 成功
						txt_tip.setText(msg);
						if ("提交成功".equals(msg))
							txt_tip.setTextColor(Color.BLUE);
						else
							txt_tip.setTextColor(Color.RED);
						txt_tip.setVisibility(View.VISIBLE);
					} else {// 失败
						txt_tip.setText(msg);
						txt_tip.setTextColor(Color.RED);
						txt_tip.setVisibility(View.VISIBLE);
					}
				}
			}

			// A status-0 failure retries commitZsc once on the other line, like the fetch and save
			// handlers.
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				hideProgressDialog();
				if (statusCode == 0) {// 选路错误
					if (changeNet) {
						DykUtil.showToast("提交上报信息失败");
						changeNet = false;
						global_vin = null;
					} else {
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						if (DykURL.NET_STATE == 0) {
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
							network_line.setText("");
						} else {
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
							network_line.setText("");
						}
						commitZsc();
					}
				} else {// 服务器错误
					global_vin = null;
					DykUtil.showToast("提交上报信息失败");
					changeNet = false;
				}
			}
		};

	}

	// 请求车辆明细
	private void getZscmx() {
		// Sends the stored username and the VIN shown in txt_vin. The progress dialog opened here
		// is hidden by either callback of zscmxRespHandler.
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("vin", txt_vin.getText().toString());
		showProgressDialog();
		DykHttpService.post(DykURL.zscmxcxlUrl, params, zscmxRespHandler);
	}

	// 提交质损车
	private void commitZsc() {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("vin", txt_vin.getText().toString());
		params.put("id", "");
		showProgressDialog();
		DykHttpService.post(DykURL.tjzscUrl, params, tjRespHandler);

	}

	// 保存质损车
	private void saveZsc() {
		// Text fields are trimmed before sending; the date is sent as displayed.
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("vin", txt_vin.getText().toString());
		params.put("fsrq", txt_fsrq.getText().toString());
		params.put("zsbw", edit_zsbw.getText().toString().trim());
		params.put("yy", edit_fsyy.getText().toString().trim());
		params.put("bz", edit_bzsm.getText().toString().trim());
		params.put("xm", jxs_xm.getText().toString().trim());
		params.put("tel", jxs_sjhm.getText().toString().trim());
		params.put("username", username);
		// Joins ljpath with ';' and drops the trailing separator, e.g. [a, b] builds "a;b;" and
		// then "a;b". An empty list sends an empty string.
		String ljs = "";
		for (String ss : ljpath) {
			ljs = ljs + ss + ";";
		}
		if (ljs.length() > 0) {
			ljs = ljs.substring(0, ljs.length() - 1);
		}
		params.put("fj", ljs);
		showProgressDialog();
		DykHttpService.post(DykURL.savezscUrl, params, saveRespHandler);

	}

	private void initView() {
		// Falls back to "" when no username has been stored.
		username = getSharedPreferences("dyk_preferences", MODE_PRIVATE).getString(
				"username", "");
		network_line = (TextView) this.findViewById(R.id.network_line);
		if (DykURL.NET_STATE == 0) {
			network_line.setText("");
		} else {
			network_line.setText("");
		}
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_scfj = (Button) this.findViewById(R.id.btn_scfj);
		btn_scfj.setOnClickListener(this);
		btn_save = (Button) this.findViewById(R.id.save);
		btn_save.setOnClickListener(this);
		btn_tijiao = (Button) this.findViewById(R.id.tijiao);
		btn_tijiao.setOnClickListener(this);

		txt_fsrq = (TextView) this.findViewById(R.id.txt_fsrq);
		txt_fsrq.setOnClickListener(this);
		txt_vin = (TextView) this.findViewById(R.id.txt_vin);
		// Shows the VIN from the intent; this text is what every request sends.
		txt_vin.setText(global_vin);
		txt_cx = (TextView) this.findViewById(R.id.txt_cx);
		txt_wlgs = (TextView) this.findViewById(R.id.txt_wlgs);
		txt_ysjsyxm = (TextView) this.findViewById(R.id.txt_ysjsyxm);
		txt_ysjsyhm = (TextView) this.findViewById(R.id.txt_ysjsyhm);
		txt_yspdrq = (TextView) this.findViewById(R.id.txt_yspdrq);
		txt_ysddrq = (TextView) this.findViewById(R.id.txt_ysddrq);
		edit_zsbw = (EditText) this.findViewById(R.id.edit_zsbw);
		edit_fsyy = (EditText) this.findViewById(R.id.edit_fsyy);
		edit_bzsm = (EditText) this.findViewById(R.id.edit_bzsm);
		jxs_xm = (EditText) this.findViewById(R.id.jxs_xm);
		jxs_sjhm = (EditText) this.findViewById(R.id.jxs_sjhm);

		layout_fj = (LinearLayout) this.findViewById(R.id.layout_fj);
		txt_tip = (TextView) this.findViewById(R.id.txt_tip);
		// The tip starts hidden; only a save or submit response shows it.
		txt_tip.setVisibility(View.GONE);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在请求服务器...");
		// The user may cancel by back or outside touch, and cancelling calls DykHttpService.stop
		// for this activity.
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DykHttpService.stop(ZscEditActvity.this, true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_fsrq:// 发生日期
			hideTip();
			showFsrq();
			break;
		case R.id.btn_scfj:// 上传附件
			hideTip();
			// Checked before launching the camera, so a fourth photo is never taken.
			if (ljpath.size() == 3) {
				DykUtil.showToast("最多只能上传三张图片");
				return;
			}
			takePhoto();
			break;
		case R.id.save:// 保存
			hideTip();
			// Save and submit both refuse to run while no VIN is displayed.
			if (TextUtils.isEmpty(txt_vin.getText().toString())) {
				DykUtil.showToast("请选择需要上报的车辆进行保存");
				return;
			}
			saveZsc();
			break;
		case R.id.tijiao:// 提交
			hideTip();
			if (TextUtils.isEmpty(txt_vin.getText().toString())) {
				DykUtil.showToast("请选择需要上报的车辆进行提交");
				return;
			}
			commitZsc();
			break;
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void hideTip() {
		txt_tip.setVisibility(View.GONE);
		txt_tip.setText("");
	}

	/*
	 * 调用照相
	 */
	public void takePhoto() {
		// Photos and their shrunk copies both go into this folder on external storage.
		image_dir = Environment.getExternalStorageDirectory()
				+ "/Dyk/Cache/Com/zsc";

		// The camera is launched only when the SD card is present and has enough free space;
		// otherwise a warning toast is shown.
		if (!DykUtil.existSDCard()) { // 判断sd卡是否存在
			DykUtil.showToast(getString(R.string.warn_sd_disable));
		} else if (!DykUtil.hasEnoughSDFreeSize()) { // 判断sd卡容量是否足够
			DykUtil.showToast(getString(R.string.warn_sd_size_low));
		} else {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 创建存放图片的文件夹
			File image_dirs = new File(image_dir);

			if (!image_dirs.exists()) { // 判断文件夹是否已存在
				image_dirs.mkdirs();
			}

			// The name is IMAGE_ followed by the date and time to the second, so two photos taken
			// in the same second share a file.
			imageFile = new File(image_dir, getPhotoFileName());
			filenewpath = imageFile.getAbsolutePath();
			// With EXTRA_OUTPUT the camera writes the full image to this file, which is why its
			// path is kept in filenewpath for the result callback.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(imageFile));
			startActivityForResult(intent, TAKE_PHOTOS);
		}
	}

	/* ### 得到照片文件名 ### */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMAGE'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/*
	 * ### 处理拍照结果，压缩图片后上传 ###
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on this activity's camera request, a successful capture and a recorded output
		// path.
		if (requestCode == TAKE_PHOTOS && resultCode == RESULT_OK && filenewpath != null) {
			RequestParams params = new RequestParams();
			try {
				File f = new File(filenewpath);
				// Decodes a reduced bitmap through PictureUtil, then writes it as JPEG at quality
				// 80 to "SMALL_" plus the original name in the same folder.
				Bitmap bm = PictureUtil.getSmallBitmap(filenewpath);
				FileOutputStream fos = new FileOutputStream(new File(image_dir,
						"SMALL_" + f.getName()));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				String smallFile = "SMALL_" + f.getName();
				// Recycles the bitmap once it has been compressed, since it is no longer needed.
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				fos.close();
				File file2 = new File(image_dir, smallFile);
				// Uploads only the shrunk copy, together with the displayed VIN; sctpRespHandler
				// adds the row when the upload succeeds.
				params.put("file", file2);
				params.put("vin", txt_vin.getText().toString());
				showProgressDialog();
				DykHttpService.post(DykURL.sctpzscUrl, params, sctpRespHandler);
			} catch (Exception e) {
				e.printStackTrace();
				DykUtil.showToast("图片上传失败");
				filenewpath = null;
			}
		}
	}

	/**
	 * Seeds the picker with a compact timestamp: a displayed "YYYY-MM-DD" becomes
	 * "YYYYMMDD000000". When the field is empty, the dashes are stripped from Sys.getDate's result
	 * for today instead.
	 */
	private void showFsrq() {
		String rq = "";
		if (TextUtils.isEmpty(txt_fsrq.getText().toString())) {
			rq = Sys.getDate(new Date()).replace("-", "") + "000000";
		} else
			rq = txt_fsrq.getText().toString().replace("-", "") + "000000";

		DatePickerPopWindow popWindow = new DatePickerPopWindow(this, rq,
				txt_fsrq);

		// Dims the activity window to half opacity while the picker is open; the dismiss listener
		// below restores full opacity.
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		popWindow.showAtLocation(txt_fsrq, Gravity.CENTER, 0, 0);
		popWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
	}

	public void showProgressDialog() {
		// Skips showing once the activity is finishing, because the window is going away.
		if (progressDialog != null && !isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Uses hide rather than dismiss, so the same dialog instance is shown again for the
			// next request.
			progressDialog.hide();
		}
	}
}
