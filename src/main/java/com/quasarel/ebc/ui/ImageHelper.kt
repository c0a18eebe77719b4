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

    /**
     * Calling loadImage(url, view) picks this overload, because the next one has no default for
     * errorResource.
     */
    fun loadImage(pictureUrl: String?,
                  imageView: ImageView,
                  @DrawableRes placeholderResource: Int = R.drawable.ic_thumbnail_placeholder,
                  errorHandler: (GlideException?) -> Unit = {})

    /**
     * errorResource has no default. Callers must pass it, together with placeholderResource or by
     * name.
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

    /**
     * The returned Observable is cold. Nothing is loaded until subscription, and then it emits one
     * PNG-encoded image scaled to width by height.
     */
    fun createImageLoadingObservable(context: Context, pictureUri: Uri, width: Int, height: Int): Observable<EncodedImage>

    fun loadImageColored(imageUrl: String?, imageView: ImageView, @ColorRes colorResId: Int)

    fun loadImageResource(@DrawableRes iconResId: Int, imageView: ImageView)

    fun loadImageDrawable(drawable: Drawable?, imageView: ImageView)

    /**
     * Without an explicit placeholder, the camera drawable is used.
     */
    fun setUserProfileImage(pictureUri: String, imageView: ImageView, @DrawableRes placeholderResource: Int = R.drawable.camera)

    fun setUserImage(pictureUrl: String?, initials: String, imageView: ImageView)

    /**
     * mediaType is nullable because it comes from parsing a string; bytes holds the encoded image
     * data.
     */
    class EncodedImage(val mediaType: MediaType?, val bytes: ByteArray) {
        companion object
    }
}
