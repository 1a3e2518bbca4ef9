/*
 * Drives MainActivity's activation screen through the compose rule: the blank-code check, the
 * error shown with no server configured, a refusal from the stub server, the restore button and
 * the language switch. tearDown clears the session and the view-model factory after each test, so
 * every test starts on the activation screen.
 */
package com.zenritec.zodiac

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val refusal = "Code refusé : ce serveur n'active aucun abonnement"

    @After
    fun tearDown() = forgetSession()

    private fun activate(code: String) {
        rule.onNode(hasSetTextAction()).performTextInput(code)
        rule.click("ACTIVER")
    }

    @Test
    fun startsOnTheActivationScreenAndRefusesABlankCode() {
        assertTrue(rule.exists("ACTIVATION DE L'ABONNEMENT"))
        rule.click("ACTIVER")
        assertTrue(rule.exists("Code d'activation invalide ou vide"))
    }

    @Test
    fun withNoServerSetTheNetworkErrorShows() {
        // With the property cleared, NativeIplexApi.activeServers is empty, and the test expects
        // the network error text.
        System.clearProperty("iplex.servers")
        activate("1234")
        assertTrue(rule.exists("Erreur réseau: "))
    }

    @Test
    fun theServersRefusalShowsAndClearsTheSavedCode() {
        stubs()
        // The code is saved both in the preferences and in IplexClient's companion, so the refusal
        // must clear both places.
        rule.prefs.edit().putString("activation_code", "1111").commit()
        IplexClient.savedActivationCode = "1111"
        activate("1234")
        assertTrue(rule.exists(refusal))
        assertNull(rule.prefs.getString("activation_code", null))
        assertNull(IplexClient.savedActivationCode)
    }

    @Test
    fun restoreShowsTheRefusal() {
        stubs()
        rule.click("RESTORE")
        assertTrue(rule.exists("Aucun abonnement n'est enregistré pour cet appareil"))
    }

    @Test
    fun eachLanguageChangesTheTexts() {
        // substring = false matches the button text exactly, so the click can't hit a longer text
        // that holds those two letters.
        rule.click("EN", substring = false)
        assertTrue(rule.exists("SUBSCRIPTION ACTIVATION"))
        assertFalse(rule.exists("ACTIVATION DE L'ABONNEMENT"))
        rule.click("AR", substring = false)
        // The Arabic title is read from AppStrings rather than written here, so the check follows
        // that table.
        assertTrue(rule.exists(AppStrings.get("activation_title", AppLanguage.AR)))
        assertFalse(rule.exists("SUBSCRIPTION ACTIVATION"))
    }
}
