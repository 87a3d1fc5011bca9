/*
 * Shows a guide overlay that closes when its main background is tapped. The background drawable's
 * alpha is set to 230 of 255, which makes it slightly translucent.
 */
package com.brilavel.smartplugcronus.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.brilavel.smartplugcronus.R;

public class AddSceneGuildActivity extends ActionBarActivity {
	private RelativeLayout mainLayout;
	private String deviceType;
	private ImageButton moreButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addscene_guild);
		mainLayout=(RelativeLayout) this.findViewById(R.id.mainbg);
	
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// The mainbg view in addscene_guild must have a background, otherwise getBackground
		// returns null and setAlpha fails.
		Drawable  d=mainLayout.getBackground();
		d.setAlpha(230);
		mainLayout.setBackgroundDrawable(d);
	}

}
