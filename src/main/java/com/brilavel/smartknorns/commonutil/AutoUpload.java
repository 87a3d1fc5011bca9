package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Handler;

import com.brilavel.smartknorns.commonutil.synchronization.UploadUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Cloud sync started by the app itself (not by the user): UploadUtil without its dialogs and
 * toasts, and the usage points.
 */
public class AutoUpload {

	private static final String POINT_URL = "http://app.vendor.example/point.php";

	public static void upLoad(Context context, String userid) {
		new UploadUtil(context, false).upload();
	}

	public static void downLoad(Context context, Handler handler, String userid) {
		new UploadUtil(context, false).download();
	}

	// Counts one use of a feature (type and name as the callers give them) for the user.
	public static void addPoint(Context context, final String userid, final String type, final String name,
			Handler handler) {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("name", name));
				HttpUtil.post(POINT_URL, params);
			}
		}.start();
	}
}
