package com.quasarel.ebc.deepLinking

import android.app.Activity
import android.os.Bundle
import com.airbnb.deeplinkdispatch.DeepLink

/**
 * Hands the link an activity was started with to [DeepLinkIntents.intentForDeeplink]: the link's
 * URI goes into the extras under [DeepLink.URI], beside the activity intent's own extras, and the
 * resulting intent is started.
 */
class DeepLinkDelegate {

    fun dispatchFrom(activity: Activity) {
        val intent = activity.intent
        val extras = Bundle()
        intent.extras?.let { extras.putAll(it) }
        extras.putString(DeepLink.URI, intent.dataString)
        activity.startActivity(DeepLinkIntents.intentForDeeplink(activity, extras))
    }
}
