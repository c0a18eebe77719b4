/*
 * Tests a UserRepository against the fake server after sign-in. A search for "carla vendor" finds
 * only person 201, with a pagination count of 1, and a search for "nobody" finds no one. Looking
 * up 201 without refresh returns the person's full name, title, phone number and expert topic
 * names.
 */
package com.quasarel.ebc.users

import com.quasarel.ebc.ANN
import com.quasarel.ebc.ANN_PIN
import com.quasarel.ebc.AppTest
import com.quasarel.ebc.signIn
import org.junit.Assert.assertEquals
import org.junit.Test

class UserRepositoryTest : AppTest() {

    @Test
    fun `J25 user search and person lookup return what the server found`() {
        signIn(ANN, ANN_PIN)
        val repository = UserRepository()

        val found = repository.searchForUsers("carla vendor").blockingFirst()
        assertEquals(listOf(201L), found.data.map { it.id })
        assertEquals(1, found.pagination.itemCount)
        assertEquals(listOf<Long>(), repository.searchForUsers("nobody").blockingFirst().data.map { it.id })

        val carla = repository.getPersonById(201, refresh = false).blockingFirst()
        assertEquals(listOf("Carla Diaz", "Solutions Engineer", "+1 555 0201"), listOf(carla.fullName, carla.title, carla.phoneNumber))
        assertEquals(listOf("Data Center Networking"), carla.expertTopics.map { it.name })
    }
}
