/*
 * Robolectric tests of QQLoginUtils and QQLoginActivity, in which the test plays QQ. It installs a
 * package under QQ's name, starts a request from MainActivity and builds the QQLoginActivity that
 * was asked for. It then feeds that activity the result QQ would send. Each start gets a Received
 * as Dart's result. The tests check its reply: JSON for a login, and an empty string for a share,
 * a cancel, an error or a missing app.
 */
package com.quaritor.lspdf

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.quaritor.plugin.ls_login_sdk.QQLoginActivity
import com.quaritor.plugin.ls_login_sdk.QQLoginUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QQTest {
    @After
    fun forgetPendingRequest() = QQLoginUtils.onDestroy()

    private fun installQQ() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })

    /** Runs [start] from the app's activity and creates the QQLoginActivity that it starts. */
    private fun startQQ(start: (Activity) -> Unit): ActivityController<QQLoginActivity> {
        val main = launchMain().get()
        start(main)
        // The intent MainActivity started for result carries the request. create on the
        // QQLoginActivity built from it runs the step that starts QQ.
        return Robolectric.buildActivity(QQLoginActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).create()
    }

    /** QQ answers the request that [qq] started: [extra] is the answer's key and value, or null to cancel. */
    private fun answer(qq: ActivityController<QQLoginActivity>, extra: Pair<String, Any>?): Intent {
        val request = shadowOf(qq.get()).nextStartedActivityForResult
        val data = Intent()
        // Only String and Int extras are put, the two kinds these tests send.
        when (val value = extra?.second) {
            is String -> data.putExtra(extra.first, value)
            is Int -> data.putExtra(extra.first, value)
        }
        shadowOf(qq.get()).receiveResult(request.intent, if (extra == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        return request.intent
    }

    /**
     * The reply can arrive after receiveResult returns. So this idles the main looper and polls
     * every 20 ms until a value arrives or 90 seconds pass, leaving any failure to the test's own
     * assertions.
     */
    private fun awaitReply(result: Received) {
        val deadline = System.currentTimeMillis() + 90_000
        while (result.values.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun loginAnswersOneJsonOfUserInfoAndToken() {
        installQQ()
        val result = Received()
        val qq = startQQ { QQLoginUtils.startLogin(it, result, "1101") }
        val login = """{"openid":"o1","access_token":"tok","expires_in":"7776000"}"""
        val request = answer(qq, "key_response" to login)
        assertEquals("com.tencent.mobileqq.login", request.action)
        assertEquals("1101", request.getStringExtra("appId"))
        awaitReply(result)

        val user = JSONObject(result.values.single() as String)
        // QQ's login fields come back joined with the appid that the login was started with.
        assertEquals(listOf("o1", "tok", "7776000", "1101"), listOf("openid", "access_token", "expires_in", "appid").map { user.getString(it) })
        assertTrue(qq.get().isFinishing)
        qq.destroy()
        // Destroying the finished activity must not answer a second time.
        assertEquals(1, result.values.size)
    }

    @Test
    fun sharesStartQQWithTheirRequest() {
        installQQ()
        val shares = listOf(Triple(0, 0, "shareToQQ"), Triple(1, 0, "shareToQzone"), Triple(0, 1, "publishToQzone"))
        for ((type, isVideo, action) in shares) {
            val result = Received()
            val qq = startQQ { QQLoginUtils.startShare(it, result, "1101", "Title", "Detail", "https://s/1", type, isVideo) }
            val request = answer(qq, "key_response" to "{}")
            assertEquals("com.tencent.mobileqq.$action", request.action)
            // A video share sends req_type 4, with the title as summary and the URL as videoPath.
            // Other shares send req_type 1 with title, detail as summary and the URL as targetUrl.
            val expected = if (isVideo == 1) mapOf("req_type" to 4, "summary" to "Title", "videoPath" to "https://s/1")
            else mapOf("req_type" to 1, "title" to "Title", "summary" to "Detail", "targetUrl" to "https://s/1")
            assertEquals(expected, expected.keys.associateWith { request.extras!!.get(it) })
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
            assertEquals(listOf(""), result.values)
            qq.destroy()
        }
    }

    @Test
    fun missingQQCancelOrErrorAnswersEmpty() {
        val missing = Received()
        val qq = startQQ { QQLoginUtils.startLogin(it, missing, "1101") }
        assertEquals("您的手机,未安装QQ", ShadowToast.getTextOfLatestToast())
        assertTrue(qq.get().isFinishing)
        // With QQ absent, nothing is started and the activity finishes right after the toast.
        assertNull(shadowOf(qq.get()).nextStartedActivityForResult)
        qq.destroy()
        assertEquals(listOf(""), missing.values)

        installQQ()
        // A cancel and an error code both answer an empty string.
        for (answered in listOf(null, "key_error_code" to 100044)) {
            val result = Received()
            val login = startQQ { QQLoginUtils.startLogin(it, result, "1101") }
            answer(login, answered)
            assertEquals(listOf(""), result.values)
            login.destroy()
        }
    }

    @Test
    fun secondStartWhilePendingAnswersBothAndStartsNothing() {
        val main = launchMain().get()
        val first = Received()
        val second = Received()
        QQLoginUtils.startLogin(main, first, "1101")
        // Takes the first start off the queue, so the null check below sees only what the second
        // call started.
        shadowOf(main).nextStartedActivity
        QQLoginUtils.startShare(main, second, "1101", "t", "d", "u", 0, 0)
        assertEquals(listOf(""), first.values)
        assertEquals(listOf(""), second.values)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
