// Stand-in for the zxing QR scanner screen (com.zxing.activity): there is no camera scanning; the
// code is typed into a text field and returned as "qr_scan_result", as a scan would return it.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    public static final String RESULT_KEY = "qr_scan_result";

    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeText = new EditText(this);
        codeText.setSingleLine(true);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(RESULT_KEY, codeText.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(codeText);
        layout.addView(done);
        setContentView(layout);
    }
}
