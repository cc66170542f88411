/*
 * Lists document files in the device's external MediaStore collection for Flutter over the
 * "pdf_file_manager" channel. "showDocList" takes its extensions from the "flutter" argument,
 * while "showAllDocList" uses a fixed list of eight document types. Both hand the list to
 * getAllDocWithExtensions and reply with the collected paths. The query needs the activity's
 * content resolver, which the ActivityAware callbacks keep in activity; without an attached
 * activity the reply is an empty list.
 */
package com.quaritor.pdf_file_manager

import android.app.Activity
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.annotation.NonNull

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class PdfFileManagerPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * Nullable so a call made before any activity attach returns an empty list instead of
     * throwing.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(
        @NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "pdf_file_manager")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        } else if (call.method == "showDocList") {
            val list = call.argument<ArrayList<String>?>("flutter")
            // When the "flutter" argument is absent, the let block is skipped and no reply is
            // sent.
            list?.let {
                for (extension in it) {
                    Log.i("mark ccc2", "<------->$extension")
                }
                result.success(getAllDocWithExtensions(it))
            }
        } else if (call.method == "showAllDocList") {
            // The same eight extensions are queried in this order every time, so paths come back
            // grouped by extension: all PDFs first, then doc files, and so on.
            val allowList = arrayListOf<String>("pdf","doc","docx","ppt","pptx","xls","xlsx","txt")
            result.success(getAllDocWithExtensions(allowList))
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * Runs one MediaStore query per extension and matches by MIME type; for example, "pdf" maps to
     * "application/pdf"; an extension without a MIME type is skipped. Paths are appended in extension
     * order. Repeated extensions, or extensions that map to the same MIME type, add the same path
     * more than once.
     */
    private fun getAllDocWithExtensions(extensionList: ArrayList<String>?): ArrayList<String> {

        val files = ArrayList<String>()
        if (activity != null) {
            val cr = activity!!.contentResolver
            // Queries the Files collection of the "external" volume, which covers every media type
            // rather than only images, audio or video.
            val externalUri = MediaStore.Files.getContentUri("external")

            if (extensionList != null) {
                for (extension in extensionList) {
                    Log.i("1426 select extension", extension)
                    val cursor = cr.query(externalUri, null,
                            "mime_type=?", arrayOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: continue), null)
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // DATA holds the file's path; getColumnIndexOrThrow throws if the
                            // cursor lacks that column.
                            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                            files.add(path)
                        }
                        // Closed after each extension's query so cursors do not accumulate across
                        // the loop.
                        cursor.close()
                    }

                }
            }
        }

        return files
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Refreshed after a configuration change so queries use the new activity's content
        // resolver; the detach callbacks leave the old reference in place.
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onDetachedFromActivity() {

    }
}
