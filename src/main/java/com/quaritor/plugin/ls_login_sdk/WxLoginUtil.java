/*
 * Drives WeChat login and sharing for Flutter. Each static start method answers any earlier
 * pending result, stores the new MethodChannel.Result, creates and registers an IWXAPI, then sends
 * an auth or share request. The response comes back through WeChatLoginActivity, which passes
 * intents to setWxhandler and calls returnMessage, so the singleton's api and result are shared
 * between the two classes. destory unregisters the api and discards the singleton. The start
 * methods are synchronized on the class, so two starts never overlap.
 */
package com.quaritor.plugin.ls_login_sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.Log;
import io.flutter.plugin.common.MethodChannel;

public class WxLoginUtil {
    private static WxLoginUtil instance;

    /**
     * Null before registration, when WeChat is missing, or after unRegToWx. Every send method
     * checks it, so a null api means the request is skipped.
     */
    private IWXAPI api;

    /**
     * At most one pending Flutter call. returnMessage answers it and then clears it.
     */
    private MethodChannel.Result mResult;


    public static WxLoginUtil getInstance() {
        if (instance == null) {
            synchronized (WxLoginUtil.class) {
                if (instance == null) {
                    instance = new WxLoginUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Unregisters under the instance's lock, then drops the singleton. The next getInstance builds
     * a fresh one with no api and no pending result.
     */
    public static void destory() {
        if (instance != null) {
            synchronized (instance) {
                if (instance != null) instance.unRegToWx();
            }
        }
        instance = null;

    }

    public static synchronized void startWxLogin(Activity activity, String appId, MethodChannel.Result result) {
        // Uses the fixed state "ls_sdk_wx_login", which comes back in the auth response.
        startWxLogin(activity, appId, "ls_sdk_wx_login", result);
    }

    public static synchronized void startWxLogin(Activity activity, String appId, String state, MethodChannel.Result result) {
        // A result still pending from an earlier call is answered first. The new one is stored before
        // regToWx because that method may reply failure to it at once when WeChat is missing.
        getInstance().returnMessage(false);
        getInstance().mResult = result;

        // A null result means there is no one to answer, so nothing is registered or sent.
        if (getInstance().mResult == null) {
            //未传入回调，不执行
            return;
        }

        getInstance().regToWx(activity, appId);
        getInstance().doLogin(state);
    }



    public static synchronized void startWxShareH5(Activity activity, String appId, MethodChannel.Result result,
                                                   String web_url,String title,String describe,String open_id,String transaction ,byte[] bmp,int share_type) {
        // Follows the same sequence as startWxLogin: answer the old result, store the new one,
        // register, then send.
        getInstance().returnMessage(false);
        getInstance().mResult = result;

        if (getInstance().mResult == null) {
            //未传入回调，不执行
            return;
        }
        getInstance().regToWx(activity, appId);
        getInstance().doShareH5(web_url,title,describe,transaction,open_id,bmp,share_type);
    }






    public static synchronized void startWxShareXcx(Activity activity, String appId, MethodChannel.Result result,
                                                    String web_url, String user_name, String path, String title, String describe, String transaction,byte[] bmp,int share_type) {

        getInstance().returnMessage(false);
        getInstance().mResult = result;

        if (getInstance().mResult == null) {
            //未传入回调，不执行
            return;
        }
        getInstance().regToWx(activity, appId);
        getInstance().doShareXcx(web_url,user_name,path,title,describe,transaction,bmp,share_type);
    }

    public void doShareH5(String web_url,String title,String describe,String transaction,String open_id,byte[] bmp,int share_type) {
        if (api != null) {
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = web_url;
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.title = title;
            wxMediaMessage.description = describe;
            wxMediaMessage.thumbData = bmp;



            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A null or empty transaction is replaced by a generated one. For example, at 12345 ms
            // it becomes "webpage12345".
            req.transaction = (transaction == null || transaction.length() == 0) ? buildTransaction("webpage") : transaction;
            req.message = wxMediaMessage;
            // share_type is passed straight through as the WeChat scene. Only the web-page share
            // also sets userOpenId.
            req.scene = share_type;
            req.userOpenId = open_id;
            api.sendReq(req);
        }

    }

    public void doShareXcx(String web_url, String user_name, String path, String title, String describe, String transaction,byte[] bmp,int share_type) {
        if (api != null) {
            WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
            // 兼容低版本的网页链接
            miniProgramObject.webpageUrl = "" + web_url;
            // 正式版:0，测试版:1，体验版:2
            miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            // 小程序原始id
            miniProgramObject.userName = user_name;
            // 小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            miniProgramObject.path = path;

            WXMediaMessage wxMediaMessage = new WXMediaMessage(miniProgramObject);
            // 小程序消息title
            wxMediaMessage.title = title;
            wxMediaMessage.description = describe;
            wxMediaMessage.thumbData = bmp;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Uses the same fallback as the web-page share, with the prefix "miniProgram".
            req.transaction = (transaction == null || transaction.length() == 0) ? buildTransaction("miniProgram") : transaction;
            req.message = wxMediaMessage;
            req.scene = share_type;
            api.sendReq(req);


        }
    }



    /**
     * A null type gives just the millisecond count. Otherwise the type is prefixed, so ids differ
     * between calls made in different milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }




    /**
     * Reads the api at the time of the call, so after destory or a failed registration, incoming
     * intents are dropped.
     */
    public static void setWxhandler(Intent intent, IWXAPIEventHandler wxAPIEventHandler) {
        if (getInstance().api != null) {
            getInstance().api.handleIntent(intent, wxAPIEventHandler);
        }
    }


    public void returnMessage(boolean success) {
        returnMessage(success, "");
    }

    /**
     * On success the given text is sent. On failure an empty string is sent whatever text was
     * given. For example, (true, json) sends the json and (false, json) sends "".
     */
    public void returnMessage(boolean success, String result) {
        if (mResult != null) {
            Log.d("dddd",""+success+"=====================returnMessage");

            if(success){
                if(mResult!=null){

                    mResult.success(result);
                }
            }else{
                if(mResult!=null) {
                    mResult.success("");
                }
            }
            mResult = null;
        }
    }


    public void doLogin(String state) {
        if (api != null) {
            SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope. The state is returned as resp.state in
            // WeChatLoginActivity.onResp.
            req.scope = "snsapi_userinfo";
            req.state = state;
            api.sendReq(req);
        }

    }



    public void unRegToWx() {
        if (this.api != null) {
            api.unregisterApp();
            this.api = null;
        }
    }
    public void regToWx(final Context mContext, final String appId) {
        // Each start creates a new api, replacing any earlier one.
        api = WXAPIFactory.createWXAPI(mContext, appId, true);
        if (api != null) {
            // When WeChat is missing, the pending result is answered with an empty string,
            // registration is skipped and the api is dropped so that no request is sent.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(mContext, "您的手机,未安装微信", Toast.LENGTH_LONG).show();
                returnMessage(false);
                api = null;
                return;
            }

            api.registerApp(appId);



            // When WeChat broadcasts ACTION_REFRESH_WXAPP, the app is registered again. The api
            // field is read when the broadcast arrives, so after unRegToWx the receiver does
            // nothing.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (api != null) api.registerApp(appId);
                }
            };

            mContext.registerReceiver(receiver, new IntentFilter(
                    ConstantsAPI.ACTION_REFRESH_WXAPP));
        }
    }
}
