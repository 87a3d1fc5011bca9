package com.brilavel.smartknorns.commonutil;

import android.content.Context;

import com.brilavel.smartknorns.database.model.SceneImage;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * Fetches another user's name and face image (Base64) for the shared scenes and keeps them as a
 * SceneImage, where the scene list looks them up by userid.
 */
public class LoadUserImage extends Thread {

	private static final String USER_IMAGE_URL = "http://app.vendor.example/userImage.php";

	private Context context;
	private String userid;

	public LoadUserImage(Context context, String userid) {
		this.context = context;
		this.userid = userid;
	}

	@Override
	public void run() {
		String result = HttpUtil.post(USER_IMAGE_URL, "userid=" + userid);
		if (result == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			SceneImage image = new SceneImage();
			image.setUserid(userid);
			image.setUsername(object.getString("username"));
			image.setData(object.getString("data"));
			FinalDb.create(context).save(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
