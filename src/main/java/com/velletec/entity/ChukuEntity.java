/*
 * Holds four public strings, vin, jcsj, cksj and ckzt, each initialised to an empty string so the
 * getters return "" rather than null before any set; the setters assign directly.
 */
package com.velletec.entity;

public class ChukuEntity {

	public String vin = "";
	public String jcsj = "";
	public String cksj = "";
	public String ckzt = "";
	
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
	public String getCksj() {
		return cksj;
	}
	public void setCksj(String cksj) {
		this.cksj = cksj;
	}
	public String getCkzt() {
		return ckzt;
	}
	public void setCkzt(String ckzt) {
		this.ckzt = ckzt;
	}
	
	
	
	
}
