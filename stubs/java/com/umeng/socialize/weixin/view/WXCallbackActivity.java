// Stand-in for the UMeng WeChat callback screen: a plain activity (no WeChat client is here to call it).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
