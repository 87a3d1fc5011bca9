package com.brilavel.smartknorns.commonutil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLs of the weather service (answers showapi_res_code / showapi_res_body json); HttpUtil reads
 * them through CommonMap's address setting.
 */
public class WebWeatherUtil {

	private static final String WEATHER_URL = "http://weather-api.example/";

	// Weather of a city or area name.
	public static String buildUrlByArea(String area) {
		try {
			return WEATHER_URL + "area-to-weather?needMoreDay=0&area=" + URLEncoder.encode(area, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	// Weather at a (bd09ll) location.
	public static String buildUrlByCoordinate(double longitude, double latitude) {
		return WEATHER_URL + "gps-to-weather?needMoreDay=0&from=5&lng=" + longitude + "&lat=" + latitude;
	}
}
