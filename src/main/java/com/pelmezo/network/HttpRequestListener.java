package com.pelmezo.network;

/**
 * Http请求返回数据的回调接口
 */
public interface HttpRequestListener {
	/**
	 * Called on the main thread when the request ends: with the response text, or with null and
	 * the failure (an error status comes as an HttpResponseException).
	 */
	void onHttpResponse(String response, Exception error);
}
