/*
 * Subclasses LsWXPayEntryActivity unchanged, exposing it as this package's WXPayEntryActivity.
 */
package com.quaritor.lspdf.wxapi;

import com.quaritor.plugin.ls_pay_sdk.LsWXPayEntryActivity;

public class WXPayEntryActivity extends LsWXPayEntryActivity {
}
