// Stand-in for the Facebook SDK's Response: what a stand-in Request hands to its callback; no Facebook service is reached.
package com.facebook;

public class Response {

	/** Null on success. */
	private final String errorMessage;

	Response(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{Response error:" + errorMessage + "}";
	}
}
