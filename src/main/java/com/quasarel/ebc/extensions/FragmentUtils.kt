/*
 * Fragment helpers for non-null argument access, back-key handling on the fragment's root view,
 * and child fragment transactions.
 */
package com.quasarel.ebc.extensions

import android.os.Bundle
import android.view.KeyEvent

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/**
 * Throws NullPointerException if no arguments were set.
 */
fun Fragment.arguments(): Bundle = arguments!!

fun Fragment.setOnBackListener(onBackPressed: () -> Unit) {
    // Does nothing while the view is null. The view must have focus to receive key events, and
    // only the back key is consumed.
    view?.apply {
        isFocusableInTouchMode = true
        requestFocus()
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed()
                true
            } else {
                false
            }
        }
    } ?: return
}

fun Fragment.removeOnBackListener() = view?.setOnKeyListener(null) ?: Unit

fun Fragment.findFragmentByTag(tag: String): Fragment? = childFragmentManager.findFragmentByTag(tag)

/**
 * commit schedules the transaction rather than running it immediately.
 */
fun Fragment.removeChildFragment(fragment: Fragment) = childFragmentManager.beginTransaction()
    .remove(fragment).commit()

fun Fragment.addChildFragment(@IdRes layoutId: Int, fragment: Fragment, tag: String?) =
    childFragmentManager.beginTransaction().add(layoutId, fragment, tag).commit()
