/*
 * Builds a collapsible side menu from the fragment_menu layout and reports each leaf choice to the
 * host activity. onAttach casts the host to SLMenuListOnItemClickListener and keeps it in
 * mCallback. onCreateView then reads the role flag and user name from the "dyk_preferences" store,
 * binds the header and leaf views to this fragment's single onClick, and hides each submenu
 * container. onClick matches the clicked view by reference. Header views go to show, which flips a
 * container between visible and gone and swaps the header's arrow icon. Leaf views call selectItem
 * with a position constant and a title. The role read at view creation decides which entries are
 * hidden and, for three entries, which position is sent.
 */
package com.velletec.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velletec.ui.R;

/**
 * One listener instance serves every menu view, so the fields below must be assigned in
 * onCreateView before onClick can tell the views apart.
 */
public class MenuFragment extends Fragment implements View.OnClickListener{
	/**
	 * Menu entries looked up in onCreateView; onClick identifies a tap by comparing the view
	 * against these references, so an entry that gets a listener but has no matching branch in
	 * onClick does nothing when tapped.
	 */
	private TextView change_pwd,userName,aboutTv,jiecheguanli,saomiao,jiechequxiao,quxiao_nomal,jcqx_chaxun,
	quxiao_shougong,help,kucun_normal,kucun_shougong,chuku_normal,sales_menu,biaoqian_menu,tagpaste,
	chuku_manual,pandian_normal,pandian_shougong,pandian_search,weipandian_search,chuku_search,jiecheTv,sgspjc,pandian_sgsp,
	sougongjieche,chukuguanli,tuiku_menu,tuikudyk,dizhiguanli,xsqx_shougong,xsqx_chaxun,tagapply,ddgz_menu,
	tuikujxs,tuikuchaxun,fpqx_menu,fpqx_normal,fpqx_shougong,fpqx_chaxun,kucunguanli,dizhicx,dizhixz,zsccx,zscxz,
	jieche_chaxun,second_chushi_kucun_tv,second_kucun_pandianTv,zscsb_menu,chukuTv,chuku_shipin_manual;
	/**
	 * Submenu containers, each set to GONE in onCreateView and afterwards changed only through
	 * show, together with the header TextView passed alongside it.
	 */
	private LinearLayout jieche_secondlayout,kucun_secondlayout,chuku_secondlayout,tuiku_secondlayout,biaoqian_mg,third_jieche,layout_zscsbmg,
	layout_sales_cancel,third_chuku_mg,third_chushi_kucun_mg,third_kucun_pandian_mg,third_jieche_quxiao,third_layout_fpqx,layout_dizhimg;
	private SharedPreferences sf;
	/**
	 * Read from the "isAdmin" key with a default of 0 when the key is missing; only the value 2
	 * changes behaviour here, in onCreateView and in three onClick branches.
	 */
	private int isAdmin;
	/**
	 * Assigned in onAttach, which the fragment lifecycle runs before onCreateView, so it is set
	 * before any view built here can be clicked; onClick calls it without a null check.
	 */
	private SLMenuListOnItemClickListener mCallback;
	
