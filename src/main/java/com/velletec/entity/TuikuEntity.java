/*
 * Bean for one stock-return record: the VIN, the return time and the return category, each a
 * string with its own getter and setter.
 */
package com.velletec.entity;

/**
 * 退库对象
 */
public class TuikuEntity {

	/**
	 * 车架号
	 */
	private String vin;

	/**
	 * 退库时间
	 */
	private String tksj;

	/**
	 * 退库分类
	 */
	private String fl;

	public TuikuEntity() {
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getTksj() {
		return tksj;
	}

	public void setTksj(String tksj) {
		this.tksj = tksj;
	}

	public String getFl() {
		return fl;
	}

	public void setFl(String fl) {
		this.fl = fl;
	}

}
