/*
 * Robolectric tests of the sliding menu for the dealer and carrier roles. HEADERS pairs each
 * header with the section it reveals, and ITEMS pairs each item with the fragment class and title
 * it should show in the content frame. The dealer test swipes the menu open and expands every
 * header. For each item it toggles the menu, taps the item, then checks the shown fragment, the
 * activity title and that the menu closed; about and help are checked last. The carrier test reads
 * the position argument that each item passes to its fragment.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velletec.AppTestBase;
import com.velletec.common.DykApplication;
import com.velletec.fragment.*;
import com.velletec.ui.GuideActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The sliding menu: its headers, every item's screen and title, about and help, by role. */
public class MenuJobTest extends AppTestBase {

	/**
	 * Each pair is { header view, section view }, and tapping the header must make the section
	 * VISIBLE.
	 */
	private static final int[][] HEADERS = { { R.id.jiecheguanli, R.id.layout_jiechemg }, { R.id.jiecheTv, R.id.third_jieche },
			{ R.id.jiechequxiao, R.id.third_jieche_quxiao }, { R.id.tuiku_menu, R.id.tuiku_mg },
			{ R.id.kucun_menu1, R.id.layout_kucunmg }, { R.id.second_chushi_kucun_tv, R.id.third_chushi_kucun_mg },
			{ R.id.second_kucun_pandianTv, R.id.third_kucun_pandian_mg }, { R.id.chuku_menu1, R.id.chuku_mg },
			{ R.id.chukuTv, R.id.third_chuku_mg }, { R.id.fpqx_menu, R.id.third_layout_fpqx },
			{ R.id.sales_menu, R.id.layout_sales_cancel }, { R.id.dizhiguanli, R.id.layout_dizhimg },
			{ R.id.zscsb_menu, R.id.layout_zscsbmg } };

	/**
	 * Each row is { item view, fragment class, expected title }. Several items share a fragment
	 * class, and some titles repeat across sections, such as 手工取消 and 取消查询.
	 */
	private static final Object[][] ITEMS = { { R.id.about, AboutFragment.class, "关于我们" },
			{ R.id.change_pwd, ForgetPwdFragment.class, "修改密码" }, { R.id.saomiao, SaomiaojiecheFragment.class, "扫描接车" },
			{ R.id.sougongjieche, SgjcFragment.class, "手工接车" }, { R.id.sgspjc, SgjcSPFragment.class, "手工视频接车" },
			{ R.id.jiechechaxun, JiecheChaxunFragment.class, "接车查询" },
			{ R.id.quxiao_nomal, SaomiaojiecheFragment.class, "正常取消" },
			{ R.id.quxiao_shougong, ShougongjiecheFragment.class, "手工取消" },
			{ R.id.jcqx_chaxun, JcqxSearchFragment.class, "接车取消查询" }, { R.id.tuikudyk, TuikuFragment.class, "退库DYK" },
			{ R.id.tuikujxs, TuikuFragment.class, "退库经销商" }, { R.id.tuikuchaxun, TuikuSearchFragment.class, "退库查询" },
			{ R.id.kucun_normal, SaomiaojiecheFragment.class, "库存扫描" },
			{ R.id.kucun_shougong, ShougongjiecheFragment.class, "库存手工扫描" },
			{ R.id.pandian_normal, SaomiaojiecheFragment.class, "正常盘点" },
			{ R.id.pandian_shougong, ShougongjiecheFragment.class, "手工盘点" },
			{ R.id.pandian_sgsp, SgjcSPFragment.class, "手工视频盘点" }, { R.id.pandian_search, PandianSearchFragment.class, "盘点查询" },
			{ R.id.weipandian_search, PandianSearchFragment.class, "未盘点查询" },
			{ R.id.chuku_normal, SaomiaojiecheFragment.class, "正常分配" },
			{ R.id.chuku_manual, ShougongjiecheFragment.class, "手工分配" },
			{ R.id.chuku_shipin_manual, SgjcSPFragment.class, "手工视频分配" },
			{ R.id.chuku_search, ChukuSearchFragment.class, "分配查询" },
			{ R.id.fpqx_normal, SaomiaojiecheFragment.class, "正常取消" },
			{ R.id.fpqx_shougong, ShougongjiecheFragment.class, "手工取消" }, { R.id.fpqx_chaxun, FpqxChaxunFragment.class, "取消查询" },
			{ R.id.xsqx_shougong, ShougongjiecheFragment.class, "手工取消" }, { R.id.xsqx_chaxun, XsqxSearchFragment.class, "取消查询" },
			{ R.id.dizhicx, DizhiFragment.class, "地址查询" }, { R.id.dizhixz, AddDizhiFragment.class, "地址新增" },
			{ R.id.ddgz_menu, DdgzFragment.class, "订单跟踪管理" }, { R.id.zsccx, ZsccxFragment.class, "质损车查询" },
			{ R.id.zscxz, ZscxzFragment.class, "质损车新增" } };

