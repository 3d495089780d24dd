/*
 * Copies a local video file into the shared Movies collection so the gallery lists it, and
 * separately reports a directory path for saving. On Android Q and later, saveVideoToGallery
 * creates a pending MediaStore row through insertVideoRecord, streams the file into it with
 * copyStream, then clears IS_PENDING to publish it. An exception after the row exists deletes that
 * row. Below Q, the file is copied into the public Movies directory and the media scanner is asked
 * to index it. Streams are closed through closeQuietly, and getSaveDirectory does not depend on
 * the copy path.
 */
package com.calvero.client.ui.share

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.StorageUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

object MediaStoreUtil {
    private const val TAG = "[MediaStoreUtil]"

    /**
     * Swallows any exception from close, so cleanup in a finally block cannot replace the method's
     * return value.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            // ignore close failures
        }
    }

    /**
     * Inserts a new MediaStore video record (Q+) in Movies with is_pending=1.
     * Returns the inserted Uri, or null on failure.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun insertVideoRecord(context: Context, displayName: String, mimeType: String): Uri? {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
        // Pending while writing; cleared after the copy completes
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
        // "external_primary" targets the primary shared volume, and a null from insert is treated
        // by the caller as failure.
        return context.contentResolver.insert(
            MediaStore.Video.Media.getContentUri("external_primary"), values
        )
    }

    /**
     * Returns a content Uri on Q and later or a file Uri below Q, and returns null when the path
     * is empty, the source is missing, or the copy fails.
     */
    fun saveVideoToGallery(context: Context, filePath: String): Uri? {
        if (TextUtils.isEmpty(filePath)) {
            NtLog.error(TAG, "copy file params is null!")
            return null
        }
        val sourceFile = File(filePath)
        if (!sourceFile.exists()) {
            NtLog.error(TAG, "source not exist: $filePath")
            return null
        }
        val displayName = sourceFile.name

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var targetUri: Uri? = null
            var outputStream: OutputStream? = null
            try {
                // The MIME type is fixed to video/mp4, whatever the source file's extension is.
                targetUri = insertVideoRecord(context, displayName, "video/mp4")
                if (targetUri == null) {
                    NtLog.error(TAG, "copyFile(Q+) failed uri is null.")
                    return null
                }
                outputStream = context.contentResolver.openOutputStream(targetUri, "w")
                if (outputStream == null) {
                    NtLog.error(TAG, "copyFile(Q+) failed os is null.")
                    return null
                }
                // copyStream closes both streams through use, and this is the only place the
                // source input stream is closed on this branch.
                copyStream(sourceFile.inputStream(), outputStream)
                // Publish: clear IS_PENDING so the file becomes visible in the gallery
                val onStoreSuccess = ContentValues()
                onStoreSuccess.put(MediaStore.MediaColumns.IS_PENDING, 0)
                context.contentResolver.update(targetUri, onStoreSuccess, null, null)
                return targetUri
            } catch (e: Exception) {
                NtLog.error(TAG, "copyFile(Q+) failed: $e")
                // Remove the half-written record
                if (targetUri != null) {
                    try {
                        context.contentResolver.delete(targetUri, null, null)
                    } catch (ignored: Exception) {
                    }
                }
                return null
            } finally {
                closeQuietly(outputStream)
            }
        } else {
            val moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            // The result of mkdirs is not checked, so if it fails, opening the output file below
            // throws and the catch returns null.
            if (moviesDir != null && !moviesDir.exists()) {
                moviesDir.mkdirs()
            }
            // The target keeps the source's file name, and an existing file with that name is
            // overwritten because append is false.
            val targetFile = File(moviesDir, displayName)
            var inputStream: FileInputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                inputStream = sourceFile.inputStream()
                outputStream = FileOutputStream(targetFile, false)
                copyStream(inputStream, outputStream)
                // Let the media scanner pick up the new copy in Movies
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(targetFile.absolutePath),
                    arrayOf("video/mp4"),
                    null
                )
                // scanFile works asynchronously with no callback, so the Uri is returned before
                // indexing finishes and the gallery may not list the file yet.
                val resultUri = Uri.fromFile(targetFile)
                return resultUri
            } catch (e: Exception) {
                NtLog.error(TAG, "copyFile(<Q) failed: $e")
                return null
            } finally {
                closeQuietly(inputStream)
                closeQuietly(outputStream)
            }
        }
    }

    /**
     * Copies in 64 KiB chunks until read returns -1, and closing the buffered wrappers also closes
     * the streams passed in.
     */
    private fun copyStream(inputStream: FileInputStream, outputStream: OutputStream) {
        BufferedInputStream(inputStream).use { input ->
            BufferedOutputStream(outputStream).use { output ->
                val buffer = ByteArray(64 * 1024)
                var length: Int
                // also stores the byte count in length before the -1 test, so a short final read
                // writes only the bytes actually read.
                while (input.read(buffer).also { length = it } != -1) {
                    output.write(buffer, 0, length)
                }
                output.flush()
            }
        }
    }

    /**
     * Q and later use the app-specific external files directory, below Q DCIM on external storage,
     * and without external storage the system root directory; a null getExternalFilesDir result
     * yields "".
     */
    fun getSaveDirectory(context: Context): String {
        val storagePath: File?
        if (StorageUtils.isExternalStorageAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                storagePath = context.getExternalFilesDir(null)
            } else {
                storagePath = File(Environment.getExternalStorageDirectory().path + "/DCIM")
            }
        } else {
            storagePath = Environment.getRootDirectory()
        }
        return storagePath?.toString() ?: ""
    }
}
