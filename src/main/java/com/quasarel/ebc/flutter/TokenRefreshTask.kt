/*
 * Refreshes the token off the main thread and hands the outcome to a callback. doInBackground
 * first waits for the shared synchronizer's pending refreshes and then refreshes; onPostExecute
 * passes the Boolean, which may be null, to onRefreshed on the main thread.
 */
package com.quasarel.ebc.flutter

import android.os.AsyncTask
import com.quasarel.ebc.network.TokenRefreshSynchronizerSingleton

class TokenRefreshTask(private val onRefreshed: (Boolean?) -> Unit) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean? {
        // Wait for pending token refreshes to finish before refreshing the token
        TokenRefreshSynchronizerSingleton.tokenRefreshSynchronizer.apply {
            awaitPendingTokenRefreshes()
            // Because apply takes an inline lambda, this return leaves doInBackground itself with
            // the refresh result.
            return refreshToken()
        }
    }

    override fun onPostExecute(result: Boolean?) {
        onRefreshed(result)
    }
}
