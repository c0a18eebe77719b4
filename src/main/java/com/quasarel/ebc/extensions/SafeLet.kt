package com.quasarel.ebc.extensions

/**
 * Runs a block only when every argument is non-null.
 */
object SafeLet {

    /**
     * Calls [block] with [first] and [second] when both are non-null and returns its result;
     * otherwise returns null without calling it.
     */
    fun <A : Any, B : Any, R> safeLet(first: A?, second: B?, block: (A, B) -> R): R? =
        if (first != null && second != null) block(first, second) else null
}
