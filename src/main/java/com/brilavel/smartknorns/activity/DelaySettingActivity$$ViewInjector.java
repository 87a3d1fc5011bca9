/*
 * Binds the activity's two image buttons to its fields and routes their clicks to its edit and
 * delete methods; reset nulls the fields again.
 */
package com.brilavel.smartknorns.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.brilavel.smartplugcronus.R;

public class DelaySettingActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final DelaySettingActivity target, Object source) {
        View view;
        // findRequiredView fails if the id is absent, and the text names the field and method for
        // that error, so both views must exist in the layout.
        view = finder.findRequiredView(source, R.id.edit, "field 'edit' and method 'doEdit'");
        target.edit = (ImageButton) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.doEdit();
            }
        });
        view = finder.findRequiredView(source, R.id.delete, "field 'delete' and method 'doDelete'");
        target.delete = (ImageButton) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.doDelete();
            }
        });
    }

    public static void reset(DelaySettingActivity target) {
        target.edit = null;
        target.delete = null;

    }
}
