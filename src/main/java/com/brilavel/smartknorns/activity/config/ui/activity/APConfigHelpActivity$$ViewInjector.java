/*
 * Binds the views of the help screen's layout to the target activity's fields and wires two of
 * them to its handlers. A click on the next button calls doNext, and a change on the checkbox
 * passes the new checked state to onCheckChanged. reset clears the same five fields so the
 * activity holds no view references afterwards.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class APConfigHelpActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.config.ui.activity.APConfigHelpActivity target, Object source) {
    View view;
    // Each lookup is required: the quoted description names the field and method in the error
    // raised when the view is not in the inflated layout.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'doNext'");
    target.btn_next = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doNext();
        }
      });
    target.img_device = (ImageView) finder.findRequiredView(source, R.id.img_device, "field 'img_device'");
    // The checkbox id comes from the com.base resource class, not from this app's R, so the layout
    // must contain a view with that library id.
    view = finder.findRequiredView(source, com.base.R.id.checkbox, "field 'checkbox' and method 'onCheckChanged'");
    target.checkbox = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckChanged(p1);
        }
      });
    target.table_rapidly = (TableLayout) finder.findRequiredView(source, R.id.table_rapidly, "field 'table_rapidly'");
    target.text_slowly = (TextView) finder.findRequiredView(source, R.id.text_slowly, "field 'text_slowly'");
  }

  public static void reset(com.brilavel.smartknorns.activity.config.ui.activity.APConfigHelpActivity target) {
    target.btn_next = null;
    target.img_device = null;
    target.checkbox = null;
    target.table_rapidly = null;
    target.text_slowly = null;
  }
}
