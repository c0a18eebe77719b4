/*
 * Adapts a file-info provider and a multipart body factory to UploadManager, checking that a Uri's
 * file exists and wrapping it as a named multipart part for upload.
 */
package com.quasarel.ebc.attachmentUpload

import android.net.Uri
import com.quasarel.ebc.data.MultipartBodyFactory
import okhttp3.MultipartBody

class AttachmentUploadManager(
    private val multipartBodyFactory: MultipartBodyFactory = MultipartBodyFactory(),
    private val fileInfoProvider: IFileInfoProvider = FileInfoProviderFactory.fileInfoProvider
) : UploadManager {
    override fun fileExists(uri: Uri): Boolean {
        return fileInfoProvider.doesFileExist(uri)
    }

    override fun getMultipartBody(uri: Uri, fileName: String): MultipartBody.Part {
        return multipartBodyFactory.getMultipartBody(uri, fileName)
    }
}
