/** Stand-in for Koin 1.0's bean definition (not served here): how a module makes one type under an optional name. */
package org.koin.core

import org.koin.core.parameter.ParameterList
import kotlin.reflect.KClass

class BeanDefinition<T : Any>(
    val type: KClass<T>,
    val name: String,
    /** A single is made once per started container; a factory on every lookup. */
    val isSingle: Boolean,
    val create: (ParameterList) -> T
)
