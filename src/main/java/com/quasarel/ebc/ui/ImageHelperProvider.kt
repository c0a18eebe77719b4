/*
 * Holds one process-wide ImageHelper that can be reassigned, defaulting to a GlideImageHelper.
 */
package com.quasarel.ebc.ui

object ImageHelperProvider {
    var imageHelper: ImageHelper = GlideImageHelper()
}
