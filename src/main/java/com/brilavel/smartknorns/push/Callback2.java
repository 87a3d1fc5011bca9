/*
 * An Activity with no behaviour of its own: onCreate only calls the superclass and sets no content
 * view.
 */
package com.brilavel.smartknorns.push;

import android.app.Activity;
import android.os.Bundle;

// 第二个callback所在的activity
public class Callback2 extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
