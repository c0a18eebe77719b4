/*
 * Implements ImageHelper with Glide, filling ImageViews from URL strings, Uris, drawables and
 * resources. The loadImage overloads first record the requested source on the view, then either
 * clear any Glide request on the view and show the placeholder resource directly when the source
 * is null or blank, or start a request that shows the placeholder as a thumbnail and reports
 * results through the companion listeners. Both user-image entry points funnel into one generic
 * private loader that adds a per-URL cache signature and a circle crop. The encoding path loads a
 * bitmap synchronously on the io scheduler and returns it as PNG bytes.
 */
package com.quasarel.ebc.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.quasarel.ebc.R
import com.quasarel.ebc.ui.glide.BitmapColorTransformer
import com.quasarel.ebc.ui.glide.GlideApp
import com.quasarel.ebc.ui.glide.GlideLogger
import com.quasarel.ebc.ui.view.initialsview.TextDrawable
import com.quasarel.ebc.utils.isNull

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull

class GlideImageHelper : ImageHelper {
    /**
     * Read once from the factory when the helper is built; its getSignature(url) value becomes the
     * Glide signature in setUserImage, so a different value for the same URL makes Glide treat it
     * as a new cache entry.
     */
    private val userSignatureManager = UserSignatureManagerFactory.userSignatureManager

    override fun loadImage(
        pictureUrl: String?,
        imageView: ImageView,
        @DrawableRes placeholderResource: Int,
        errorHandler: (GlideException?) -> Unit
    ) {
        // Stored under a key equal to the view's own id and before the branch, so the tag holds
        // the latest request even when it is blank.
        imageView.setTag(imageView.id, pictureUrl)

        // Load the original image (not a thumbnail image :D)
        if (pictureUrl.isNullOrBlank()) {
            // A load still pending for an earlier picture would replace the placeholder.
            GlideApp.with(imageView.context).clear(imageView)
            loadImageResource(placeholderResource, imageView)
        } else {
            // The placeholder is loaded as a separate thumbnail request with no listener, so
            // errorHandler hears only about the full image; no error drawable is set here, unlike
            // the other two overloads.
            GlideApp.with(imageView.context)
                    .load(GlideUrl(pictureUrl))
                    .thumbnail(Glide.with(imageView.context).load(placeholderResource))
                    .dontAnimate()
                    .listener(ErrorGlideLogger(errorHandler))
                    .fitCenter()
                    .into(imageView)
        }

    }

    override fun loadImage(
        pictureUrl: String?,
        imageView: ImageView,
        placeholderResource: Int,
        @DrawableRes errorResource: Int,
        successHandler: () -> Unit,
        errorHandler: (GlideException?) -> Unit
    ) {
        imageView.setTag(imageView.id, pictureUrl)

        // Load the original image (not a thumbnail image :D)
        if (pictureUrl.isNullOrBlank()) {
            // A load still pending for an earlier picture would replace the placeholder.
            GlideApp.with(imageView.context).clear(imageView)
            loadImageResource(placeholderResource, imageView)
        } else {
            GlideApp.with(imageView.context)
                    .load(GlideUrl(pictureUrl))
                    .thumbnail(Glide.with(imageView.context).load(placeholderResource))
                    .error(errorResource)
                    .dontAnimate()
                    .listener(SuccessErrorGlideLogger(successHandler, errorHandler))
                    .fitCenter()
                    .into(imageView)
        }
    }

    override fun loadImage(
        uri: Uri?,
        imageView: ImageView,
        @DrawableRes placeholderResource: Int,
        errorHandler: (GlideException?) -> Unit
    ) {
        imageView.setTag(imageView.id, uri)

        // Load the original image (not a thumbnail image :D)
        if (uri.isNull()) {
            GlideApp.with(imageView.context).clear(imageView)
            loadImageResource(placeholderResource, imageView)
        } else {
            GlideApp.with(imageView.context)
                .load(uri)
                .thumbnail(Glide.with(imageView.context).load(placeholderResource))
                .dontAnimate()
                .error(placeholderResource)
                .listener(ErrorGlideLogger(errorHandler))
                .fitCenter()
                .into(imageView)
        }
    }

