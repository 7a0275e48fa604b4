/*
 * Single-string holder that AddDizhiFragment fills through fastjson from the type list reply.
 */
package com.velletec.entity;

/**
 * 地址类型
 * */
public class Jxsxz {

	/**
	 * 地址类型
	 * */
	private String xz;

	public String getXz() {
		return xz;
	}

	public void setXz(String xz) {
		this.xz = xz;
	}
	
	
}
