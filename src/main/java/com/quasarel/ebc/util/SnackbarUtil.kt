/*
 * Builds app-styled Snackbars with white message and action text on a dark translucent background,
 * and can turn off swipe-to-dismiss. The Fragment version forwards to the Activity version through
 * its host activity. disableSnackbarDismiss waits for the next layout pass before replacing the
 * swipe behavior.
 */
package com.quasarel.ebc.util

import android.app.Activity
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewTreeObserver

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.snackbar.Snackbar
import com.quasarel.ebc.R
import com.quasarel.ebc.ui.view.setColor

fun Activity.appSnackbar(
    coordinatorLayout: CoordinatorLayout,
    message: String,
    duration: Int
): Snackbar {
    return Snackbar.make(
        coordinatorLayout,
        SpannableStringBuilder(message).setColor(this, android.R.color.white),
        duration
    ).apply {
        // The background color is resolved from the activity, while the action color comes from
        // the snackbar view's own context.
        view.setBackgroundColor(
            ContextCompat.getColor(this@appSnackbar, R.color.dark_transparent_80)
        )
        setActionTextColor(
            ContextCompat.getColor(view.context, android.R.color.white)
        )
    }
}

fun Fragment.appSnackbar(
    coordinatorLayout: CoordinatorLayout,
    message: String,
    duration: Int
): Snackbar {
    // requireActivity throws IllegalStateException when the fragment has no activity, so call this
    // only while attached.
    return requireActivity().appSnackbar(
        coordinatorLayout,
        message,
        duration
    )
}

fun Snackbar.disableSnackbarDismiss() {
    (this.view as Snackbar.SnackbarLayout).run {
        viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val params = this@run.layoutParams
                // Only CoordinatorLayout params carry a behavior; under any other parent the swipe
                // setting is left unchanged.
                if (params is CoordinatorLayout.LayoutParams) {
                    params.behavior = object :
                        SwipeDismissBehavior<Snackbar.SnackbarLayout>() {
                        override fun canSwipeDismissView(view: View) = false
                    }
                    // Reassigning layoutParams makes the view pick up the replaced behavior.
                    this@run.layoutParams = params
                }
                // Removed after the first pass whatever the params type, so the behavior is
                // replaced at most once.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }
}
