/*
 * Handles the intent that WeChat Pay sends back after a payment. Both onCreate and onNewIntent
 * hand the intent to the OpenSDK's handleIntent, which calls onResp with the parsed answer. onResp
 * turns a pay answer's errCode into a toast, then finishes the activity whatever the answer's
 * type.
 */
package com.quaritor.plugin.ls_pay_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat Pay's answer, tells the user the outcome and finishes.
 */
public class LsWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading WeChat's answer needs no app id.
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with this latest answer rather than the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("pay", "WeChat pay answer: " + resp.errCode);
        // Only pay answers get a toast. Any other answer type goes straight to finish with no
        // message.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String outcome;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                outcome = "支付成功";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                outcome = "支付已取消";
            } else {
                outcome = "支付失败";
            }
            Toast.makeText(this, outcome, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
