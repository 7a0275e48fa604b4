package com.velletec.common.http;

import org.apache.http.HttpResponse;

/**
 * Wraps the HttpResponse of one DykHttpTask or DykImageTask request.
 */
public class TaskResponse {

	private HttpResponse response;

	public TaskResponse(HttpResponse response) {
		this.response = response;
	}

	public HttpResponse getResponse() {
		return response;
	}

}
