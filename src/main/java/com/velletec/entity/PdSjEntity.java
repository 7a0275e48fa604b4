/*
 * Bean holding one stocktake batch time, stored in the string field url.
 */
package com.velletec.entity;

/**
 * 盘点批次时间
 */
public class PdSjEntity {

	/**
	 * 批次时间
	 */
	private String url;

	public PdSjEntity() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
