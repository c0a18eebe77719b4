/*
 * Callbacks for a loading screen: loading text, image progress and receiving the finished server
 * room.
 */
package com.quasarel.ebc.atclabs.exploretheatc.ar

interface ArLoadingView {
    fun setLoadingText()
    fun updateImageLoadingProgress(progress: Int)
    fun loadServerRoom(serverRoom: ArServerRoom)
}
