/*
 * Four public strings, vin, jcsj, pdsj and pdzt, each initialised to an empty string so the
 * getters return "" rather than null before any set; the accessors read and write the fields
 * directly.
 */
package com.velletec.entity;

public class PanDianEntity {
	
	public String vin = "";
	public String jcsj = "";
	public String pdsj = "";
	public String pdzt = "";
	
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
	public String getPdsj() {
		return pdsj;
	}
	public void setPdsj(String pdsj) {
		this.pdsj = pdsj;
	}
	public String getPdzt() {
		return pdzt;
	}
	public void setPdzt(String pdzt) {
		this.pdzt = pdzt;
	}
	
	

}
