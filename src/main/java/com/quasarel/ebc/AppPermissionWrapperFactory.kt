/*
 * Holds the single AppPermissionWrapper; reading it before it is assigned throws.
 */
package com.quasarel.ebc

object AppPermissionWrapperFactory {

    lateinit var appPermissionWrapper: AppPermissionWrapper
}
