/*
 * Single-method callback that RequestHelper invokes on the main thread with each delivered result.
 */
package com.dorravex.OAConnect.net;

public interface NetworkCallBack {
	public void networkCallBack(ResponseWrapper responseWrapper);
}
