/*
 * Three invite states: not invited, invited and loading.
 */
package com.quasarel.ebc.internalresources.customerdata

enum class InviteState {
    NOT_INVITED,
    INVITED,
    LOADING
}
