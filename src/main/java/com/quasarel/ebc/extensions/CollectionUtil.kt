/*
 * Runs the action with the item's first index and does nothing when the item is absent.
 */
package com.quasarel.ebc.extensions

fun Collection<Any?>.doActionAtIndexIfFound(item: Any?, action: (Int) -> Unit) {
    indexOf(item).takeIf { it > -1 }?.let(action)
}
