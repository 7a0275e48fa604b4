/*
 * Hosts the app's main screen: a left sliding menu beside a content area whose fragment selectItem
 * swaps by menu position. On creation it checks a login flag in the dyk_preferences file and
 * installs the menu and the home scanning fragment. Stopping or destroying the activity clears
 * that flag, and returning after more than thirty minutes in the background sends the user to
 * LoginActivity. While resumed, NFC foreground dispatch routes tags to onNewIntent, which reads
 * the tag ID and data, falls back to a password-authenticated NfcA read, and hands the result to
 * the registered SlidingInterface. It also owns a shared progress dialog whose cancellation stops
 * DykHttpService requests.
 */
package com.velletec.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.fragment.AboutFragment;
import com.velletec.fragment.AddDizhiFragment;
import com.velletec.fragment.BiaoqianBudaFragment;
import com.velletec.fragment.ChukuSearchFragment;
import com.velletec.fragment.DdgzFragment;
import com.velletec.fragment.DengjiChaxunFragment;
import com.velletec.fragment.DizhiFragment;
import com.velletec.fragment.ForgetPwdFragment;
import com.velletec.fragment.FpqxChaxunFragment;
import com.velletec.fragment.JcqxSearchFragment;
import com.velletec.fragment.JiecheChaxunFragment;
import com.velletec.fragment.MenuFragment;
import com.velletec.fragment.PandianSearchFragment;
import com.velletec.fragment.SaomiaojiecheFragment;
import com.velletec.fragment.SgjcFragment;
import com.velletec.fragment.SgjcSPFragment;
import com.velletec.fragment.ShougongjiecheFragment;
import com.velletec.fragment.TuikuFragment;
import com.velletec.fragment.TuikuSearchFragment;
import com.velletec.fragment.XsqxSearchFragment;
import com.velletec.fragment.ZsccxFragment;
import com.velletec.fragment.ZscxzFragment;
import com.velletec.util.CardManager;
import com.velletec.util.Coverter;
import com.velletec.util.DykUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;

/**
 * MainActivity
 */
