package com.quasarel.ebc.attachmentUpload

import android.net.Uri

import okhttp3.MultipartBody

/**
 * Interface responsible for preparing files referenced by URIs for upload to the server.
 */
interface UploadManager {
    /**
     * Creates a multipart body that can be used to upload a file to the server.
     * @param uri URI of the file that we will upload
     * @param fileName Name of the file that we will upload
     * @return Multipart body containing the data from the attachment
     */
    fun getMultipartBody(uri: Uri, fileName: String): MultipartBody.Part

    /**
     * Returns if the uri specified actually exists.
     * @param uri to check if exists
     * @return true if the file exists.
     */
    fun fileExists(uri: Uri): Boolean
}
