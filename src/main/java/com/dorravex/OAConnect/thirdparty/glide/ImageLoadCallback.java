/*
 * onResult forwards each result to onLoaded, which does nothing unless a subclass overrides it.
 */
package com.dorravex.OAConnect.thirdparty.glide;

public abstract class ImageLoadCallback<T> {

	public void onResult(T result) {
		onLoaded(result);
	}

	public void onLoaded(T result) {
	}
}
