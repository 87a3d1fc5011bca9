/*
 * Runs a home-screen widget that shows one stored device at a time and routes its buttons through
 * broadcasts. updateAppWidget builds the layout and binds six buttons to broadcasts whose actions
 * are the CLICK_ constants. onReceive reads the selected index from the "widgetValue" preferences
 * and then, by action, starts WidgetService, opens SpeechSetActivity or moves the index. It then
 * pushes the selected device's mac and states to every instance of this provider. The static rv is
 * shared: onUpdate and onEnabled replace it, while onReceive creates it only when it is null.
 */
package com.brilavel.smartplugcronus.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.view.SpeechSetActivity;

import java.util.List;

public class FirstWidgetProvider extends AppWidgetProvider {

	/**
	 * Static, so a view built in one call is reused by later calls on other provider objects.
	 */
	private static RemoteViews rv;

	/**
	 * Filled from DeviceDao once per provider object in onReceive, and reloaded on every
	 * updateAppWidget call.
	 */
	private List<DeviceModel> devices;

	private DeviceModel dm;

	/**
	 * Each of these strings is both the action of a button's broadcast in updateAppWidget and the
	 * value onReceive compares against.
	 */
	private final String CLICK_DEVICE = "device_click";

	private final String CLICK_LIGHT = "light_click";

	private final String CLICK_UP = "up_click";

	private final String CLICK_LOW = "low_click";
	
	private final String CLICK_SPEECH = "speech_click";
	
	private final String CLICK_SPEECHSET = "speech_set_click";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!===onUpdate");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs first so update and enable broadcasts reach onUpdate and onEnabled, and the code
		// below then runs for those broadcasts too.
		super.onReceive(context, intent);

		if (devices == null) {
			devices = DeviceDao.getAllDevice(context);
		}
		SharedPreferences sp = context.getSharedPreferences("widgetValue",
				Context.MODE_PRIVATE);
		int macIndex = sp.getInt("macIndex", 0);
		// With no devices, every action returns here, including the speech and speech-settings
		// buttons.
		if (devices.isEmpty()) {
			return;
		}
		// The stored index can outlast a shrinking list, e.g. a stored 3 with two devices restarts
		// at 0.
		if (macIndex >= devices.size()) {
			macIndex = 0;
		}
		dm = devices.get(macIndex);
		
		if (intent.getAction().equals(CLICK_DEVICE)) {
			Bundle bd = new Bundle();
			bd.putString("type", "device");
			bd.putString("mac", dm.getMac());
			Intent it = new Intent(context, com.brilavel.smartplugcronus.service.WidgetService.class);
			it.putExtras(bd);
			context.startService(it);
		}

		if (intent.getAction().equals(CLICK_LIGHT)) {
			Bundle bd = new Bundle();
			bd.putString("type", "light");
			bd.putString("mac", dm.getMac());
			Intent it = new Intent(context, com.brilavel.smartplugcronus.service.WidgetService.class);
			it.putExtras(bd);
			context.startService(it);
		}
		
		// Wraps forward: with 3 devices, index 2 becomes 3, then 0; commit writes the value before
		// the next click is read.
		if (intent.getAction().equals(CLICK_UP)) {
			macIndex ++;
			if (macIndex == devices.size()) {
				macIndex = 0;
			}
			sp.edit().putInt("macIndex", macIndex).commit();
		}
		
		// Wraps backward: with 3 devices, index 0 becomes -1, then 2.
		if (intent.getAction().equals(CLICK_LOW)) {
			macIndex --;
			if (macIndex == -1) {
				macIndex = devices.size() - 1;
			}
			sp.edit().putInt("macIndex", macIndex).commit();
		}
		
