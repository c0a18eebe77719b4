/*
 * Creates rack detail view models with the default repository and scheduler.
 */
package com.quasarel.ebc.atclabs.exploretheatc

class RackDetailsViewModelFactory {
    fun build(id: Int) = RackDetailsViewModel(id)
}
