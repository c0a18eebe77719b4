/*
 * Holds one file entry as a URL string with its quality label.
 */
package com.quasarel.ebc.services

data class PublicVimeoProgressiveDto(val url: String, val quality: String)
