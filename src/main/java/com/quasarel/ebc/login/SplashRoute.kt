/*
 * Common Parcelable type for the routes that SplashPresenter chooses a destination from.
 */
package com.quasarel.ebc.login

import android.os.Parcelable

interface SplashRoute : Parcelable
