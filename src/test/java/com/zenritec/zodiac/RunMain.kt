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
        runMain(System.getProperty("main", "TestConnectionKt"))
    }
}

/** Runs the main function of the login check program's file class, TestConnectionKt or TestNetworkKt. */
fun runMain(program: String) {
    Class.forName("com.zenritec.zodiac.$program").getMethod("main").invoke(null)
}
