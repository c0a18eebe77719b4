/*
 * Registers the app's Glide configuration.
 */
package com.quasarel.ebc.ui.glide

import com.bumptech.glide.annotation.Excludes
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * OkHttpLibraryGlideModule is kept out of registration.
 */
@GlideModule
@Excludes(OkHttpLibraryGlideModule::class)
class EbcGlideApp : AppGlideModule() {
    /**
     * Glide modules declared in the manifest are not read.
     */
    override fun isManifestParsingEnabled() = false
}
