/*
 * Three public strings, vin, xsqxsj and zt, start null; the getters and setters read and write
 * them with no checks.
 */
package com.velletec.entity;

/**
 * 销售确认
 *
 */
public class XsqxEntity {

	
	public String vin;
	
	public String xsqxsj;
	
	public String zt;

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getXsqxsj() {
		return xsqxsj;
	}

	public void setXsqxsj(String xsqxsj) {
		this.xsqxsj = xsqxsj;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}
	
	
	
}
