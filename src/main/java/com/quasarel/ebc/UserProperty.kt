package com.quasarel.ebc

/**
 * A named analytics property and its value, which may be null.
 */
data class UserProperty(val key: String, val value: String?)
