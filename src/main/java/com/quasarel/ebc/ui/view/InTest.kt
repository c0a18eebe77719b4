package com.quasarel.ebc.ui.view

object InTest {
    var IS_IN_TEST_KEY = "IS_IN_TEST_KEY"

    // Running under test when Espresso is on the classpath
    var isInTest = try {
        // loadClass either returns a class or throws, so this is true only when Espresso is
        // present.
        this::class.java.classLoader?.loadClass("androidx.test.espresso.Espresso") != null
    } catch (e: ClassNotFoundException) {
        println(e.message)
        false
    }
    /**
     * Worked out once from isInTest; changing isInTest later does not update it.
     */
    var animationDurationMultiplier = if (isInTest) 0f else 1f
}
