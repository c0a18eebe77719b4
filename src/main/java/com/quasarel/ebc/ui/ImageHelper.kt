/*
 * Declares the image-loading contract, plus ImageView extensions that forward to
 * ImageHelperProvider.imageHelper so callers need not hold a helper. Default arguments supply the
 * thumbnail placeholder and no-op callbacks. EncodedImage carries bytes with an optional media
 * type and is produced by createImageLoadingObservable, which avatarObservable calls with a square
 * size.
 */
package com.quasarel.ebc.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.bumptech.glide.load.engine.GlideException
import com.quasarel.ebc.R

import io.reactivex.Observable

import okhttp3.MediaType

interface ImageHelper {

    fun loadImage(pictureUrl: String?,
                  imageView: ImageView,
                  @DrawableRes placeholderResource: Int = R.drawable.ic_thumbnail_placeholder,
                  errorHandler: (GlideException?) -> Unit = {})

    /**
     * errorResource has no default yet follows a defaulted parameter, so callers must name it or
     * pass placeholderResource too.
     */
    fun loadImage(pictureUrl: String?,
                  imageView: ImageView,
                  @DrawableRes placeholderResource: Int = R.drawable.ic_thumbnail_placeholder,
                  @DrawableRes errorResource: Int,
                  successHandler: () -> Unit = {},
                  errorHandler: (GlideException?) -> Unit = {})

    fun loadImage(uri: Uri?,
                  imageView: ImageView,
                  @DrawableRes placeholderResource: Int = R.drawable.ic_thumbnail_placeholder,
                  errorHandler: (GlideException?) -> Unit = {})

    fun createImageLoadingObservable(context: Context, pictureUri: Uri, width: Int, height: Int): Observable<EncodedImage>

    fun loadImageColored(imageUrl: String?, imageView: ImageView, @ColorRes colorResId: Int)

    fun loadImageResource(@DrawableRes iconResId: Int, imageView: ImageView)

    fun loadImageDrawable(drawable: Drawable?, imageView: ImageView)

    fun setUserProfileImage(pictureUri: String, imageView: ImageView, @DrawableRes placeholderResource: Int = R.drawable.camera)

    fun setUserImage(pictureUrl: String?, initials: String, imageView: ImageView)

    /**
     * A plain class rather than a data class, so two instances with equal bytes are not equal; the
     * empty companion exists so extension functions can be declared on EncodedImage.Companion.
     */
    class EncodedImage(val mediaType: MediaType?, val bytes: ByteArray) {
        companion object
    }
}

fun ImageView.loadImage(pictureUrl: String?, @DrawableRes placeholder: Int = R.drawable.ic_thumbnail_placeholder, errorHandler: (GlideException?) -> Unit = { }) {
    ImageHelperProvider.imageHelper.loadImage(pictureUrl, this, placeholder, errorHandler)
}

/**
 * With only a URL, Kotlin picks the four-parameter extension above because it leaves fewer
 * defaults unused; this one is chosen once errorResource or successHandler is passed.
 */
fun ImageView.loadImage(pictureUrl: String?, @DrawableRes placeholder: Int = R.drawable.ic_thumbnail_placeholder, @DrawableRes errorResource: Int = -1, successHandler: () -> Unit = { }, errorHandler: (GlideException?) -> Unit = { }) {
    ImageHelperProvider.imageHelper.loadImage(pictureUrl, this, placeholder, errorResource, successHandler, errorHandler)
}

fun ImageView.loadImageWithoutPlaceholder(pictureUrl: String?, successHandler: () -> Unit = { }, errorHandler: (GlideException?) -> Unit = { }) {
    // Passes -1 as both the placeholder and the error resource to the six-argument overload.
    ImageHelperProvider.imageHelper.loadImage(pictureUrl, this, -1, -1, successHandler, errorHandler)
}

fun ImageView.loadImage(uri: Uri?, @DrawableRes placeholder: Int = R.drawable.ic_thumbnail_placeholder, errorHandler: (GlideException?) -> Unit = { }) {
    ImageHelperProvider.imageHelper.loadImage(uri, this, placeholder, errorHandler)
}

fun ImageView.loadImageResource(iconResId: Int) {
    ImageHelperProvider.imageHelper.loadImageResource(iconResId, this)
}

fun ImageView.setUserImage(uri: String?, initials: String) {
    ImageHelperProvider.imageHelper.setUserImage(uri, initials, this)
}

fun ImageView.setUserProfileImage(uri: String) {
    // Relies on the interface default placeholder, R.drawable.camera.
    ImageHelperProvider.imageHelper.setUserProfileImage(uri, this)
}

fun ImageView.avatarObservable(uri: Uri): Observable<ImageHelper.EncodedImage> {
    // Converted to whole pixels for the current density and used for both sides, so a value of 96
    // requests a 96 by 96 bitmap.
    val avatarSizePixels = resources.getDimensionPixelSize(R.dimen.profile_avatar_size)
    return ImageHelperProvider.imageHelper.createImageLoadingObservable(this.context, uri, avatarSizePixels, avatarSizePixels)
}
