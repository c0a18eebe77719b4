/**
 * Stand-in for Sceneform 1.x `ArSceneView` (not served here): the AR view of an ArFragment, holding
 * its ARCore session, scene and plane renderer. It shows no camera.
 */
package com.google.ar.sceneform

import android.content.Context
import android.widget.FrameLayout
import com.google.ar.core.Session
import com.google.ar.sceneform.rendering.PlaneRenderer

class ArSceneView(context: Context) : FrameLayout(context) {

    /** A session with no planes yet; tests add planes to its trackables. */
    var session: Session? = Session()

    val scene = Scene()

    val planeRenderer = PlaneRenderer()
}
