/*
 * Runs a home-screen widget that shows one device at a time from DeviceDao.getAllDeviceForWidget,
 * chosen by "macIndex" in the "widgetValue" preferences. updateAppWidget builds the views and
 * wires each button to a broadcast back to this provider, with the button's click code in a
 * "custom:<n>" data URI. onReceive parses that code and acts on it: plug, light and speech actions
 * start WidgetService, up and down move the index, and speech settings opens an activity. It then
 * partially updates every instance. The rv, devices and dm fields carry state between these calls,
 * and initView draws a device's icon and on/off states into rv.
 */
package com.brilavel.smartknorns.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.brilavel.smartknorns.activity.SpeechSetActivity;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.service.WidgetService;
import com.brilavel.smartplugcronus.R;

import java.util.List;

public class FirstWidgetProvider extends AppWidgetProvider {
	// 定义几个ＣＬＩＣＫ常熟
	private final int CLICK_DEVICE = 0;
	private final int CLICK_LIGHT = 1;
	private final int CLICK_UP = 2;
	private final int CLICK_LOW = 3;
	private final int CLICK_SPEECH = 4;
	private final int CLICK_SPEECHSET = 5;


	/**
	 * Shared by all methods; onReceive creates it only when null, so it otherwise keeps whatever
	 * updateAppWidget or onEnabled last built.
	 */
	private RemoteViews rv;
	private List<DeviceModel> devices;
	private DeviceModel dm;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// 最重要的方法，完成widget窗口小部件的更新。
		//此方法如果出现异常会直接导致整个widget全部更新失败，
		//需要通过logcat　排查
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!===onUpdate");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!===onReceive");
        // 跳转界面，自定义事件处理，文字切换，图片切换，等等
		super.onReceive(context, intent);
		// The list is loaded only when this instance has none yet; updateAppWidget always reloads
		// it.
		if (devices == null) {
			devices = DeviceDao.getAllDeviceForWidget(context);
		}
		SharedPreferences sp = context.getSharedPreferences("widgetValue",
				Context.MODE_PRIVATE);
		int i = sp.getInt("macIndex", 0);// 默认为0
		// With no devices there is nothing to show. A macIndex past the end of a shrunk list
		// falls back to the first device.
		if (devices.isEmpty()) {
			return;
		}
		if (i >= devices.size()) {
			i = 0;
		}
		// dm is set before the click code is handled so plug and light actions target the device
		// currently shown.
		dm = devices.get(i);
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!===onReceive");
		if (rv == null) {
			rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		}

		// Only intents built by getPendingIntent carry this category; other broadcasts skip to the
		// redraw below.
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			Uri data = intent.getData();
			// For example "custom:3" gives the scheme-specific part "3", which is CLICK_LOW.
			int clickTag = Integer
					.parseInt(data.getSchemeSpecificPart());
			if (clickTag == CLICK_DEVICE) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "device");
				bundle.putString("mac", dm.getMac());
				Intent intent1 = new Intent(context, WidgetService.class);
				intent1.putExtras(bundle);
				context.startService(intent1);
				// Shows the loading text and hides the main layout while WidgetService handles the
				// request; they stay that way until later views change them.
				rv.setViewVisibility(R.id.loading_txt, View.VISIBLE);
				rv.setViewVisibility(xm.com.xmuilibrary.R.id.main_layout, View.GONE);
			}
			if (clickTag == CLICK_LIGHT) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "light");
				bundle.putString("mac", dm.getMac());
				Intent intent1 = new Intent(context, WidgetService.class);
				intent1.putExtras(bundle);
				context.startService(intent1);
				rv.setViewVisibility(R.id.loading_txt, View.VISIBLE);
				rv.setViewVisibility(xm.com.xmuilibrary.R.id.main_layout, View.GONE);
			}
			if (clickTag == CLICK_UP) {
				// Wraps forward: with three devices, index 2 becomes 3 and then 0.
				i = i + 1;
				if (i == devices.size()) {
					i = 0;
				}
				// commit writes synchronously, so the next broadcast reads the new index.
				sp.edit().putInt("macIndex", i).commit();
			}
			if (clickTag == CLICK_LOW) {
				// Wraps backward: index 0 becomes -1 and then size - 1, for example 2 with three
				// devices.
				i = i - 1;
				if (i == -1) {
					i = devices.size() - 1;
				}
				sp.edit().putInt("macIndex", i).commit();
			}
			if (clickTag == CLICK_SPEECH) {
				Bundle bundle=new Bundle();
				bundle.putString("type", "speech");
				Intent intent2 = new Intent(context, WidgetService.class);
				intent2.putExtras(bundle);
				context.startService(intent2);
			}
			if(clickTag==CLICK_SPEECHSET)
			{
				Intent intent1 = new Intent(context, SpeechSetActivity.class);
				// NEW_TASK is needed because the activity is started from a broadcast context, not
				// from an activity.
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
			}
		}
		
		// dm is read again because up or down may have changed i.
		dm = devices.get(i);
		rv.setTextViewText(R.id.widgetButton, dm.getName() + "\n" + "("
				+ dm.getMac() + ")");
		initView(dm);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisAppWidget = new ComponentName(context,FirstWidgetProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		// A partial update merges these changes into the existing views, so the click intents set
		// by updateAppWidget stay attached.
		appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, rv);
	}

	/**
	 * Builds fresh views for one widget instance and reloads the device list. An index past the
	 * end falls back to the first device. The button intents are wired even when there are no
	 * devices.
	 */
	public void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId)
	{
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!===updateAppWidget");
			rv = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
			SharedPreferences sp = context.getSharedPreferences("widgetValue",
				Context.MODE_PRIVATE);
			int i = sp.getInt("macIndex", 0);// 默认为0
			devices = DeviceDao.getAllDeviceForWidget(context);
			if (!devices.isEmpty()) {
				initView(devices.get(i < devices.size() ? i : 0));
			}

			PendingIntent pi = getPendingIntent(context, CLICK_DEVICE);
			rv.setOnClickPendingIntent(R.id.device_state, pi);
			rv.setOnClickPendingIntent(R.id.device_btn, pi);
			pi = getPendingIntent(context, CLICK_LIGHT);
			rv.setOnClickPendingIntent(R.id.lightstate, pi);
			rv.setOnClickPendingIntent(R.id.light_btn, pi);
			pi = getPendingIntent(context, CLICK_UP);
			rv.setOnClickPendingIntent(R.id.up_btn, pi);
			pi = getPendingIntent(context, CLICK_LOW);
			rv.setOnClickPendingIntent(R.id.low_btn, pi);
			pi = getPendingIntent(context, CLICK_SPEECH);
			rv.setOnClickPendingIntent(R.id.speech_btn, pi);
			pi = getPendingIntent(context, CLICK_SPEECHSET);
			rv.setOnClickPendingIntent(R.id.speech_set_btn, pi);

			appWidgetManager.updateAppWidget(appWidgetId, rv);
		
	}

	/**
	 * Each click code gets its own data URI, so Intent.filterEquals treats the intents as
	 * distinct; that gives each code its own PendingIntent even though every one uses request code
	 * 0.
	 */
	private PendingIntent getPendingIntent(Context context, int i) {
		Intent intent = new Intent();
		intent.setClass(context, FirstWidgetProvider.class);
		// 用于描述定义的intent数据域分类
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// 设置intent数据域特定参数
		intent.setData(Uri.parse("custom" + ":" + i));
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

		return pi;
	}

	@Override
	public void onEnabled(Context context) {
		// 当同一类型的窗口小部件第一次添加到AppWidget宿主上运行时。如果用户多次添加窗口小部件，则仅当第一次添加窗口小部件时将调用该方法。
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!===onEnabled");
                List<ShortCutModel> shortcutList = ShortcutDao
								.getShortDeviceList(context, 1);
				// Only the cached rv is filled here; these views reach the screen when a later
				// call pushes rv.
				rv = new RemoteViews(context.getPackageName(),
								R.layout.widget_layout);
				// This uses the first shortcut from getShortDeviceList(context, 1). Nothing is
				// set if that list is empty or the device is not found.
				DeviceModel temp = shortcutList.isEmpty() ? null : DeviceDao.getDeviceByMac(context,
								shortcutList.get(0).getDeviceMac());
				if (temp != null) {
			    initView(temp);
				rv.setTextViewText(R.id.widgetButton, temp.getName() + "\n" + "("
								+ temp.getMac() + ")");
				}
		
		super.onEnabled(context);
	}

	/**
	 * The device version picks the image and whether the light row shows; versions other than 1-5,
	 * 7 and 8 leave the image and light row as they were. A status of "open" draws on, and any
	 * other value, null included, draws off.
	 */
	private void initView(DeviceModel dm) {
		if (dm.getVersion() == 1) {

			rv.setViewVisibility(R.id.light_layout, View.GONE);
			rv.setImageViewResource(R.id.device_img, R.drawable.addscene_type2);
		} else if (dm.getVersion() == 2) {

			rv.setViewVisibility(R.id.light_layout, View.VISIBLE);
			rv.setImageViewResource(R.id.device_img, R.drawable.addscene_type3);
		} else if (dm.getVersion() == 3) {

			rv.setViewVisibility(R.id.light_layout, View.GONE);
			rv.setImageViewResource(R.id.device_img, R.drawable.addscene_type14);
		} else if (dm.getVersion() == 4) {

			rv.setViewVisibility(R.id.light_layout, View.GONE);
			rv.setImageViewResource(R.id.device_img, R.drawable.addscene_type14);
		} else if (dm.getVersion() == 5) {

			rv.setViewVisibility(R.id.light_layout, View.VISIBLE);
			rv.setImageViewResource(R.id.device_img, R.drawable.addscene_type17);
		} else if (dm.getVersion() == 7) {

			rv.setViewVisibility(R.id.light_layout, View.VISIBLE);
			rv.setImageViewResource(R.id.device_img, R.drawable.addscene_mul);
		} else if (dm.getVersion() == 8) {

			rv.setViewVisibility(R.id.light_layout, View.VISIBLE);
			rv.setImageViewResource(R.id.device_img,
					R.drawable.add_scene_mic_muldevice);
		}
		if ("open".equals(dm.getStatus())) {

			rv.setImageViewResource(R.id.device_state,
					R.drawable.widget_smart_plug_on);
			rv.setTextViewText(R.id.device_btn, "插座ON");
		} else {

			rv.setImageViewResource(R.id.device_state,
					R.drawable.widget_smart_plug_off);
			rv.setTextViewText(R.id.device_btn, "插座OFF");
		}
		if ("open".equals(dm.getLightStatus())) {

				rv.setImageViewResource(R.id.lightstate, R.drawable.widget_light_on);
				rv.setTextViewText(R.id.light_btn, "小夜灯ON");
		} else {

				rv.setImageViewResource(R.id.lightstate, R.drawable.widget_light_off);
				rv.setTextViewText(R.id.light_btn, "小夜灯OFF");

		}
	}
}