    override fun createImageLoadingObservable(
        context: Context,
        pictureUri: Uri,
        width: Int,
        height: Int
    ): Observable<ImageHelper.EncodedImage> {
        // fromCallable defers the blocking load until subscription, and subscribeOn(io) keeps
        // get() off the calling thread; an exception from get() reaches subscribers as onError.
        return Observable.fromCallable {
            val bitmap = GlideApp
                    .with(context)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(GlideLogger())
                    .load(pictureUri)
                    .submit(width, height)
                    .get()

            val bos = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
            ImageHelper.EncodedImage("image/png".toMediaTypeOrNull(), bos.toByteArray())
        }
            .subscribeOn(Schedulers.io())
    }

    /**
     * A null or blank URL does nothing at all, so the view keeps whatever it showed before, unlike
     * loadImage, which clears it.
     */
    override fun loadImageColored(imageUrl: String?, imageView: ImageView, @ColorRes colorResId: Int) {
        if (!imageUrl.isNullOrBlank()) {
            val color = ContextCompat.getColor(imageView.context, colorResId)

            GlideApp.with(imageView.context)
                    .load(GlideUrl(imageUrl))
                    .dontAnimate()
                    .listener(GlideLogger())
                    .transform(BitmapColorTransformer(imageView.context, color))
                    .into(imageView)
        }
    }

    override fun loadImageResource(@DrawableRes iconResId: Int, imageView: ImageView) {
        imageView.setImageResource(iconResId)
    }

    override fun loadImageDrawable(drawable: Drawable?, imageView: ImageView) {
        imageView.setImageDrawable(drawable)
    }

    override fun setUserProfileImage(pictureUri: String, imageView: ImageView, @DrawableRes placeholderResource: Int) {
        val placeholderDrawable = ResourcesCompat.getDrawable(imageView.resources, placeholderResource, null)
        // The lambda turns the string into a Uri only when the private loader decides to load, and
        // the string itself is still used for the blank check and the signature.
        setUserImage({ pictureUri.toUri() }, pictureUri, imageView, placeholderDrawable)
    }

    override fun setUserImage(pictureUrl: String?, initials: String, imageView: ImageView) {
        // Placeholder is a round initials drawable in blue_bayoux text on a geyser background.
        val placeholderDrawable = TextDrawable.builder()
                .beginConfig()
                .textColor(ResourcesCompat.getColor(imageView.resources, R.color.blue_bayoux, null))
                .endConfig()
                .buildRound(initials, ResourcesCompat.getColor(imageView.resources, R.color.geyser, null))

        // The user image could be a Uri or a String
        setUserImage({
            // Wrapping in a lambda matters: GlideUrl is only built after the private loader has
            // ruled out a null or blank URL.
            GlideUrl(pictureUrl)
        }, pictureUrl, imageView, placeholderDrawable)
    }

    /**
     * T lets one loader take either a Uri or a GlideUrl model; callback is invoked only in the
     * non-blank branch.
     */
    private fun <T> setUserImage(callback: () -> T, url: String?, imageView: ImageView, placeholder: Drawable?) {
        if (url.isNullOrBlank()) {
            GlideApp.with(imageView.context).clear(imageView)
            loadImageDrawable(placeholder, imageView)
        } else {
            GlideApp.with(imageView.context)
                    .load(callback())
                    .dontAnimate()
                    .listener(GlideLogger())
                    .placeholder(placeholder)
                    .signature(ObjectKey(userSignatureManager.getSignature(url)))
                    .circleCrop()
                    .into(imageView)
        }
    }

    companion object {
        /**
         * Returning false from both callbacks lets Glide go on to set the resource or error
         * drawable on the target itself.
         */
        private class ErrorGlideLogger<T>(val errorFunc: (GlideException?) -> Unit) : RequestListener<T> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
                Log.d("Glide", "onLoadFailed($e, $model, $target, $isFirstResource)", e)
                errorFunc.invoke(e)
                return false
            }

            override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                Log.d("Glide", "onResourceReady($resource, $model, $target, $dataSource, $isFirstResource")
                return false
            }
        }

        /**
         * Same as ErrorGlideLogger but also calls successFunc once the main request's resource is
         * ready.
         */
        private class SuccessErrorGlideLogger<T>(
            val successFunc: () -> Unit,
            val errorFunc: (GlideException?) -> Unit
        ) : RequestListener<T> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
                Log.d("Glide", "onLoadFailed($e, $model, $target, $isFirstResource)", e)
                errorFunc.invoke(e)
                return false
            }

            override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                Log.d("Glide", "onResourceReady($resource, $model, $target, $dataSource, $isFirstResource")
                successFunc.invoke()
                return false
            }
        }
    }
}
