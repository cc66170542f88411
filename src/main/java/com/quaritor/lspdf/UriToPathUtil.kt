package com.quaritor.lspdf

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns the URI of an opened or shared file into a path that Dart can read.
 */
object UriToPathUtil {
    /**
     * A file: URI gives its path. A content: URI gives the provider's _data path where it has one,
     * else a copy of the content in the cache dir under its display name. Null when nothing can be read.
     */
    fun getFileFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        return try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) return null
                val data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (data >= 0) cursor.getString(data)?.let { return it }
                val file = File(context.cacheDir, cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
                context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                file.path
            }
        } catch (e: Exception) {
            null
        }
    }
}
