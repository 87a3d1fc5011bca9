package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * 手势登录: LoginOrRegistActivity opens this screen when "hasPwd" is set in KSmartLoginInfo. The
 * finger is drawn over a 3x3 grid of dots; the dots passed, numbered 1 to 9, make the gesture,
 * which is checked against the MD5 kept under "gesturePwd" in KSmartLoginInfo (the account
 * password is kept the same way, as "userpwd" in userinfo). A match opens MainActivity. After
 * MAX_TRIES wrong gestures, or on "Log in", the login info is cleared and LoginActivity opens,
 * as the login-error dialog of Root2Activity does.
 */
public class GestureVerifyActivity extends RootActivity {

	public static final int MAX_TRIES = 5;

	private final TextView[] dots = new TextView[9];
	private final StringBuilder gesture = new StringBuilder();
	private int tries = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);

		final GridLayout grid = new GridLayout(this);
		grid.setColumnCount(3);
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < 9; i++) {
			TextView dot = new TextView(this);
			dot.setText("" + (i + 1));
			dot.setGravity(Gravity.CENTER);
			dot.setTextColor(Color.GRAY);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = size;
			lp.height = size;
			grid.addView(dot, lp);
			dots[i] = dot;
		}
		grid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						clearGesture();
						addDot((int) event.getX(), (int) event.getY());
						break;
					case MotionEvent.ACTION_MOVE:
						addDot((int) event.getX(), (int) event.getY());
						break;
					case MotionEvent.ACTION_UP:
						verify(gesture.toString());
						clearGesture();
						break;
				}
				return true;
			}
		});
		root.addView(grid);

		TextView login = new TextView(this);
		login.setText(R.string.user_login_history_in);
		login.setGravity(Gravity.CENTER);
		login.setMinHeight(size);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
		root.addView(login);
		setContentView(root);
	}

	/**
	 * Adds the dot under the finger (grid coordinates) once to the gesture.
	 */
	private void addDot(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < dots.length; i++) {
			dots[i].getHitRect(rect);
			String number = "" + (i + 1);
			if (rect.contains(x, y) && gesture.indexOf(number) < 0) {
				gesture.append(number);
				dots[i].setTextColor(getResources().getColor(R.color.bamboo_green));
			}
		}
	}

	private void clearGesture() {
		gesture.setLength(0);
		for (TextView dot : dots) {
			dot.setTextColor(Color.GRAY);
		}
	}

	/**
	 * Checks a drawn gesture, e.g. "14789" for an L from the top left.
	 */
	public void verify(String drawn) {
		if (drawn.length() == 0) {
			return;
		}
		String saved = LocalInfoUtil.getValueFromSP(this, "KSmartLoginInfo", "gesturePwd");
		if (!"".equals(saved) && saved.equals(MD5Util.MD5(drawn))) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		tries++;
		Toast.makeText(this, getResources().getString(R.string.password_error_781), Toast.LENGTH_SHORT).show();
		if (tries >= MAX_TRIES) {
			toLogin();
		}
	}

	private void toLogin() {
		LocalInfoUtil.clearValues(this, "KSmartLoginInfo");
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void initHongMiHeader() {
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}

	@Override
	public void doReceive(Intent intent) {
	}
}
