/*
 * Supplies the factory for the widget's collection views: each bind request gets a new
 * LoremViewsFactory built from the application context and the requesting intent.
 */
package com.brilavel.smartplugcronus.provider;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

// WidgetService继承自RemoteViewsService
@SuppressLint("NewApi")
public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// 自定义RemoteViews的工厂
		return new LoremViewsFactory(this.getApplicationContext(), intent);
	}
}
