/*
 * Declares a Koin module whose factory builds a new call handler around the actions passed as a
 * parameter.
 */
package com.quasarel.ebc.flutter

import org.koin.dsl.module.module

val flutterModule = module {
    factory { (actions: IFlutterMethodChannelActions) -> FlutterMethodChannelCallHandlerImpl(actions) }
}
