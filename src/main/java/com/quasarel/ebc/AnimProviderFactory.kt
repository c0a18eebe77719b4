/*
 * Holds the single AnimProvider, which must be assigned before the first read, or the access
 * throws.
 */
package com.quasarel.ebc

object AnimProviderFactory {

    lateinit var animProvider: AnimProvider
}
