/*
 * Top level of the parsed Vimeo config response, wrapping its request section.
 */
package com.quasarel.ebc.services

data class PublicVimeoPlayerDto(val request: PublicVimeoRequestDto)
