/*
 * Holds two private strings, djgpsx and djgpsy, both initialised empty and reachable only through
 * plain getters and setters.
 */
package com.velletec.entity;

public class UserResult {
	
	private String djgpsx = "";
	private String djgpsy = "";
	
	public String getDjgpsy() {
		return djgpsy;
	}
	public void setDjgpsy(String djgpsy) {
		this.djgpsy = djgpsy;
	}
	public String getDjgpsx() {
		return djgpsx;
	}
	public void setDjgpsx(String djgpsx) {
		this.djgpsx = djgpsx;
	}
	
	

}
