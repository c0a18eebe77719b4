package com.quasarel.ebc.util

/**
 * The constant sits in the companion, read as FlutterConsts.ENGINE_WARMUP_TIME.
 */
class FlutterConsts {

    companion object {
        /**
         * Delay in milliseconds before warming up the Flutter engine.
         */
        const val ENGINE_WARMUP_TIME = 2000L
    }
}
