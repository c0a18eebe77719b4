/*
 * Declares how callers check for and request storage permissions.
 */
package com.quasarel.ebc.attachments

interface PermissionRequestManager {

    fun hasStoragePermissions(): Boolean

    fun requestStoragePermissions()
}
