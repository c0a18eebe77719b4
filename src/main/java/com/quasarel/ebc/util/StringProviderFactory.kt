/*
 * Holds the shared StringProvider; assign it before first read, or lateinit throws.
 */
package com.quasarel.ebc.util

object StringProviderFactory {

    lateinit var stringProvider: StringProvider
}
