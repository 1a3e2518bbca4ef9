package com.zenritec.zodiac

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Not a test: starts the app under Robolectric as a user would (see README), prints each screen's
 * texts and writes it to target/screens. Options: -Dtoken=.. begins behind the licence check, as
 * the tests do; -Dclicks="a;b" clicks the text a (or else the last one holding it), then b; a step may also be "back",
 * "type=text" or "wait=seconds". With no -Diplex.servers, it starts the stand-in servers.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        if (System.getProperty("iplex.servers") == null) stubs()
        System.getProperty("token")?.let { token ->
            rule.behindLicence()
            IplexClient.savedToken = token
        }
        show(0, "start")
        System.getProperty("clicks", "").split(';').filter { it.isNotBlank() }.forEachIndexed { i, step ->
            when {
                step == "back" -> rule.back()
                step.startsWith("type=") -> rule.onNode(hasSetTextAction()).performTextInput(step.removePrefix("type="))
                step.startsWith("wait=") -> ShadowLooper.idleMainLooper(step.removePrefix("wait=").toLong(), TimeUnit.SECONDS)
                else -> rule.click(step, substring = rule.onAllNodesWithText(step).fetchSemanticsNodes().isEmpty())
            }
            rule.settle()
            Thread.sleep(500)
            rule.waitForIdle()
            show(i + 1, step)
        }
    }

    private fun show(index: Int, step: String) {
        val file = File("target/screens/%02d.png".format(index))
        rule.screenshot(file)
        println("=== [$step] -> $file\n" + rule.screenTexts().joinToString(" | "))
    }
}
