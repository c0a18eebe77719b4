/**
 * Stand-in for Koin 1.0's container (not served here): started by startKoin with the app's
 * modules, it resolves a lookup by type and, when given, name; a single is made on its first
 * lookup and kept, a factory is made on every lookup. Starting again replaces the container.
 */
package org.koin.core

import android.content.Context
import org.koin.core.parameter.ParameterList
import org.koin.dsl.module.Module
import kotlin.reflect.KClass

class Koin private constructor(androidContext: Context, modules: List<Module>) {

    private val definitions: List<BeanDefinition<*>> =
        listOf(BeanDefinition(Context::class, "", true) { androidContext }) + modules.flatMap { it.definitions }

    private val singles = HashMap<BeanDefinition<*>, Any>()

    init {
        definitions.groupBy { it.type to it.name }.values.firstOrNull { it.size > 1 }?.let {
            throw IllegalStateException("Definition of ${it[0].type.qualifiedName} named '${it[0].name}' is declared twice")
        }
    }

    /** Resolves [type] under [name]; with no name and no unnamed definition, the type's only definition. */
    fun <T : Any> get(type: KClass<T>, name: String, parameters: ParameterList): T {
        val ofType = definitions.filter { it.type == type }
        val found = ofType.filter { it.name == name }.ifEmpty { if (name.isEmpty()) ofType else emptyList() }
        val definition = found.singleOrNull()
            ?: throw IllegalStateException("${found.size} definitions found for ${type.qualifiedName} named '$name'")
        @Suppress("UNCHECKED_CAST")
        definition as BeanDefinition<T>
        if (!definition.isSingle) return definition.create(parameters)
        synchronized(singles) {
            @Suppress("UNCHECKED_CAST")
            return singles.getOrPut(definition) { definition.create(parameters) } as T
        }
    }

    companion object {
        @Volatile
        private var started: Koin? = null

        fun start(androidContext: Context, modules: List<Module>) {
            started = Koin(androidContext, modules)
        }

        fun current(): Koin = started ?: throw IllegalStateException("Koin is not started: call startKoin first")
    }
}
