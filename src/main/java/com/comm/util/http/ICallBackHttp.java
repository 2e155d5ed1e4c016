/*
 * A one-method callback that hands an HttpUtils reply, whose type varies, back to the screen that
 * asked.
 */
package com.comm.util.http;

/**
 * Receives the reply of an HttpUtils request on the UI thread: the reply text (a String), null
 * when the request failed, or a TransJsonObject when there was no network. Callers parse
 * obj.toString() as JSON.
 */
public interface ICallBackHttp {
	void run(Object obj);
}
