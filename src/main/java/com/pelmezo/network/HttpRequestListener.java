package com.pelmezo.network;

/**
 * Http请求返回数据的回调接口
 */
public interface HttpRequestListener {
}
