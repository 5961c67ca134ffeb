/*
 * Adds nothing of its own; all behaviour comes from the Umeng WeChat callback activity it extends.
 */
package com.miritix.k12.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
