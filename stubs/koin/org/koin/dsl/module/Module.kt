/**
 * Stand-in for Koin 1.0's module DSL (not served here): `module { }` collects the definitions its
 * block declares; `get()` inside a definition resolves from the started container.
 */
package org.koin.dsl.module

import org.koin.core.BeanDefinition
import org.koin.core.Koin
import org.koin.core.parameter.ParameterList

class Module {

    @PublishedApi
    internal val definitions = mutableListOf<BeanDefinition<*>>()

    /** Made again on every lookup. */
    inline fun <reified T : Any> factory(name: String = "", noinline definition: (ParameterList) -> T) {
        definitions += BeanDefinition(T::class, name, false, definition)
    }

    /** Made on the first lookup, then kept. */
    inline fun <reified T : Any> single(name: String = "", noinline definition: (ParameterList) -> T) {
        definitions += BeanDefinition(T::class, name, true, definition)
    }

    inline fun <reified T : Any> get(name: String = ""): T = Koin.current().get(T::class, name, ParameterList())
}

fun module(definition: Module.() -> Unit): Module = Module().apply(definition)
