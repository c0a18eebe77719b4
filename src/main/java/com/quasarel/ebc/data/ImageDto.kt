/*
 * Holds a single non-null image link; the companion can host extensions.
 */
package com.quasarel.ebc.data

data class ImageDto(val link: String) {
    companion object
}
