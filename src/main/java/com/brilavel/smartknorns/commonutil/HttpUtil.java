/*
 * Sends HTTP requests and answers the reply body as text. doGet, post, sendPost and uploadFile
 * each choose a method, content type and body, then pass them to request. request rewrites the
 * host through local, sends the body, reads the whole reply as UTF-8 and turns any exception into
 * null. These calls block the calling thread until the reply arrives or a 10-second timeout
 * passes. The camera serial upload instead goes through one Volley queue shared by the process and
 * reports back through its listeners.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP requests. Each answers the response body, or null when the request fails. Every URL's
 * host goes through CommonMap's address setting.
 */
public class HttpUtil {

	private static final String CAMERA_SN_URL = "http://api.vendor.example/camera/uploadSN.php";

	/**
	 * Made by queue on first use, then kept for the life of the process.
	 */
	private static RequestQueue sQueue;

	/**
	 * Synchronized so that two first callers can't each make a queue. The queue is built on the
	 * application context so it does not hold on to an activity.
	 */
	private static synchronized RequestQueue queue(Context context) {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sQueue;
	}

	public static String local(String url) {
		try {
			String host = new URL(url).getHost();
			return url.replaceFirst("//" + host, "//" + CommonMap.address(host));
		} catch (java.net.MalformedURLException e) {
			return url;
		}
	}

	// GET url?params (params already in name=value&... form; "" for none).
	public static String doGet(String url, String params) {
		// A null or empty params sends the bare url, so no stray "?" is added.
		return request("GET", (params == null || params.equals("")) ? url : url + "?" + params, null, null);
	}

	public static String getRequest(String url) {
		return doGet(url, "");
	}

	// POST of a form body already in name=value&... form.
	public static String post(String url, String params) {
		// params must not be null, because getBytes is called on it; HttpInvoker passes ""
		// instead. The bytes use the platform default charset.
		return request("POST", url, "application/x-www-form-urlencoded", params.getBytes());
	}

	public static String post(String url, List<NameValuePair> params) {
		// Joins name=value pairs with '&' and URL-encodes each part as UTF-8; a null value is sent
		// as empty. For example, (a, null) and (b, "x y") give "a=&b=x+y".
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this is not expected to run.
			throw new RuntimeException(e);
		}
		return post(url, body.toString());
	}

	// POST of a raw (JSON) body.
	public static String sendPost(String url, byte[] data) {
		return request("POST", url, "application/json", data);
	}

	/**
	 * Uploads the file fileName (a bare name is in the voice folder, see SoundRecorder) as the multipart part "file", with each param as a text part.
	 */
	public static String uploadFile(String fileName, Map<String, ?> params, String url) {
		// The boundary comes from the current time, so it differs from call to call; it must not
		// appear inside any part.
		String boundary = "----" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			// Each param becomes a text part, and its value goes through String.valueOf, so a null
			// value is sent as the text "null".
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
				out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			// The file part follows all the text parts, and the whole file is read into memory
			// before the request starts.
			File file = SoundRecorder.getRecordFile(fileName);
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The closing boundary carries the trailing "--" that marks the end of the multipart
			// body.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			// A missing file or read error lands in the catch below, so it answers null just like
			// a failed request.
			return request("POST", url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Sends a camera's (encrypted) serial number to the cloud; the answer is encrypted too.
	public static void uploadCameraSN(Context context, String sn, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		uploadCameraSN(context, sn, "0", listener, errorListener);
	}

	// The same, asking the cloud to follow the camera as well.
	public static void uploadCameraSNWithFocus(Context context, String sn, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		uploadCameraSN(context, sn, "1", listener, errorListener);
	}

	/**
	 * sn and focus ("0" or "1") are sent as form fields; Volley calls getParams to encode them as
	 * the POST body. The outcome arrives later through listener or errorListener, not as a return
	 * value.
	 */
	private static void uploadCameraSN(Context context, String sn, String focus,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sn", sn);
		params.put("focus", focus);
		queue(context).add(new StringRequest(Request.Method.POST, local(CAMERA_SN_URL),
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}

	/**
	 * Opens the rewritten url with 10-second connect and read timeouts. It writes body only when
	 * it is non-null (GETs pass null), then reads the whole reply and decodes it as UTF-8.
	 */
	private static String request(String method, String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(local(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			// getInputStream throws for an HTTP error status of 400 or above, so such replies also
			// come back as null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnects on every path, success or failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
