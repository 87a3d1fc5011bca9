package com.brilavel.smartknorns.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * 空调遥控器 (remote type 1): the keys of AirControlRecordActivity (power, mode, fan, temperature),
 * which send the whole state as the brand's cloud code, without recording a sequence.
 */
public class AirControlActivity extends AirControlRecordActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // with the word that stands over each
        ((View) recordButton.getParent()).setVisibility(View.GONE);
        ((View) playButton.getParent()).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // no "complete" button: nothing is returned to a scene
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
