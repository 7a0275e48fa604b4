/*
 * Holds the endpoint settings for the app's HTTP calls: a base address, two alternative server
 * addresses and request paths such as /rest/login that carry no host. Callers pass these paths to
 * DykHttpService.post, as AddDizhiFragment does with jxsxzUrl and saveUrl. kBaseURL is read from
 * the system property dyk.baseUrl once, when the class is initialised, and falls back to
 * IP_DIANXIN when that property is unset. Most fields are public static and not final, so any code
 * can reassign one at runtime and every later reader sees the new value.
 */
package com.velletec.common.http;

/**
 * The path fields are grouped by feature under Chinese section banners; paths under /rest/ztgl/
 * and /rest/zsc/ form two sub-groups, and the rest sit directly under /rest/.
 */
public class DykURL {
	
	public static final String NETWORK_LINE_LIANTONG = "";
	public static final String NETWORK_LINE_DIANXIN = "";

	/**
	 * These two addresses are final, and kBaseURL takes IP_DIANXIN only as its default, so
	 * switching to IP_LIANTONG means setting dyk.baseUrl before the class loads or assigning
	 * kBaseURL directly.
	 */
	public static final String IP_LIANTONG = "http://203.0.113.2/rfidnew";  // 联通ip
	public static final String IP_DIANXIN = "http://203.0.113.1/rfidnew";   // 电信ip

	/**
	 * NET_STATE is a mutable static int starting at 0; nothing in this class reads or changes it.
	 */
	public static int NET_STATE=0;

	/**
	 * 基础URL
	 */
	public static String kBaseURL = System.getProperty("dyk.baseUrl", IP_DIANXIN);
	
	/**
	 * kDemoBaseURL is a separate base address and is not the default of kBaseURL, so it takes
	 * effect only where code reads it by name.
	 */
	public static String kDemoBaseURL = "http://192.168.0.3:8085";
	
	// =========================================== login
	/**
	 * 登陆接口
	 */
	public static String kLoginURL = "/rest/login"; 
	
	//================ 识别码 ================
	public static String getVinByRfidURL = "/rest/getVinByRfid"; 

	// =========================================== 升级
	public static String kUpdate = "";
	
	// =========================================== 密码修改
	public static String kChangePwd = "/rest/resetPwd";
	/**
	 * kChangePwd and kGChangePwd are two distinct reset paths; which one a screen uses is decided
	 * by the caller, not here.
	 */
	public static String kGChangePwd = "/rest/ysgsResetPwd"; 
	
	//============================配车分配===========================================
		// 配车 扫描
		public static String kUploadSaomiao = "/rest/uploadZcxl";	

		// 配车 手工
		public static String kShougong = "/rest/sgjcUploadZcxl";
		// 配车 手工 商品车
		public static String kShougongSp = "/rest/sgjcSpUploadZcxl";
	//----------------------------------------------------------------------------
		
	
	//============================出入库===========================================
		// 正常 扫描
		public static String kSaomiaoNormal = "/rest/uploadCskczc"; 

		// 手工 扫描
		public static String kSaomiaoManual = "/rest/uploadCskcsg"; 

		// 正常 盘点
		public static String kPandianNormal = "/rest/uploadZcpd"; 

		// 手工盘点
		public static String kPandianManual = "/rest/uploadSgpd";
		
		// 手工 出库
		public static String kchukuManual = "/rest/uploadSgck";
		
		// 手工 出库 服务备件
		public static String kchukuShipinManual = "/rest/uploadSgspck";
		
		// 正常通过扫码 出库
		public static String kchukuNormal = "/rest/uploadZcck";
		
		//盘点查询
		public static String kcheckDatePandian = "/rest/searchPdcx";
		//未盘点查询
		public static String kcheckWeipandian = "/rest/searchWpdcx";
		//出库查询
		public static String kcheckDateChuku = "/rest/searchCkcx";
		
		//盘点时间查询
		public static String kSearchTimePandian = "/rest/uploadPdpc";
		
		//出库时间查询
		public static String kSearchTimeChuku = "/rest/searchCksj";
		
		//取消扫描
		public static String kQUploadSaomiao = "/rest/uploadYsgs";
		