	 /**
	  * These codes are passed to selectItem. They are static but not final, so they are not
	  * compile-time constants and a switch in the host cannot use them as case labels.
	  */
	 public static int ABOUT_POSITION = 0;
	 public static int CHANGEPWD_POSITION = 1;
	 public static int SAOMIAO_POSITION = 2;
	 public static int SHOUGONG_POSITION = 3;
	 public static int HELP_CENTER = 4;//帮助中心
	 public static int KUCUN_NORMOL_POSITION = 5;//正常入库 
	 public static int KUCUN_SHOUGONG_POSITION = 6;//手工入库 
	 public static int PANDIAN_NORMOL_POSITION = 7;//正常盘点
	 public static int PANDIAN_SHOUGONG_POSITION = 8;//手工盘点
	 public static int CHUKU_NORMOL_POSITION = 9;//正常分配
	 public static int CHUKU_SHOUGONG_POSITION = 10;//手工分配
	 public static int PANDIAN_SEARCH_POSITION = 11;//盘点查询
	 public static int CHUKU_SEARCH_POSITION = 12;//分配查询
	 public static int Q_SAOMIAO_POSITION = 13;//扫描登记
	 public static int Q_SHOUGONG_POSITION = 14;//手工登记
	 public static int JIECHE_CHAXUN_POSITION = 15;//接车查询
	 public static int TUIKU_DYK = 16;//退库DYK
	 public static int TUIKU_JXS = 17;//退库经销商
	 public static int TUIKU_CHAXUN_POSITION = 18;//退库查询
	 public static int JCQX_SAOMIAO_NOMAL = 19;//接车取消正常取消
	 public static int JCQX_SAOMIAO_SHOUGONG = 20;//接车取消手工取消
	 public static int FENPEI_NOMAL = 21;//分配取消正常取消
	 public static int FENPEI_SHOUGONG = 22;//分配取消手工取消
	 public static int FENPEI_CHAXUN = 23;//分配取消查询
	 public static int CHUKU_QUXIAO = 24;//出库取消
	 public static int JCQX_CHAXUN = 25;//接车取消查询
	 public static int FPQX_NOMAL = 26;//正常取消分配
	 public static int FPQX_SHOUGONG = 27;//手工取消分配
	 public static int FPQX_CHAXUN = 28;//取消分配查询
	 public static int XSQX_SHOUGONG = 29;//手工取消销售
	 public static int XSQX_CHAXUN = 30;//取消销售查询
	 public static int TAG_APPLY = 31;//标签补打申请
	 public static int SGSPJC = 32;//手工视频接车
	 public static int WEIPANDIAN_SEARCH = 33;//未盘点查询
	 public static int TAG_NIANTIE = 34;//标签补打粘贴
	 public static int DENGJI_CHAXUN = 35;//登记查询
	 public static int FENPEI_SHIPIN_SHOUGONG = 36;//手工视频分配
	 public static int PANDIAN_SGFP = 37;//手工视频盘点
	 public static int DIZHI_CHAXUN = 38;//地址查询
	 public static int DIZHI_XINZENG = 39;//地址新增
	 public static int ZTGL_DDCX = 40;//订单跟踪管理
	 public static int ZSCSB_CX = 41;//质损车查询
	 public static int ZSCSB_XZ = 42;//质损车新增
	 
