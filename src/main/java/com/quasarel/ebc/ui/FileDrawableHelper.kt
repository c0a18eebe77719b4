/*
 * Maps a file extension or MIME type to an icon drawable resource. Anything it doesn't recognize
 * falls back to the default icon.
 */
package com.quasarel.ebc.ui

import android.webkit.MimeTypeMap
import com.quasarel.ebc.R
import java.util.Locale

class FileDrawableHelper {

  /**
   * Lowercasing with Locale.ROOT lets "PDF" match the pdf icon whatever the device locale is.
   */
  fun drawableIdForExtension(extension: String) = when (extension.toLowerCase(Locale.ROOT)) {
    "pdf" -> R.drawable.ic_icon_pdf
    "ppt", "pptx" -> R.drawable.ic_icon_ppt
    "jpg", "jpeg", "png", "gif" -> R.drawable.ic_icon_img
    "doc", "docx" -> R.drawable.ic_icon_doc
    "xls", "xlsx" -> R.drawable.ic_icon_xls
    "key" -> R.drawable.ic_icon_key
    else -> R.drawable.ic_icon_default
  }

  fun drawableIdFromMimeType(mimeType: String): Int {
    // An unknown MIME type yields null, which becomes an empty string and then hits the default
    // icon.
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType).orEmpty()
    return drawableIdForExtension(extension)
  }
}
