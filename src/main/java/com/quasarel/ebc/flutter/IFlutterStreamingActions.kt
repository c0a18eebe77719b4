/*
 * Declares onNavigatorPop as the only callback that streaming Flutter screens forward to native
 * code.
 */
package com.quasarel.ebc.flutter

interface IFlutterStreamingActions {
    fun onNavigatorPop()
}
