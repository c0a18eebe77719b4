/*
 * Builds DownloadManager requests and queries for attachment files. createRequest saves the file
 * under the given name in the public Downloads directory and keeps its notification shown after
 * completion. It authenticates with the current session's access token. createQuery matches a
 * single download id.
 */
package com.quasarel.ebc.attachments

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer

class DownloadRequestFactory(val sessionManager: SessionManager = SessionManagerContainer.sessionManager) {

    fun createRequest(uri: String, fileName: String): DownloadManager.Request {
        with (DownloadManager.Request(Uri.parse(uri))) {
            setTitle(fileName)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            // The token is read when the request is built, so the header carries whatever token
            // the session holds at that moment.
            addRequestHeader("Authorization", "bearer ${sessionManager.session.accessToken}")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            return this
        }
    }

    fun createQuery(downloadId: Long): DownloadManager.Query {
        return DownloadManager.Query().setFilterById(downloadId)
    }
}
