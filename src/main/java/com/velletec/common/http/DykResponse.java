package com.velletec.common.http;

/**
 * Result that DykHttpTask posts to its handler: whether a response arrived, its body, the server's
 * errorCode/errorMsg for 400 and 500, and whether the status was not 200.
 */
public class DykResponse {

	private boolean ok;
	private String body;
	private String errorCode;
	private String errorMsg;
	private boolean stateError;

	public DykResponse(boolean ok, String body, String errorCode, String errorMsg, boolean stateError) {
		this.ok = ok;
		this.body = body;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.stateError = stateError;
	}

}