public class SlidingActivity extends SlidingFragmentActivity implements
		MenuFragment.SLMenuListOnItemClickListener {
	/**
	 * Sliding menu from the base activity; selectItem and hideRightMenu use it to show the content
	 * or toggle the menu.
	 */
	private SlidingMenu mSlidingMenu;
	@SuppressWarnings("unused")
	private Resources res;

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;

	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; it starts at zero.
	 */
	private long firstClick;

	/**
	 * Static handle returned by getContext and getSlidingContext; only setSlidingContext assigns
	 * it.
	 */
	private static SlidingActivity slidingContext;

	// 解码密码
	private byte[] pass = {};
	// 解码效验
	private byte[] pack = { 'C', 'Z' };

	// 读锁 防止读卡时间过长 连续读取二次掉用读卡
	private static boolean READ_LOCK = false;

	// 实现界面刷新的接口
	public SlidingInterface slidingInterface;

	// 是否读到VIN码
	private static boolean VIN_FLAG = false;

	/**
	 * Created once in onCreate, shown and hidden by other screens through showProgressDialog and
	 * hideProgressDialog, and dismissed in onDestroy.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Moment of the last onPause; onStart compares against it and then clears it, so it is
	 * non-null only between a pause and the next start.
	 */
	private Date time_out;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 判断视图是否已经存在
		if (savedInstanceState != null) {
			// 强制删除保存的FRAGMENTS_TAG
			String FRAGMENTS_TAG = "android:support:fragments";
			// Dropping the saved support-fragment state before super.onCreate stops the
			// FragmentManager from restoring old fragments, so only the menu and home fragments
			// added below occupy the containers.
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);
		setBehindContentView(R.layout.frame_left_menu);
		setTitle("Home");
		SharedPreferences prefs = getSharedPreferences(
				"dyk_preferences", MODE_PRIVATE);
		// The flag defaults to false, so a first launch, or any launch after onStop or onDestroy
		// cleared it, goes to LoginActivity.
		boolean isLogin = prefs.getBoolean("islogin", false);
		if (!isLogin) {
			Intent intent = new Intent(SlidingActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		MenuFragment menuFragment = new MenuFragment();
		// Both replaces share one transaction, so the menu and the home fragment appear together
		// on commit.
		fragmentTransaction.replace(R.id.left_menu, menuFragment);
		// 首页
		Fragment contentFragment = SaomiaojiecheFragment.newInstance("", 2);
		// Home is the scan fragment with position 2, the same entry selectItem(2, ...) builds, but
		// with an empty title.
		fragmentTransaction.replace(R.id.content, contentFragment);
		fragmentTransaction.commit();
		this.res = getResources();

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes the dispatched tag intent reach this running instance through
		// onNewIntent instead of starting a new activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		progressDialog = new ProgressDialog(SlidingActivity.this);
		progressDialog.setMessage("正在请求服务器...");
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);
		// Cancelling by Back or by an outside touch stops the pending DykHttpService work for this
		// activity.
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				DykHttpService.stop(SlidingActivity.this, true);
			}
		});
	}
	
	@Override
	protected void onStop()
	{
		SharedPreferences preferences = getSharedPreferences(
				"dyk_preferences", MODE_PRIVATE);
		Editor e = preferences.edit();
		// Clearing the flag on every stop means the next onCreate of this activity requires login
		// again.
		e.putBoolean("islogin", false).commit();
		super.onStop();
	}
	
	public void showProgressDialog() {
		// The isFinishing check keeps the dialog from appearing on an activity that is closing.
		if (progressDialog != null && !isFinishing())
			progressDialog.show();
	}

	public void hideProgressDialog() {
		// Hiding rather than dismissing keeps the dialog reusable for the next showProgressDialog
		// call.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.hide();
	}
	
	@Override
	public void onPause() {		
		super.onPause();		
		Log.i("aaa","aaaaaaaaaa");
		// Remembered for the background-time check in onStart.
		time_out = new Date();
		// Foreground dispatch is turned off as the activity leaves the foreground and is enabled
		// again in onResume.
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
		Date date = new Date();		
		if(time_out != null){			
			long endtime = date.getTime();			
			long starttime = time_out.getTime();			
			// 后台超过30分钟需重新登录
			long interval = endtime - starttime - 1800000L;			
			// The interval is positive only when the gap exceeds 1,800,000 ms (30 minutes); for
			// example, a pause at 0 and a restart at 1,900,000 gives 100,000, so the user is sent
			// to login.
			if(interval > 0){
				Intent intent = new Intent(SlidingActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}		
		// Cleared so each pause is measured only once.
		time_out = null;  
		Log.i("aaa","bbbbbbbb");
	}

	@Override
	public void onResume() {		
		super.onResume();
		
		if (nfcAdapter != null) {			
			// While resumed, tags matching CardManager's filters and tech lists are delivered to
			// this activity as onNewIntent.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS,
					CardManager.TECHLISTS);
		}
	}
	/******
	 * 在onNewIntent方法中有个参数Intent intent，其实Android已经封装好数据了，
	 * 这个intent就是当一个Tag靠近手机触发时，系统帮我们发出的一个意图。这个意图就封装了我们此次需要操作的所有数据。
	 * 我们只要拿出我们需要的数据就行。
	 */

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// READ_LOCK is static and is set before any tag I/O, so a second tag intent that arrives
		// during a slow read is ignored; the early returns and the final hand-off reset it.
		if (!READ_LOCK) {

			READ_LOCK = true;
			
			byte[] myNFCID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			String uid = "";
			String tagData = "";
			boolean isEncrypt = false;
			

			if (myNFCID != null) {
				// Coverter turns the tag ID into a hex string, which becomes the uid passed to the
				// listener.
				uid = Coverter.getHexString(myNFCID, myNFCID.length);

				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				String[] techList = tag.getTechList();
				boolean haveMifareUltralight = false;
				// Any tech name containing MifareUltralight qualifies; tags without one are
				// rejected with a toast.
				for (String tech : techList) {
					if (tech.indexOf("MifareUltralight") >= 0) {
						haveMifareUltralight = true;
						break;
					}
				}
				if (!haveMifareUltralight) {
					Toast.makeText(SlidingActivity.this, "不支持MifareUltralight",
							Toast.LENGTH_LONG).show();
					READ_LOCK = false;
					return;
				}

				// A null result from Coverter.readTag is what triggers the authenticated NfcA read
				// below.
				tagData = Coverter.readTag(tag);

				if (tagData == null) {

					NfcA nfcA = NfcA.get(tag);
					try {
						nfcA.connect();
						// The command byte 0x1B followed by the four bytes of pass forms the
						// password-authentication request.
						byte[] cmd = new byte[] { (byte) 0x1B, // PWD_AUTH
								pass[0], // 8 bits of password
								pass[1], // 8 bits of password
								pass[2], // 8 bits of password
								pass[3] // 8 bits of password
						};
						byte[] response = nfcA.transceive(cmd);

						if ((response != null) && (response.length >= 2)) {

							// The first two response bytes are the tag's acknowledgement, which
							// must equal pack for the read to count as authenticated.
							byte[] packReceived = Arrays.copyOf(response, 2);

							if (Arrays.equals(packReceived, pack)) {
								// After authentication two more exchanges are made; the first
								// response is kept whole, and only the first character of the
								// second is appended to tagData.
								response = nfcA.transceive(new byte[] {});
								tagData = new String(response,
										Charset.forName("US-ASCII"));
								response = nfcA.transceive(new byte[] {});
								tagData += new String(response,
										Charset.forName("US-ASCII")).substring(
										0, 1);
								// VIN_FLAG and isEncrypt mark a successful authenticated read, and
								// the listener receives isEncrypt.
								VIN_FLAG = true;
								isEncrypt = true;
							} else {
								VIN_FLAG = false;
							}
						} else {
							VIN_FLAG = false;
						}
					} catch (Exception e) {
						// Any exception from connecting, exchanging or decoding, such as a second
						// response too short for substring, counts as a failed read.
						e.printStackTrace();
						VIN_FLAG = false;
					} finally {
						try {
							// Closing in finally releases the connection whatever the outcome; a
							// failure to close is only logged.
							nfcA.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// A failed fallback read ends here with a toast and the lock released, so the
					// listener is not called.
					if (!VIN_FLAG) {
						Toast.makeText(SlidingActivity.this, "",
								Toast.LENGTH_LONG).show();
						READ_LOCK = false;
						return;
					}
				}
				
			}
			// When myNFCID is null, uid and tagData keep their initial values and isEncrypt stays
			// false, but the hand-off still happens. The flags are reset before the callback, so
			// the listener may start a new read.
			if (slidingInterface != null) {
				VIN_FLAG = false;
				READ_LOCK = false;
				slidingInterface.showData(uid, tagData, isEncrypt);
			} else {
				VIN_FLAG = false;
				READ_LOCK = false;
				// With no listener registered, the scan fragment at position 2 is opened instead
				// and the tag data is dropped.
				selectItem(2,"");
			}
		}
	}

	/**
	 * 设置实现接口的实例
	 * 
	 * @param slidingInterface
	 *            实例
	 */
	public void setSlidingInterface(SlidingInterface slidingInterface) {
		// Fragments register here to receive tag reads; only one listener is held, so a later call
		// replaces the earlier one.
		this.slidingInterface = slidingInterface;
	}

	/**
	 * 实现数据交互的接口
	 * 
	 */
	public interface SlidingInterface {

		/**
		 * Called from onNewIntent with the hex tag ID, the text read from the tag, and whether
		 * that text came from the password-authenticated read.
		 */
		public void showData(String uid, String tagData, boolean isEncrypt);
	}

	@SuppressLint("NewApi")
	@Override
	public void selectItem(int position, String title) {
		// Stays null for position 4, for 23 and for any position outside 0 to 42, which skips the
		// transaction and logs an error.
		Fragment fragment = null;

		// Several positions reuse SaomiaojiecheFragment or ShougongjiecheFragment; position and
		// title are passed in, so each instance can tell which menu entry created it.
		switch (position) {
		case 0:
			fragment = new AboutFragment();
			break;
		case 1:
			fragment = new ForgetPwdFragment();
			break;
		case 2:
			fragment=SaomiaojiecheFragment.newInstance(title, position);
			break;
		case 3:
			fragment = new SgjcFragment();;
			break;
		case 4:
			// Position 4 opens GuideActivity instead of a fragment, so it ends in the error log
			// below.
			Intent intent = new Intent(SlidingActivity.this, GuideActivity.class);
			startActivity(intent);
			break;
		case 5:
			fragment=SaomiaojiecheFragment.newInstance(title, position);
			break;
		case 6:
			fragment=ShougongjiecheFragment.newInstance(title, position);
			break;
		case 7:
			fragment=SaomiaojiecheFragment.newInstance(title, position);
			break;
		case 8:
			fragment=ShougongjiecheFragment.newInstance(title, position);
			break;
		case 9:
			fragment=SaomiaojiecheFragment.newInstance(title, position);
			break;
		case 10:
			fragment=ShougongjiecheFragment.newInstance(title, position);
			break;
			//盘点
		case 11://shougong
			fragment=PandianSearchFragment.newInstance(title, position);
			;
			break;
		case 12:
			fragment=new ChukuSearchFragment();
			break;
			//调拨
		case 13:
			fragment=SaomiaojiecheFragment.newInstance(title, position);
			break;
		case 14:
			fragment=ShougongjiecheFragment.newInstance(title, position);
			break;
			//节车查询
		case 15:
			fragment=new JiecheChaxunFragment();
			break;
			//退库
		case 16:
			fragment=new TuikuFragment(title, position);
			break;
		case 17:
			fragment=new TuikuFragment(title, position);
			break;
		case 18:
			fragment=new TuikuSearchFragment();
			break;
		case 19:
			fragment=SaomiaojiecheFragment.newInstance(title, position);
			break;
		case 20:
			fragment=ShougongjiecheFragment.newInstance(title, position);
			break;
			//贴监控标签
		case 21:
			fragment=SaomiaojiecheFragment.newInstance(title, position);;
			break;
		case 22:
			fragment=ShougongjiecheFragment.newInstance(title, position);;
			break;
		case 24:
			fragment=ShougongjiecheFragment.newInstance(title, position);;
			break;
		case 25:
			fragment=new JcqxSearchFragment();
			break;
			//贴非铅封标签
		case 26:
			fragment=SaomiaojiecheFragment.newInstance(title, position);;
			break;
		case 27:
			fragment=ShougongjiecheFragment.newInstance(title, position);;
			break;
		case 28://标签报损
			fragment=new FpqxChaxunFragment();
			break;
			//开车出厂
		case 29:
			fragment=ShougongjiecheFragment.newInstance(title, position);;
			break;
		case 30:
			fragment=new XsqxSearchFragment();
			break;
		//标签补打
		case 31://手工
			fragment=BiaoqianBudaFragment.newInstance(title, position);;;
			break;
		case 32://手工
			fragment=SgjcSPFragment.newInstance(title, position);;;
			break;
		case 33:
			fragment=PandianSearchFragment.newInstance(title, position);;
			break;
			//标签补打
		case 34://手工
			fragment=BiaoqianBudaFragment.newInstance(title, position);;
			break;
		case 35:
			fragment=new DengjiChaxunFragment();
			break;
			//单个车辆信息
		case 36:
			fragment=SgjcSPFragment.newInstance(title, position);;
			break;
		case 37:
			fragment=SgjcSPFragment.newInstance(title, position);;
			break;
			//收货地址
		case 38:
			fragment=new DizhiFragment();
			break;
			//添加收货地址
		case 39:
			fragment=new AddDizhiFragment();
			break;
			//订单跟踪
		case 40:
			fragment=new DdgzFragment();
			break;
			//张数查询
		case 41:
			fragment=new ZsccxFragment();
			break;
			//订制增收
		case 42:
			fragment=new ZscxzFragment();
			break;
		default:
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// commitAllowingStateLoss lets the swap go through even after state has been saved,
			// such as when onNewIntent runs while the activity is paused; addToBackStack keeps the
			// previous content on the back stack.
			fragmentManager.beginTransaction()
					.replace(R.id.content, fragment).addToBackStack(null).
					commitAllowingStateLoss();
			setTitle(title);
			// Closes the menu so the newly chosen content is visible.
			mSlidingMenu.showContent();
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}

	}

	@Override
	protected void onDestroy() {
		SharedPreferences preferences = getSharedPreferences(
				"dyk_preferences", MODE_PRIVATE);
		Editor e = preferences.edit();
		// Same flag reset as in onStop.
		e.putBoolean("islogin", false).commit();
		super.onDestroy();
		// Dismissing releases the dialog window together with the activity.
		progressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns true, so it never reaches the base class, and fragments that
		// selectItem added to the back stack are not popped by it.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击了返回键
			long secondClick = System.currentTimeMillis();
			// 两次点击时间间断大于3秒时，重新赋值给firstClick
			if (secondClick - firstClick > 3000) {
				// A press more than 3,000 ms after the recorded one only shows the hint and
				// records its time; for example, presses at 10,000 and 12,000 ms are 2,000 apart,
				// so the second ends the app through DykApplication.
				DykUtil.showToast(R.string.double_click_to_exit);
				firstClick = secondClick;
			} else {
				// 结束应用
				DykApplication.getInstance().onTerminate();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 隐藏菜单
	 */
	public void hideRightMenu() {
		// toggle opens the menu if it is closed and closes it if it is open.
		mSlidingMenu.toggle();
	}

	public static Context getContext() {
		// Same static handle as getSlidingContext, typed as Context.
		return slidingContext;
	}

	public void changeLeftMenuContent(Fragment to) {
		// change content
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		// A fragment that is already added is only shown; otherwise it replaces whatever the left
		// menu container holds.
		if (to.isAdded()) {
			transaction.show(to).commit();
		} else {
			transaction.replace(R.id.left_menu, to).commit();
		}
	}

	public void changeToLeftFirstMenu() {
		// A new MenuFragment is not yet added, so this always replaces the left menu with a fresh
		// one.
		changeLeftMenuContent(new MenuFragment());
	}

	/**
	 * @return the slidingContext
	 */
	public static SlidingActivity getSlidingContext() {
		return slidingContext;
	}

	/**
	 * @param slidingContext the slidingContext to set
	 */
	public static void setSlidingContext(SlidingActivity slidingContext) {
		SlidingActivity.slidingContext = slidingContext;
	}

}
