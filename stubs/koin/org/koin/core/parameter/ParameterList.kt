/** Stand-in for Koin 1.0's parameters (not served here): the values a caller passes to a definition. */
package org.koin.core.parameter

class ParameterList(vararg val values: Any?) {

    /** First value, taken as the type the destructuring definition declares. */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> component1(): T = values[0] as T
}

fun parametersOf(vararg values: Any?): ParameterList = ParameterList(*values)
