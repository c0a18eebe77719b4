/*
 * A unit test of AttachmentHandler with a fake PermissionRequestManager. The fake records each
 * storage request and reads the app's real permission state. The download callback collects what
 * runs. The test checks that a click without permission requests it and holds the download, and
 * that only a result with every entry granted runs the download. That download runs once, and a
 * click with permissions already held downloads at once.
 */
package com.quasarel.ebc.attachments

import android.Manifest
import android.content.pm.PackageManager
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.app
import com.quasarel.ebc.data.ParentDto
import com.quasarel.ebc.extensions.hasStoragePermission
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AttachmentHandlerTest : AppTest() {

    @Test
    fun `J25 a download waits for the storage permission and runs once it is granted`() {
        val attachment = FileAttachment(fileId = "att-1", fileName = "Agenda.txt", fileSize = 25,
            fileUrl = FileAttachment.attachmentServiceUrl("att-1"), fileParents = listOf(ParentDto("event-1", "corporate-event")))
        val requests = mutableListOf<String>()
        val downloads = mutableListOf<FileAttachment>()
        val handler = AttachmentHandler(object : PermissionRequestManager {
            override fun hasStoragePermissions() = app.hasStoragePermission()
            override fun requestStoragePermissions() { requests += "storage" }
        }) { downloads += it }

        // Without permission, the click asks once and downloads nothing yet.
        handler.onAttachmentDownloadClicked(attachment)
        handler.onPermissionResult(intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // An empty result, as when the request is cancelled, also downloads nothing.
        handler.onPermissionResult(intArrayOf())
        assertEquals(listOf("storage") to listOf<FileAttachment>(), requests to downloads)

        handler.onPermissionResult(intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // A second full grant adds no download, so the held download was cleared after it ran.
        handler.onPermissionResult(intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(attachment), downloads)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        handler.onAttachmentDownloadClicked(attachment)
        // With both permissions held, the click downloads without another request.
        assertEquals(listOf("storage") to listOf(attachment, attachment), requests to downloads)
    }
}
