/*
 * Activity that only runs the default creation step and adds nothing else.
 */
package com.brilavel.smartplugcronus.push;

import android.app.Activity;
import android.os.Bundle;

public class Callback2 extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
