/*
 * Bean for a service-outlet lookup: url carries the result flag and text carries the outlet or a
 * message, both as plain strings.
 */
package com.velletec.entity;

/**
 * 服务保底网查询结果
 */
public class ResultInfo {

	/**
	 * 结果标志，"0" 时 text 为提示信息
	 */
	private String url;

	/**
	 * 保底网点或提示信息
	 */
	private String text;

	public ResultInfo() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