		if (intent.getAction().equals(CLICK_SPEECH)) {
			Bundle bd = new Bundle();
			bd.putString("type", "speech");
			Intent it = new Intent(context, com.brilavel.smartplugcronus.service.WidgetService.class);
			it.putExtras(bd);
			context.startService(it);
		}
		if (intent.getAction().equals(CLICK_SPEECHSET)) {
			Intent it = new Intent(context, SpeechSetActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}

		// Fetched again because the up and down buttons may have moved the index.
		dm = devices.get(macIndex);
		if (rv == null) {
			rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		}
		rv.setTextViewText(R.id.widgetButton, dm.getMac());
		rv.setTextViewText(R.id.device_state, dm.getStatus());
		rv.setTextViewText(R.id.lightstate, dm.getLightStatus());

		// 刷新widget
		AppWidgetManager appWidgetManger = AppWidgetManager
				.getInstance(context);
		int[] appIds = appWidgetManger.getAppWidgetIds(new ComponentName(context, FirstWidgetProvider.class));
		// A partial update keeps the click bindings from updateAppWidget and changes only the
		// three texts.
		appWidgetManger.partiallyUpdateAppWidget(appIds, rv);
	}

	public void updateAppWidget(Context context,
			AppWidgetManager appWidgeManger, int appWidgetId) {
		SharedPreferences sp = context.getSharedPreferences("widgetValue", Context.MODE_PRIVATE);
		int macIndex = sp.getInt("macIndex", 0);
		devices = DeviceDao.getAllDevice(context);

		// 获取AppWidget对应的视图
		rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		// Unlike onReceive, an out-of-range index is not reset, so the label is simply left unset.
		if (macIndex < devices.size()) {
			rv.setTextViewText(R.id.backButton, devices.get(macIndex).getMac());
		}

		Intent intentClick = new Intent(CLICK_DEVICE);
		// Each button uses request code 0, but the actions differ, so each PendingIntent stays
		// separate and none replaces another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentClick, 0);
		rv.setOnClickPendingIntent(R.id.device_btn, pendingIntent);

		Intent intentRightClick = new Intent(CLICK_LIGHT);
		PendingIntent pendingRightIntent = PendingIntent.getBroadcast(context, 0, intentRightClick, 0);
		rv.setOnClickPendingIntent(R.id.light_btn, pendingRightIntent);
		
		Intent intentUpClick = new Intent(CLICK_UP);
		PendingIntent pendingUpIntent = PendingIntent.getBroadcast(context, 0, intentUpClick, 0);
		rv.setOnClickPendingIntent(R.id.up_btn, pendingUpIntent);
		
		Intent intentLowClick = new Intent(CLICK_LOW);
		PendingIntent pendingLowIntent = PendingIntent.getBroadcast(context, 0, intentLowClick, 0);
		rv.setOnClickPendingIntent(R.id.low_btn, pendingLowIntent);
		
		Intent intentSpeechClick = new Intent(CLICK_SPEECH);
		PendingIntent pendingSpeechIntent = PendingIntent.getBroadcast(context, 0, intentSpeechClick, 0);
		rv.setOnClickPendingIntent(R.id.speech_btn, pendingSpeechIntent);
		
		Intent intentSpeechSetClick = new Intent(CLICK_SPEECHSET);
		PendingIntent pendingSpeechSetIntent = PendingIntent.getBroadcast(context, 0, intentSpeechSetClick, 0);
		rv.setOnClickPendingIntent(R.id.speech_set_btn, pendingSpeechSetIntent);
		
		// 通知AppWidgetManager更新对应的AppWidget
		appWidgeManger.updateAppWidget(appWidgetId, rv);
	}

	@Override
	public void onEnabled(Context context) {
		// Only prepares rv with the first shortcut's mac; nothing here sends it to
		// AppWidgetManager.
		List<ShortCutModel> dms = ShortcutDao.getShortDeviceList(context, 1);
		// 获取AppWidget对应的视图
		rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		if (!dms.isEmpty()) {
			rv.setTextViewText(R.id.widgetButton, dms.get(0).getDeviceMac());
		}
		super.onEnabled(context);
	}

}