	 /**
	  * position is one of the item constants above. tag is the title text shown for
	  * the chosen item.
	  */
	 public interface SLMenuListOnItemClickListener{
		  void selectItem(int position, String tag);
		 }
	 /**
	  * Uses the Activity overload of onAttach. A host that does not implement the listener cannot
	  * attach this fragment: the cast fails and a new ClassCastException carrying the activity's
	  * toString is thrown.
	  */
	 public void onAttach(Activity activity){
		 
			try{
				  mCallback = (SLMenuListOnItemClickListener) activity;
			  }catch(ClassCastException e){
				  throw new ClassCastException(activity.toString()+ " must implement OnResolveTelsCompletedListener");
			  }
			 // The cast runs before the superclass call, so on failure super.onAttach is never
			 // reached.
			 super.onAttach(activity);
		 }
	 /**
	  * Only delegates; all setup happens in onCreateView, so it reruns each time the view is
	  * recreated.
	  */
	 public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated with a null parent, so layout_ attributes on the layout's root are not
			// applied against the container, and the view is not attached here; the fragment
			// manager attaches the returned view.
			View rootView = inflater.inflate(R.layout.fragment_menu, null);
			// MODE_PRIVATE is a static Context constant reached through the activity instance. The
			// preferences are read once per view creation, so a later change to username or
			// isAdmin shows only after the view is rebuilt.
			sf = getActivity().getSharedPreferences("dyk_preferences",
					getActivity().MODE_PRIVATE);
			isAdmin=sf.getInt("isAdmin", 0);
			userName = (TextView) rootView.findViewById(R.id.user_name);
			// If no username is stored, the default text passed here is shown instead.
			userName.setText(sf.getString("username", "登录用户名"));
			aboutTv = (TextView) rootView.findViewById(R.id.about);
			aboutTv.setOnClickListener(this);
			change_pwd = (TextView)rootView.findViewById(R.id.change_pwd);
			change_pwd.setOnClickListener(this);
			jiecheguanli=(TextView)rootView.findViewById(R.id.jiecheguanli);
			jiecheguanli.setOnClickListener(this);
			jieche_secondlayout=(LinearLayout)rootView.findViewById(R.id.layout_jiechemg);
			// Containers start hidden so the menu opens collapsed; because show treats any state
			// other than VISIBLE as collapsed, the first tap on each header expands its container.
			jieche_secondlayout.setVisibility(View.GONE);
			jiecheTv=(TextView)rootView.findViewById(R.id.jiecheTv);jiecheTv.setOnClickListener(this);
			third_jieche=(LinearLayout)rootView.findViewById(R.id.third_jieche);third_jieche.setVisibility(View.GONE);
			saomiao=(TextView)rootView.findViewById(R.id.saomiao);saomiao.setOnClickListener(this);
			sougongjieche=(TextView)rootView.findViewById(R.id.sougongjieche);
			sgspjc=(TextView)rootView.findViewById(R.id.sgspjc);
			jieche_chaxun=(TextView)rootView.findViewById(R.id.jiechechaxun);jieche_chaxun.setOnClickListener(this);
			kucunguanli=(TextView)rootView.findViewById(R.id.kucun_menu1);kucunguanli.setOnClickListener(this);
			chukuguanli=(TextView)rootView.findViewById(R.id.chuku_menu1);chukuguanli.setOnClickListener(this);
			dizhiguanli=(TextView)rootView.findViewById(R.id.dizhiguanli);dizhiguanli.setOnClickListener(this);
			ddgz_menu=(TextView)rootView.findViewById(R.id.ddgz_menu);ddgz_menu.setOnClickListener(this);
			zscsb_menu=(TextView)rootView.findViewById(R.id.zscsb_menu);zscsb_menu.setOnClickListener(this);
			help=(TextView)rootView.findViewById(R.id.help);
			sougongjieche.setOnClickListener(this);sgspjc.setOnClickListener(this);
			help.setOnClickListener(this);
			chukuTv=(TextView)rootView.findViewById(R.id.chukuTv);chukuTv.setOnClickListener(this);
			second_chushi_kucun_tv=(TextView)rootView.findViewById(R.id.second_chushi_kucun_tv);second_chushi_kucun_tv.setOnClickListener(this);
			second_kucun_pandianTv=(TextView)rootView.findViewById(R.id.second_kucun_pandianTv);
			second_kucun_pandianTv.setOnClickListener(this);
			kucun_secondlayout=(LinearLayout)rootView.findViewById(R.id.layout_kucunmg);
			chuku_secondlayout=(LinearLayout)rootView.findViewById(R.id.chuku_mg);
			third_chuku_mg=(LinearLayout)rootView.findViewById(R.id.third_chuku_mg);
			third_chushi_kucun_mg=(LinearLayout)rootView.findViewById(R.id.third_chushi_kucun_mg);
			third_kucun_pandian_mg=(LinearLayout)rootView.findViewById(R.id.third_kucun_pandian_mg);
			// This hidden state is the starting point that show toggles from. The header's initial
			// icon comes from the layout, and show replaces it on the first tap.
			kucun_secondlayout.setVisibility(View.GONE);
			chuku_secondlayout.setVisibility(View.GONE);
			third_chuku_mg.setVisibility(View.GONE);
			third_chushi_kucun_mg.setVisibility(View.GONE);
			third_kucun_pandian_mg.setVisibility(View.GONE);
			layout_dizhimg=(LinearLayout)rootView.findViewById(R.id.layout_dizhimg);
			layout_dizhimg.setVisibility(View.GONE);
			layout_zscsbmg=(LinearLayout)rootView.findViewById(R.id.layout_zscsbmg);
			layout_zscsbmg.setVisibility(View.GONE);
			kucun_normal=(TextView)rootView.findViewById(R.id.kucun_normal);kucun_normal.setOnClickListener(this);
			kucun_shougong=(TextView)rootView.findViewById(R.id.kucun_shougong);kucun_shougong.setOnClickListener(this);
			pandian_normal=(TextView)rootView.findViewById(R.id.pandian_normal);pandian_normal.setOnClickListener(this);
			pandian_shougong=(TextView)rootView.findViewById(R.id.pandian_shougong);pandian_shougong.setOnClickListener(this);
			pandian_sgsp=(TextView)rootView.findViewById(R.id.pandian_sgsp);pandian_sgsp.setOnClickListener(this);
			chuku_normal=(TextView)rootView.findViewById(R.id.chuku_normal);chuku_normal.setOnClickListener(this);
			chuku_manual=(TextView)rootView.findViewById(R.id.chuku_manual);chuku_manual.setOnClickListener(this);
			chuku_shipin_manual = (TextView)rootView.findViewById(R.id.chuku_shipin_manual);chuku_shipin_manual.setOnClickListener(this);
			pandian_search=(TextView)rootView.findViewById(R.id.pandian_search);pandian_search.setOnClickListener(this);
			weipandian_search=(TextView)rootView.findViewById(R.id.weipandian_search);weipandian_search.setOnClickListener(this);
			chuku_search=(TextView)rootView.findViewById(R.id.chuku_search);chuku_search.setOnClickListener(this);
			tuiku_menu = (TextView)rootView.findViewById(R.id.tuiku_menu);tuiku_menu.setOnClickListener(this);
			tuiku_secondlayout=(LinearLayout)rootView.findViewById(R.id.tuiku_mg);tuiku_secondlayout.setVisibility(View.GONE);
			tuikudyk = (TextView)rootView.findViewById(R.id.tuikudyk);tuikudyk.setOnClickListener(this);
			tuikujxs=(TextView)rootView.findViewById(R.id.tuikujxs);tuikujxs.setOnClickListener(this);
			tuikuchaxun = (TextView)rootView.findViewById(R.id.tuikuchaxun);tuikuchaxun.setOnClickListener(this);
			jiechequxiao = (TextView)rootView.findViewById(R.id.jiechequxiao);jiechequxiao.setOnClickListener(this);
			third_jieche_quxiao=(LinearLayout)rootView.findViewById(R.id.third_jieche_quxiao);
			third_jieche_quxiao.setVisibility(View.GONE);
			quxiao_nomal=(TextView)rootView.findViewById(R.id.quxiao_nomal);quxiao_nomal.setOnClickListener(this);
			quxiao_shougong=(TextView)rootView.findViewById(R.id.quxiao_shougong);quxiao_shougong.setOnClickListener(this);
			jcqx_chaxun=(TextView)rootView.findViewById(R.id.jcqx_chaxun);
			jcqx_chaxun.setOnClickListener(this);
			fpqx_menu=(TextView)rootView.findViewById(R.id.fpqx_menu);
			fpqx_menu.setOnClickListener(this);
			third_layout_fpqx=(LinearLayout)rootView.findViewById(R.id.third_layout_fpqx);
			third_layout_fpqx.setVisibility(View.GONE);
			fpqx_normal=(TextView)rootView.findViewById(R.id.fpqx_normal);fpqx_normal.setOnClickListener(this);
			fpqx_shougong=(TextView)rootView.findViewById(R.id.fpqx_shougong);
			fpqx_shougong.setOnClickListener(this);
			fpqx_chaxun=(TextView)rootView.findViewById(R.id.fpqx_chaxun);
			fpqx_chaxun.setOnClickListener(this);
			sales_menu = (TextView)rootView.findViewById(R.id.sales_menu);
			sales_menu.setOnClickListener(this);
			layout_sales_cancel = (LinearLayout)rootView.findViewById(R.id.layout_sales_cancel);
			layout_sales_cancel.setVisibility(View.GONE);
			biaoqian_menu = (TextView)rootView.findViewById(R.id.biaoqian_menu);biaoqian_menu.setOnClickListener(this);
			// The label-printing header is hidden at creation for every role, so its container
			// stays hidden unless the header is made visible again.
			biaoqian_menu.setVisibility(View.GONE);
			biaoqian_mg = (LinearLayout)rootView.findViewById(R.id.biaoqian_mg);
			biaoqian_mg.setVisibility(View.GONE);
			tagpaste = (TextView)rootView.findViewById(R.id.tagpaste);tagpaste.setOnClickListener(this);
			xsqx_shougong=(TextView)rootView.findViewById(R.id.xsqx_shougong);xsqx_shougong.setOnClickListener(this);
			xsqx_chaxun=(TextView)rootView.findViewById(R.id.xsqx_chaxun);xsqx_chaxun.setOnClickListener(this);
			tagapply=(TextView)rootView.findViewById(R.id.tagapply);
			tagapply.setOnClickListener(this);
			dizhicx=(TextView)rootView.findViewById(R.id.dizhicx);
			dizhicx.setOnClickListener(this);
			dizhixz=(TextView)rootView.findViewById(R.id.dizhixz);
			dizhixz.setOnClickListener(this);
			zsccx=(TextView)rootView.findViewById(R.id.zsccx);
			zsccx.setOnClickListener(this);
			zscxz=(TextView)rootView.findViewById(R.id.zscxz);
			zscxz.setOnClickListener(this);
			