	@Test
	public void swipeOpensTheMenuAndEachItemOpensItsScreen() {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		SlidingMenu slidingMenu = main.getSlidingMenu();
		swipeRight(slidingMenu);
		assertTrue(slidingMenu.isMenuShowing());
		View menu = main.findViewById(R.id.left_menu);
		for (int[] header : HEADERS) {
			menu.findViewById(header[0]).performClick();
			assertEquals(View.VISIBLE, menu.findViewById(header[1]).getVisibility());
		}
		// One more tap on jiecheguanli hides its section, and a second tap shows it again before
		// the items are tapped.
		menu.findViewById(R.id.jiecheguanli).performClick();
		assertEquals(View.GONE, menu.findViewById(R.id.layout_jiechemg).getVisibility());
		menu.findViewById(R.id.jiecheguanli).performClick();
		for (Object[] item : ITEMS) {
			// toggle opens the menu before each item, since every item tap is expected to close
			// it.
			slidingMenu.toggle();
			menu.findViewById((Integer) item[0]).performClick();
			content(main);
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
			// The expected title doubles as the failure message, which tells apart rows that share
			// a fragment class.
			assertEquals((String) item[2], item[1], shown.getClass());
			assertEquals(item[2], main.getTitle().toString());
			assertFalse(slidingMenu.isMenuShowing());
		}
		menu.findViewById(R.id.about).performClick();
		// The about screen shows 版本 followed by DykApplication.appVersion.
		assertEquals("版本 " + DykApplication.appVersion, text(content(main), R.id.about_version));
		menu.findViewById(R.id.help).performClick();
		// Help starts GuideActivity as its own activity rather than a fragment. It is built from
		// that intent so its title and text can be checked.
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), help.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, help).setup().get();
		assertEquals("帮助中心", guide.getTitle().toString());
		assertEquals(app.getString(R.string.guide_text), text(guide.getWindow().getDecorView(), R.id.guide_text));
	}

	@Test
	public void transportCompanyItemsSendTheirOwnPositions() {
		SlidingActivity main = mainScreen(CARRIER, CARRIER_PWD).get();
		// For the carrier, the content already shows 扫描登记 before any item is tapped.
		assertEquals("扫描登记", text(content(main), R.id.title));
		View menu = main.findViewById(R.id.left_menu);
		// The carrier's scan and manual items pass positions 13 and 14 in their fragment
		// arguments. The query item is checked by its class instead.
		int[][] items = { { R.id.saomiao, 13 }, { R.id.sougongjieche, 14 } };
		for (int[] item : items) {
			menu.findViewById(item[0]).performClick();
			content(main);
			assertEquals(item[1], main.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getInt("position"));
		}
		menu.findViewById(R.id.jiechechaxun).performClick();
		content(main);
		assertEquals(DengjiChaxunFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
	}

	/**
	 * Sends down, move and up events along y 200, from x 5 to 220 over 100 ms. The gesture starts
	 * near the left edge, after which the menu is expected to be showing.
	 */
	private static void swipeRight(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 220, 200, 0));
	}
}
