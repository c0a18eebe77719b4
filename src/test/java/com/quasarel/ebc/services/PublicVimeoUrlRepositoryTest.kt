/*
 * Asks PublicVimeoUrlRepository for a video's player config from the fake server. It expects the
 * progressive files, in order, as URL and quality pairs: 720p, then 360p.
 */
package com.quasarel.ebc.services

import com.quasarel.ebc.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class PublicVimeoUrlRepositoryTest : AppTest() {

    @Test
    fun `J25 a public video's raw file URLs come from its player config`() {
        val player = PublicVimeoUrlRepository().getRawVideoUrl("76979871").blockingFirst()

        assertEquals(listOf(
            server.url("/files/video-76979871-720p.mp4") to "720p",
            server.url("/files/video-76979871-360p.mp4") to "360p"
        ), player.request.files.progressive.map { it.url to it.quality })
    }
}
