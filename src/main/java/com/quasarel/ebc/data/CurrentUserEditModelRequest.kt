/*
 * Binds IRequest to CurrentUserEditModel as one abstract type.
 */
package com.quasarel.ebc.data

import com.quasarel.ebc.request.IRequest
import com.quasarel.ebc.walkthrough.CurrentUserEditModel

abstract class CurrentUserEditModelRequest : IRequest<CurrentUserEditModel>
