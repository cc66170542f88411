/*
 * Runs a QQ login or share through the Tencent SDK inside a translucent activity, reports the
 * outcome through QQLoginUtils.returnMessage, and then finishes. The intent's qqtype chooses the
 * flow: 0 logs in, and any other value shares a video or a link. A login stores the token and
 * openid on the Tencent instance and fetches user info into userInfoJson. A background thread then
 * queries the unionid over HTTP and posts it to a main-looper Handler, which adds it and returns
 * the JSON. onActivityResult routes SDK results to the share or login listener by request code.
 */
package com.quaritor.plugin.ls_login_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginActivity extends Activity {
    /**
     * Obtained from QQLoginUtils for the intent's appId; if it is null, onCreate fails the
     * request.
     */
    private Tencent mTencent;
    private BaseUiListener loginListener;
    private ShareUiListener shareUiListener;

    /**
     * Set by the user-info callback and read later by handler, which treats null as failure.
     */
    private JSONObject userInfoJson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.ls_activity_qq_login);
        String appId = getIntent().getStringExtra("appId");
        // 0, which is also the default when the extra is absent, selects login; any other value
        // selects sharing.
        int qqType = getIntent().getIntExtra("qqtype", 0);
        // Without a usable QQ client this finishes after a toast; onDestroy answers the pending
        // result with an empty string.
        if (!QQLoginUtils.getInstance().isClientValid(this, appId)) {
            Toast.makeText(this, "您的手机,未安装QQ", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Log.d("opp", "🍎QQLoginActivity:"+qqType);
        mTencent = QQLoginUtils.getInstance().getTencent(this,appId);

        if (mTencent == null) {
            onOauthError();
            return;
        }

        if(qqType == 0){
            loginListener = new BaseUiListener();
            // Requests scope "all"; the result comes back through onActivityResult to
            // loginListener.
            mTencent.login(this, "all", loginListener);
        }else {
            shareUiListener = new ShareUiListener();
            String title = getIntent().getStringExtra("title");
            String detail = getIntent().getStringExtra("detail");
            String url = getIntent().getStringExtra("url");
            int isVideo = getIntent().getIntExtra("isvideo", 0);
            int type = getIntent().getIntExtra("type", 0);
            // isvideo 1 publishes a video to Qzone; otherwise a type of 0 shares to QQ friends and
            // any other type shares to Qzone.
            if(isVideo == 1){
               shareVideo(title,url);
            }else {
               share(title,detail,url,type);
            }
        }
    }

    private void share(String title,String detail,String url,int type) {

        Bundle params = new Bundle();

        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);

        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, detail);

        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);

        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "");

        if(type ==0 ){//QQ好友
            mTencent.shareToQQ(this, params, shareUiListener);
        }else {//QQ空间
            mTencent.shareToQzone(this, params, shareUiListener);
        }
    }

    private void shareVideo(String title,String url){
        Bundle params = new Bundle();
        // 类型4：发布视频到QQ空间
        params.putInt("req_type", 4);
        params.putString("summary",title);
        params.putString("videoPath", url);

        // Results reach shareUiListener, the same listener used for link shares.
        mTencent.publishToQzone(this, params, shareUiListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two share request codes go to shareUiListener; every other request code is
        // handed to loginListener.
        if (requestCode == Constants.REQUEST_QQ_SHARE || requestCode == Constants.REQUEST_QZONE_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareUiListener);
        }else {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    /**
     * A completed share shows a toast, reports true and finishes; error, cancel and warning report
     * false through returnMessage.
     */
    private class ShareUiListener implements IUiListener{

        @Override
        public void onComplete(Object o) {
            Toast.makeText(QQLoginActivity.this,"分享成功",Toast.LENGTH_SHORT).show();
            QQLoginUtils.getInstance().returnMessage(true);
            finish();
        }

        @Override
        public void onError(UiError uiError) {
            onOauthError();
        }

        @Override
        public void onCancel() {
            onOauthError();
        }

        @Override
        public void onWarning(int i) {
            onOauthError();
        }
    }

    /**
     * Handles the login result: a null or empty response fails, and otherwise the token, expiry
     * and openid are set on mTencent before user info is requested.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null ==  response) {
                onOauthError();
                return;
            }

            // A non-null response is cast to JSONObject, and an empty object counts as failure.
            final JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                onOauthError();
                return;
            }
            // optString returns an empty string for a missing key instead of throwing.
            final String access_token = jsonResponse.optString("access_token");
            final String expires_in = jsonResponse.optString("expires_in");
            final String openid = jsonResponse.optString("openid");

            // These must be set before getQQToken below, because UserInfo is built from that
            // token.
            mTencent.setAccessToken(access_token, expires_in);
            mTencent.setOpenId(openid);
            Log.d("dddd","-----qq登录1:"+openid);

            UserInfo userInfo = new UserInfo(QQLoginActivity.this, mTencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {

                @Override
                public void onComplete(Object response) {
                    if (null == response) {
                        onOauthError();
                        return;
                    }

                    userInfoJson = (JSONObject) response;

                    if (null != userInfoJson && userInfoJson.length() == 0) {
                        onOauthError();
                        return;
                    }
                    Log.d("dddd","-----qq登录2:"+userInfoJson.toString());
                    try {
                        // Merges the login fields into the profile JSON so the caller gets both in
                        // one object; a JSONException is ignored and the fields may be missing.
                        userInfoJson.put("openid", openid);
                        userInfoJson.put("access_token", access_token);
                        userInfoJson.put("expires_in", expires_in);
                    } catch (JSONException e) {

                    }
                    // The unionid lookup is network I/O, so it runs off the main thread and
                    // reports back through handler.
                    Thread thread = new Thread(new QueryUnionId(access_token));
                    thread.start();
                }

                @Override
                public void onError(UiError e) {
                    onOauthError();
                }

                @Override
                public void onCancel() {
                    onOauthError();
                }

                @Override
                public void onWarning(int i) {
                    onOauthError();
                }
            });
        }

        @Override
        public void onError(UiError e) {
            onOauthError();
        }

        @Override
        public void onCancel() {
            onOauthError();
        }

        @Override
        public void onWarning(int code) {
            onOauthError();
        }
    }

    /**
     * Reports failure and closes; used by every error, cancel and warning path and by the
     * empty-response checks.
     */
    private void onOauthError() {
        QQLoginUtils.getInstance().returnMessage(false);
        finish();
    }

    /**
     * Bound to the main looper, so the final result and finish run on the UI thread whichever
     * thread posted the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null ==  userInfoJson) {
                onOauthError();
            } else {
                // 接收结果返回
                try {
                    Object obj = msg.obj;
                    // A null obj, from a failed request, a parse error or a missing unionid key,
                    // still returns the profile, just without unionId.
                    if (obj != null) {
                        userInfoJson.put("unionId", obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                QQLoginUtils.getInstance().returnMessage(true,userInfoJson.toString());
            }
            // Finishes on both paths, whether the profile was returned or reported as a failure.
            finish();
        }
    };

    class QueryUnionId implements Runnable {
        String accessToken;
        QueryUnionId (String accessToken) {
            this.accessToken = accessToken;
        }
        @Override
        public void run() {
            // Asks the QQ graph endpoint for this token's unionid in JSON; a null response or a
            // parse error leaves unionId null, and that null is still posted.
            String res = doGet("https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1&fmt=json");
            String unionId = null;
            if (res != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(res);
                    if (jsonObject.has("unionid")){
                        unionId = jsonObject.getString("unionid");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // obtainMessage takes a pooled Message that already targets this handler.
            Message msg = handler.obtainMessage();
            msg.obj = unionId;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every exit, including the early finishes in onCreate.
        QQLoginUtils.onDestroy();
        super.onDestroy();
    }

    /**
     * Returns the response body with each line followed by CRLF, or null when the status isn't 200
     * or an exception is caught; for example, a body of "a\nb" becomes "a\r\nb\r\n".
     */
    public static String doGet(String urls) {
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        InputStream is = null;
        String result = null;
        try {
            URL url = new URL(urls);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET"); // 设置请求的方法为"GET"，默认为GET
            urlConnection.setConnectTimeout(15 * 1000);     // 设置连接超时为15秒
            urlConnection.setReadTimeout(60 * 1000);        // 设置读取超时为60秒
            urlConnection.connect();                        // 建立通信连接
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();        // 获得输入流
                in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // Any status other than 200 skips this block, so the result stays null.
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = in.readLine()) != null) {
                    buffer.append(line + "\r\n");
                }
                result = buffer.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader and the stream are closed separately, and an IOException on either close
            // is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            urlConnection.disconnect();     //关闭连接
        }

        return result;
    }
}
