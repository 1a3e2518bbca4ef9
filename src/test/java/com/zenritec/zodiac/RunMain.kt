package com.zenritec.zodiac

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: runs the main function of the class named by -Dmain (TestConnectionKt or
 * TestNetworkKt) inside Robolectric, since IplexClient reads android.os.Build. See README.
 */
@RunWith(RobolectricTestRunner::class)
class RunMain {
    @Test
    fun run() {
        Class.forName("com.zenritec.zodiac." + System.getProperty("main", "TestConnectionKt")).getMethod("main").invoke(null)
    }
}
