package com.brilavel.smartknorns.commonutil;

// POSTs the form body (null for none) and answers the response body, or null on failure.
public class HttpInvoker {

	public static String httpPost(String url, String params, String charset) {
		return HttpUtil.post(url, params == null ? "" : params);
	}
}
