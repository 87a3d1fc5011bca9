package com.brilavel.smartknorns.commonutil;

public class WeixinUtil {

	// The raw json answer (holding "access_token") of the WeChat token request; null on failure.
	public static String getWeixinToken(String appId, String appSecret) {
		return HttpUtil.doGet("https://api.weixin.qq.com/cgi-bin/token",
				"grant_type=client_credential&appid=" + appId + "&secret=" + appSecret);
	}
}
