/*
 * Groups an Apache HttpClient, one HttpRequestBase and a free-form type string in a mutable
 * holder; the constructor sets all three, and each setter can replace its field later without any
 * check.
 */
package com.velletec.common.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public class TaskRequest {

	private HttpClient client;
	private HttpRequestBase request;
	private String type;
	
	public HttpClient getClient() {
		return client;
	}
	public void setClient(HttpClient client) {
		this.client = client;
	}
	public HttpRequestBase getRequest() {
		return request;
	}
	public void setRequest(HttpRequestBase request) {
		this.request = request;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public TaskRequest(HttpClient client, HttpRequestBase request, String type) {
		super();
		this.client = client;
		this.request = request;
		this.type = type;
	}
	
}
