package com.quaritor.lspdf

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app's start under Robolectric: App from the manifest, then MainActivity launched with a VIEW
 * intent for the file given as -Dfile=...; it listens as Dart does and prints the path that arrives.
 * Run by name only (see README).
 */
@RunWith(RobolectricTestRunner::class)
class OpenFileExample {
    @Test
    fun open() {
        val file = File(System.getProperty("file")!!).absoluteFile
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf")
        launchMain(view).get().listen("com.flutter.guide.fileNotifierEvent").values.forEach { println("Dart received: $it") }
    }
}
