/*
 * Subclasses WeChatLoginActivity unchanged, exposing it as this package's WXEntryActivity.
 */
package com.quaritor.lspdf.wxapi;

import com.quaritor.plugin.ls_login_sdk.WeChatLoginActivity;

public class WXEntryActivity extends WeChatLoginActivity {
}
