package com.selvomex.camip.parser.wsxml;

public interface WebServiceListener {
	/**
	 * The response arrives as Object, so the receiver must cast it to the type it expects.
	 */
	void onWebServiceResponse(Object response, int TYPE_OF_WEBSERVICE, String LOCATION);
}
