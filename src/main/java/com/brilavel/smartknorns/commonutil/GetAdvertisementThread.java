package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.URL;

/**
 * Run as a thread, fetches the advert settings (json) from the url and posts them to the handler
 * as message 25123001. getImage fetches one advert image and posts the bitmap with the given
 * what. Nothing is posted when a fetch fails.
 */
public class GetAdvertisementThread extends Thread {

	public static final int MSG_ADVERTISEMENT = 25123001;

	private Context context;
	private String url;
	private Handler handler;

	public GetAdvertisementThread() {
	}

	public GetAdvertisementThread(Context context, String url, Handler handler) {
		this.context = context;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		String result = HttpUtil.getRequest(url);
		if (result != null) {
			handler.sendMessage(Message.obtain(handler, MSG_ADVERTISEMENT, result));
		}
	}

	// fileName names the advert (banner, shortcut, recommended scene) in the log.
	public void getImage(final String imageUrl, final Handler imageHandler, final String fileName, final int what) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(HttpUtil.local(imageUrl)).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						imageHandler.sendMessage(Message.obtain(imageHandler, what, bitmap));
					}
				} catch (Exception e) {
					LogUtil.logMsg(null, "advertisement " + fileName + " not loaded: " + e);
				}
			}
		}.start();
	}
}
