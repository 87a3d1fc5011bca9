package com.brilavel.smartknorns.activity;

import android.app.Activity;

/**
 * Plain platform activity that adds no layout, fields or behavior.
 */
public class LinkAgeActivity extends Activity {

}
