/*
 * Shakes a TextInputLayout's error text, using an animation loaded through
 * AnimProviderFactory.animProvider.
 */
package com.quasarel.ebc.ui.view

import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.quasarel.ebc.AnimProviderFactory
import com.quasarel.ebc.R

fun TextInputLayout.shakeText() {
    // The error TextView is found by the Material textinput_error id.
    findViewById<TextView>(R.id.textinput_error)
        .startAnimation(AnimProviderFactory.animProvider.loadAnimation(R.anim.shake_right))
}
