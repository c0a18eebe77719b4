package com.quasarel.ebc.data

import android.net.Uri

import com.quasarel.ebc.attachmentUpload.FileInfoProviderFactory

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

class InputStreamRequestBody(
    private val contentType: MediaType?,
    private val uri: Uri
) : RequestBody() {
    override fun contentType(): MediaType? = contentType

    override fun writeTo(sink: BufferedSink) {
        // A new stream is opened on every writeTo call and closed by use, even if writing throws;
        // a null stream sends an empty body.
        FileInfoProviderFactory.fileInfoProvider.getInputStream(uri).use { inputStream ->
            if (inputStream != null) {
                sink.writeAll(inputStream.source())
            }
        }
    }

    // Length is not known up front; the stream is written as it is read.
    override fun contentLength(): Long = -1
}
