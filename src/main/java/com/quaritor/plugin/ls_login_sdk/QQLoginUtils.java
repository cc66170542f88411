/*
 * Starts QQ login or share flows for a Flutter call by launching QQLoginActivity with intent
 * extras, and keeps the call's MethodChannel.Result on a static singleton until returnMessage
 * answers it. The static instance also acts as a busy flag: startLogin and startShare launch only
 * while no instance exists, and onDestroy answers any pending result with an empty string and
 * clears the instance so the next call can go ahead. The class also checks whether a QQ client is
 * present, in three ways, and creates the Tencent SDK object lazily.
 */
package com.quaritor.plugin.ls_login_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tencent.tauth.Tencent;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginUtils {

    /**
     * Non-null from the first getInstance call until onDestroy, so its presence blocks new login
     * or share launches.
     */
    private static QQLoginUtils instance;

    private Tencent tencent;
    /**
     * The Flutter call waiting for a reply. doLogin or doShare sets it, and returnMessage clears
     * it after replying, so each call is answered at most once.
     */
    private MethodChannel.Result mResult;


    protected static QQLoginUtils getInstance(){
        if(instance == null){
            synchronized (QQLoginUtils.class){
                if(instance == null){
                    instance = new QQLoginUtils();
                }
            }
        }
        return instance;
    }

    /**
     * If no instance exists, getInstance creates one whose result is null, so nothing is sent
     * before the instance is dropped again.
     */
    public static void onDestroy(){
        getInstance().returnMessage(false);
        instance = null;
    }


    public static void startLogin(Activity activity, MethodChannel.Result mResult, String appId) {
        // An existing instance means a request is still open. Its stored result and the new one are
        // answered with an empty string, and no activity is started.
        if (instance != null) {
            getInstance().returnMessage(false);
            mResult.success("");
        }else{
            getInstance().doLogin(activity, mResult, appId);
        }
    }

    /**
     * Uses the same busy check as startLogin: while an instance exists, both the stored result and
     * this one get an empty string.
     */
    public static void startShare(Activity activity, MethodChannel.Result mResult, String appId, String title, String detail, String url, int type, int isVideo) {
        if (instance != null) {
            getInstance().returnMessage(false);
            mResult.success("");
        }else{
            getInstance().doShare(activity, mResult, appId, title, detail, url, type, isVideo);
        }
    }


    /**
     * The extra qqtype is 0 for a login and 1 for a share, which tells the single QQLoginActivity
     * which flow to run.
     */
    public void doLogin(Activity activity, MethodChannel.Result mResult, String appId) {
        this.mResult = mResult;
        Intent i = new Intent(activity, QQLoginActivity.class);
        i.putExtra("appId", appId);
        i.putExtra("qqtype", 0);
        activity.startActivity(i);
    }

    public void doShare(Activity activity, MethodChannel.Result mResult, String appId, String title, String detail, String url, int type, int isVideo) {
        this.mResult = mResult;
        Intent i = new Intent(activity, QQLoginActivity.class);
        i.putExtra("appId", appId);
        i.putExtra("qqtype",1);
        i.putExtra("title", title);
        i.putExtra("detail", detail);
        i.putExtra("url", url);
        i.putExtra("type", type);
        i.putExtra("isvideo", isVideo);
        activity.startActivity(i);

    }


    public void onOauthError() {
    }

    //判断当前手机是否安装QQ；无法创建 Tencent 实例时默认返回 true
    public boolean isClientValid(Context context, String appid) {
        if (getTencent(context, appid) == null) {
            return true;
        }
        // The checks short-circuit in order: intent resolution first, then the package scan, then
        // the SDK's own check. Any one of them returning true is enough.
        if (checkQQ(context) || isQQClientAvailable(context) || getTencent(context, appid).isQQInstalled(context)) {
            return true;
        } else {
            return false;
        }
    }

    //检查是否有应用能处理 mqqapi://share
    public static boolean checkQQ(Context mContext) {
        if (mContext == null) {
            return false;
        }
        if (mContext.getPackageManager() == null) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqapi://share"));
        List<ResolveInfo> list = mContext.getPackageManager()
                .queryIntentActivities(intent, 0);
        // True when at least one installed activity can handle the mqqapi share link.
        return list.isEmpty() ? false : true;
    }

    //遍历已安装应用，查找QQ包名
    public static boolean isQQClientAvailable(Context context) {
        int num = 0;
        String qqPackageName = "com.tencent.mobileqq";
        final PackageManager packageManager = context.getPackageManager();
        // Counts installed packages whose name matches the QQ package. Any count above zero
        // returns true, and a null list counts as zero.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String strValue = pinfo.get(i).packageName;
                if (strValue.equals(qqPackageName)) {
                    num++;
                }
            }
        }
        if (num > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created once and then reused, so the appid of the first call is kept and later appids are
     * ignored. The application context is passed so that no Activity is held.
     */
    public Tencent getTencent(Context context, String appid) {
        if (tencent == null) {
            tencent = Tencent.createInstance(appid, context.getApplicationContext());
        }
        return tencent;
    }


    public void onOauthSuccess(JSONObject jsonObject){
        try {
            String openId = jsonObject.getString("openid");
            long expires = jsonObject.getLong("expires_in");
            String token = jsonObject.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void returnMessage(boolean success) {
        returnMessage(success, "");
    }

    /**
     * A failure always sends an empty string, whatever text is passed. For example,
     * returnMessage(false, "x") sends "". When no result is pending, nothing is sent.
     */
    public void returnMessage(boolean success, String result) {
        if (!success) {
            result = "";
        }
        if (mResult != null) {
            mResult.success(result);
            mResult = null;
        }
    }

}
