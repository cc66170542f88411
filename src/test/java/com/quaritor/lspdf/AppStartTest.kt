/*
 * Robolectric tests of App's start-up, judged by counting the lines logged under the UMConfigure
 * and XMLog tags. They check that a first launch only pre-initialises and that Dart's init call or
 * a stored agreement brings the full init. They also check that the channel comes from the APK's
 * signing block and that nothing is set up outside the main process. Two tests call the ls_xmlog
 * channel through MainActivity's engine.
 */
package com.quaritor.lspdf

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.privonix.flutter_walle_plugin.ChannelUtils
import com.quaritor.ls_xmlog.XmLogUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Counts the messages under a tag that begin with start, so preInit lines and init lines are
     * counted apart.
     */
    private fun logged(tag: String, start: String) = ShadowLog.getLogsForTag(tag).count { it.msg.startsWith(start) }

    /** An APK whose signing block holds one ID-value pair, as a packer writes it. */
    private fun apk(id: Int, value: String): String {
        val bytes = value.toByteArray()
        // size covers the ID-value pair (8-byte length, 4-byte ID, value) and the 24-byte footer
        // of repeated size and magic, but not the leading size field. For the 9-byte value
        // "signature" that is 12 + 9 + 24 = 45.
        val size = 12 + bytes.size + 24
        // An empty end-of-central-directory record of 22 bytes follows the block. Its central
        // directory offset is 8 + size, the end of the block, which is where the reader looks for
        // the footer: 8 + 45 + 22 gives a 75-byte file.
        val apk = ByteBuffer.allocate(8 + size + 22).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(size.toLong()).putLong(4L + bytes.size).putInt(id).put(bytes)
            .putLong(size.toLong()).put("APK Sig Block 42".toByteArray())
            .putInt(0x06054b50).putLong(0).putInt(0).putInt(8 + size).putShort(0)
        return File.createTempFile("channel", ".apk").apply { writeBytes(apk.array()) }.path
    }

    @Test
    fun firstLaunchDefersFullInitUntilDartCallsInit() {
        // These lines come from the onCreate that ran when the runner built the app. With no
        // agreement stored yet, only preInit is logged.
        assertEquals(1, logged("UMConfigure", "preInit YOUR_UMENG_APPKEY defchannel"))
        assertEquals(1, logged("XMLog", "preInit appid=YOUR_XM_APP_ID channel=defchannel"))
        assertEquals(0, logged("UMConfigure", "init ") + logged("XMLog", "init "))

        val main = launchMain().get()
        // Two init calls both answer true, but each SDK logs init once.
        repeat(2) { assertEquals(listOf(true), main.call("ls_xmlog", "init").values) }
        assertEquals(1, logged("XMLog", "init "))
        assertEquals(1, logged("UMConfigure", "init YOUR_UMENG_APPKEY defchannel 1"))
    }

    @Test
    fun laterLaunchFromChannelApkInitialisesAtStart() {
        // initXM stores the agreement flag, so the re-run onCreate acts as a later launch and
        // inits at once.
        XmLogUtil.initXM(app)
        app.applicationInfo.sourceDir = apk(0x71777777, """{"channel":"huawei"}""")
        ShadowLog.clear()
        app.onCreate()
        assertEquals(1, logged("XMLog", "init "))
        assertEquals(1, logged("UMConfigure", "init YOUR_UMENG_APPKEY huawei 1"))
    }

    @Test
    fun apkWithoutChannelGivesDefault() {
        app.applicationInfo.sourceDir = apk(0x7109871a, "signature")
        // The block's only pair has another ID, so no channel value is found and the default comes
        // back.
        assertEquals("defchannel", ChannelUtils.getChannelName(app))
    }

    @Test
    fun otherProcessSkipsSetUp() {
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Listing this pid as the app's :push process makes App see itself outside the main
        // process.
        shadowOf(activityManager).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo("com.quaritor.lspdf:push", Process.myPid(), null)))
        ShadowLog.clear()
        app.onCreate()
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty() && ShadowLog.getLogsForTag("XMLog").isEmpty())
    }

    @Test
    fun setUserInfoThenCommonParamsCarryIt() {
        val main = launchMain().get()
        val user = mapOf("token" to "t1", "accid" to "a42", "muid" to "m7", "isVisitor" to false, "mobile" to "",
            "sex" to "1", "birthday" to "", "registerTime" to "2026-01-02", "userType" to "vip")
        assertEquals(listOf(true), main.call("ls_xmlog", "setUserInfo", user).values)
        val params = main.call("ls_xmlog", "getXmCommonParamMap").values.single() as Map<*, *>
        assertEquals(listOf("a42", "m7", "false", "defchannel"), listOf("accid", "muid", "isvisitor", "channel").map { params[it] })
    }

    @Test
    fun writeLogReachesXmWithItsSixFields() {
        val main = launchMain().get()
        val args = mapOf("actentryid" to "e1", "entrytype" to "t2", "materialid" to "m3", "type" to "p4",
            "actid" to "a5", "subactid" to "s6")
        assertEquals(listOf(true), main.call("ls_xmlog", "writeLog", args).values)
        val event = JSONObject(ShadowLog.getLogsForTag("XMLog").last().msg.removePrefix("event "))
        // The sent type key reaches XM as publishtype, while the other five keys keep their names.
        assertEquals(args - "type" + ("publishtype" to "p4"), event.keys().asSequence().associateWith { event.get(it) })

        assertEquals(listOf(""), main.call("ls_xmlog", "onAndroidGetPhonePermission").values)
        assertEquals(1, logged("XMLog", "phone state permission granted"))
        assertTrue(main.call("ls_xmlog", "other").notImplemented)
    }
}
