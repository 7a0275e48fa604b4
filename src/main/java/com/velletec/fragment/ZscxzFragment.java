/*
 * Runs a report-entry screen: the user picks a vehicle VIN from a server list, which loads that
 * vehicle's transport details into read-only fields, then fills in text fields and a date,
 * attaches up to three camera photos, and saves or submits the report. Each action is a POST whose
 * JSON reply carries a result code and a resultInfo payload, handled by one of five response
 * handlers built once in initHandler. Shared fields link the steps: global_vin carries the picked
 * VIN to the details request, ljpath collects uploaded photo paths for save, and changeNet lets
 * four of the handlers switch lines and retry once. Upload, save and submit are refused until a
 * VIN has been chosen.
 */
package com.velletec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.byl.datepicker.DatePickerPopWindow;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.Ddgz;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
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
 * Acts as its own click listener for the chooser, upload, save and submit buttons and the date
 * field, and dispatches on the view id in onClick.
 */
public class ZscxzFragment extends Fragment implements
        android.view.View.OnClickListener {

    private Button btn_xz, btn_save, btn_tijiao, btn_scfj;
    private TextView txt_cx, txt_wlgs, txt_ysjsyxm, txt_ysjsyhm, txt_yspdrq, txt_ysddrq, txt_fsrq, txt_vin, txt_tip;
    private EditText edit_zsbw, edit_fsyy, edit_bzsm, jxs_xm, jxs_sjhm;
    private LinearLayout layout_fj;
    /**
     * Labels for the VIN chooser, each built as the VIN followed by the model in brackets; rebuilt
     * on every successful vehicle-list reply.
     */
    private String[] vins;
    /**
     * One handler per request type, created once in initHandler and reused for every request,
     * including the automatic retry.
     */
    private DykJsonHttpResponseHandler ztcRespHandler, saveRespHandler, clysxxRespHandler, tjRespHandler, sctpRespHandler;
    /**
     * VIN picked in the chooser and read by getclysxx; it survives a first failed attempt so the
     * retry can resend it, and is cleared when the details request completes or finally fails, or
     * when submit finally fails.
     */
    private String global_vin;
    private String username;
    private TextView network_line;
    /**
     * Server-side paths of uploaded photos, in upload order; its size caps uploads at three, and
     * saveZsc joins it into the fj parameter.
     */
    List<String> ljpath = new ArrayList<String>();
    /**
     * Shared by the save, submit, details and vehicle-list handlers: false means a connection
     * failure may still switch lines and retry once, true means that retry is already under way;
     * any success or final failure sets it back to false.
     */
    private boolean changeNet = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.zscsbmx_add, container, false);
        // Views are bound before the handlers are built; requests start only from clicks on these
        // views, so both are ready before any reply can arrive.
        initView(root);
        initHandler();
        return root;
    }

    private void initHandler() {

        // Handles a photo upload reply: on success it records the stored path and adds a removable
        // row for it; there is no line-switch retry here.
        sctpRespHandler = new DykJsonHttpResponseHandler(ZscxzFragment.this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (isExist()) {
                    ((SlidingActivity) getActivity()).hideProgressDialog();
                    // A result of 000 marks success, and resultInfo then holds the stored path of
                    // the uploaded photo.
                    String result = response.optString("result", "");
                    final String msg = response.optString("resultInfo", "");
                    if ("000".equals(result)) {
                        ljpath.add(msg);
                        // Each upload adds one row to layout_fj; the row and its delete listener
                        // capture this msg, so a delete removes the matching path.
                        final View view = getActivity().getLayoutInflater().inflate(R.layout.item_pic, layout_fj, false);
                        final TextView textView = (TextView) view.findViewById(R.id.txt_name);
                        // Shows only the part after the last slash; a path without any slash is
                        // shown whole, because lastIndexOf returns -1 and the substring then
                        // starts at 0.
                        String name = msg.substring(msg.lastIndexOf("/") + 1);
                        textView.setText(name);
                        view.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Removes the first equal entry from ljpath, so the
                                        // three-photo check and the next save both see one path
                                        // fewer.
                                        ljpath.remove(msg);
                                        layout_fj.removeView(view);
                                    }

                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setMessage("你确定要删除图片吗？");
                                builder.setTitle("提示");
                                builder.show();
                            }
                        });
                        layout_fj.addView(view);


                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                if (!isExist()) {
                    return;
                }
                ((SlidingActivity) getActivity()).hideProgressDialog();
                super.onFailure(statusCode, e, errorResponse);
                DykUtil.showToast("图片上传失败");
                // Drops the captured file path after a failed upload; takePhoto sets a fresh one
                // before the next capture.
                filenewpath = null;
            }
        };

        saveRespHandler = new DykJsonHttpResponseHandler(ZscxzFragment.this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // A reply arrived, so the line-switch state is reset even when the server reports
                // an error.
                changeNet = false;
                if (isExist()) {
                    ((SlidingActivity) getActivity()).hideProgressDialog();
                    String result = response.optString("result", "");
                    final String msg = response.optString("resultInfo", "");
                    if ("000".equals(result)) {
                        txt_tip.setText(msg);
                        // Blue is used only for this exact success text from the server; any other
                        // 000 message, and every non-000 result, is shown in red.
                        if ("保存成功，请确认信息无误后提交信息，提交后无法修改信息"
                                .equals(msg)) {
                            txt_tip.setTextColor(Color.BLUE);
                        } else {
                            txt_tip.setTextColor(Color.RED);
                        }
                        txt_tip.setVisibility(View.VISIBLE);
                    } else {
                        txt_tip.setText(msg);
                        txt_tip.setTextColor(Color.RED);
                        txt_tip.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                if (!isExist()) {
                    return;
                }
                ((SlidingActivity) getActivity()).hideProgressDialog();
                super.onFailure(statusCode, e, errorResponse);
                //切换网络ip地址
                if (statusCode == 0) {
                    if (changeNet) {
                        // 已切换过一次网络
                        DykUtil.showToast("保存上报信息失败");
                        changeNet = false;
                    } else {
                        // 未切换网络
                        // 需要切换网络IP
                        changeNet = true;
                        DykUtil.showToast("正在切换网络线路访问，请稍后");

                        // Toggles between the two lines: NET_STATE 0 becomes 1 with its base URL,
                        // and 1 becomes 0. These are static fields on DykURL, so the choice stays
                        // in effect for every later request that reads them.
                        if (DykURL.NET_STATE == 0) {
                            DykURL.NET_STATE = 1;
                            DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
                            network_line.setText("");
                        } else {
                            DykURL.NET_STATE = 0;
                            DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
                            network_line.setText("");
                        }
                        // Resends the save, rereading the form at this moment. Example: NET_STATE
                        // is 0 and a save fails with status 0, so NET_STATE becomes 1, changeNet
                        // becomes true and save runs again. If that attempt also fails with 0, the
                        // toast shows, changeNet goes back to false and NET_STATE stays 1.
                        saveZsc();
                    }
                } else {
                    DykUtil.showToast("保存上报信息失败");
                    changeNet = false;
                }
            }
        };

        tjRespHandler = new DykJsonHttpResponseHandler(ZscxzFragment.this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                changeNet = false;
                if (isExist()) {
                    ((SlidingActivity) getActivity()).hideProgressDialog();
                    String result = response.optString("result", "");
                    String msg = response.optString("resultInfo", "");
                    if ("000".equals(result)) {
                        txt_tip.setText(msg);
                        // As with save, blue marks only this exact success text, and anything else
                        // is shown in red.
                        if ("提交成功".equals(msg)) {
                            txt_tip.setTextColor(Color.BLUE);
                        } else {
                            txt_tip.setTextColor(Color.RED);
                        }
                        txt_tip.setVisibility(View.VISIBLE);
                    } else {
                        txt_tip.setText(msg);
                        txt_tip.setTextColor(Color.RED);
                        txt_tip.setVisibility(View.VISIBLE);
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
                ((SlidingActivity) getActivity()).hideProgressDialog();
                // Same one-time switch as save; a failure that carries an HTTP status also clears
                // global_vin.
                if (statusCode == 0) {
                    if (changeNet) {
                        // 已切换过一次网络
                        DykUtil.showToast("提交上报信息失败");
                        changeNet = false;
                        global_vin = null;
                    } else {
                        // 未切换网络
                        // 需要切换网络IP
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
                        // The retry reads the VIN from txt_vin again, so the switch does not need
                        // global_vin.
                        commitZsc();
                    }
                } else {
                    global_vin = null;
                    DykUtil.showToast("提交上报信息失败");
                    changeNet = false;
                }
            }
        };

        // Handles the transport details for the picked VIN and fills the read-only fields.
        clysxxRespHandler = new DykJsonHttpResponseHandler(ZscxzFragment.this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (!isExist()) {
                    return;
                }
                ((SlidingActivity) getActivity()).hideProgressDialog();
                changeNet = false;
                // The details request has completed, so the picked VIN is released whatever the
                // server result.
                global_vin = null;
                if (response != null) {
                    String result = response.optString("result", "");
                    if (result.equals("000")) {
                        try {
                            // resultInfo holds a JSON array of Ddgz records, and only the first is
                            // shown; an empty array, or any exception while parsing, leaves the
                            // fields as they were.
                            List<Ddgz> list = JSON.parseArray(response.optString("resultInfo", ""), Ddgz.class);
                            if (list != null && list.size() > 0) {
                                Ddgz bean = list.get(0);
                                txt_vin.setText(bean.getVIN());
                                txt_cx.setText(bean.getCx());
                                txt_wlgs.setText(bean.getYsgs());
                                txt_ysjsyxm.setText(bean.getJsy());
                                txt_ysjsyhm.setText(bean.getTel());
                                txt_yspdrq.setText(bean.getPdsj());
                                // A fixed placeholder arrival date from the server is shown as an
                                // empty field; any other value is shown as given.
                                txt_ysddrq.setText("1900-01-01".equals(bean.getYjcsj()) ? "" : bean.getYjcsj());
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        DykUtil.showToast(response.optString("resultInfo", ""));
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
                ((SlidingActivity) getActivity()).hideProgressDialog();
                // On the first status-0 failure global_vin is still set, so getclysxx below
                // resends the same VIN on the other line.
                if (statusCode == 0) {
                    if (changeNet) {
                        // 已切换过一次网络
                        DykUtil.showToast("获取车辆运输明细失败");
                        changeNet = false;
                        global_vin = null;
                    } else {
                        // 未切换网络
                        // 需要切换网络IP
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
                        getclysxx();
                    }
                } else {
                    global_vin = null;
                    DykUtil.showToast("获取车辆运输明细失败");
                    changeNet = false;
                }
            }
        };

        // Handles the vehicle list and opens the VIN chooser when the list has at least one entry.
        ztcRespHandler = new DykJsonHttpResponseHandler(ZscxzFragment.this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (!isExist()) {
                    return;
                }
                ((SlidingActivity) getActivity()).hideProgressDialog();
                changeNet = false;
                if (response != null) {
                    String result = response.optString("result", "");
                    if (result.equals("000")) {
                        try {
                            List<Ddgz> list = JSON.parseArray(response.optString("resultInfo", ""), Ddgz.class);
                            if (list != null && list.size() > 0) {
                                // Example: two records with VINs V1 and V2 and models M1 and M2
                                // give the labels V1[M1] and V2[M2].
                                vins = new String[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    vins[i] = list.get(i).getVIN() + "[" + list.get(i).getCx() + "]";
                                }
                                showVins();
                            } else {
                                // A success reply with an empty or unparsable array shows this
                                // toast only in the empty case; a parse exception is swallowed
                                // silently.
                                DykUtil.showToast("没有可选择的未接车辆");
                            }
                        } catch (Exception e) {

                        }

                    } else {
                        DykUtil.showToast(response.optString("resultInfo", ""));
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
                // Here the progress dialog is hidden only in the final branches; on the retry path
                // getVins shows it again.
                if (statusCode == 0) {
                    if (changeNet) {
                        // 已切换过一次网络
                        DykUtil.showToast("获取车辆信息失败");
                        ((SlidingActivity) getActivity()).hideProgressDialog();
                        changeNet = false;
                    } else {
                        // 未切换网络
                        // 需要切换网络IP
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
                        getVins();
                    }

                } else {
                    DykUtil.showToast("获取车辆信息失败");
                    ((SlidingActivity) getActivity()).hideProgressDialog();
                    changeNet = false;
                }
            }
        };


    }

    private void initView(View root) {
        // Reads the stored username, or an empty string when none is stored; every request sends
        // it.
        SharedPreferences preferences = getActivity()
                .getSharedPreferences("dyk_preferences",
                        Activity.MODE_PRIVATE);
        username = preferences.getString("username", "");
        network_line = (TextView) root.findViewById(R.id.network_line);
        if (DykURL.NET_STATE == 0) {
            network_line.setText("");
        } else {
            network_line.setText("");
        }
        btn_xz = (Button) root.findViewById(R.id.btn_xz);
        btn_xz.setOnClickListener(this);
        btn_scfj = (Button) root.findViewById(R.id.btn_scfj);
        btn_scfj.setOnClickListener(this);

        btn_save = (Button) root.findViewById(R.id.save);
        btn_save.setOnClickListener(this);
        btn_tijiao = (Button) root.findViewById(R.id.tijiao);
        btn_tijiao.setOnClickListener(this);
        txt_fsrq = (TextView) root.findViewById(R.id.txt_fsrq);
        // The occurrence-date field starts at today's date as formatted by Sys.getDate, and
        // showFsrq later reads this text back.
        txt_fsrq.setText(Sys.getDate(new Date()));
        txt_fsrq.setOnClickListener(this);

        txt_vin = (TextView) root.findViewById(R.id.txt_vin);
        txt_cx = (TextView) root.findViewById(R.id.txt_cx);
        txt_wlgs = (TextView) root.findViewById(R.id.txt_wlgs);
        txt_ysjsyxm = (TextView) root.findViewById(R.id.txt_ysjsyxm);
        txt_ysjsyhm = (TextView) root.findViewById(R.id.txt_ysjsyhm);
        txt_yspdrq = (TextView) root.findViewById(R.id.txt_yspdrq);
        txt_ysddrq = (TextView) root.findViewById(R.id.txt_ysddrq);

        edit_zsbw = (EditText) root.findViewById(R.id.edit_zsbw);
        edit_fsyy = (EditText) root.findViewById(R.id.edit_fsyy);
        edit_bzsm = (EditText) root.findViewById(R.id.edit_bzsm);
        jxs_xm = (EditText) root.findViewById(R.id.jxs_xm);
        jxs_sjhm = (EditText) root.findViewById(R.id.jxs_sjhm);
        layout_fj = (LinearLayout) root.findViewById(R.id.layout_fj);
        txt_tip = (TextView) root.findViewById(R.id.txt_tip);
        // The tip line stays hidden until a save or submit reply fills it.
        txt_tip.setVisibility(View.GONE);
    }

    /**
     * Clears the result line before each action, so an older message is never shown next to a new
     * request.
     */
    private void hideTip() {
        txt_tip.setVisibility(View.GONE);
        txt_tip.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_xz:
                hideTip();
                getVins();
                break;
            case R.id.txt_fsrq:
                hideTip();
                showFsrq();
                break;
            case R.id.btn_scfj:
                hideTip();
                // Upload, save and submit all require a VIN, and txt_vin is set only from the
                // chooser, so the user must pick a vehicle first.
                if (TextUtils.isEmpty(txt_vin.getText().toString()))
                    DykUtil.showToast("请先选择需要上报车辆VIN");
                else {
                    // Exactly three paths blocks the upload; each success adds one path and each
                    // delete removes one, so the list never goes past three through this button.
                    if (ljpath.size() == 3) {
                        DykUtil.showToast("最多只能上传三张图片");
                    } else {
                        takePhoto();
                    }
                }
                break;
            case R.id.save:
                hideTip();
                if (TextUtils.isEmpty(txt_vin.getText().toString()))
                    DykUtil.showToast("请选择需要上报的车辆进行保存");
                else
                    saveZsc();
                break;
            case R.id.tijiao: //提交
                hideTip();
                if (TextUtils.isEmpty(txt_vin.getText().toString()))
                    DykUtil.showToast("请选择需要上报的车辆进行提交");
                else
                    commitZsc();
                break;

            default:
                break;
        }
    }

    /**
     * Submit sends only the username, the VIN and an empty id, not the form fields or photo paths.
     */
    private void commitZsc() {
        RequestParams params = new RequestParams();
        {
            params.put("username", username);
            params.put("vin", txt_vin.getText().toString());
            params.put("id", "");

        }
        ((SlidingActivity) getActivity()).showProgressDialog();
        DykHttpService.post(DykURL.tjzscUrl, params, tjRespHandler);
    }

    /**
     * Sends every form field, trimmed, along with the occurrence date and the joined photo paths,
     * and the reply goes to saveRespHandler.
     */
    private void saveZsc() {
        RequestParams params = new RequestParams();
        {
            params.put("username", username);
            params.put("vin", txt_vin.getText().toString());
            params.put("fsrq", txt_fsrq.getText().toString());
            params.put("zsbw", edit_zsbw.getText().toString().trim());
            params.put("yy", edit_fsyy.getText().toString().trim());
            params.put("bz", edit_bzsm.getText().toString().trim());
            params.put("xm", jxs_xm.getText().toString().trim());
            params.put("tel", jxs_sjhm.getText().toString().trim());
            params.put("username", username);
            String ljs = "";
            // Joins the paths with semicolons. Example: paths a/x.jpg and b/y.jpg give
            // "a/x.jpg;b/y.jpg;", and the trailing semicolon is then cut.
            for (String path : ljpath) {
                ljs = ljs + path + ";";
            }
            // The length check keeps an empty list as an empty string; without it, substring(0,
            // -1) would throw.
            if (ljs.length() > 0) {
                ljs = ljs.substring(0, ljs.length() - 1);
            }
            params.put("fj", ljs);
        }
        ((SlidingActivity) getActivity()).showProgressDialog();
        DykHttpService.post(DykURL.savezscUrl, params, saveRespHandler);
    }


    /**
     * Calls DykHttpService.stop for this activity before posting, then asks for the user's vehicle
     * list, whose reply goes to ztcRespHandler.
     */
    private void getVins() {
        DykHttpService.stop(getActivity(), true);
        RequestParams params = new RequestParams();
        {
            params.put("username", username);

        }
        ((SlidingActivity) getActivity()).showProgressDialog();
        DykHttpService.post(DykURL.ddcxZtglUrl, params, ztcRespHandler);

    }

    private void showVins() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("选择需要上报车辆VIN");
        builder.setItems(vins, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Takes the first 17 characters, the VIN part of a label such as VIN[model]; this
                // relies on every VIN being 17 characters long.
                String vin = vins[which].substring(0, 17);
                txt_vin.setText(vin);
                global_vin = vin;
                // The chosen VIN goes both to the visible field, which gates upload, save and
                // submit, and to global_vin, which getclysxx sends.
                getclysxx();
            }
        });

        builder.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this fragment's camera request, and only when the capture succeeded and a
        // target path is pending.
        if (requestCode == TAKE_PHOTOS) {
            if (filenewpath != null && resultCode == Activity.RESULT_OK) {
                // 上传照片
                RequestParams params = new RequestParams();
                try {
                    File sourceFile = new File(filenewpath);
                    // The photo is downscaled by PictureUtil, recompressed as JPEG at quality 80
                    // into a file named SMALL_ plus the original name in the same folder, and that
                    // smaller file is what gets uploaded.
                    Bitmap bm = PictureUtil.getSmallBitmap(filenewpath);
                    FileOutputStream fos = new FileOutputStream(new File(image_dir, "SMALL_" + sourceFile.getName()));
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    String smallFile = "SMALL_" + sourceFile.getName();
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    // The stream is closed before the file is handed to the request, so the upload
                    // reads the completed JPEG.
                    fos.close();
                    File uploadFile = new File(image_dir, smallFile);
                    params.put("file", uploadFile);
                    params.put("vin", txt_vin.getText().toString());
                    ((SlidingActivity) getActivity()).showProgressDialog();
                    DykHttpService.post(DykURL.sctpzscUrl, params, sctpRespHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                    DykUtil.showToast("图片上传失败");
                    filenewpath = null;
                }

            }
        }
    }

    /**
     * Target file of the current camera capture, replaced on every takePhoto call.
     */
    private File imageFile;
    private String filenewpath = null;
    /**
     * Request code that links takePhoto to onActivityResult.
     */
    public static final int TAKE_PHOTOS = 1107;
    /**
     * Set by takePhoto and reused by onActivityResult to put the SMALL_ copy next to the captured
     * photo.
     */
    private String image_dir;

    public void takePhoto() {
        image_dir = Environment.getExternalStorageDirectory() + "/Dyk/Cache/Com/zsc";
        // Checks through DykUtil that external storage is present and has enough free space before
        // creating the folder; on either failure no capture starts.
        if (!DykUtil.existSDCard()) {
            DykUtil.showToast(getString(R.string.warn_sd_disable));
            return;
        }
        if (!DykUtil.hasEnoughSDFreeSize()) {
            DykUtil.showToast(getString(R.string.warn_sd_size_low));
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File image_dirs = new File(image_dir);
        // Creates the cache folder tree on first use, so the camera app has somewhere to write the
        // file.
        if (!image_dirs.exists()) {
            image_dirs.mkdirs();
        }
        // The camera app writes the full image to this file through EXTRA_OUTPUT, and filenewpath
        // keeps its path for onActivityResult.
        imageFile = new File(image_dir, getPhotoFileName());
        filenewpath = imageFile.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        startActivityForResult(intent, TAKE_PHOTOS);
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Names are IMAGE_ followed by eight date digits, an underscore, six time digits and .jpg,
        // so two captures in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMAGE'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    protected void getclysxx() {
        // Like getVins, this calls DykHttpService.stop first, then posts the username and
        // global_vin; the reply goes to clysxxRespHandler, and its failure path may call this
        // again once after switching lines.
        DykHttpService.stop(getActivity(), true);
        RequestParams params = new RequestParams();
        {
            params.put("username", username);
            params.put("vin", global_vin);

        }
        ((SlidingActivity) getActivity()).showProgressDialog();
        DykHttpService.post(DykURL.clysxxUrl, params, clysxxRespHandler);
    }

    private void showFsrq() {
        String rq = "";
        // Builds the picker's start value: any dashes are removed from the date text and six zeros
        // are added, so a dashed year-month-day text becomes fourteen digits. When the field is
        // empty, today's date is used.
        if (TextUtils.isEmpty(txt_fsrq.getText().toString()))
            rq = new StringBuilder(Sys.getDate(new Date()).replace("-", "")).append("000000").toString();
        else
            rq = new StringBuilder(txt_fsrq.getText().toString().replace("-", "")).append("000000").toString();

        // txt_fsrq is passed to the picker together with the start value.
        DatePickerPopWindow popWindow = new DatePickerPopWindow(getActivity(), rq, txt_fsrq);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity window to half opacity while the picker is open.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popWindow.showAtLocation(txt_fsrq, Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity when the picker closes, whatever way it is dismissed.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

}
