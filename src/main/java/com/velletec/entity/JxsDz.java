/*
 * Plain bean for a dealer address record, with a no-argument constructor and a getter and setter
 * for each field. All fields are strings, the coordinates included, and nothing here parses or
 * checks them.
 */
package com.velletec.entity;

/**
 * 经销商地址对象
 */
public class JxsDz {

	/**
	 * 地址编号
	 */
	private String id;

	/**
	 * 地址类型
	 */
	private String xz;

	/**
	 * 名称
	 */
	private String ewmc;

	/**
	 * 详细地址
	 */
	private String dz;

	/**
	 * 审核状态
	 */
	private String zt;

	/**
	 * 审核标志
	 */
	private String sx;

	/**
	 * 登记坐标
	 */
	private String djgpsx;

	/**
	 * Second coordinate of the registered position, read and written together with djgpsx.
	 */
	private String djgpsy;

	public JxsDz() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getXz() {
		return xz;
	}

	public void setXz(String xz) {
		this.xz = xz;
	}

	public String getEwmc() {
		return ewmc;
	}

	public void setEwmc(String ewmc) {
		this.ewmc = ewmc;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public String getSx() {
		return sx;
	}

	public void setSx(String sx) {
		this.sx = sx;
	}

	public String getDjgpsx() {
		return djgpsx;
	}

	public void setDjgpsx(String djgpsx) {
		this.djgpsx = djgpsx;
	}

	public String getDjgpsy() {
		return djgpsy;
	}

	public void setDjgpsy(String djgpsy) {
		this.djgpsy = djgpsy;
	}

}
