/*
 * Builds and shows a bottom-anchored popup with hour and minute wheels, preset to given values.
 */
package com.brilavel.smartknorns.commonutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

public class PopUtils {


    private static PopupWindow initTimePickerPop(final Context context,int hour,int minute) {
        View view = LayoutInflater.from(context).inflate(R.layout.doorbell_timepicker_pop,
                null);
        // Spans the full width with wrapped height.
        PopupWindow wheelPickerPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        wheelPickerPopupWindow.setContentView(view);
        // A background together with outside-touchable and focusable settings lets a touch outside
        // or the back key dismiss the popup.
        wheelPickerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        wheelPickerPopupWindow.setOutsideTouchable(true);
        wheelPickerPopupWindow.setFocusable(true);

        NumberPicker hourPicker = (NumberPicker) view.findViewById(R.id.hourpicker);
        NumberPicker minutePicker = (NumberPicker) view.findViewById(R.id.minuteicker);
        TextView centerTV = (TextView) view.findViewById(R.id.doorbell_time_center_tv);
        TextView hourTV = (TextView) view.findViewById(R.id.hour_picker_text);
        TextView cancelTV = (TextView) view.findViewById(R.id.doorbell_time_cancel_tv);
        TextView okTV = (TextView) view.findViewById(R.id.doorbell_time_ok_tv);

        // Hours run to 23 and minutes to 59, so the preset values should fall within those limits.
        hourPicker.setMaxValue(23);
        minutePicker.setMaxValue(59);
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);

        return wheelPickerPopupWindow;
    }

    /**
     * 显示时间选择PopUpWindow
     */
    public static void showTimePickerPop(Context context,int hour,int minute) {

        PopupWindow wheelPickerPopupWindow = initTimePickerPop(context,hour,minute);
        // This background replaces the one set while the popup was built.
        wheelPickerPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb3b3b3));
        // The cast requires the context to be an Activity, whose decor view anchors the popup at
        // the screen bottom.
        View parentRoot = ((Activity) context).getWindow().getDecorView();
        wheelPickerPopupWindow.setAnimationStyle(R.style.timePickerAnim);
        wheelPickerPopupWindow.showAtLocation(parentRoot, Gravity.BOTTOM, 0, 0);
    }
}
