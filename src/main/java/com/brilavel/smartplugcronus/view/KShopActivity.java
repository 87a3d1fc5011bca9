/*
 * Store screen with seven buy buttons, each opening a fixed product page in whatever app handles
 * web links. onCreate wires every button to this activity's onClick, which maps the pressed
 * button's id to a URL and sends a VIEW intent. The header title, the header back button and the
 * home item each just finish the screen.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class KShopActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * All seven buttons share one click listener, this activity, and are told apart by view id in
	 * onClick.
	 */
	private ImageButton buybtn1, buybtn2, buybtn3, buybtn4, buybtn5, buybtn6,
			buybtn7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kstore);

		/*** 不管是否有 ActionBar，都显示App的图标 ***/
		getSupportActionBar().setHomeButtonEnabled(true);
		buybtn1 = (ImageButton) findViewById(R.id.buybtn1);
		buybtn1.setOnClickListener(this);
		buybtn2 = (ImageButton) findViewById(R.id.buybtn2);
		buybtn2.setOnClickListener(this);
		buybtn3 = (ImageButton) findViewById(R.id.buybtn3);
		buybtn3.setOnClickListener(this);
		buybtn4 = (ImageButton) findViewById(R.id.buybtn4);
		buybtn4.setOnClickListener(this);
		buybtn5 = (ImageButton) findViewById(R.id.buybtn5);
		buybtn5.setOnClickListener(this);
		buybtn6 = (ImageButton) findViewById(R.id.buybtn6);
		buybtn6.setOnClickListener(this);
		buybtn7 = (ImageButton) findViewById(R.id.buybtn7);
		buybtn7.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays empty for any id outside the seven cases, so the check below sends no intent for
		// such a view.
		String url = "";

		switch (v.getId()) {
		case R.id.buybtn1:
			url = "http://detail.tmall.com/item.htm?id=42297752228";
			break;
		case R.id.buybtn2:
			url = "http://detail.tmall.com/item.htm?id=42298100841";
			break;
		case R.id.buybtn3:
			url = "http://detail.tmall.com/item.htm?id=42298428347";
			break;
		case R.id.buybtn4:
			url = "http://detail.tmall.com/item.htm?id=42298040495";
			break;
		case R.id.buybtn5:
			url = "http://detail.tmall.com/item.htm?id=42298448055";
			break;
		case R.id.buybtn6:
			url = "http://detail.tmall.com/item.htm?id=42253998333";
			break;
		case R.id.buybtn7:
			url = "http://detail.tmall.com/item.htm?id=42298248520";
			break;
		}
		if (!url.equals("")) {
			Intent intent = new Intent();
			// ACTION_VIEW with an http Uri lets the system choose a browser or other handler. If
			// no installed app can handle it, startActivity throws ActivityNotFoundException.
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
	}

	/**
	 * Required by BaseActivity; this screen ignores whatever intent it is given.
	 */
	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.store));
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// Finishes on the first touch event of any kind instead of waiting for a full click.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with the MobclickAgent.onPause call below, so the analytics library sees each
		// span while this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		// Always reports the item as handled, even when it is not the home item.
		return true;
	}
}
