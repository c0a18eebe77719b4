/*
 * A request listener for any resource type that only logs Glide load outcomes under the "Glide"
 * tag.
 */
package com.quasarel.ebc.ui.glide

import android.util.Log

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GlideLogger<T> : RequestListener<T> {
    override fun onResourceReady(
        resource: T & Any,
        model: Any,
        target: Target<T>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        Log.d("Glide", "onResourceReady($resource, $model, $target, $dataSource, $isFirstResource")
        // Returning false leaves Glide to deliver the resource to the target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
        Log.d("Glide", "onLoadFailed($e, $model, $target, $isFirstResource)", e)
        // Returning false lets Glide carry on with its normal failure handling, and e may be null
        // here.
        return false
    }
}
