/*
 * Abstract base holding an attachment's id, name, url, parents, nullable document id and drawable
 * icon.
 */
package com.quasarel.ebc.attachments

import androidx.annotation.DrawableRes
import com.quasarel.ebc.data.ParentDto

abstract class Attachment(
    val id: String, val name: String, val url: String, val parents: List<ParentDto>, val documentId: String?, @DrawableRes val iconId: Int
)
