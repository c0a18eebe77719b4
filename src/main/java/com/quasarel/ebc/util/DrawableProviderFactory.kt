/*
 * Holds the shared DrawableProvider; assign it before reading, or lateinit throws.
 */
package com.quasarel.ebc.util

object DrawableProviderFactory {

    lateinit var drawableProvider: DrawableProvider
}
