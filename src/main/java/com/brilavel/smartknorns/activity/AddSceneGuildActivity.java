/*
 * Shows a full-screen guide over a slightly see-through background and closes the guide when the
 * user taps anywhere on it.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilavel.smartplugcronus.R;

public class AddSceneGuildActivity extends Activity{
	
	private RelativeLayout mainLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addscene_guild);
		
		mainLayout = (RelativeLayout) findViewById(R.id.mainbg);
		mainLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AddSceneGuildActivity.this.finish();
			}
			
		});
		
		Drawable background = mainLayout.getBackground();
		// An alpha of 230 out of 255 leaves the background about 90% opaque.
		background.setAlpha(230);
		mainLayout.setBackgroundDrawable(background);
		
	}

	
	
}
