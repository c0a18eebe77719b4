/**
 * Stand-in for Sceneform 1.x ux `ArFragment` (not served here): the fragment holding the AR view,
 * the plane discovery hint and the transformation system. No camera runs: a test delivers a tap on
 * a plane with [deliverPlaneTap].
 */
package com.google.ar.sceneform.ux

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.ar.core.HitResult
import com.google.ar.core.Plane
import com.google.ar.sceneform.ArSceneView

open class ArFragment : Fragment() {

    fun interface OnTapArPlaneListener {
        fun onTapPlane(hitResult: HitResult, plane: Plane, motionEvent: MotionEvent?)
    }

    lateinit var arSceneView: ArSceneView
        private set

    val planeDiscoveryController = PlaneDiscoveryController()

    val transformationSystem = TransformationSystem(SelectionVisualizer())

    private var onTapArPlaneListener: OnTapArPlaneListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arSceneView = ArSceneView(inflater.context)
        return arSceneView
    }

    fun setOnTapArPlaneListener(onTapArPlaneListener: OnTapArPlaneListener?) {
        this.onTapArPlaneListener = onTapArPlaneListener
    }

    /** For tests: a tap that hit [plane], handed to the listener as the fragment does; false if none is set. */
    fun deliverPlaneTap(hitResult: HitResult, plane: Plane, motionEvent: MotionEvent? = null): Boolean {
        val listener = onTapArPlaneListener ?: return false
        listener.onTapPlane(hitResult, plane, motionEvent)
        return true
    }
}
