package com.pelmezo.network;

/**
 * 简单的网络请求包装类
 */
public class JwHttpRequest {

	/**
	 * Request method codes for type; the two-argument constructor picks GET.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	private String url;
	private int type;
	private HttpRequestListener requestListener;

	/**
	 * @param url
	 * @param requestListener
	 */
	public JwHttpRequest(String url, HttpRequestListener requestListener) {
		this(url, GET, requestListener);
	}

	/**
	 * type is stored as given and is not checked against GET or POST.
	 */
	public JwHttpRequest(String url, int type, HttpRequestListener requestListener) {
		this.url = url;
		this.type = type;
		this.requestListener = requestListener;
	}

	public void startAsyncRequest() {
	}
}
