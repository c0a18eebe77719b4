/*
 * Holds one shared repository, built once with all default dependencies.
 */
package com.quasarel.ebc.data

object AgendaItemRepositoryFactory {
    val agendaItemRepository: AgendaItemRepository = AgendaItemRepository()
}
