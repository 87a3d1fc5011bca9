/*
 * Runs the launch advert screen and always ends on LoginOrRegistActivity. onCreate reads the
 * stored update record and checks today's show count against maxcount. If there is no record, or
 * the limit is reached, it goes straight to login. Otherwise init wires a skip text and an image
 * that opens clickurl. getImage then does one of two things. It can show the cached image, raise
 * today's count and go on to login after 2 s. Or it can download the image on a background thread
 * for a later launch and go to login at once. isOpen marks that the user chose to leave; onPause
 * finishes the screen unless it is set.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.database.dao.UpdateAppDao;
import com.brilavel.smartknorns.database.model.UpdateAppModel;
import com.brilavel.smartknorns.event.UserLoginValidateEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("all")
public class LoadingActivity extends RootActivity {

	private ImageView imageView;
	private TextView tg_txt;
	private Bitmap bitmap = null;
	/**
	 * Download address taken from the record in onCreate; init and getImage read it afterwards.
	 */
	private String path = "";
	private static final int GETIMAGE = 1234;
	/**
	 * Tail of the image address used in the cache file name; see init for how it is cut.
	 */
	private String fileNameSuffix = "";
	/**
	 * Set true when the user taps skip or the image, which stops onPause from finishing and stops
	 * the timer from opening login.
	 */
	private boolean isOpen;
	private String clickurl;
	/**
	 * The first onResume is the initial display; any later one means the user came back, for
	 * example from the browser opened by the image.
	 */
	private int resumeCount = 0;
	/**
	 * Boolean.parseBoolean gives true only for "true", in any case; any other value, null
	 * included, hides the advert.
	 */
	private boolean isShow;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().unregister(this, UserLoginValidateEvent.class);
		resumeCount++;
		if (resumeCount > 1) {
			startActivity(new Intent(this, LoginOrRegistActivity.class));
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isOpen
		if (!isOpen) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOpen = false;
		EventBus.getDefault().unregister(this, UserLoginValidateEvent.class);
		UpdateAppModel appModel = UpdateAppDao.getUpdateAppModel(this);
		if (appModel != null) {
			String maxcount = appModel.getMaxcount();

			String nowDate = DateUtil.getNowDate("yyyy-MM-dd");
			// The count is stored under today's date, so each day starts again at 0.
			int showCount = LocalInfoUtil.getIntValueFromSP(this, "advertiseCount" , nowDate);
			LogUtil.logMsg(this, "======Loading=showCount92====" + showCount);
			// Example: maxcount "3" and 3 shows today goes to login; finish is left to onPause
			// because isOpen is still false.
			if (showCount >= Integer.parseInt(maxcount)) {
				startActivity(new Intent(this, LoginOrRegistActivity.class));
				return;
			}
			path = appModel.getDownurl();
			clickurl = appModel.getClickurl();
			isShow = Boolean.parseBoolean(appModel.getIsShow());
			// The layout is inflated only on the advert path, and init looks up its views.
			setContentView(R.layout.pic_load);
			init();
		} else {
			startActivity(new Intent(this, LoginOrRegistActivity.class));
		}
	}

	/**
	 * 加载图片
	 */
	private void init() {
		try {
			tg_txt = (TextView) findViewById(R.id.tg_txt);
			tg_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before finishing so the 2 s timer does not start login a second time.
					isOpen = true;
					Intent intent = new Intent(LoadingActivity.this, LoginOrRegistActivity.class);
					startActivity(intent);
					finish();
				}
			});
			imageView = (ImageView) findViewById(com.base.R.id.image);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty clickurl makes the tap do nothing. Otherwise isOpen keeps
					// the screen alive while the viewer is open, and coming back triggers the
					// second onResume.
					if (clickurl != null && !"".equals(clickurl)) {
						LogUtil.logMsg(null, "clickurl = " + clickurl);
						isOpen = true;
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(clickurl);
						intent.setData(content_url);
						startActivity(intent);
					}

				}
			});
			// Takes the last four characters before the final dot plus the extension:
			// ".../banner.png" has its dot at 6 within "banner.png", giving "nner.png".
			fileNameSuffix = path.substring(path.lastIndexOf(".") - 4);
			getImage(path);
		} catch (Exception e) {
			// Any failure in the view lookups or the suffix cut falls back to login.
			startActivity(new Intent(LoadingActivity.this, LoginOrRegistActivity.class));
		}
	}

	/**
	 * 读取本地 如果没有本地图片 读取网络图片
	 * 
	 * @param uri
	 */
	private void getImage(final String uri) {
		final File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/norvoro/temp/active_loadind" + fileNameSuffix);
		if (file.exists()) {
			// 加载广告存在 开始倒数
			if (!isShow) {
				startActivity(new Intent(LoadingActivity.this, LoginOrRegistActivity.class));
			} else {
				try {
					FileInputStream cachedInput = new FileInputStream(file);
					try {
						bitmap = BitmapFactory.decodeStream(cachedInput);
					} finally {
						closeQuietly(cachedInput);
					}
					if (bitmap != null) {
						imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
						String nowDate = DateUtil.getNowDate("yyyy-MM-dd");
						int showCount = LocalInfoUtil.getIntValueFromSP(LoadingActivity.this, "advertiseCount", nowDate);
						// On the first show of a day the whole advertiseCount store is cleared, so
						// entries for past dates are dropped. Then 0 becomes 1 and is saved.
						if (showCount == 0){
							LocalInfoUtil.clearValues(LoadingActivity.this, "advertiseCount");
						}
						LocalInfoUtil.saveValue(this, "advertiseCount", nowDate, ++showCount);

					} else {
						// An image that cannot be decoded is deleted; the recursive call then
						// takes the download branch because the file is gone.
						file.delete();
						getImage(uri);
						return;
					}
					// One run after 2000 ms opens login unless the user has already left, and the
					// timer then cancels itself.
					Timer checkStatusTimer = new Timer();
					checkStatusTimer.schedule(new TimerTask() {
						public void run() {
							if (!isOpen) {
								Intent intent = new Intent(LoadingActivity.this, LoginOrRegistActivity.class);
								startActivity(intent);
							}
							checkStatusTimer.cancel();
						}
					}, 2000);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this,getResources().getString(R.string.file_is_not_found_1220),Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// 图片不存在 在子线程下载图片
			deleteFilesByDirectory(new File(Environment
					.getExternalStorageDirectory().getPath() + "/norvoro/temp/"));

			new Thread(new Runnable() {

				@Override
				public void run() {
					URL url = null;
					try {
						url = new URL(com.brilavel.smartknorns.commonutil.HttpUtil.local(uri));
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
						return;
					}
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						InputStream inputStream = conn.getInputStream();
						File file = new File(Environment.getExternalStorageDirectory().getPath() + "/norvoro/temp/active_loadind" + fileNameSuffix);
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						FileOutputStream fileOutputStream = null;
						try {
							fileOutputStream = new FileOutputStream(file);
							// Copies in 1024-byte chunks until read returns -1.
							byte[] dataArray = new byte[1024];
							int len;
							while ((len = inputStream.read(dataArray)) > 0) {
								fileOutputStream.write(dataArray, 0, len);
							}
							fileOutputStream.flush();
							fileOutputStream.close();
							inputStream.close();
							conn.disconnect();
							FileInputStream fileinput = new FileInputStream(file);
							// The decoded bitmap is kept in the field but not shown in this run; a
							// later launch finds the cached file.
							bitmap = BitmapFactory.decodeStream(fileinput);
							fileinput.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// The partial file is removed so that a broken download is not taken
							// as cached next time.
							if (file.exists())
								file.delete();
						} finally {
							// Closing again is harmless; closeQuietly skips null, which covers a
							// failure before the output stream opened.
							closeQuietly(fileOutputStream);
							closeQuietly(inputStream);
							conn.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// Login starts at once, without waiting for the download thread.
			startActivity(new Intent(LoadingActivity.this, LoginOrRegistActivity.class));
		}
	}

	/**
	 * Deletes only direct children whose names contain "active_loadind". It does nothing if the
	 * directory is missing or listing it returns null.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			File[] items = directory.listFiles();
			if (items == null) {
				return;
			}
			for (File item : items) {
				if (item.getName().contains("active_loadind")) {
					item.delete();
				}
			}
		}
	}

	/**
	 * Closes the stream and prints any IOException instead of throwing it.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initHongMiHeader() {
	}

	/**
	 * Sleeps 3000 ms on its own thread, then finishes the activity.
	 */
	class FinishThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	@Override
	public void doReceive(Intent intent) {
	}

	/**
	 * GETIMAGE messages rerun getImage with the string form of msg.obj; other what values are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETIMAGE:
				getImage(msg.obj.toString());
				break;
			}
		};
	};

	/**
	 * Empty override, so Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
