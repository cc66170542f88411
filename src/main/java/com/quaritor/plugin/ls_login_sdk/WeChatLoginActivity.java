/*
 * Receives WeChat SDK callbacks. On create and on each new intent, it passes the intent to
 * WxLoginUtil, which dispatches it to onReq or onResp through the registered api. onResp turns the
 * response into a reply for the pending Flutter result and then finishes the activity, and
 * onDestroy tears down the WxLoginUtil singleton so the next request starts from scratch.
 */
package com.quaritor.plugin.ls_login_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

public class WeChatLoginActivity extends Activity implements IWXAPIEventHandler{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("dddd","=================onCreate");
        // When WxLoginUtil has no api, the intent is ignored and onResp never runs.
        WxLoginUtil.setWxhandler(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("dddd","=================onNewIntent");
        // Stores the newest intent so that later getIntent calls see it rather than the launch
        // intent.
        setIntent(intent);
        WxLoginUtil.setWxhandler(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
        Log.d("dddd","=================onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("dddd","=================onResp");
        try {

            // An auth response replies with its JSON; any other response, such as a share's, gets
            // an empty reply.
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;

                JSONObject jo = new JSONObject();
                // The state echoed here is the one sent by WxLoginUtil.doLogin, which is
                // "ls_sdk_wx_login" unless the caller supplied another.
                jo.put("code", resp.code);
                jo.put("state", resp.state);
                jo.put("lang", resp.lang);
                jo.put("country", resp.country);
                String json = jo.toString();
                Log.d("dddd","微信登录返回");
                WxLoginUtil.getInstance().returnMessage(true, json);


            } else {
                WxLoginUtil.getInstance().returnMessage(baseResp.errCode == BaseResp.ErrCode.ERR_OK);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WxLoginUtil.getInstance().returnMessage(false);
        }
        // Runs after every response, so each callback closes the activity, which then destroys the
        // WeChat singleton.
        this.finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("dddd","=================onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("dddd","=================onDestroy");
        WxLoginUtil.destory();

    }


}
