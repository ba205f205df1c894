// Stand-in for the Facebook SDK's Response: what a stand-in Request hands to its callback; no Facebook service is reached.
package com.facebook;

public class Response {

	private final Request request;
	private final String errorMessage;

	Response(Request request, String errorMessage) {
		this.request = request;
		this.errorMessage = errorMessage;
	}

	public Request getRequest() {
		return request;
	}

	/** Null on success. */
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "{Response error:" + errorMessage + "}";
	}
}
