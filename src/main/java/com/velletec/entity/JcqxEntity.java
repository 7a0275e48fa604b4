/*
 * Three public strings, vin, jcsj and zt, left null until set, readable and writable either
 * directly or through the plain getters and setters.
 */
package com.velletec.entity;

/**
 * 接车确认对象
 */
public class JcqxEntity {
	
	/**
	 * 车架号
	 */
	public String vin;
	
	/**
	 * 接车时间
	 */
	public String jcsj;
	
	/**
	 * 接车状态
	 */
	public String zt;

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getJcsj() {
		return jcsj;
	}

	public void setJcsj(String jcsj) {
		this.jcsj = jcsj;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}
	
	
	
}
