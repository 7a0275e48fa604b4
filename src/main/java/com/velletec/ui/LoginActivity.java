/*
 * Collects a user name and password, checks their format and posts them to the login URL through
 * DykHttpService; the JSON reply decides which screen opens next and what is written to the
 * dyk_preferences file. A failure with status code 0 switches DykURL to its other base URL and
 * calls login() again once, with changeNet recording that this retry is in progress. While the
 * activity is in the foreground, NFC tags are routed back to it through onNewIntent, which posts
 * the tag ID as hex to a lookup URL and shows the reply's resultInfo. Both requests share one
 * progress dialog, and cancelling that dialog stops pending requests.
 */
package com.velletec.ui;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.util.CardManager;
import com.velletec.util.Coverter;
import com.velletec.util.DykUtil;
import com.velletec.view.FlexibleScrollView;
import com.loopj.android.http.RequestParams;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.update.PgyUpdateManager;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the most recently created activity in initView; the shown code never sets it back to
     * null.
     */
    public static LoginActivity instance = null;
    private DykJsonHttpResponseHandler vinResponseHandler;


    private String mUserName;

    private String mPassword;
    /**
     * Set to true on every onResume; the next time the password field gains focus, the field is
     * emptied and this goes back to false.
     */
    private boolean firstInput;
    /**
     * Set by any edit of the password field, including the clearing done on first focus; onClick
     * uses it to decide whether to recompute mPassword.
     */
    private boolean passwordChange = false;
    /**
     * True while the single retry on the other server line is outstanding; cleared on success, on
     * a second failure with status 0, or on any failure with another status.
     */
    private boolean changeNet = false;

    private Button mLoginButton;

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;

    private FlexibleScrollView scrollView;
    /**
     * Static, so it is shared by every instance; it is true from the moment a tag is read until
     * the lookup reply arrives, and tags arriving in between are ignored.
     */
    private static boolean READ_LOCK = false;
    private TextView network_line;
    private EditText mUserNameEditText;

    private EditText mPasswordEditText;

    private Button mUserNameClearButton;

    private Button mPasswordClearButton;
    private ImageView login_username_pic;
    private ImageView login_password_pic;
    int reLogin = 0;
    private TextView login_status;
    boolean isOKGps = false;
    private double lon, lat;
    private ProgressDialog progressDialog;
    private DykJsonHttpResponseHandler responseHandler;
    private TextView GPS_TV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initHandler();
        initView();

        PgyCrashManager.register(this);
        PgyUpdateManager.register(this);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes tag intents reach this running instance through onNewIntent instead of
        // starting a new activity.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在请求服务器...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);
        // The dialog can be cancelled by back or by touching outside it; either way, all of this
        // activity's pending requests are stopped.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DykHttpService.stop(LoginActivity.this, true);

            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Foreground dispatch must be turned off before the activity leaves the foreground;
            // onResume turns it on again.
            nfcAdapter.disableForegroundDispatch(this);
        }

    }


    private void initHandler() {
        // Both outcomes clear READ_LOCK, so the next tag can start a new lookup whether or not
        // this one succeeded.
        vinResponseHandler = new DykJsonHttpResponseHandler(LoginActivity.this) {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                hideProgressDialog();
                READ_LOCK = false;
                if (isExist()) {
                    String resultInfo = response.optString("resultInfo", "");
                    login_status.setText(resultInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                hideProgressDialog();
                READ_LOCK = false;
                login_status.setText("扫描失败");
            }
        };
        // Both outcomes re-enable the login button that onClick disabled, so the user can always
        // try again.
        responseHandler = new DykJsonHttpResponseHandler(LoginActivity.this) {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                hideProgressDialog();
                mLoginButton.setEnabled(true);
                changeNet = false;
                if (isExist()) {
                    SharedPreferences sf = getSharedPreferences("dyk_preferences", MODE_PRIVATE);
                    SharedPreferences.Editor et = sf.edit();
                    // Result "000" means accepted. A particular resultInfo text opens
                    // FwbdwActivity without setting islogin, so it stays false from login(). A
                    // value of "2" stores ysgsdm as the user name with isAdmin 2. Anything else
                    // stores the typed name with isAdmin 0.
                    if (response.optString("result", "").equals("000")) {
                        String resultInfo = response.optString("resultInfo", "");
                        if ("公共账号".equals(resultInfo)) {
                            String ysgsdm = response.optString("ysgsdm", "");
                            et.putString("username", ysgsdm);
                            et.commit();
                            Intent intent = new Intent(LoginActivity.this, FwbdwActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        } else if (resultInfo.equals("2")) {
                            String ysgsdm = response.optString("ysgsdm", "");
                            et.putString("username", ysgsdm);
                            et.putBoolean("islogin", true);
                            et.putInt("isAdmin", 2);
                            et.commit();
                            login_status.setText("登录验证成功");
                            Intent intent = new Intent(LoginActivity.this, SlidingActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();

                        } else {
                            et.putString("username", mUserName);
                            et.putBoolean("islogin", true);
                            et.putInt("isAdmin", 0);
                            et.commit();
                            // Rounds to five decimals, half up; for example, a lon of 116.123456
                            // gives "116.12346".
                            String slon = new BigDecimal(lon).setScale(5, BigDecimal.ROUND_HALF_UP).toString();
                            String slat = new BigDecimal(lat).setScale(5, BigDecimal.ROUND_HALF_UP).toString();
                            login_status.setText("登录验证成功");
                            Intent intent = new Intent(LoginActivity.this, SlidingActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        }

                    } else {
                        // On a rejected login, the server's own resultInfo text is shown
                        // unchanged.
                        login_status.setText(response.optString("resultInfo", ""));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                hideProgressDialog();
                mLoginButton.setEnabled(true);
                // Status 0 is treated as no response from the server, which triggers the line
                // switch; any HTTP error status fails at once without switching.
                if (statusCode == 0) {
                    if (changeNet) {
                        login_status.setText("登录验证失败");
                        changeNet = false;
                    } else {
                        // No response at all: switch to the other server line and retry once
                        changeNet = true;
                        DykUtil.showToast("正在切换网络线路访问，请稍后");
                        // NET_STATE and kBaseURL are static, so later requests anywhere in the app
                        // use the new line. Trace: the first status-0 failure switches lines and
                        // retries; a second one reports failure and resets changeNet; the next
                        // click then starts from the new line.
                        if (DykURL.NET_STATE == 0) {
                            DykURL.NET_STATE = 1;
                            DykURL.kBaseURL = "http://203.0.113.10/rfidnew";
                            network_line.setText("");
                        } else {
                            DykURL.NET_STATE = 0;
                            DykURL.kBaseURL = "http://203.0.113.11/rfidnew";
                            network_line.setText("");
                        }
                        // login() reads the fields again, so the retry sends the same user name
                        // and password text.
                        login();
                    }
                } else {
                    login_status.setText("登录验证失败");
                    changeNet = false;
                }
            }

        };
    }


    private void initView() {
        DykApplication mApplication = DykApplication.getInstance();
        reLogin = 0;
        instance = this;
        scrollView = (FlexibleScrollView) findViewById(R.id.scrollView);
        // Screen height minus (44 + 25) density units; for example, a height of 1920 with density
        // 3 gives 1920 - 207 = 1713.
        scrollView.setMinimumHeight((int) (mApplication.getHeight() - mApplication.getDensity() * (44.0 + 25.0)));
        mLoginButton = (Button) findViewById(R.id.login);
        network_line = (TextView) findViewById(R.id.network_line);
        if (DykURL.NET_STATE == 0) {
            network_line.setText("");
        } else {
            network_line.setText("");
        }
        mUserNameEditText = (EditText) findViewById(R.id.login_username_edittext);
        mPasswordEditText = (EditText) findViewById(R.id.login_password_edittext);
        mUserNameClearButton = (Button) findViewById(R.id.login_username_clearbutton);
        mPasswordClearButton = (Button) findViewById(R.id.login_password_clearbutton);
        login_username_pic = (ImageView) findViewById(R.id.login_username_pic);
        login_password_pic = (ImageView) findViewById(R.id.login_password_pic);
        login_status = (TextView) findViewById(R.id.login_status);
        GPS_TV = (TextView) findViewById(R.id.gpsTv);
        GPS_TV.setVisibility(View.GONE);


        mLoginButton.setOnClickListener(this);
        mUserNameClearButton.setOnClickListener(this);
        mPasswordClearButton.setOnClickListener(this);

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The field is emptied only on the first focus after each resume, so a returning
                // user types the password afresh.
                if (hasFocus && LoginActivity.this.firstInput) {
                    EditText text = (EditText) v;
                    text.setText("");
                    LoginActivity.this.firstInput = false;
                }
                if (hasFocus) {
                    login_password_pic.setBackgroundResource(R.drawable.password_checked);
                } else {
                    login_password_pic.setBackgroundResource(R.drawable.password_unchecked);
                }
            }
        });

        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    login_username_pic.setBackgroundResource(R.drawable.user_checked);
                } else {
                    login_username_pic.setBackgroundResource(R.drawable.user_unchecked);
                }
            }
        });

        mUserNameEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mUserNameClearButton.setVisibility(View.VISIBLE);
                } else {
                    mUserNameClearButton.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mPasswordClearButton.setVisibility(View.VISIBLE);
                } else {
                    mPasswordClearButton.setVisibility(View.GONE);
                }
                // Marks that mPassword must be rehashed on the next login click.
                passwordChange = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        firstInput = true;
        if (nfcAdapter != null) {
            // CardManager.FILTERS and TECHLISTS decide which tags are delivered to this activity
            // while it is in front.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginButton) {
            GPS_TV.setVisibility(View.GONE);
            mUserName = mUserNameEditText.getText().toString();

            // The SHA1 value is recomputed only when the field has changed since the last click or
            // when no value exists yet.
            if (passwordChange || mPassword == null) {
                mPassword = DykUtil.encode("SHA1", mPasswordEditText.getText().toString());
            }

            // Checks run in order, and only the first one that fails shows a toast. The user name
            // needs 3 to 32 letters, digits or underscores ("ab" fails, "dealer_01" passes). The
            // password needs 6 to 16 characters of any kind.
            if (mUserName.isEmpty()) {
                DykUtil.showToast(this, R.string.username_empty);
            } else if (mPasswordEditText.getText().toString().isEmpty()) {
                DykUtil.showToast(this, R.string.password_empty);
            } else if (!Pattern.matches("^[a-zA-Z_0-9]{3,32}$", mUserName)) {
                DykUtil.showToast(this, R.string.username_invalid);
            } else if (!Pattern.matches("^.{6,16}$", mPasswordEditText.getText().toString())) {
                DykUtil.showToast(this, R.string.password_invalid);
            } else {
                // The button stays disabled until responseHandler gets either a success or a
                // failure.
                mLoginButton.setEnabled(false);
                login_status.setText("登录状态：登录中...");
                login();
            }
        } else if (v == mUserNameClearButton) {
            mUserNameEditText.setText(R.string.empty);
        } else if (v == mPasswordClearButton) {
            mPasswordEditText.setText(R.string.empty);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While a lookup is pending, later tags are dropped rather than queued.
        if (READ_LOCK) {
            return;
        }
        READ_LOCK = true;
        // EXTRA_ID may be missing; uid then stays "" and is still posted.
        byte[] myNFCID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        String uid = "";
        if (myNFCID != null) {
            uid = Coverter.getHexString(myNFCID, myNFCID.length);
        }

        // Stops any pending request first, since both request kinds share the one progress dialog
        // and status text.
        DykHttpService.stop(LoginActivity.this, true);
        login_status.setText("");
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.add("rfid", uid);
        DykHttpService.post(DykURL.getVinByRfidURL, params, vinResponseHandler);

    }

    /**
     * Clears islogin before sending, so a failed or abandoned attempt leaves the stored state
     * logged out; only the success branches set it again.
     */
    private void login() {
        SharedPreferences sf = getSharedPreferences("dyk_preferences", MODE_PRIVATE);
        SharedPreferences.Editor et = sf.edit();
        et.putBoolean("islogin", false);
        et.commit();
        DykHttpService.stop(this, true);
        login_status.setText("");
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.add("jxsdm", mUserName);
        // The pwd parameter is the field text as typed.
        params.add("pwd", mPasswordEditText.getText().toString());
        DykHttpService.post(DykURL.kLoginURL, params, responseHandler);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismiss, not hide, removes the dialog window together with the activity;
        // hideProgressDialog keeps it for reuse.
        progressDialog.dismiss();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the dialog instance, so showProgressDialog can show it again for the next
            // request.
            progressDialog.hide();
        }
    }

    public void showProgressDialog() {
        // Skips showing while the activity is finishing, when its window may already be gone.
        if (progressDialog != null && !this.isFinishing()) {
            progressDialog.show();
        }
    }

}
