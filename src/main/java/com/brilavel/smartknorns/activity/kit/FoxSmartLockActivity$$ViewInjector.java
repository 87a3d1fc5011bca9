/*
 * Connects FoxSmartLockActivity's package-private view fields to the views of its inflated layout
 * and attaches their click handlers, so the fields are usable once the activity calls
 * ButterKnife.inject(this) in onCreate. inject looks up thirteen views by id, casts each one to
 * its field's type, and installs a listener on five of them that forwards the click to an activity
 * method. reset sets the same thirteen fields back to null.
 */
package com.brilavel.smartknorns.activity.kit;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartplugcronus.R;

public class FoxSmartLockActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails with the quoted description when the id is missing from
   * source. Each cast fails if the layout declares a different view class, so the layout and the
   * field types must stay in step. target is final because the anonymous listeners capture it.
   */
  public static void inject(ButterKnife.Finder finder, final FoxSmartLockActivity target, Object source) {
    View view;
    // The keyboard grid and the history list get no listener here; the activity sets their
    // item-click and load listeners itself in setListeners.
    target.smart_lock_keyboard = (GridView)finder.findRequiredView(source, R.id.smart_lock_keyboard, "field 'smart_lock_keyboard'");
    target.smart_lock_password_edit = (EditText)finder.findRequiredView(source, R.id.smart_lock_password_edit, "field 'smart_lock_password_edit'");
    // The shared view local lets one lookup serve both the field assignment and the listener
    // registration.
    view = finder.findRequiredView(source, R.id.smart_lock_password_cancel, "field 'smart_lock_password_cancel' and method 'clearPassword'");
    target.smart_lock_password_cancel = (ImageButton)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.clearPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.smart_lock_password_eye, "field 'smart_lock_password_eye' and method 'showOrHidePassword'");
    target.smart_lock_password_eye = (ImageButton)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.showOrHidePassword();
        }
      });
    view = finder.findRequiredView(source, R.id.smart_lock_history_show, "field 'smart_lock_history_show' and method 'showHistoryRecord'");
    target.smart_lock_history_show = (TextView)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.showHistoryRecord();
        }
      });
    view = finder.findRequiredView(source, R.id.smart_lock_history_hide, "field 'smart_lock_history_hide' and method 'hideHistoryRecord'");
    target.smart_lock_history_hide = (TextView)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.hideHistoryRecord();
        }
      });
    target.smart_lock_history_layout = (RelativeLayout)finder.findRequiredView(source, R.id.smart_lock_history_layout, "field 'smart_lock_history_layout'");
    target.smart_lock_history_list = (AutoListView)finder.findRequiredView(source, R.id.smart_lock_history_list, "field 'smart_lock_history_list'");
    target.smart_lock_state_img = (ImageView)finder.findRequiredView(source, R.id.smart_lock_state_img, "field 'smart_lock_state_img'");
    target.smart_lock_usage_text = (TextView)finder.findRequiredView(source, R.id.smart_lock_usage_text, "field 'smart_lock_usage_text'");
    target.smart_lock_usage_img = (ImageView)finder.findRequiredView(source, R.id.smart_lock_usage_img, "field 'smart_lock_usage_img'");
    target.scene_control_menu = (ImageButton)finder.findRequiredView(source, R.id.scene_control_menu, "field 'scene_control_menu'");
    // The button stored in smart_lock_lock_btn is wired to doUnLock, which sends the typed code to
    // the lock.
    view = finder.findRequiredView(source, R.id.smart_lock_lock_btn, "field 'smart_lock_lock_btn' and method 'doUnLock'");
    target.smart_lock_lock_btn = (ImageButton)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.doUnLock();
        }
      });
  }

  /**
   * Only the field references are cleared; listeners already set on the views stay attached to
   * them.
   */
  public static void reset(FoxSmartLockActivity target) {
    target.smart_lock_keyboard = null;
    target.smart_lock_password_edit = null;
    target.smart_lock_password_cancel = null;
    target.smart_lock_password_eye = null;
    target.smart_lock_history_show = null;
    target.smart_lock_history_hide = null;
    target.smart_lock_history_layout = null;
    target.smart_lock_history_list = null;
    target.smart_lock_state_img = null;
    target.smart_lock_usage_text = null;
    target.smart_lock_usage_img = null;
    target.scene_control_menu = null;
    target.smart_lock_lock_btn = null;
  }
}
