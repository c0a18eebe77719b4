/*
 * Loads an event's goals and objectives into its view whenever the view becomes visible or is
 * refreshed. Each load shows the loading indicator and subscribes to the view model's combined
 * stream. On success it passes both note lists to the view and hides the indicator; on error it
 * forwards the error to the view. Subscriptions live in one container that is cleared when the
 * view is hidden.
 */
package com.quasarel.ebc.internalresources.goals

import com.quasarel.ebc.internalresources.PagerAdaptedPresenter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

/**
 * The default view model is built from the same eventId, so the presenter and view model always
 * address one event unless a view model is passed in.
 */
class GoalsAndObjectivesPresenter(
    private val eventId: String,
    private val viewModel: GoalsAndObjectivesViewModel = GoalsAndObjectivesViewModel(eventId)
) : PagerAdaptedPresenter<GoalsAndObjectivesView>() {


    private val compositeDisposable = CompositeDisposable()

    override fun viewVisible() {
        loadGoalsAndObjectives()
    }

    override fun viewHidden() {
        // clear() disposes the subscriptions but keeps the container usable, so a later
        // viewVisible can add to it again.
        compositeDisposable.clear()
    }

    override fun refresh() {
        loadGoalsAndObjectives()
    }

    private fun loadGoalsAndObjectives() {
        view?.showLoadingIndicator()
        compositeDisposable += viewModel.getGoalsAndObjectives()
            .subscribe({ goalsAndObjectives ->
                onGoalsAndObjectivesLoaded(goalsAndObjectives)
            }, { onGoalsAndObjectivesFailure(it) })
    }

    private fun onGoalsAndObjectivesLoaded(goalsAndObjectives: GoalsAndObjectives) {
        // The view is nullable, so results that arrive after it detaches are dropped.
        view?.setInternalEventNotes(goalsAndObjectives.internalEventNotes)
        view?.setInternalAgendaItemNotes(goalsAndObjectives.internalAgendaItemNotes)
        view?.hideLoadingIndicator()
    }

    private fun onGoalsAndObjectivesFailure(e: Throwable) {
        view?.handleError(e)
    }
}