			// Role 2 hides several top-level entries and relabels the three reception entries.
			// onClick checks the same value to send 13, 14 and 35 instead of 2, 3 and 15, which
			// keeps the shown labels and the sent positions consistent. Only the headers are
			// hidden; their containers are already GONE and cannot be opened without the header.
			if(isAdmin==2){
				kucunguanli.setVisibility(View.GONE);
				chukuguanli.setVisibility(View.GONE);
				aboutTv.setVisibility(View.GONE);
				help.setVisibility(View.GONE);
				sgspjc.setVisibility(View.GONE);
				biaoqian_menu.setVisibility(View.GONE);
				saomiao.setText("扫描登记");
				sougongjieche.setText("手工登记");
				jieche_chaxun.setText("登记查询");
			}
			return rootView;
		}
		@Override
		public void onClick(View v) {
			
			// Every branch is tested on each click rather than chained with else. A view that
			// matches no field falls through all of them and nothing happens.
			if (v == aboutTv) {
				mCallback.selectItem(ABOUT_POSITION, "关于我们");
			}
			if (v == change_pwd) {
				mCallback.selectItem(CHANGEPWD_POSITION, "修改密码");
			}
			if (v == jiecheguanli) {
				show(jieche_secondlayout,jiecheguanli);
			}
			// Example: with isAdmin 2, tapping saomiao sends (13, "扫描登记"); any other value,
			// including the default 0, sends (2, "扫描接车").
			if (v == saomiao) {
				if(isAdmin==2)  mCallback.selectItem(Q_SAOMIAO_POSITION, "扫描登记");
				else  mCallback.selectItem(SAOMIAO_POSITION, "扫描接车");
			}
			// Same role split as saomiao: role 2 sends 14, every other role sends 3, matching the
			// label set in onCreateView.
			if (v == sougongjieche) {
				if(isAdmin==2)  mCallback.selectItem(Q_SHOUGONG_POSITION, "手工登记");
				else  mCallback.selectItem(SHOUGONG_POSITION, "手工接车");
			}
			if (v == sgspjc) {
				mCallback.selectItem(SGSPJC, "手工视频接车");
			}
			// Role 2 gets DENGJI_CHAXUN (35), matching the "登记查询" label set in onCreateView. Other roles get
			// 15.
			if (v == jieche_chaxun) {
				if(isAdmin==2) mCallback.selectItem(DENGJI_CHAXUN, "登记查询");
				else mCallback.selectItem(JIECHE_CHAXUN_POSITION, "接车查询");
			}
			if(v==help){
				mCallback.selectItem(HELP_CENTER, "帮助中心");
			}
			// Order tracking is a single top-level entry with no container, so it goes straight to
			// the host.
			if(v==ddgz_menu){
				mCallback.selectItem(ZTGL_DDCX, "订单跟踪管理");
			}
			// The damaged-vehicle header only toggles its container; its two leaves, zsccx and
			// zscxz, send 41 and 42.
			if(v==zscsb_menu){
				show(layout_zscsbmg,zscsb_menu);
			}
			if(v==zsccx){
				mCallback.selectItem(ZSCSB_CX, "质损车查询");
			}
			if(v==zscxz){
				mCallback.selectItem(ZSCSB_XZ, "质损车新增");
			}
			
			if(v==kucun_normal){
			mCallback.selectItem(KUCUN_NORMOL_POSITION, "库存扫描");
			}
			if(v==kucun_shougong){
			mCallback.selectItem(KUCUN_SHOUGONG_POSITION, "库存手工扫描");
			}
			if(v==pandian_normal){
				mCallback.selectItem(PANDIAN_NORMOL_POSITION, "正常盘点");
			}
			if(v==pandian_shougong){
				mCallback.selectItem(PANDIAN_SHOUGONG_POSITION, "手工盘点");
			}
			if(v==chuku_normal){
				mCallback.selectItem(CHUKU_NORMOL_POSITION, "正常分配");
			}
			if(v==chuku_manual){
				mCallback.selectItem(CHUKU_SHOUGONG_POSITION, "手工分配");
			}
			if(v==pandian_search){
				mCallback.selectItem(PANDIAN_SEARCH_POSITION, "盘点查询");
			}
			if(v==chuku_search){
				mCallback.selectItem(CHUKU_SEARCH_POSITION, "分配查询");
			}
			// Header taps call show and never selectItem, so the host is not told when a submenu
			// opens or closes.
			if(v==kucunguanli){
				show(kucun_secondlayout,kucunguanli);
			}
			if(v==chukuguanli){
				show(chuku_secondlayout,chukuguanli);
			}
			if(v==biaoqian_menu){
				show(biaoqian_mg,biaoqian_menu);
			}
			// show changes only the container it is given, so collapsing one container leaves the
			// visibility of every other container as it was.
			if(v==chukuTv){
				show(third_chuku_mg,chukuTv);
			}
			if(v==second_chushi_kucun_tv){
				show(third_chushi_kucun_mg,second_chushi_kucun_tv);
			}
			if(v==second_kucun_pandianTv){
				show(third_kucun_pandian_mg,second_kucun_pandianTv);
			}
			if(v==tuiku_menu){
				show(tuiku_secondlayout,tuiku_menu);
			}
			if(v==tuikudyk){
				mCallback.selectItem(TUIKU_DYK, "退库DYK");
			}
			if(v==tuikujxs){
				mCallback.selectItem(TUIKU_JXS, "退库经销商");
			}
			if(v==tuikuchaxun){
				mCallback.selectItem(TUIKU_CHAXUN_POSITION, "退库查询");
			}
			if(v==jiechequxiao){
				show(third_jieche_quxiao,jiechequxiao);
			}
			if(v==quxiao_nomal){
				// The title "正常取消" is also sent with FPQX_NOMAL below, and "手工取消" and "取消查询" each
				// appear twice as well. The host must tell these entries apart by position, not by
				// title.
				mCallback.selectItem(JCQX_SAOMIAO_NOMAL, "正常取消");
			}
			if(v==quxiao_shougong){
				mCallback.selectItem(JCQX_SAOMIAO_SHOUGONG, "手工取消");
			}
			if(v==jcqx_chaxun){
				mCallback.selectItem(JCQX_CHAXUN, "接车取消查询");
			}
			if(v==fpqx_menu){
				show(third_layout_fpqx,fpqx_menu);
			}
			if(v==fpqx_normal){
				mCallback.selectItem(FPQX_NOMAL, "正常取消");
			}
			if(v==fpqx_shougong){
				mCallback.selectItem(FPQX_SHOUGONG, "手工取消");
			}
			if(v==fpqx_chaxun){
				mCallback.selectItem(FPQX_CHAXUN, "取消查询");
			}
			// The sales-cancel container holds xsqx_shougong and xsqx_chaxun, which send 29 and
			// 30.
			if(v==sales_menu){
				show(layout_sales_cancel,sales_menu);
			}
			if(v==dizhiguanli){
				show(layout_dizhimg,dizhiguanli);
			}
			if(v==xsqx_shougong){
				mCallback.selectItem(XSQX_SHOUGONG, "手工取消");
			}
			if(v==xsqx_chaxun){
				mCallback.selectItem(XSQX_CHAXUN, "取消查询");
			}
			// jiecheTv toggles third_jieche, which starts hidden like the other third-level
			// containers.
			if(v==jiecheTv){
				show(third_jieche,jiecheTv);
			}
			if(v==tagapply){
				mCallback.selectItem(TAG_APPLY, "标签补打申请");
			}
			if(v==weipandian_search){
				mCallback.selectItem(WEIPANDIAN_SEARCH, "未盘点查询");
			}
			if(v==tagpaste){
				mCallback.selectItem(TAG_NIANTIE, "标签补打黏贴");
			}
			// Sends 36 for the manual video allocation entry; pandian_sgsp below sends 37 for its
			// counterpart.
			if(v==chuku_shipin_manual){
				mCallback.selectItem(FENPEI_SHIPIN_SHOUGONG, "手工视频分配");
			}
			if(v==pandian_sgsp){
				mCallback.selectItem(PANDIAN_SGFP, "手工视频盘点");
			}
			// The address leaves send 38 and 39 and sit in layout_dizhimg, which opens through
			// dizhiguanli.
			if(v==dizhicx){
				mCallback.selectItem(DIZHI_CHAXUN, "地址查询");
			}
			if(v==dizhixz){
				mCallback.selectItem(DIZHI_XINZENG, "地址新增");
			}
		}
		// Toggles a submenu and switches the arrow icon on its header.
		public void show(LinearLayout layout,TextView tv)
		{
			if(layout.getVisibility() == View.VISIBLE)
			{
				layout.setVisibility(View.GONE);
				Drawable drawable= getResources().getDrawable(R.drawable.next_item);
				// setCompoundDrawables draws a drawable at its current bounds, so without
				// setBounds the icon would have zero size. The minimum size is used, and the other
				// three drawable slots are cleared by passing null.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv.setCompoundDrawables(null, null, drawable, null);
			}
			else
			{
				layout.setVisibility(View.VISIBLE);
				// The down arrow marks an expanded container and next_item marks a collapsed one;
				// only the right-hand drawable of the header is set.
				Drawable drawable= getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv.setCompoundDrawables(null, null, drawable, null);
			}
		}
	

}
