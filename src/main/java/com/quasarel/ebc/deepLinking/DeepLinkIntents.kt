package com.quasarel.ebc.deepLinking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.airbnb.deeplinkdispatch.DeepLink
import com.quasarel.ebc.flutter.FlutterTabBarActivity

object DeepLinkIntents {
    /** Flags that start the target in a new task, clearing any existing one. */
    const val NEW_TASK_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

    /**
     * Callers can use this as a static method.
     */
    @JvmStatic
    fun intentForDeeplink(context: Context, extras: Bundle): Intent {
        // The deep-link URI is passed under "DEEPLINK_URL_KEY" and is null when extras lack
        // DeepLink.URI. The target starts in a new task, clearing any existing one.
        return FlutterTabBarActivity.intentFor(context)
                .addNewTaskFlags()
                .putExtra(FlutterTabBarActivity.DEEPLINK_URL_KEY, extras.getString(DeepLink.URI))
    }
}

/** Applies [DeepLinkIntents.NEW_TASK_FLAGS] to this Intent and returns it. */
fun Intent.addNewTaskFlags(): Intent {
    return this.apply { addFlags(DeepLinkIntents.NEW_TASK_FLAGS) }
}
