/*
 * Pairs a ResponseData with the request code it answers.
 */
package com.dorravex.OAConnect.net;

public class ResponseWrapper {
	public int requestCode;
	public ResponseData response;
	
	public ResponseWrapper() {}
}
