/*
 * Holds the app-wide ColorProvider. Reading it before assignment throws.
 */
package com.quasarel.ebc.util

object ColorProviderFactory {
    lateinit var colorProvider: ColorProvider
}
