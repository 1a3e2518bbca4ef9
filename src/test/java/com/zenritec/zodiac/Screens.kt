package com.zenritec.zodiac

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.zenritec.zodiac.ui.IplexViewModel
import com.zenritec.zodiac.ui.UiState
import java.io.File
import stubs.StubServer

// Shared by the tests and the launchers: the stand-in servers and a few ways to drive MainActivity.

typealias AppRule = AndroidComposeTestRule<*, out ComponentActivity>

private val server by lazy { StubServer() }

/** The stand-in servers, started once per run, with the app's settings pointed at them. */
fun stubs(): StubServer = server.also { it.configure() }

val AppRule.viewModel: IplexViewModel
    get() = ViewModelProvider(activity)[IplexViewModel::class.java]

/** Waits for the view model's network calls, then for the screen. */
fun AppRule.settle() {
    waitUntil(20_000) { viewModel.uiState.value !is UiState.Loading }
    waitForIdle()
}

/** Begins behind the licence check, as a session that a real login opened: a server and a token. */
fun AppRule.behindLicence(server: StubServer = stubs()) {
    IplexClient.savedServerUrl = "${server.base}/iplex"
    IplexClient.savedToken = "token"
    runOnUiThread { viewModel.loadApplications() }
    settle()
}

/** Clicks the last text holding text that something clickable holds (a dialog's, if one is open). */
fun AppRule.click(text: String, substring: Boolean = true) {
    onAllNodes(hasText(text, substring) and (hasClickAction() or hasAnyAncestor(hasClickAction()))).onLast()
        .apply { runCatching { performScrollTo() } }.performClick()
    settle()
}

fun AppRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    settle()
}

fun AppRule.exists(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

val AppRule.prefs: SharedPreferences
    get() = activity.getSharedPreferences("zodiac_prefs", Context.MODE_PRIVATE)

/**
 * Run after each test: the session lives in IplexClient's companion, which outlives one test's
 * activity, and AndroidViewModelFactory keeps the first test's Application for later view models.
 */
fun forgetSession() {
    IplexClient.savedServerUrl = null
    IplexClient.savedToken = null
    IplexClient.savedActivationCode = null
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

fun AppRule.waitForText(text: String) = waitUntil(20_000) { exists(text) }

/** Every text on the screen, dialogs included. */
fun AppRule.screenTexts(): List<String> {
    fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) + node.children.flatMap { texts(it) }
    return onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }
}

/** Writes the activity's window as a PNG (dialogs are windows of their own). */
fun AppRule.screenshot(file: File) {
    file.parentFile.mkdirs()
    runOnUiThread {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
