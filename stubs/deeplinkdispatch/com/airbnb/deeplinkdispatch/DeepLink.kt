/**
 * Stand-in for DeepLinkDispatch's DeepLink annotation (not served here): the code reads only
 * [URI], the extra under which a dispatched link's URI is passed.
 */
package com.airbnb.deeplinkdispatch

annotation class DeepLink {
    companion object {
        const val URI = "deep_link_uri"
    }
}
