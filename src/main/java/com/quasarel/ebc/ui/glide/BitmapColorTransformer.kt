/*
 * Tints a Glide bitmap with one colour. The source is drawn through an SRC_ATOP colour filter onto
 * a same-sized bitmap taken from Glide's pool, and the result is wrapped so it goes back to that
 * pool when released.
 */
package com.quasarel.ebc.ui.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource

import java.security.MessageDigest

class BitmapColorTransformer(context: Context, private val mColor: Int) : Transformation<Bitmap> {
    private val mBitmapPool: BitmapPool = Glide.get(context).getBitmapPool()
    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        val source = resource.get()
        // A source whose config is null is drawn into an ARGB_8888 bitmap instead.
        val config = source.getConfig() ?: Bitmap.Config.ARGB_8888
        // outWidth and outHeight are not used, so the output always has the source's size.
        val result = mBitmapPool[source.width, source.height, config]
        val paint = Paint()
        paint.isAntiAlias = true
        // SRC_ATOP keeps the source's alpha and replaces its colour, so a shape with transparent
        // edges comes out as a solid silhouette in mColor.
        paint.colorFilter = PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP)
        Canvas(result).drawBitmap(source, 0f, 0f, paint)
        return BitmapResource(result, mBitmapPool)
    }

    // The colour is part of the key, so an image cached with one tint is not served for another.
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("${javaClass.name}$mColor".toByteArray())
    }
}
