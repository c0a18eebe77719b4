/*
 * Decides where the splash screen sends the user once its view attaches. Each known route type
 * becomes a fixed or route-supplied deep-link URL handed to the view, and any other route,
 * including a null one, starts the application normally. The event-details and events routes touch
 * the event repository before launching, so the screen they open works from reset or invalidated
 * data.
 */
package com.quasarel.ebc.login

import com.quasarel.ebc.EbcPresenter
import com.quasarel.ebc.data.EventRepository
import com.quasarel.ebc.data.EventRepositoryFactory
import io.reactivex.disposables.CompositeDisposable

class SplashPresenter(
    private val routeType: SplashRoute? = null,
    private val eventRepository: EventRepository = EventRepositoryFactory.eventRepository
) : EbcPresenter<SplashView>() {

    private var subscriptions: CompositeDisposable = CompositeDisposable()

    override fun onViewAttached(firstAttach: Boolean) {
        // Smart casts on the nullable routeType let each branch read its route's fields; a null
        // route matches no type check and falls through to else.
        when (routeType) {
            is EventDetailsRoute -> {
                val eventId = routeType.eventId
                // The repository call is made before the view is told to launch, so it has
                // finished by the time the deep link opens.
                eventRepository.resetEventsIfEventDoesNotExist(eventId)
                view?.launchAsDeepLink("https://www.company.example/events/$eventId")
            }
            is EventsRoute -> {
                eventRepository.invalidate()
                view?.launchAsDeepLink("https://www.company.example/events")
            }
            is BarcodeRoute -> {
                view?.launchAsDeepLink("https://www.company.example/my/badge")
            }
            is UserDetailsRoute -> {
                view?.launchAsDeepLink("https://www.company.example/profile/${routeType.connectionId}")
            }
            is DeepLinkRoute -> {
                view?.launchAsDeepLink(routeType.url)
            }
            else -> launchApplication()
        }
    }

    private fun launchApplication() {
        view?.launchApplication(deepLinkDelegate = null)
    }

    override fun onViewDetached() {
        subscriptions.dispose()
    }

}
