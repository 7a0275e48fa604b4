/*
 * Carries one record of 23 string fields, all null until set, described by the inline Chinese
 * comments. Every field has a plain getter and setter that only reads or writes it, with no
 * conversion or validation, and the accessors follow their own order rather than the field order.
 */
package com.velletec.entity;

public class Ddgz {

	/**
	 * Named in capitals, so its accessors are getVIN and setVIN; the setter's parameter vIN
	 * differs from the field only in case, which is why the assignment works without this.
	 */
	private String VIN;
	
	private String ddbh;//订单编号
	
	private String cph;//车牌号
	
	private String cx;//车系 
	
	private String ddzt;//订单状态 
	
	private String yy;//预约项目 *
	
	private String jsy;//驾驶员 
	
	private String tel;//电话
	
	private String bz;//备注 *
	
	//======================//
	
	private String ysgs;
	
	private String jcdz;//接车地址
	
	private String tel1;//供应商电话
	
	private String zt; // 状态
	
	/**
	 * jd and wd are the same keys AddDizhiFragment posts for longitude and latitude, but here they
	 * are held as plain strings, so no number format is checked.
	 */
	private String jd;
	
	private String wd;
	
	private String fj;// 附件
	
	private String cz;// 操作
	
	/**
	 * czsj, zssj, pdsj and yjcsj hold times as strings, so any comparison or ordering of them is
	 * textual unless a caller parses them first.
	 */
	private String czsj;// 操作时间
	
	private String xm;//姓名
	
	private String zsbw;//展示部位
	
	private String zssj;//展示时间
	
	private String pdsj;//排队时间
	
	private String yjcsj;//预计出厂时间

	public String getFj() {
		return fj;
	}

	public void setFj(String fj) {
		this.fj = fj;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public String getCz() {
		return cz;
	}

	public void setCz(String cz) {
		this.cz = cz;
	}

	public String getTel1() {
		return tel1;
	}

	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getYy() {
		return yy;
	}

	public void setYy(String yy) {
		this.yy = yy;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getZsbw() {
		return zsbw;
	}

	public void setZsbw(String zsbw) {
		this.zsbw = zsbw;
	}

	public String getZssj() {
		return zssj;
	}

	public void setZssj(String zssj) {
		this.zssj = zssj;
	}

	public String getPdsj() {
		return pdsj;
	}

	public void setPdsj(String pdsj) {
		this.pdsj = pdsj;
	}

	public String getYjcsj() {
		return yjcsj;
	}

	public void setYjcsj(String yjcsj) {
		this.yjcsj = yjcsj;
	}

	public String getJd() {
		return jd;
	}

	public void setJd(String jd) {
		this.jd = jd;
	}

	public String getWd() {
		return wd;
	}

	public void setWd(String wd) {
		this.wd = wd;
	}

	public String getCzsj() {
		return czsj;
	}

	public void setCzsj(String czsj) {
		this.czsj = czsj;
	}

	public String getVIN() {
		return VIN;
	}

	public void setVIN(String vIN) {
		VIN = vIN;
	}

	public String getDdbh() {
		return ddbh;
	}

	public void setDdbh(String ddbh) {
		this.ddbh = ddbh;
	}

	public String getCph() {
		return cph;
	}

	public void setCph(String cph) {
		this.cph = cph;
	}

	public String getCx() {
		return cx;
	}

	public void setCx(String cx) {
		this.cx = cx;
	}

	public String getDdzt() {
		return ddzt;
	}

	public void setDdzt(String ddzt) {
		this.ddzt = ddzt;
	}

	public String getJsy() {
		return jsy;
	}

	public void setJsy(String jsy) {
		this.jsy = jsy;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}


	public String getYsgs() {
		return ysgs;
	}

	public void setYsgs(String ysgs) {
		this.ysgs = ysgs;
	}

	public String getJcdz() {
		return jcdz;
	}

	public void setJcdz(String jcdz) {
		this.jcdz = jcdz;
	}
	
	
}
