/*
 * Builds an event's GoalsAndObjectives from two repository streams. One stream turns the event's
 * text fields into notes. The other turns each agenda item into a note. combineLatest pairs the
 * latest list from each stream, and the results are delivered on the main scheduler, which can be
 * replaced through the constructor.
 */
package com.quasarel.ebc.internalresources.goals

import com.quasarel.ebc.data.AgendaItemRepository
import com.quasarel.ebc.data.AgendaItemRepositoryFactory
import com.quasarel.ebc.data.EventRepository
import com.quasarel.ebc.data.EventRepositoryFactory
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

class GoalsAndObjectivesViewModel(
    private val eventId: String,
    private val eventRepository: EventRepository = EventRepositoryFactory.eventRepository,
    private val agendaItemRepository: AgendaItemRepository = AgendaItemRepositoryFactory.agendaItemRepository,
    private val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
) {

    // Builds one note per non-blank event field
    private fun getInternalEventNotes(): Observable<List<InternalNotesListItem>> {
        return eventRepository.getEvent(eventId, false)
            .map {
                // Notes keep a fixed order: Key Messages, Key Objectives, Account Concerns. For
                // example, keyMessages "Grow", keyObjectives null and accountConcerns "  " give a
                // one-item list. If all three are blank, the list is empty.
                mutableListOf<InternalNotesListItem>().also { list ->
                    if (!it.keyMessages.isNullOrBlank()) {
                        list.add(
                            InternalNotesListItem(
                                title = "Key Messages",
                                content = it.keyMessages
                            )
                        )
                    }
                    if (!it.keyObjectives.isNullOrBlank()) {
                        list.add(
                            InternalNotesListItem(
                                title = "Key Objectives",
                                content = it.keyObjectives
                            )
                        )
                    }
                    if (!it.accountConcerns.isNullOrBlank()) {
                        list.add(
                            InternalNotesListItem(
                                title = "Account Concerns",
                                content = it.accountConcerns
                            )
                        )
                    }
                }
            }
    }

    private fun getInternalAgendaItemNotes(): Observable<List<InternalNotesListItem>> {
        return agendaItemRepository.getAgendaItems(eventId)
            .map {
                // Each agenda item gives one note, in repository order. A null internalNotes
                // becomes "", which the title row treats as blank and does not let expand.
                it.map {
                    InternalNotesListItem(title = it.displayTitle,
                        content = it.internalNotes ?: ""
                    )
                }
            }
    }

    fun getGoalsAndObjectives(): Observable<GoalsAndObjectives> {
        // combineLatest emits nothing until both sources have emitted once. After that it emits
        // again, using the other side's last list, whenever either source emits. If either source
        // errors, the combined stream errors.
        return Observable.combineLatest(
            getInternalEventNotes(),
            getInternalAgendaItemNotes(),
            BiFunction<List<InternalNotesListItem>, List<InternalNotesListItem>, GoalsAndObjectives> { internalEventNotes, internalAgendaItemNotes ->
                GoalsAndObjectives(
                    internalEventNotes,
                    internalAgendaItemNotes
                )
            }
        ).observeOn(mainScheduler)
    }
}
