package com.brilavel.smartknorns.commonutil;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

public class HMTitleUtil {

	/**
	 * Wires the activity's header bar: title and back both close the activity, and the right
	 * button toggles the given submenu popup. The activity's layout must contain the three header
	 * ids. It returns true in every case.
	 */
	public static boolean setTitle(String title,final PopupWindow scene_control_submenu,final ImageButton scene_control_menu,final Activity context) {
		final TextView headerTitle = (TextView) context.findViewById(R.id.hongmi_header_title);
		headerTitle.setText(title);
		//title点击事件
		headerTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});


		// 标题栏返回按钮
		ImageButton headerBack = (ImageButton) context.findViewById(R.id.hongmi_header_back);
		// A touch listener reacts to the first touch event, not to a completed click, and
		// returning true consumes the event.
		headerBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				context.finish();
				return true;
			}
		});

		// 标题栏菜单按钮
		final ImageButton more = (ImageButton) context.findViewById(R.id.hongmi_header_rightbtn);
		// The menu button is hidden, but it keeps its listener, so making it visible again is
		// enough to turn the submenu on.
		more.setVisibility(View.GONE);
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (scene_control_submenu.isShowing()) {
					scene_control_submenu.dismiss();
				} else {
					DisplayMetrics dm = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					// The cast applies before the division, so x is the screen width minus half
					// the submenu width, e.g. 1080 - 200 / 2 = 980.
					int x = dm.widthPixels
							- (int) context
									.getResources()
									.getDimension(
											R.dimen.scene_control_submenu_width) / 2;
					int y = (int) context.getResources().getDimension( R.dimen.scene_control_submenu_y);
					scene_control_submenu.showAsDropDown(scene_control_menu,x,y);
				}
			}
		});
		return true;
	}

}
