/*
 * Sends the lock SDK's HTTP requests through one shared instance. Form posts, multipart uploads,
 * image fetches and file downloads each run as a task on a small thread pool, and every listener
 * call is posted back to the main looper. Each task opens its connection through open, which
 * applies the timeouts and headers. Text answers pass through readAll and deliverText, which
 * builds the listener's list. A non-200 answer or any exception in a task ends in fail, or in
 * onFailure for downloads. getInstance must be called to get the object that sends the requests.
 */
package com.base.util.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.base.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests of the lock SDK's server. Each request runs on a background thread and its
 * listener is called on the main thread. A failure is reported with level 6.
 */
public class NoHttpUtil {
    /**
     * Tag of the log lines written for failed requests and downloads.
     */
    private static final String tag = NoHttpUtil.class.getSimpleName();
    /**
     * The single instance, made by the first getInstance call and kept afterwards.
     */
    private static NoHttpUtil instance;
    /**
     * The application context rather than the caller's, so the long-lived instance holds no
     * activity.
     */
    private final Context context;
    /**
     * At most three requests run at once; further ones wait in the pool's queue until a thread is
     * free.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Posts results to the main thread, where every listener method runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NoHttpUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot both create an instance; the context given to later calls
     * is ignored.
     */
    public static synchronized NoHttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NoHttpUtil(context);
        }
        return instance;
    }

    /**
     * True only when the system reports an active, connected network; a missing
     * ConnectivityManager gives false.
     */
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Answer of a request. With a result class the JSON answer becomes a list of that class;
     * without one the list holds the answer text (or, for an image, the Bitmap) as its only item.
     */
    public static abstract class CommonResponseListener {
        /**
         * Read by deliverText; null selects the plain text list.
         */
        private Class clazz;

        public CommonResponseListener() {
        }

        public CommonResponseListener(Class clazz) {
            this.clazz = clazz;
        }

        /**
         * message is always empty for the requests sent here.
         */
        public abstract void requestSuccess(List list, String message);

        /**
         * error is 6 for every failure reported here.
         */
        public abstract void requestFailed(String errorMsg, int error);
    }

    public interface DownloadResponseListener {
        /**
         * @param s the whole path of the saved file
         */
        void onSuccess(String s);

        /**
         * i is the whole percentage done; each value is sent at most once per download.
         */
        void onProgress(int i);

        /**
         * i is always 6; s is the exception's message, or "null" when it has none.
         */
        void onFailure(String s, int i);
    }

    /**
     * The fields are posted as for asyncPostStringNoEncryptRequest: the callers do not tell the
     * server's encryption, so none is applied.
     */
    public void asyncPostStringEncryptRequest(String url, Map<String, String> headers, Map<String, String> data,
                                              CommonResponseListener listener) {
        asyncPostStringNoEncryptRequest(url, headers, data, listener);
    }

    public void asyncPostStringNoEncryptRequest(final String url, final Map<String, String> headers,
                                                final Map<String, String> data, final CommonResponseListener listener) {
        // Runs on a pool thread; the listener is called later on the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url, headers);
                    // Output and the request properties must be set before getOutputStream, which
                    // opens the connection.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    // The body is sent as UTF-8, e.g. {a="x y"} is sent as "a=x+y".
                    out.write(formBody(data).getBytes("UTF-8"));
                    out.close();
                    // readAll inside deliverText throws on a non-200 answer, so that answer
                    // reaches fail.
                    deliverText(conn, listener);
                } catch (Exception e) {
                    fail(listener, e);
                }
            }
        });
    }

    public void sendImageRequest(final String url, final CommonResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // open sets no method, so the image is fetched with GET, HttpURLConnection's
                    // default.
                    HttpURLConnection conn = open(url, null);
                    byte[] bytes = readAll(conn);
                    // decodeByteArray gives null when the bytes are not an image it can decode;
                    // that case is reported as a failure below.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        fail(listener, new IOException("not an image: " + url));
                        return;
                    }
                    final List list = new ArrayList();
                    list.add(bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.requestSuccess(list, "");
                        }
                    });
                } catch (Exception e) {
                    fail(listener, e);
                }
            }
        });
    }

    /**
     * Posts the fields and the file as multipart form data, the file under the part name key.
     */
    public void uploadFile(final String url, final Map<String, String> data, final String key, final File file,
                           final CommonResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The boundary is built from the current time, so it is unlikely to appear
                    // inside the parts.
                    String boundary = "----" + System.currentTimeMillis();
                    HttpURLConnection conn = open(url, null);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    // Each field becomes its own part ahead of the file part; a null map sends
                    // only the file.
                    if (data != null) {
                        for (Map.Entry<String, String> entry : data.entrySet()) {
                            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                        }
                    }
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The file is copied in 4096-byte chunks; a missing file throws here and
                    // reaches fail.
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    // The closing boundary ends with two dashes, which marks the end of the form
                    // for the server.
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    deliverText(conn, listener);
                } catch (Exception e) {
                    fail(listener, e);
                }
            }
        });
    }

    /**
     * Saves the answer as savePath/fileName, reporting the percentage done while it downloads.
     */
    public void download(final String url, final String savePath, final String fileName,
                         final DownloadResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url, null);
                    // A non-200 answer throws before any directory or file is created.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("http " + conn.getResponseCode());
                    }
                    // getContentLength gives -1 when the server sends no length; in that case no
                    // progress is reported.
                    long total = conn.getContentLength();
                    File dir = new File(savePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // An existing file of that name is overwritten.
                    final File file = new File(dir, fileName);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    long done = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // E.g. 1500 of 3000 bytes gives 50; long arithmetic keeps done * 100
                            // from overflowing for large files.
                            final int percent = (int) (done * 100 / total);
                            // Posting only when the percentage changes avoids one post per
                            // 4096-byte chunk.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(percent);
                                    }
                                });
                            }
                        }
                    }
                    out.close();
                    in.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Called after both streams are closed, so the file is complete when
                            // onSuccess runs.
                            listener.onSuccess(file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    LogUtil.e(tag, "download: " + e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(String.valueOf(e.getMessage()), 6);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens without connecting, with a 15 s connect timeout, a 30 s read timeout and each header
     * set as a request property. Callers set the method and the body afterwards.
     */
    private HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return conn;
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined with &, in the map's iteration order. A
     * null value is sent empty, e.g. {a=null, b="1"} gives "a=&b=1" when a comes first.
     */
    private static String formBody(Map<String, String> data) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    /**
     * Reads the whole answer into memory; getResponseCode sends the request if it has not been
     * sent yet.
     */
    private static byte[] readAll(HttpURLConnection conn) throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("http " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private void deliverText(HttpURLConnection conn, final CommonResponseListener listener) throws IOException {
        String body = new String(readAll(conn), "UTF-8");
        final List list;
        // A body that is not JSON makes the parser throw here, on the pool thread, so the caller's
        // catch turns it into requestFailed.
        if (listener.clazz != null) {
            list = BeanUtil.antiSerializationJsonString(body, listener.clazz);
        } else {
            list = new ArrayList();
            list.add(body);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.requestSuccess(list, "");
            }
        });
    }

    /**
     * Logs the message and reports it with code 6 on the main thread; an exception without a
     * message gives "null".
     */
    private void fail(final CommonResponseListener listener, final Exception e) {
        LogUtil.e(tag, "request failed: " + e.getMessage());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.requestFailed(String.valueOf(e.getMessage()), 6);
            }
        });
    }
}
