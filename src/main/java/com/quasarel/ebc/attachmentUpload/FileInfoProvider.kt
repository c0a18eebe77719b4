/*
 * Looks up metadata for a content URI through the ContentResolver: its display name, MIME type, a
 * preview icon id derived from that type, whether a row exists, and an input stream.
 */
package com.quasarel.ebc.attachmentUpload

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

import com.quasarel.ebc.ui.FileDrawableHelper
import com.quasarel.ebc.util.ContentResolverProvider

import java.io.FileNotFoundException
import java.io.InputStream

import kotlin.io.use

class FileInfoProvider(
    private val contentResolver: ContentResolver = ContentResolverProvider.contentResolver,
    private val fileDrawableHelper: FileDrawableHelper = FileDrawableHelper()
) : IFileInfoProvider {

    companion object {
        const val DISPLAY_NAME = OpenableColumns.DISPLAY_NAME
    }

    // Display name without its extension; any further dots become underscores
    override fun getFileName(uri: Uri): String {
        return contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(DISPLAY_NAME)
            // A missing display-name column (index -1), an empty cursor or a null cursor all yield
            // an empty name.
            if (cursor.moveToFirst() && nameIndex >= 0) {
                val name = cursor.getString(nameIndex) ?: ""
                // "a.b.pdf" splits into three parts and returns "a_b"; ".env" splits into "" and
                // "env" and returns an empty string.
                val nameSplit = name.split(".")
                if (nameSplit.size > 1) {
                    nameSplit.dropLast(1).joinToString("_")
                } else {
                    nameSplit[0]
                }
            } else {
                ""
            }
        } ?: ""
    }

    /**
     * getType may return null, which becomes an empty string.
     */
    override fun getMimeType(uri: Uri): String = contentResolver.getType(uri).orEmpty()

    override fun getFilePreviewImage(uri: Uri): Int {
        val fileType = getMimeType(uri)
        return fileDrawableHelper.drawableIdFromMimeType(fileType)
    }

    override fun doesFileExist(uri: Uri): Boolean {
        val cursor = contentResolver.query(uri, null, null, null, null)
        // The file counts as existing only when the query returns at least one row; use closes the
        // cursor either way.
        return cursor?.use { it.moveToFirst() } ?: false
    }

    @Throws(FileNotFoundException::class)
    override fun getInputStream(uri: Uri): InputStream? =
        contentResolver.openInputStream(uri)
}
