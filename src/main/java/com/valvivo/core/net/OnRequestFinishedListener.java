/*
 * Callback that receives a finished request's response as a single JSON string.
 */
package com.valvivo.core.net;

public interface OnRequestFinishedListener {
	void onRequestFinished(String json );
}
