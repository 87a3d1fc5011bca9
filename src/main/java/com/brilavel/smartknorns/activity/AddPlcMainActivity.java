/*
 * Shows a product screen for the homeplug device: a header with a back button, a picture whose
 * caption is sized to the picture's width, and a buy button. Tapping the buy button opens the shop
 * page in a browser, with the signed-in user's id and the product id added to the link.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class AddPlcMainActivity extends RootActivity{
	private Button add_pic_buy;
	private TextView add_pic_txt;
	private String userid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_plc_main);
		StatusBarUtil.setColor(AddPlcMainActivity.this, getResources().getColor(R.color.bamboo_green),77);
		
		// Read once at creation; an id stored later is not picked up until the screen is created
		// again.
		userid=LocalInfoUtil.getValueFromSP(AddPlcMainActivity.this,"userinfo","userid");

		initCommonHeader();
	commonheadertitle.setText(getResources().getString(R.string.homeplug_1334));
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AddPlcMainActivity.this.finish();
			}
			
		});
	commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
	commonheaderrightbtn.setVisibility(View.INVISIBLE);
		
		add_pic_buy=(Button)findViewById(R.id.add_pic_buy);
		add_pic_txt=(TextView)findViewById(R.id.add_pic_txt);
        // the caption gets the width of the picture
        int width = BitmapFactory.decodeResource(getResources(), R.drawable.add_plc_main).getWidth();

        RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams) add_pic_txt.getLayoutParams();
        rl.width=width;
        add_pic_txt.setLayoutParams(rl);
		
		add_pic_buy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The two parameters are appended straight onto the url_buy_mall string, so that
				// string must already end where a query parameter can begin. For example, user id
				// 42 gives "...userId=42&productId=plc".
				String urlwithid=getResources().getString(R.string.url_buy_mall) + "userId=" + userid
						+"&productId=plc";
				DataUtil.openWeb(AddPlcMainActivity.this,urlwithid);
				
			}

		});
		
	}




	@Override
	public void XmppConnectionEvent(XmppConnectionEvent msg) {
		
	}

	@Override
	public void doReceive(Intent intent) {
		
	}

	@Override
	public void initHongMiHeader() {
		
	}
	



    
}
