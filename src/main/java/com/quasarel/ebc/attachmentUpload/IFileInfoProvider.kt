package com.quasarel.ebc.attachmentUpload

import android.net.Uri

import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Service responsible for parsing out information from a uri
 */
interface IFileInfoProvider {
    /**
     * Returns the name of the file attached to the uri.
     * @param uri to get the file name of
     * @return name of the file
     */
    fun getFileName(uri: Uri): String

    /**
     * Returns the mime type of the item attached to the uri.
     * @param uri to get the mime type of
     * @return mime type of the item
     */
    fun getMimeType(uri: Uri): String

    /**
     * Returns the drawable id of the preview image for the uri.
     * @param uri to get the preview image id of
     * @return preview image id
     */
    fun getFilePreviewImage(uri: Uri): Int

    /**
     * Returns if a file referenced by a uri exists
     */
    fun doesFileExist(uri: Uri): Boolean

    /**
     * Returns the input stream referenced by a uri
     */
    @Throws(FileNotFoundException::class)
    fun getInputStream(uri: Uri): InputStream?
}