		//取消手工
		public static String kQShougong = "/rest/uploadSgsm";
	//----------------------------------------------------------------------------
		//=================查询====================
		
		//接车情况查询
		public static String kJiecheChaxun = "/rest/searchJieche";
		
		//登记情况查询
		public static String kDengjiChaxun = "/rest/searchDengji";
		
		//退库情况查询
		public static String kTuikuChaxun = "/rest/searchTuiku";
		
		//-------------------------------------------------------------------------
		
		/**
		 * 退库  电月库
		 */
		public static String kTuikudyk = "/rest/uploadTkdyk";
		/**
		 * 退库 经销商
		 */
		public static String kTuikujxs = "/rest/uploadTkjxs";
		
		//---------------------------------------------------------------------
		/**
		 * 接车确认  扫描
		 */
		public static String kJcqxSaomiao = "/rest/jcqxSaomiao";
		/**
		 * 接车确认  手工
		 */
		public static String kJcqxShougong = "/rest/jcqxShougong";
		/**
		 * 接车情况查询
		 */
		public static String kJcqxChauxun = "/rest/jcqxChaxun";
		
		//---------------------------------------------------------------------
		
		/**
		 * 发票确认  查询
		 */
		public static String kFpqxChaxun = "/rest/fpqxChaxun";
		
		//---------------------------------------------------------------------
		
		/**
		 * 销售确认 手工
		 */
		public static String kXsqxShougong = "/rest/xsqxShougong";
		
		/**
		 * 销售确认 查询
		 */
		public static String kXsqxChaxun = "/rest/xsqxChaxun";
		
		//---------------------------------------------------------------------
		
	 	/**
		 * 发票确认 普通扫描
		 */
		public static String kFpqxNormal = "/rest/fpqxNormal";
		/**
		 * 发票确认 手工 扫描
		 */
		public static String kFpqxShougong = "/rest/fpqxShougong";
		
	//================库区调整重量=========================
	/*
	 * 保单备注手工扫描入库
	 */
	public static String kBdbqShougong = "/rest/bdbqShougong";
	
	/*
	 * 保单备注年铁项目
	 */
	public static String kBdbqNiantie = "/rest/bdbqNiantie";
	
	/*
	 * 商品车盘点确认
	 */
	public static String kSgpdsp = "/rest/sgpdsp";
	
	//===================供应商系统=====================
	
	/**
	 * 供应商电子联 加载列表
	 */
	public static String listDzUrl = "/rest/listDz";
	
	/**
	 * 查看电子联详细信息
	 */
	public static String dzmxUrl = "/rest/dzmx";
	
	/**
	 * 获取供应商性质
	 */
	public static String jxsxzUrl = "/rest/jxsxz";
	
	/**
	 * 修改地址
	 */
	public static String dzxgUrl = "/rest/dzxg";
	
	/**
	 * 保存经销商地址
	 */
	public static String saveUrl = "/rest/uploadDz";
	
	//====================服务比对查询=========
	
	public static String fwbdwcxUrl = "/rest/fwbdwcx";
	
	/**
	 * 订单查询
	 * */
	public static String ddcxZtglUrl = "/rest/ztgl/ddcx";
	
	/**
	 * 订单查询详情
	 * */
	public static String ddcxmxZtglUrl = "/rest/ztgl/ddcxmx";
	
	/**
	 * 订单物资
	 * */
	public static String ddwzZtglUrl ="/rest/ztgl/ddwz";


	/**
	 * 轮胎业务明细
	 * */
	public static String clysxxUrl ="/rest/zsc/zscsbmx";
	/**
	 * 上传图片
	 * */
	public static String sctpzscUrl ="/rest/zsc/sctp";
	/**
	 * 保存
	 * */
	public static String savezscUrl ="/rest/zsc/zscsbbc";
	/**
	 * 提交
	 * */
	public static String tjzscUrl ="/rest/zsc/zscsbtj";
	/**
	 * 待处理轮胎列表
	 * */
	public static String zsccxlUrl="/rest/zsc/zsccx";
	/**
	 * 待处理明细列表
	 * */
	public static String zscmxcxlUrl="/rest/zsc/zscmxcx";

}
