/*
 * Holds the shared ExternalLauncher used by launchAppSettings; assign before first use.
 */
package com.quasarel.ebc.util

object ExternalLauncherFactory {

    lateinit var externalLauncher: ExternalLauncher

}
