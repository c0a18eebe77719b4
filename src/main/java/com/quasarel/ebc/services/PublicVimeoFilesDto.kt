package com.quasarel.ebc.services

/**
 * The files object of the player config; progressive lists one playable file per quality.
 */
data class PublicVimeoFilesDto(val progressive: List<PublicVimeoProgressiveDto>)
