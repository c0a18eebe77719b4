/*
 * Builds OkHttp multipart parts, each under the form field "file", from an encoded image, a File
 * or a content Uri. Only the Uri overload uses the injected file info provider, which by default
 * comes from FileInfoProviderFactory. Each overload chooses the part's file name in its own way.
 */
package com.quasarel.ebc.data

import android.net.Uri
import android.webkit.MimeTypeMap
import com.quasarel.ebc.attachmentUpload.FileInfoProviderFactory
import com.quasarel.ebc.attachmentUpload.IFileInfoProvider
import com.quasarel.ebc.ui.ImageHelper
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class MultipartBodyFactory(
    private val fileInfoProvider: IFileInfoProvider = FileInfoProviderFactory.fileInfoProvider
) {

    /**
     * The file name is "avatar." plus the extension that MimeTypeMap gives for the image's media
     * type, for example "avatar.png" for image/png.
     */
    fun getMultipartBody(image: ImageHelper.EncodedImage): MultipartBody.Part {
        val body = image.bytes.toRequestBody(image.mediaType)
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType("${image.mediaType}")
        return MultipartBody.Part.createFormData("file", "avatar.$extension", body)
    }

    /**
     * Streams the file with content type image/png, whatever it holds, and keeps the file's own
     * name.
     */
    fun getMultipartBody(file: File): MultipartBody.Part {
        val requestBody: RequestBody = file.asRequestBody("image/png".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("file", file.name, requestBody)
    }

    /**
     * Example: a Uri that the provider reports as "application/pdf", with fileName "report", is
     * sent as "report.pdf".
     */
    fun getMultipartBody(uri: Uri, fileName: String): MultipartBody.Part {
        val mimeType = fileInfoProvider.getMimeType(uri)
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        // An unknown type ("" from the provider) sends the part with no content type and the name
        // with no extension.
        val inputStreamRequestBody = InputStreamRequestBody(mimeType.toMediaTypeOrNull(), uri)
        return MultipartBody.Part.createFormData(
            "file",
            if (extension == null) fileName else "$fileName.$extension",
            inputStreamRequestBody
        )
    }
}
