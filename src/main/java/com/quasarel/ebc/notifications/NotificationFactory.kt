/*
 * Chooses the Notifications implementation once, on first access: a null object under test,
 * otherwise Firebase-backed.
 */
package com.quasarel.ebc.notifications

import com.quasarel.ebc.ui.view.InTest
import com.quasarel.ebc.util.newNullObject

object NotificationFactory {
    val notifications by lazy {
        if (InTest.isInTest)
            newNullObject<Notifications>()
        else
            FirebaseNotifications()
    }
}
