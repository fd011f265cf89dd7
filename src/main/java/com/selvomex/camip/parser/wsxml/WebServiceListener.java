package com.selvomex.camip.parser.wsxml;

public interface WebServiceListener {
	/**
	 * Called when a request ends. caller is the object handed to setCaller on the connection
	 * (not the response); statusCode is the HTTP status, or -1 when the request failed, and
	 * body is the response body, or null when the request failed.
	 */
	void onWebServiceResponse(Object caller, int statusCode, String body);
}
