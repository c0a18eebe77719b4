package com.quasarel.ebc.ui

import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime

class UserSignatureManager {
    companion object {
        /**
         * 15 minutes, i.e. 900,000 ms.
         */
        val IMAGE_TTL = TimeUnit.MINUTES.toMillis(15)
    }

    private val userTimestamps = HashMap<String, DateTime>()

    // The signature is the time the picture was first seen; it is renewed once IMAGE_TTL has passed
    fun getSignature(pictureUri: String): String {
        var timestamp = userTimestamps[pictureUri]
        if (timestamp == null) {
            timestamp = DateTime.now()
            userTimestamps[pictureUri] = timestamp
        }
        // An expired entry gets a fresh timestamp, so a URI's signature stays the same for up to
        // 15 minutes.
        if (timestamp.plus(IMAGE_TTL).isBeforeNow) {
            timestamp = DateTime.now()
            userTimestamps[pictureUri] = timestamp
        }
        return timestamp.toString()
    }

    /**
     * The next getSignature call then starts a new timestamp, which gives a new signature.
     */
    fun clearSignature(pictureUri: String) {
        userTimestamps.remove(pictureUri)
    }
}
