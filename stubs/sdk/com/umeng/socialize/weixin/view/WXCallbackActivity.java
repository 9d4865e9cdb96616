// Stand-in for UMeng share's WXCallbackActivity (not served by any registry): the screen WeChat
// calls back after a share; with no WeChat SDK there is nothing to hand on, so it closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXCallbackActivity", "callback " + getIntent());
        finish();
    }
}
