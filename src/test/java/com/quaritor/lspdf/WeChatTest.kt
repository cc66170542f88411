/*
 * Robolectric tests of WxLoginUtil and the app's WeChat entry activities, in which the test plays
 * WeChat. It installs a package under WeChat's name, signed with the certificate the OpenSDK
 * checks, and reads the requests the SDK starts as activities. It sends answers back through
 * MMessageActV2 to the entry activity named in each. Login, web page and mini program shares and
 * pay answers are covered. The pending request is cleared after each test so it cannot answer into
 * the next.
 */
package com.quaritor.lspdf

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.quaritor.lspdf.wxapi.WXEntryActivity
import com.quaritor.lspdf.wxapi.WXPayEntryActivity
import com.quaritor.plugin.ls_login_sdk.WxLoginUtil
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The certificate that WeChat's app is signed with, as the OpenSDK checks it. */
private const val WECHAT_CERT =
    "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836" +
    "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c" +
    "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603" +
    "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365" +
    "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433" +
    "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713" +
    "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043" +
    "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263" +
    "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a" +
    "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6" +
    "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba" +
    "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302" +
    "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458" +
    "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9" +
    "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914" +
    "99"

/** The test plays WeChat: installed, reading the SDK's requests and sending its answers. */
@RunWith(RobolectricTestRunner::class)
class WeChatTest {
    /**
     * A MainActivity is launched for each test as the test class is built. The SDK's requests are
     * read from the activities it starts.
     */
    private val main = launchMain().get()

    @After
    fun forgetPendingRequest() = WxLoginUtil.destory()

    /**
     * Both the package name and the signature are set, since the OpenSDK checks both before it
     * sends.
     */
    private fun installWeChat() = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
        PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(WECHAT_CERT)) })

    /** The request that the SDK sent to WeChat. */
    private fun request(): Bundle {
        val intent = shadowOf(main).nextStartedActivity
        // Each request must go to WeChat's package, not to an activity of the app.
        assertEquals("com.tencent.mm", intent.component!!.packageName)
        return intent.extras!!
    }

    /** WeChat answers [resp] to the app's [entry] activity, as its SDK sends it. */
    private fun <T : Activity> answer(resp: BaseResp, entry: Class<T>): T {
        val args = MMessageActV2.Args().apply {
            targetPkgName = main.packageName
            targetClassName = entry.name
            content = "weixin://resp"
            // The SDK's own toBundle writes the response, and the token key is added alongside, so
            // the entry activity parses it as a real answer.
            bundle = Bundle().also { resp.toBundle(it) }.apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        }
        MMessageActV2.send(main, args)
        // send starts the entry activity. Building it from that intent and calling create runs its
        // intent handling.
        return Robolectric.buildActivity(entry, shadowOf(main).nextStartedActivity).create().get()
    }

    @Test
    fun loginAnswersWeChatsCodeOnce() {
        installWeChat()
        val earlier = Received()
        WxLoginUtil.startWxLogin(main, "wx123", earlier)
        request()
        val result = Received()
        // A second login while the first is waiting answers the first with an empty string and
        // sends a new request.
        WxLoginUtil.startWxLogin(main, "wx123", result)
        assertEquals(listOf(""), earlier.values)
        val auth = SendAuth.Req(request())
        assertEquals(listOf("snsapi_userinfo", "ls_sdk_wx_login"), listOf(auth.scope, auth.state))

        val resp = SendAuth.Resp().apply { code = "c0de"; state = auth.state; lang = "zh_CN"; country = "CN" }
        // The entry activity finishes after the answer. Sending the same answer again must not
        // reach the result twice, which single checks below.
        assertTrue(answer(resp, WXEntryActivity::class.java).isFinishing)
        answer(resp, WXEntryActivity::class.java)
        val json = JSONObject(result.values.single() as String)
        assertEquals(listOf("c0de", "ls_sdk_wx_login", "zh_CN", "CN"), listOf("code", "state", "lang", "country").map { json.get(it) })
    }

    @Test
    fun loginWithoutWeChatAnswersEmpty() {
        val result = Received()
        // With WeChat not installed, the start toasts and answers an empty string at once.
        WxLoginUtil.startWxLogin(main, "wx123", "s1", result)
        assertEquals("您的手机,未安装微信", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(""), result.values)
    }

    @Test
    fun sharesSendPageOrMiniProgramToWeChat() {
        installWeChat()
        val thumb = byteArrayOf(1, 2, 3)
        val shared = Received()
        // The web page share puts URL, title and description into a WXWebpageObject message, keeps
        // the thumbnail bytes and uses the last argument, 1, as the scene.
        WxLoginUtil.startWxShareH5(main, "wx123", shared, "https://h5/p", "T", "D", "o1", "", thumb, 1)
        val page = SendMessageToWX.Req(request())
        assertEquals("https://h5/p", (page.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals(listOf("T", "D", 1), listOf(page.message.title, page.message.description, page.scene))
        assertArrayEquals(thumb, page.message.thumbData)
        assertTrue(page.transaction.startsWith("webpage"))
        // A share answer finishes the entry activity and answers Dart with an empty string.
        assertTrue(answer(SendMessageToWX.Resp().apply { transaction = page.transaction }, WXEntryActivity::class.java).isFinishing)
        assertEquals(listOf(""), shared.values)

        WxLoginUtil.startWxShareXcx(main, "wx123", Received(), "https://h5/x", "gh_1", "pages/a", "T2", "D2", "tx9", thumb, 0)
        val mini = SendMessageToWX.Req(request())
        val program = mini.message.mediaObject as WXMiniProgramObject
        // The SDK hands the mini program to WeChat in WeChat's own form.
        assertEquals(listOf("gh_1@app", "pages/a.html", "https://h5/x"), listOf(program.userName, program.path, program.webpageUrl))
        // The mini program share uses scene 0 and takes the passed tx9 as its transaction.
        assertEquals(listOf("T2", "D2", 0, "tx9"), listOf(mini.message.title, mini.message.description, mini.scene, mini.transaction))
    }

    @Test
    fun payAnswerShowsItsOutcomeAndFinishes() {
        // Pay answers go to WXPayEntryActivity. 0 is ERR_OK and shows the success toast, -2 is
        // ERR_USER_CANCEL and shows the cancel toast, and -1 falls to the failure toast. Each
        // answer finishes the activity.
        for ((errCode, outcome) in listOf(0 to "支付成功", -2 to "支付已取消", -1 to "支付失败")) {
            val pay = answer(PayResp().apply { this.errCode = errCode }, WXPayEntryActivity::class.java)
            assertEquals(outcome, ShadowToast.getTextOfLatestToast())
            assertTrue(pay.isFinishing)
        }
    }
}
