/*
 * Robolectric tests of how opened and shared files reach Dart, and of the pdf_base and
 * pdf_file_manager channels. Docs is a content provider registered under a test's authority.
 * Queries with a MIME type selection get rows filtered by type, and other URIs get a row chosen by
 * their last segment. Paths arrive on the fileNotifierEvent stream, which the tests listen to
 * through MainActivity's engine.
 */
package com.quaritor.lspdf

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

private const val FILE_EVENTS = "com.flutter.guide.fileNotifierEvent"

/** The device's documents: MediaStore's rows by MIME type, and shared files by the URI's last segment. */
class Docs : ContentProvider() {
    /**
     * Every cursor that query returns, kept so a test can check afterwards that each was closed.
     */
    val cursors = ArrayList<MatrixCursor>()
    val files = listOf("/d/b.txt" to "text/plain", "/d/a.pdf" to "application/pdf", "/d/c.doc" to "application/msword",
        "/d/d.docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "/d/e.ppt" to "application/vnd.ms-powerpoint",
        "/d/f.pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "/d/g.xls" to "application/vnd.ms-excel",
        "/d/h.xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "/d/i.pdf" to "application/pdf", "/d/j.png" to "image/png")

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf("_data", "_display_name")).apply {
            when {
                // A mime_type=? query gets the paths of that one type, in list order, with no
                // display name.
                selection == "mime_type=?" -> files.filter { it.second == args!![0] }.forEach { addRow(arrayOf(it.first, null)) }
                // shared has no _data path, so its content must be copied under its display name.
                // stored has a path, which is used as is. Any other segment gets an empty cursor.
                uri.lastPathSegment == "shared" -> addRow(arrayOf(null, "shared.pdf"))
                uri.lastPathSegment == "stored" -> addRow(arrayOf("/d/a.pdf", "a.pdf"))
            }
            cursors += this
        }

    /**
     * Each open writes a fresh temp file holding a short PDF header, which the cached copy must
     * then match.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
        File.createTempFile("shared", ".pdf").apply { writeText("%PDF-1.4") }, ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class OpenFileTest {
    @Test
    fun viewAtLaunchIsHeldUntilDartListensAndDeliveredOnce() {
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Download/a.pdf"), "application/pdf")
        val main = launchMain(view).get()
        // The launch intent's path is held until Dart listens. A second listen gets nothing, so
        // the path is sent once.
        assertEquals(listOf("/sdcard/Download/a.pdf"), main.listen(FILE_EVENTS).values)
        assertEquals(emptyList<Any>(), main.listen(FILE_EVENTS).values)
    }

    @Test
    fun newIntentsReachDartAtOnceWhileItListens() {
        Robolectric.setupContentProvider(Docs::class.java, "docs")
        val controller = launchMain()
        val events = controller.get().listen(FILE_EVENTS)
        val pdf = "application/pdf"
        // Of these five intents, only the shared and stored URIs reach Dart. missing yields an
        // empty cursor, and neither the untyped VIEW nor the EDIT intent yields a path.
        controller.newIntent(Intent(Intent.ACTION_SEND).setType(pdf).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://docs/shared")))
        controller.newIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://docs/stored"), pdf))
        controller.newIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://docs/missing"), pdf))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("file:///d/untyped.pdf")))
        controller.newIntent(Intent(Intent.ACTION_EDIT).setDataAndType(Uri.parse("file:///d/edit.pdf"), pdf))

        // The shared content is copied into the cache dir under its display name, shared.pdf.
        val copy = File(controller.get().cacheDir, "shared.pdf")
        assertEquals(listOf(copy.path, "/d/a.pdf"), events.values)
        assertEquals("%PDF-1.4", copy.readText())
    }

    @Test
    fun pdfBaseAnswersPlatformVersionOnly() {
        val main = launchMain().get()
        assertEquals(listOf("Android " + Build.VERSION.RELEASE), main.call("pdf_base", "getPlatformVersion").values)
        assertTrue(main.call("pdf_base", "other").notImplemented)
    }

    @Test
    fun fileManagerListsTheDocumentsOfTheAskedTypes() {
        val docs = Robolectric.setupContentProvider(Docs::class.java, "media")
        val main = launchMain().get()
        val asked = main.call("pdf_file_manager", "showDocList", mapOf("flutter" to arrayListOf("pdf", "txt")))
        assertEquals(listOf(listOf("/d/a.pdf", "/d/i.pdf", "/d/b.txt")), asked.values)
        // The file manager must close every cursor it got from the provider.
        assertTrue(docs.cursors.all { it.isClosed })
        // Every type but png, with pdf first and txt last.
        val all = listOf("/d/a.pdf", "/d/i.pdf", "/d/c.doc", "/d/d.docx", "/d/e.ppt", "/d/f.pptx", "/d/g.xls", "/d/h.xlsx", "/d/b.txt")
        assertEquals(listOf(all), main.call("pdf_file_manager", "showAllDocList").values)
    }
}
