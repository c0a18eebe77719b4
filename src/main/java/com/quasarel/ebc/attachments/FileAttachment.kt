/*
 * Models a downloadable file attachment, adding size, upload and creator details to the base
 * Attachment. It also carries mutable download state: a state subject that DownloadServiceInternal
 * publishes to, and the local URI that service fills in on success. The factory builds instances
 * from a DTO, while equality, hashing and the string form cover only the constructor values.
 */
package com.quasarel.ebc.attachments

import com.quasarel.ebc.AppConfig
import com.quasarel.ebc.R
import com.quasarel.ebc.data.AttachmentDto
import com.quasarel.ebc.data.DownloadState
import com.quasarel.ebc.data.ParentDto
import com.quasarel.ebc.ui.FileDrawableHelper

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.util.Date

data class FileAttachment(
    private val fileId: String,
    private val fileName: String,
    val fileSize: Long,
    private val fileUrl: String,
    private val fileIconId: Int = R.drawable.ic_icon_default,
    private val fileParents: List<ParentDto>,
    private val fileDocumentId: String? = null,
    val uploadDate: Date? = null,
    val wwtUserId: Long? = null,
    val creatorFullName: String? = null
) : Attachment(
    fileId,
    fileName,
    fileUrl,
    fileParents,
    fileDocumentId,
    fileIconId
) {

    var downloadedUri: String? = null
    /**
     * A BehaviorSubject replays its latest value, so a late subscriber at once gets NOT_DOWNLOADED
     * or whatever state was published last.
     */
    var downloadState: Subject<DownloadState> = BehaviorSubject.createDefault(DownloadState.NOT_DOWNLOADED)

    companion object {
        // The icon comes from the file extension and the URL is built from the id. The document id
        // keeps its null default.
        fun from(attachmentDto: AttachmentDto, parents: List<ParentDto>) = FileAttachment(
            fileId = attachmentDto.id,
            fileName = attachmentDto.fileName,
            fileSize = attachmentDto.fileSize,
            fileIconId = FileDrawableHelper().drawableIdForExtension(attachmentDto.fileExtension),
            fileUrl = attachmentServiceUrl(attachmentDto.id),
            fileParents = parents,
            uploadDate = attachmentDto.uploadDate,
            wwtUserId = attachmentDto.who.createdBy.userId,
            creatorFullName = attachmentDto.who.createdBy.fullName
        )

        // For id 42 this gives the configured base URL followed by
        // /attachments-api/attachments/42/file.
        fun attachmentServiceUrl(id: String) = "${AppConfig.baseUrl}/attachments-api/attachments/$id/file"
    }

    /**
     * Compares the ten constructor values and leaves out downloadedUri and downloadState, so
     * download progress never affects equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileAttachment) return false

        if (fileId != other.fileId) return false
        if (fileName != other.fileName) return false
        if (fileSize != other.fileSize) return false
        if (fileUrl != other.fileUrl) return false
        if (fileIconId != other.fileIconId) return false
        if (fileParents != other.fileParents) return false
        if (fileDocumentId != other.fileDocumentId) return false
        if (uploadDate != other.uploadDate) return false
        if (wwtUserId != other.wwtUserId) return false
        if (creatorFullName != other.creatorFullName) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields as equals with the multiply-by-31 scheme and uses 0 for null
        // values, so equal objects hash alike.
        var result = fileId.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + fileUrl.hashCode()
        result = 31 * result + fileIconId.hashCode()
        result = 31 * result + fileParents.hashCode()
        result = 31 * result + (fileDocumentId?.hashCode() ?: 0)
        result = 31 * result + (uploadDate?.hashCode() ?: 0)
        result = 31 * result + (wwtUserId?.hashCode() ?: 0)
        result = 31 * result + (creatorFullName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Like equals, it leaves out the downloaded URI and the state subject.
        return "FileAttachment(fileId=$fileId, fileName=$fileName, fileSize=$fileSize, fileUrl=$fileUrl, fileIconId=$fileIconId, fileParents=$fileParents, fileDocumentId=$fileDocumentId, uploadDate=$uploadDate, wwtUserId=$wwtUserId, creatorFullName=$creatorFullName)"
    }
}
