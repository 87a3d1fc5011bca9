/*
 * Drives a home-screen widget that shows one device at a time, taken from the shortcut entries
 * that ShortcutDao returns. The widget has controls to switch the device's power or night light,
 * or to change which device is shown. updateAppWidget builds the layout, fills it through initView
 * and binds four click codes as broadcasts back to this provider. onReceive decodes the code from
 * the intent data and either hands the toggle to NewWidgetService with the device mac or moves the
 * shown index, then pushes a partial update. The shown position lives in shared preferences under
 * a per-user key and is clamped to the current device list whenever it is read.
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

import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

public class NewFirstWidgetProvider extends AppWidgetProvider {

	private final String WIDGET_VALUE_SP="new_widgetValue";
	/**
	 * The index is stored under MACINDEX_SP plus the user id, so each user id keeps its own shown
	 * position in the same preferences file.
	 */
	private final String MACINDEX_SP="new_macIndex";

	/**
	 * These codes travel as the scheme-specific part of a "custom:<code>" data URI built by
	 * getPendingIntent and are compared in onReceive.
	 */
	private final int CLICK_DEVICE=0;
	private final int CLICK_LIGHT=1;
	private final int CLICK_UP=2;
	private final int CLICK_LOW=3;
	
	private final int CLICK_SPEECH=4;
	private final int CLICK_SPEECHSET=5;
	
	/**
	 * Shared by updateAppWidget, onEnabled and onReceive; initView writes into whatever instance
	 * is held here, so it must be assigned before initView runs.
	 */
	private RemoteViews rv;
	private String userid;
	/**
	 * Refilled in place by getDeviceData, which returns this same list object.
	 */
	private List<DeviceModel> devices = new ArrayList<DeviceModel>();
	private List<ShortCutModel> sDevices;
	private SharedPreferences sp = null;
	private ShortCutModel sModel;

	/**
	 * 每次窗口小部件更新都会调用这个方法
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}

		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!New===onUpdate");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!New===onReceive1");
		// The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and the
		// rest before the click handling below runs.
		super.onReceive(context, intent);

		// The list is reloaded on every broadcast so that the index checks use the current device
		// count.
		getDeviceData(context);
		// Initialised lazily; the user id is read only on this first pass and reused from the
		// field afterwards.
		if (sp == null) {
			sp=context.getSharedPreferences(WIDGET_VALUE_SP, context.MODE_PRIVATE);
			userid=LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
		}
		// 用sp记录macindex的值，区分小部件上面显示的设备
		int macIndex = sp.getInt(MACINDEX_SP+userid, 0);
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!New===onReceive2 "+ macIndex +" size = "+devices.size());
		// The stored index may point past a list that has shrunk, e.g. 4 saved with only 3 devices
		// left, so it is reset to 0 and saved.
		if (macIndex >= devices.size()) {
			sp.edit().putInt(MACINDEX_SP+userid, 0).commit();
			macIndex=0;
		}

		DeviceModel model = null;
		// On an empty list get(0) throws; the exception is caught and model stays null, so the
		// device and light clicks below do nothing.
		try {
			model=devices.get(macIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (rv == null) {
			rv = new RemoteViews(context.getPackageName(), R.layout.new_widget_layout);
		}
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			// For "custom:2" the scheme-specific part is "2", which parses to CLICK_UP.
			int cType=Integer.parseInt(intent.getData().getSchemeSpecificPart());
			if (cType==CLICK_DEVICE && model != null) {// 开关设备

				Bundle clickStatus=new Bundle();
				clickStatus.putString("type", "device");
				clickStatus.putString("mac", model.getMac());
				Intent clService=new Intent(context, NewWidgetService.class);
				clService.putExtras(clickStatus);
				context.startService(clService);
			}
			if (cType==CLICK_LIGHT && model != null) {// 开关灯光
				Bundle clickStatus=new Bundle();
				clickStatus.putString("type", "light");
				clickStatus.putString("mac", model.getMac());
				Intent clService=new Intent(context, NewWidgetService.class);
				clService.putExtras(clickStatus);
				context.startService(clService);
			}
			if (cType==CLICK_UP) {// up
				// Wraps forward: with 3 devices, index 2 becomes 3 and then 0.
				macIndex++;
				if (macIndex >= devices.size()) {
					macIndex=0;
				}
				sp.edit().putInt(MACINDEX_SP+userid, macIndex).commit();
			}
			if (cType==CLICK_LOW) {// low
				macIndex--;
				// Wraps backward: with 3 devices, index 0 becomes -1 and then 2; with no devices
				// it stays 0.
				if (macIndex <= -1) {
					if (devices.size() > 0) {
						macIndex = devices.size() - 1;
					} else {
						macIndex = 0;
					}
				}
				sp.edit().putInt(MACINDEX_SP+userid, macIndex).commit();
			}

			// Final clamp so that devices.get(macIndex) below cannot go out of range.
			if (macIndex >= devices.size()) {
				sp.edit().putInt(MACINDEX_SP+userid, 0).commit();
				macIndex=0;
			}
			if (devices.size()!=0) {
				initView(context, devices.get(macIndex));
			}
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// A partial update merges these view changes into every instance of this widget and
			// keeps the click intents set earlier by updateAppWidget.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(
					context, NewFirstWidgetProvider.class)), rv);
		}
	}

	/**
	 * Keeps only devices with versions 1 to 5 or 60, the same versions initView knows how to draw,
	 * looked up by each shortcut's mac.
	 */
	private List<DeviceModel> getDeviceData(Context context){
		devices.clear();
		sDevices=ShortcutDao.getShortDeviceList(context, 1);
		for (int i = 0; i < sDevices.size(); i++) {
			DeviceModel device=DeviceDao.getDeviceByMac(context, sDevices.get(i).getDeviceMac());
			if (device.getVersion() == 1 || device.getVersion() == 2 || device.getVersion() == 3 || device.getVersion() == 4||device.getVersion() == 5 || device.getVersion() == 60) {
				devices.add(device);
			}
		}
		return devices;
	}
	
	/**
	 * 更新小部件
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetId
	 */
	public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!New===updateAppWidget");
		
		// A fresh RemoteViews is built on each update so that no actions queued by earlier calls
		// are carried over.
		rv = new RemoteViews(context.getPackageName(), R.layout.new_widget_layout);

		// This local preferences object shadows the field, which is left unchanged here.
		SharedPreferences sp=context.getSharedPreferences(WIDGET_VALUE_SP, context.MODE_PRIVATE);
		userid=LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
		int macIndex = sp.getInt(MACINDEX_SP+userid, 0);

		devices=getDeviceData(context);
		if (macIndex >= devices.size()) {
			sp.edit().putInt(MACINDEX_SP+userid, 0).commit();
			macIndex=0;
		}

		if (devices.size()!=0) {
			initView(context, devices.get(macIndex));
		}
		
		// 开关监听
		PendingIntent pi0=getPendingIntent(context, CLICK_DEVICE);
		// The icon and text of both power panels share one intent, so a click on any of them
		// toggles the device.
		rv.setOnClickPendingIntent(R.id.power_icon, pi0);
		rv.setOnClickPendingIntent(R.id.power_btn, pi0);
		rv.setOnClickPendingIntent(R.id.power_icon_one, pi0);
		rv.setOnClickPendingIntent(R.id.power_btn_one, pi0);
		// 开关夜灯监听
		PendingIntent pi1 = getPendingIntent(context, CLICK_LIGHT);
		rv.setOnClickPendingIntent(R.id.light_icon, pi1);
		rv.setOnClickPendingIntent(R.id.light_btn, pi1);

		// 设备左右切换
		PendingIntent pi2 = getPendingIntent(context, CLICK_UP);
		rv.setOnClickPendingIntent(R.id.up_btn, pi2);

		PendingIntent pi3 = getPendingIntent(context, CLICK_LOW);
		rv.setOnClickPendingIntent(R.id.low_btn, pi3);
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	/**
	 * All four intents share request code 0 and flags 0. They still stay distinct because intent
	 * equality includes the data URI, so each click code gets its own PendingIntent.
	 */
	private PendingIntent getPendingIntent(Context context, int buttonId) {
		Intent intent = new Intent();
		intent.setClass(context, NewFirstWidgetProvider.class);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:" + buttonId));
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
	
	/**
	 * 第一个widget被添加
	 */
	@Override
	public void onEnabled(Context context) {
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!New===onEnabled");
		userid=LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
		if (sp==null) {
			sp=context.getSharedPreferences(WIDGET_VALUE_SP, context.MODE_PRIVATE);
		}
		// Adding the first widget always starts it at the first device for the current user.
		sp.edit().putInt(MACINDEX_SP+userid, 0).commit();
		devices=getDeviceData(context);
		rv=new RemoteViews(context.getPackageName(), R.layout.new_widget_layout);
		if (devices.size()!=0) {
			initView(context, devices.get(0));
		}
		super.onEnabled(context);
	}

	/**
	 * 最后一个widget被移除
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
	/**
	 * Versions 1, 3, 4 and 60 show the power_one panel and hide operation; versions 2 and 5 do the
	 * reverse. Each version also picks its own device icon.
	 */
	private void initView(Context context, DeviceModel model) {
		if (model==null) {
			return;
		}
		
		LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!New===initView = "+ model.getVersion()+" Name = "+model.getName());
		
		rv.setTextViewText(R.id.device_btn, model.getName());// 显示当前设备的设备名
		
		if (model.getVersion() == 1) {
			rv.setViewVisibility(R.id.power_one, View.VISIBLE);
			rv.setViewVisibility(R.id.operation, View.GONE);
			rv.setImageViewResource(R.id.device_icon, R.drawable.widget_k1);
		} else if (model.getVersion() == 2) {
			rv.setViewVisibility(R.id.power_one, View.GONE);
			rv.setViewVisibility(R.id.operation, View.VISIBLE);
			rv.setImageViewResource(R.id.device_icon, R.drawable.widget_k2);
		} else if (model.getVersion() == 3) {
			rv.setViewVisibility(R.id.power_one, View.VISIBLE);
			rv.setViewVisibility(R.id.operation, View.GONE);
			rv.setImageViewResource(R.id.device_icon, R.drawable.widget_mini);
		} else if (model.getVersion() == 4) {
			rv.setViewVisibility(R.id.power_one, View.VISIBLE);
			rv.setViewVisibility(R.id.operation, View.GONE);
			rv.setImageViewResource(R.id.device_icon, R.drawable.widget_mini);
		}else if (model.getVersion() == 5) {
			rv.setViewVisibility(R.id.power_one, View.GONE);
			rv.setViewVisibility(R.id.operation, View.VISIBLE);
			rv.setImageViewResource(R.id.device_icon, R.drawable.widget_k2pro);
		}else if (model.getVersion() == 60) {
			rv.setViewVisibility(R.id.power_one, View.VISIBLE);
			rv.setViewVisibility(R.id.operation, View.GONE);
			rv.setImageViewResource(R.id.device_icon, R.drawable.widget_klight);
		}

		// Any status other than "open", including null, is drawn as off; the same rule applies to
		// the light status below.
		if ("open".equals(model.getStatus())) {
			rv.setImageViewResource(R.id.power_icon_one, R.drawable.widget_power_on);
			rv.setTextViewText(R.id.power_btn_one, context.getResources().getString(R.string.power_on));
			rv.setImageViewResource(R.id.power_icon, R.drawable.widget_power_on);
			rv.setTextViewText(R.id.power_btn, context.getResources().getString(R.string.power_on));
		} else {
			rv.setImageViewResource(R.id.power_icon_one, R.drawable.widget_power_off);
			rv.setTextViewText(R.id.power_btn_one, context.getResources().getString(R.string.power_off));
			rv.setImageViewResource(R.id.power_icon, R.drawable.widget_power_off);
			rv.setTextViewText(R.id.power_btn, context.getResources().getString(R.string.power_off));
		}

		if ("open".equals(model.getLightStatus())) {
			rv.setImageViewResource(R.id.light_icon, R.drawable.widget_nightlight_on);
			rv.setTextViewText(R.id.light_btn, context.getResources().getString(R.string.nightlight_on));
		} else {
			rv.setImageViewResource(R.id.light_icon, R.drawable.widget_nightlight_off);
			rv.setTextViewText(R.id.light_btn, context.getResources().getString(R.string.nightlight_off));
		}
	}
}
