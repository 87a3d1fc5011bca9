/*
 * Binds the views of NetworkDetectionActivity's layout to that activity's package-visible fields
 * and connects the detection button to startDetection. inject reads every view from source, so the
 * layout must already be in place when it is called. reset later clears the same sixteen fields
 * that inject set.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class NetworkDetectionActivity$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView; the quoted text names the field, and the method
   * where there is one, for the message reported if that view ID is absent from source.
   */
  public static void inject(final ButterKnife.Finder finder, final NetworkDetectionActivity target, Object source) {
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
    target.server_txt = (TextView) finder.findRequiredView(source, R.id.server_txt, "field 'server_txt'");
    target.port1 = (TextView) finder.findRequiredView(source, R.id.port_communication_1, "field 'port1'");
    target.port2 = (TextView) finder.findRequiredView(source, R.id.port_communication_2, "field 'port2'");
    target.ping_ip = (TextView) finder.findRequiredView(source, R.id.ping_ip, "field 'ping_ip'");
    // One lookup serves both the button field and its click handler, which is why the description
    // names both.
    View view = finder.findRequiredView(source, R.id.detection, "field 'detection' and method 'startDetection'");
    target.detection = (Button) view;
    // The listener captures the final target, so a click calls startDetection on the activity
    // instance that was injected.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.startDetection();
      }
    });
    // This view ID comes from the UI library's R class, not the app's own R.
    target.main_layout = (ScrollView) finder.findRequiredView(source, xm.com.xmuilibrary.R.id.main_layout, "field 'main_layout'");
  }

  /**
   * Nulls exactly the fields inject assigned; the click listener stays attached to the button
   * view.
   */
  public static void reset(NetworkDetectionActivity target) {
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
    target.server_txt = null;
    target.port1 = null;
    target.port2 = null;
    target.ping_ip = null;
    target.detection = null;
    target.main_layout = null;
  }
}
