/*
 * Declares InviteUser, a CustomerDataEvent subtype that carries no data of its own.
 */
package com.quasarel.ebc.internalresources.customerdata

class InviteUser() : CustomerDataEvent()
