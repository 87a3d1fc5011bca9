/*
 * Binds the detection screen's views to its fields and wires its button. inject looks up each view
 * by resource id in the given source and stores it on the target, and reset sets those same fields
 * back to null. The detection button's click calls target.startDetection, so inject must run
 * before the screen can start a test.
 */
package com.brilavel.smartknorns.activity.detection;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

// Generated code from Butter Knife. Do not modify!
public class detectionAcitivity$$ViewInjector {
  /**
   * Several fields take views whose ids differ from their names: phone_os comes from
   * system_version, device_mac from offline_device, and port1 and port2 from the
   * port_communication ids. The string passed with each lookup names the field and, for detection,
   * also the method it feeds.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.detection.detectionAcitivity target, Object source) {
    View view;
    target.account_number = (TextView) finder.findRequiredView(source, R.id.account_id, "field 'account_number'");
    target.phone_model = (TextView) finder.findRequiredView(source, R.id.phone_model, "field 'phone_model'");
    target.phone_os = (TextView) finder.findRequiredView(source, R.id.system_version, "field 'phone_os'");
    target.app_version = (TextView) finder.findRequiredView(source, R.id.app_version, "field 'app_version'");
    target.phone_mac = (TextView) finder.findRequiredView(source, R.id.phone_mac, "field 'phone_mac'");
    target.device_mac = (TextView) finder.findRequiredView(source, R.id.offline_device, "field 'device_mac'");
    target.current_network_status = (TextView) finder.findRequiredView(source, R.id.current_network_status, "field 'current_network_status'");
    target.outnetip = (TextView) finder.findRequiredView(source, R.id.outnetip, "field 'outnetip'");
    target.isp = (TextView) finder.findRequiredView(source, R.id.isp, "field 'isp'");
    target.dns_parse = (TextView) finder.findRequiredView(source, R.id.dns_parse, "field 'dns_parse'");
    target.port1 = (TextView) finder.findRequiredView(source, R.id.port_communication_1, "field 'port1'");
    target.port2 = (TextView) finder.findRequiredView(source, R.id.port_communication_2, "field 'port2'");
    target.ping_ip = (TextView) finder.findRequiredView(source, R.id.ping_ip, "field 'ping_ip'");
    view = finder.findRequiredView(source, R.id.detection, "field 'detection' and method 'startDetection'");
    target.detection = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.startDetection();
        }
      });
    // This id comes from the xm.com.xmuilibrary R class, while every other lookup here uses the
    // app's own R.
    target.main_layout = (ScrollView) finder.findRequiredView(source, xm.com.xmuilibrary.R.id.main_layout, "field 'main_layout'");
  }

  /**
   * Sets every field that inject filled back to null, so the target no longer holds those views.
   */
  public static void reset(com.brilavel.smartknorns.activity.detection.detectionAcitivity target) {
    target.account_number = null;
    target.phone_model = null;
    target.phone_os = null;
    target.app_version = null;
    target.phone_mac = null;
    target.device_mac = null;
    target.current_network_status = null;
    target.outnetip = null;
    target.isp = null;
    target.dns_parse = null;
    target.port1 = null;
    target.port2 = null;
    target.ping_ip = null;
    target.detection = null;
    target.main_layout = null;
  }
}
