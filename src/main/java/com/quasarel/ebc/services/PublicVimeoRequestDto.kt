/*
 * Middle level of the config response, holding only its files section.
 */
package com.quasarel.ebc.services

data class PublicVimeoRequestDto(val files: PublicVimeoFilesDto)
