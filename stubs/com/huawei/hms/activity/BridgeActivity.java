// Stand-in for Huawei push (HMS): the SDK's transparent bridge screen.
package com.huawei.hms.activity;

import android.app.Activity;

public class BridgeActivity extends Activity {
}
