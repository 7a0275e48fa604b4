/*
 * Same three public null-initialised strings as JcqxEntity, vin, jcsj and zt, with plain accessors
 * and no behaviour of its own.
 */
package com.velletec.entity;

public class JieCheEntity {
	
	public String vin;
	public String jcsj;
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
