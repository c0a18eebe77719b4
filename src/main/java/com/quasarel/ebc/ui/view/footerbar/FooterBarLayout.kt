/*
 * A plain frame layout that, placed inside a CoordinatorLayout, gets FooterBarBehavior attached by
 * default without declaring it in XML.
 */
package com.quasarel.ebc.ui.view.footerbar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

@CoordinatorLayout.DefaultBehavior(FooterBarBehavior::class)
class FooterBarLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs)
