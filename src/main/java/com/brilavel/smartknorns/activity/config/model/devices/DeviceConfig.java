/*
 * Shared base for device profiles. It holds the chosen config method and forwards ssid, key,
 * start, stop, release and state queries to it, while subclasses supply device texts and ids.
 * While no method is set, each forwarding call does nothing or returns false or an empty string.
 * prepareConfig builds ConfigCoreParams from the subclass type and product id, and it must run
 * before startConfigProcess, because WiFiConfig ignores a start without params.
 */
package com.brilavel.smartknorns.activity.config.model.devices;

import android.content.Context;
import android.os.Handler;

import com.brilavel.smartknorns.activity.config.interfaces.IConfigIndicatorStrategy;
import com.brilavel.smartknorns.activity.config.interfaces.IConfigMethod;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.model.ConfigCoreParams;
import com.brilavel.smartknorns.base.interfaces.IDeviceStatic;

/**
 * 每个设备的配网，差图片，提示文字，其它描述不一样。
 */
public abstract class DeviceConfig implements IDeviceConfig {
	protected IConfigMethod method;
	protected IDeviceStatic iDeviceStatic;

	@Override
	public void showIndicatorAnimation(IConfigIndicatorStrategy strategy){
		strategy.startAnimation();//开始播放动画
	}

	@Override
	public void setConfigMethod(IConfigMethod method) {
		this.method = method;
	}

	@Override
	public IConfigMethod getConfigMethod() {
		return method;
	}

	@Override
	public void prepareConfig(Context c, String apssid) {
		if(method == null){
			return;
		}
		// The server type is fixed at "2" for every device. The AP SSID is added only when the
		// method reports AP mode, so WiFiConfig never receives one.
		ConfigCoreParams params = new ConfigCoreParams();
		params.setDeviceType(getDeviceType());
		params.setProductId(getConfigProductId());
		params.setConnServerType("2");
		if(isCurrentAPMode()) {
			params.setApSSID(apssid);
		}
		method.setConfigParams(params);
	}

	@Override
	public void startConfigProcess(Context c, Handler mainActivityHandler) {
		if(method == null){
			return;
		}
		method.startConfig(c, mainActivityHandler);
	}

	@Override
	public void stopConfigProcess(Context c) {
		if(method == null){
			return;
		}
		method.stopConfig(c);
	}

	@Override
	public void setConfigSsid(String ssid) {
		if(method == null){
			return;
		}
		method.setSsid(ssid);
	}

	@Override
	public void setWiFiKey(String key) {
		if(method == null){
			return;
		}
		method.setKey(key);
	}

	@Override
	public boolean isCurrentAPMode() {
		if(method == null){
			return false;
		}
		return method.isAPMode();
	}

	@Override
	public void releaseConfig() {
		if(method == null){
			return;
		}
		method.clear();
	}

	@Override
	public String getConfigSSID() {
		if(method == null){
			return "";
		}
		return method.getSsid();
	}

	@Override
	public String getConfigSSIDKey() {
		if(method == null){
			return "";
		}
		return method.getKey();
	}

	@Override
	public String getDeviceMac() {
		if(method == null){
			return "";
		}
		return method.getDeviceMac();
	}

	@Override
	public String getDeviceTypeName(Context context) {
		// Category 6 joins title and subtitle as "Title(Subtitle)". Any other category shows the
		// subtitle, falling back to the title when the subtitle id is 0.
		if(iDeviceStatic.getCategory() == 6L){
			return context.getResources().getString(iDeviceStatic.getAddNewDeviceDefaultTitle()) + "("
					+ context.getResources().getString(iDeviceStatic.getAddNewDeviceDefaultSubTitle()) +")";
		}else {
			if(iDeviceStatic == null){
				return "";
			}
			int resId = iDeviceStatic.getAddNewDeviceDefaultSubTitle() != 0 ?
					iDeviceStatic.getAddNewDeviceDefaultSubTitle() : iDeviceStatic.getAddNewDeviceDefaultTitle();//有副标题就用副标题
			return context.getResources().getString(resId);
		}
	}
}
