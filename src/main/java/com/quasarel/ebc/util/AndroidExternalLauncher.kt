/*
 * Starts Android activities for URLs, file attachments and oval image cropping, using the package
 * manager to check for a handler before launching where it matters. An attachment goes from its
 * downloaded file URI to a FileProvider content URI. It is then given an extension-based MIME type
 * and wrapped in a view intent that grants read permission.
 */
package com.quasarel.ebc.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.quasarel.ebc.attachments.FileAttachment
import java.io.File
import java.net.URI

class AndroidExternalLauncher : ExternalLauncher {

    override fun launchForResult(activity: Activity, intent: Intent, requestCode: Int) {
        activity.startActivityForResult(intent, requestCode)
    }

    override fun launch(context: Context, intent: Intent) {
        context.startActivity(intent)
    }

    /**
     * Flags 0 applies no extra filtering. The result is true when at least one activity matches
     * the intent.
     */
    override fun externalAppExistsForIntent(context: Context, intent: Intent): Boolean =
        context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()

    override fun launchUrl(context: Context, url: String?) {
        val parsedUri = url?.let { Uri.parse(it) }
        // Null URLs and file-scheme URIs are ignored without any message. Anything else is sent as
        // a view intent, including a string with no scheme.
        if (parsedUri != null && "file" != parsedUri.scheme) {
            val intent = Intent(Intent.ACTION_VIEW, parsedUri)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                // This toast is shown when resolveActivity finds no handler, in place of calling
                // startActivity with nothing to receive it.
                Toast.makeText(context,
                    "No compatible browser was found. Please install a browser.",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun croppedImageCapture(fragment: Fragment, width: Int, height: Int) {
        // The minimum crop window and result are 5 px under the requested size on each side, so a
        // 200x200 request allows nothing smaller than 195x195. fixAspectRatio locks the window's
        // proportions.
        val options = CropImageOptions(cropShape = CropImageView.CropShape.OVAL, fixAspectRatio = true,
            minCropWindowWidth = width - 5, minCropWindowHeight = height - 5,
            minCropResultWidth = width - 5, minCropResultHeight = height - 5)
        // The options are nested in a Bundle, which is placed under the cropper's bundle extra key
        // on the intent.
        val bundle = Bundle().apply { putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options) }
        // 203 is the request code the cropper's start(context, fragment) used before 4.x.
        fragment.startActivityForResult(Intent(fragment.requireContext(), CropImageActivity::class.java)
            .putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle), 203)
    }

    override fun openAttachment(context: Context, fileAttachment: FileAttachment): Boolean {
        val openAttachmentIntent = buildIntentForAttachment(context, fileAttachment)

        // Returns false without launching when no installed app can view the file, so the caller
        // decides what to show.
        return if (externalAppExistsForIntent(context, openAttachmentIntent)) {
            launch(context, openAttachmentIntent)
            true
        } else {
            false
        }
    }

    private fun buildIntentForAttachment(context: Context, fileAttachment: FileAttachment): Intent {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // Assigning flags replaces every flag already set. That is why CLEAR_TOP is assigned
            // first and the read grant is added afterwards with addFlags.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // downloadedUri must be an absolute file-scheme URI string, or the URI and File
        // constructors throw. getUriForFile also throws if the file lies outside the paths
        // configured for that authority.
        val file = File(URI(fileAttachment.downloadedUri))
        val uri = FileProvider.getUriForFile(context, "com.quasarel.ebc.provider", file)

        val mime = MimeTypeMap.getSingleton()
        // extension is the text after the last dot, or empty if there is none. An empty or unknown
        // extension gives a null MIME type.
        val ext = file.extension.toLowerCase()
        val type = mime.getMimeTypeFromExtension(ext)

        intent.setDataAndType(uri, type)
        return intent
    }
}
