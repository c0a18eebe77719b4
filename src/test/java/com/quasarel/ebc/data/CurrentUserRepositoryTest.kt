/*
 * Drives CurrentUserRepository's profile update against the mock server and checks which requests
 * it sends, in order. Outcome records the listener callbacks as strings. loadEditModel registers a
 * callback, forces a refresh and settles until the model arrives. requestsFrom cuts the server log
 * down to the entries from the first match onward, which drops the sign-in and load traffic. The
 * first test turns one edit into user, preference, contact and avatar requests in a fixed order
 * and reads the saved values back. The second shows a 404 on one step ending the chain before the
 * avatar is sent.
 */
package com.quasarel.ebc.data

import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.settleUntil
import com.quasarel.ebc.signIn
import com.quasarel.ebc.ui.ImageHelper
import com.quasarel.ebc.walkthrough.CurrentUserEditModel
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CurrentUserRepositoryTest : AppTest() {

    /** The caller's listener: the callbacks in the order they came. */
    private class Outcome : UpdateUserListener {
        /**
         * Kept in arrival order, so the tests check both which callbacks came and the order they
         * came in.
         */
        val calls = mutableListOf<String>()
        override fun onUpdateUserStarted() { calls += "started" }
        override fun onUpdateUserSuccess() { calls += "success" }
        override fun onUpdateUserAuthFailure() { calls += "auth failure" }
        override fun onUpdateUserNetworkFailure() { calls += "network failure" }
        override fun onUpdateUserUnknownError() { calls += "unknown error" }
    }

    private fun CurrentUserRepository.loadEditModel(): CurrentUserEditModel {
        var loaded: CurrentUserEditModel? = null
        // The callback is registered before refresh is called, so a result delivered during the
        // refresh is not missed.
        editModelRequest.onDataReceived { loaded = it }.refresh(true)
        // Lets scheduled work run until the model has arrived; the !! below relies on this.
        settleUntil { loaded != null }
        return loaded!!
    }

    /** The requests since the first one matching [from], as "METHOD path -> code". */
    private fun requestsFrom(from: String) = server.state.log.dropWhile { !it.startsWith(from) }

    @Test
    fun `J23 the edited profile reaches the server as the diff says`() {
        signIn(ANN, ANN_PIN)
        val repository = CurrentUserRepository()
        val outcome = Outcome().also { repository.setUpdateUserListener(it) }
        val original = repository.loadEditModel()
        // The copy is edited, so the original stays the baseline that updateCurrentUser compares
        // against.
        val edited = original.copy().apply {
            firstName = "Annie"
            title = "CTO"
            phone = "+1 555 0199"
            // In the log below, the dropped email contact is the DELETE of contact-2, and the new
            // contact without an id is the POST to contacts.
            contacts = contacts.filter { it.type != "email" } + ContactDto(null, "linkedin", "ann-lee")
            // Clearing this selection shows up as the DELETE of pref-vegetarian.
            preferenceEditModels.first { it.description == "Vegetarian" }.selected = false
            // Selecting a preference that had no selection, with its text, shows up as the POST to
            // preferences.
            preferenceEditModels.first { it.description == "Allergies" }.apply { selected = true; freeformText = "Peanuts" }
            avatarBytes = Observable.just(ImageHelper.EncodedImage("image/png".toMediaType(), byteArrayOf(1, 2, 3)))
        }

        repository.updateCurrentUser(edited, original)
        // Two calls means "started" and then one outcome.
        settleUntil { outcome.calls.size == 2 }
        assertEquals(listOf("started", "success"), outcome.calls)
        // The updating flag is clear again once the update has succeeded.
        assertFalse(repository.isUpdatingUser)
        assertEquals(listOf(
            "PUT /corporate-events/users/101 -> 204",
            "DELETE /corporate-events/users/101/preferences/pref-vegetarian -> 204",
            "POST /corporate-events/users/101/preferences -> 201",
            "DELETE /corporate-events/users/101/contacts/contact-2 -> 204",
            "PUT /corporate-events/users/101/contacts/contact-1 -> 204",
            "POST /corporate-events/users/101/contacts -> 201",
            "POST /corporate-events/users/101/avatar -> 204"
        ), requestsFrom("PUT"))
        // User 101 is the signed-in user, as the request paths above show.
        val ann = server.state.user(101)!!
        assertEquals("Annie" to "CTO", ann.firstName to ann.profile.title)
        assertEquals(listOf("phone" to "+1 555 0199", "linkedin" to "ann-lee"), ann.profile.contacts.map { it.type to it.value })
        assertEquals(listOf("pref-allergies" to "Peanuts"), ann.profile.preferences.map { it.preferenceId to it.freeformText })
        assertArrayEquals(byteArrayOf(1, 2, 3), ann.avatar!!.data())

        // The saved profile is what the next edit starts from.
        val reloaded = repository.loadEditModel()
        // A fresh load returns the saved name and phone, not the values that were loaded first.
        assertEquals("Annie" to "+1 555 0199", reloaded.firstName to reloaded.phone)
    }

    @Test
    fun `J23 a refused step ends the update, and later steps are not sent`() {
        signIn(ANN, ANN_PIN)
        val repository = CurrentUserRepository()
        val outcome = Outcome().also { repository.setUpdateUserListener(it) }
        val original = repository.loadEditModel()
        val edited = original.copy().apply {
            // The server has no contact with this id, so its PUT is answered with 404.
            contacts = contacts + ContactDto("contact-9", "fax", "+1 555 0100")
            avatarBytes = Observable.just(ImageHelper.EncodedImage("image/png".toMediaType(), byteArrayOf(1)))
        }

        repository.updateCurrentUser(edited, original)
        settleUntil { outcome.calls.size == 2 }
        assertEquals(listOf("started", "unknown error"), outcome.calls)
        assertEquals(listOf(
            "PUT /corporate-events/users/101 -> 204",
            "PUT /corporate-events/users/101/contacts/contact-9 -> 404"
        ), requestsFrom("PUT"))
        // The avatar step came after the failed step, and the server never received an avatar.
        assertEquals(null, server.state.user(101)!!.avatar)
    }
}
