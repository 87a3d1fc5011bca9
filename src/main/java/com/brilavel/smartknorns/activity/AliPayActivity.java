/*
 * Runs the Alipay H5 pay call on a worker thread because PayTask.h5Pay blocks until the payment
 * ends. The result code comes back through a Handler made on the main thread, and handleMessage
 * maps it to a word and finishes the screen.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

/**
 * 支付宝支付: pays the order given as the "payparam" extra ("productid|payamt|orderid") and
 * returns "result" (success, processing or fail) and "orderid" to the caller. MainActivity reads
 * them under RESULT_CANCELED.
 */
public class AliPayActivity extends Activity implements Handler.Callback {

	private static final int PAY_FINISH = 1;
	private Handler handler;
	private String orderid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		final String payparam = getIntent().getStringExtra("payparam");
		// A null extra becomes "" so split never sees null. An order id is taken only when there
		// are exactly three '|' parts: "p1|9.90|A123" gives "A123", and anything else leaves
		// orderid as "".
		String[] params = (payparam == null ? "" : payparam).split("\\|");
		if (params.length == 3) {
			orderid = params[2];
		}
		new Thread() {
			@Override
			public void run() {
				PayTask task = new PayTask(AliPayActivity.this);
				H5PayResultModel result = task.h5Pay(payparam, true);
				Message msg = Message.obtain();
				msg.what = PAY_FINISH;
				msg.obj = result.getResultCode();
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == PAY_FINISH) {
			// Concatenation turns a null code into "null", which falls through to "fail".
			String resultStatus = "" + msg.obj;
			String result;
			if (TextUtils.equals(resultStatus, "9000")) {
				result = "success";
			} else if (TextUtils.equals(resultStatus, "8000")) {
				// 支付结果确认中
				result = "processing";
			} else {
				result = "fail";
			}
			Intent data = new Intent();
			data.putExtra("result", result);
			data.putExtra("orderid", orderid);
			setResult(RESULT_CANCELED, data);
			finish();
		}
		return true;
	}
}
