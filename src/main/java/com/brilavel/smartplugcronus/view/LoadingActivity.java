/*
 * Shows a splash image before moving on to the login screen. onCreate reads the "url" and "isShow"
 * extras, and init derives a file suffix from the URL before calling getImage. On a cache miss,
 * getImage downloads the image on a background thread into a fixed file under external storage and
 * goes to LoginActivity at once. On a cache hit with isShow true, it shows the cached image and
 * schedules the switch for five seconds later. The skip text and that delayed task share isOpen,
 * so a tap stops the timer from starting LoginActivity again.
 */
package com.brilavel.smartplugcronus.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 欢迎界面
 */
public class LoadingActivity extends Activity {
	private FrameLayout frameLayout;
	private TextView tg_txt;
	/**
	 * Set to true by the skip tap and checked by the delayed task, so only one path starts
	 * LoginActivity once the tap has happened.
	 */
	private boolean isOpen;
	private Bitmap bitmap = null;
	private String path = "";
	/**
	 * Suffix for the cache file name, taken from the URL by init.
	 */
	private String hzm = "";
	private boolean isShow;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOpen = false;
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		path = bundle.getString("url");
		isShow = bundle.getBoolean("isShow");
		setContentView(R.layout.pic_load);
        
		tg_txt = (TextView) findViewById(R.id.tg_txt);
		tg_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isOpen = true;
				Intent mainIntent = new Intent(LoadingActivity.this,
						LoginActivity.class);
				LoadingActivity.this.startActivity(mainIntent);
				LoadingActivity.this.finish();
			}
		});
		init();
	}

	private void init() {

		try {
			frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			hzm = path.substring(path.lastIndexOf(".") - 1);
			getImage(path);
		} catch (Exception e) {

		}
	}

	/**
	 * 删除一个文件夹中的所有文件
	 * 
	 * @param directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		// Deletes only the direct children; a subfolder that still holds files is not removed,
		// because File.delete fails on non-empty directories.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * get the picture from the url
	 * 
	 * @param picPath
	 */
	private void getImage(final String picPath) {
		final String uri = picPath;
		final File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/norvoro/temp/active_loadind" + hzm);
		// A cache miss clears the temp folder first, so images cached under an older suffix do not
		// pile up.
		if (!file.exists()) {
			deleteFilesByDirectory(new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/norvoro/temp/"));
			// The download runs off the main thread. The activity finishes right after starting
			// it, so the image is only shown on a later launch, once the file exists.
			new Thread(new Runnable() {
				@Override
				public void run() {
					URL url = null;
					try {
						url = new URL(uri);

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
						return;
					}
					try {
						HttpURLConnection bCon = (HttpURLConnection) url
								.openConnection();
						bCon.connect();
						InputStream is = bCon.getInputStream();
						File bufFile = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/norvoro/temp/active_loadind" + hzm);
						if (!bufFile.getParentFile().exists()) {
							bufFile.getParentFile().mkdirs();
						}
						if (!bufFile.exists()) {
							try {
								bufFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(bufFile);
							byte[] buffer = new byte[1024];
							int count = -1;
							// read returns -1 at end of stream, which ends the loop.
							while ((count = is.read(buffer)) > 0) {
								System.out.println("ffd " + count);
								fos.write(buffer, 0, count);

							}
							fos.flush();
							fos.close();
							is.close();
							bCon.disconnect();
							FileInputStream fis = new FileInputStream(bufFile);//读取本地文件 
							bitmap  = BitmapFactory.decodeStream(fis); 
							fis.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// Removes a partly written file, so the next launch does not take it
							// as a finished cache hit.
							if (bufFile.exists()) {
								bufFile.delete();
							}
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							bCon.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}).start();
			Intent mainIntent = new Intent(this, LoginActivity.class);
			startActivity(mainIntent);
			this.finish();
		} else {
			// With isShow false, an existing cache is ignored and the login screen opens at once.
			if(!isShow)
			{
				Intent mainIntent = new Intent(this, LoginActivity.class);
				startActivity(mainIntent);
				this.finish();
			}
			else
			{
				try {
					FileInputStream fis = new FileInputStream(file);
					bitmap  = BitmapFactory.decodeStream(fis); 
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A null bitmap means the file could not be decoded. Deleting it makes
					// file.exists() false, so the recursive call takes the download branch.
					if (bitmap != null) {
						ImageView img;
						img = (ImageView) frameLayout.findViewById(R.id.image);
						img.setImageBitmap(bitmap);
					} else {
						file.delete();
						getImage(picPath);
						return;
					}
					// Created on the main thread, so the runnable is posted to the main looper
					// after 5000 ms.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// execute the task
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Skips the start if the user already tapped through.
									if (!isOpen) {
										Intent mainIntent = new Intent(
												LoadingActivity.this,
												LoginActivity.class);
										LoadingActivity.this
												.startActivity(mainIntent);
										LoadingActivity.this.finish();
									}
								}
							}).start();
						}
					}, 5000);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Shows a short "file not found" toast and stays on this screen, because no
					// timer was posted.
					Toast.makeText(this, "文件没找到！", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}

	}

}
