/*
 * Checks the catalogue screens reached once behindLicence opens a session with a server address
 * and a token: dashboard tiles built from the applications list, the live drill-down and its back
 * steps, the docs filter, series super categories, search, languages, settings and an unreachable
 * server. Every click and back goes through helpers that wait until the view model leaves Loading,
 * so each assertion reads a settled screen.
 */
package com.zenritec.zodiac

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** Dashboard, browsing, series groups, search, settings; behind the licence check, as a session. */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetSession()

    /**
     * onAllNodesWithText matches the whole text by default, unlike exists, which matches
     * substrings; it is used where one name shows in several places.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun theDashboardShowsATileForEachApplication() {
        val data = JSONObject(File("stubs/data/iplex.json").readText())
        // The applications array is loaded from the data file, and entry 6 is removed; the last
        // assertion expects the MUSIQUE & RADIO tile to be gone while the ten listed tiles remain.
        data.getJSONArray("applications").remove(6)
        val server = StubServer(iplex = data)
        rule.behindLicence(server)
        // The server is stopped once the session has settled, and the tile checks read only what
        // is already on screen.
        server.stop()
        listOf("TV EN DIRECT", "FILMS VOD", "SÉRIES TV", "WATCH NOW", "CORAN", "SPORTS", "KIDS CLUB", "DOCUMENTAIRES", "MES FAVORIS",
            "CONTINUER LA LECTURE").forEach { assertTrue(it, rule.exists(it)) }
        assertFalse(rule.exists("MUSIQUE & RADIO"))
    }

    @Test
    fun liveGoesDownToTheChannelsAndBackUpEachLevel() {
        rule.behindLicence()
        rule.click("TV EN DIRECT")
        assertTrue(rule.exists("France") && rule.exists("Arabe"))
        rule.click("France")
        assertTrue(rule.exists("SOUS-CATÉGORIES") && rule.exists("Généralistes"))
        rule.click("Généralistes")
        assertTrue(rule.exists("Chaînes") && rule.exists("TF1 HD") && rule.exists("M6"))
        // Only the chosen subcategory's channels are listed, so France 24 must not show among
        // them.
        assertFalse(rule.exists("France 24"))
        // Each back goes up one level: from the channels to the subcategories (Info visible), then
        // to the categories, then to the dashboard.
        rule.back()
        assertTrue(rule.exists("Info"))
        rule.back()
        assertTrue(rule.exists("Arabe"))
        rule.back()
        assertTrue(rule.exists("KIDS CLUB"))
    }

    @Test
    fun aCategoryWithoutSubcategoriesShowsItsStreams() {
        rule.behindLicence()
        rule.click("TV EN DIRECT")
        // Arabe has no subcategories, so this click leads straight to its channels.
        rule.click("Arabe")
        assertTrue(rule.exists("Al Jazeera") && rule.exists("MBC 1"))
    }

    @Test
    fun theDocsTileKeepsOnlyDocumentaries() {
        rule.behindLicence()
        rule.click("DOCUMENTAIRES")
        rule.click("Films Récents")
        assertTrue(rule.exists("Documentaires Nature"))
        // The docs tile keeps only documentaries, so Comédie from the same category must not show.
        assertFalse(rule.exists("Comédie"))
    }

    @Test
    fun seriesTilesShowTheSuperCategoriesAndTheirCircles() {
        rule.behindLicence()
        rule.click("WATCH NOW")
        // WATCH NOW selected: its circles, and the category of the first.
        assertEquals(3, count("Séries à jour"))
        // The Arabic circle's name shows once before the click; after it, the name shows twice,
        // which means the selection added a second node with that name.
        assertEquals(1, count("الأن عربي"))
        rule.click("الأن عربي")
        assertEquals(2, count("الأن عربي"))
        rule.back()
        rule.click("SÉRIES TV")
        assertTrue(rule.exists("WATCH NOW") && rule.exists("Séries Turques") && rule.exists("Séries Françaises"))
        rule.click("Ramadan")
        // In the Ramadan group the 2025 name shows twice and the 2024 name once, so the 2025
        // circle starts out selected.
        assertEquals(2, count("رمضان 2025"))
        assertEquals(1, count("رمضان 2024"))
        rule.click("رمضان 2024")
        // The second click on the same text goes to the last node that holds it, and that node
        // changed after the first click; the test then expects that category's list.
        rule.click("رمضان 2024")
        assertTrue(rule.exists("الحشاشين 2024"))
    }

    @Test
    fun searchNarrowsAList() {
        rule.behindLicence()
        rule.click("FILMS VOD")
        rule.click("Films Récents")
        // onNode fails unless exactly one node accepts text input, so after the search opens, its
        // field must be the only such node.
        rule.onNodeWithContentDescription("RECHERCHE GLOBALE").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("com")
        assertTrue(rule.exists("Comédie"))
        // Typing "com" keeps Comédie and drops Action, as the search matches part of a name.
        assertFalse(rule.exists("Action"))
    }

    @Test
    fun languagesChangeTheDashboard() {
        rule.behindLicence()
        rule.click("PARAMÈTRES")
        // The exact match picks the EN button; back then returns to the dashboard, whose texts
        // must now be in English.
        rule.click("EN", substring = false)
        rule.back()
        assertTrue(rule.exists("LIVE TV") && rule.exists("Explore"))
        rule.click("SETTINGS")
        rule.click("AR", substring = false)
        rule.back()
        // The Arabic label comes from AppStrings; Explore is the English text and must be gone.
        assertTrue(rule.exists(AppStrings.get("live_tv", AppLanguage.AR)))
        assertFalse(rule.exists("Explore"))
    }

    @Test
    fun settingsShowTheSubscriptionAndDisconnect() {
        rule.behindLicence()
        // The code is set in the companion and in the preferences, so the settings screen can show
        // it; DÉCONNECTER must then clear the preferences and the token.
        IplexClient.savedActivationCode = "1234"
        rule.prefs.edit().putString("activation_code", "1234").commit()
        rule.click("PARAMÈTRES")
        assertTrue(rule.exists("Code de Connexion : 1234") && rule.exists("Abonnement Actif") && rule.exists("Nom du Modèle"))
        rule.click("DÉCONNECTER")
        assertTrue(rule.exists("ACTIVATION DE L'ABONNEMENT"))
        assertNull(rule.prefs.getString("activation_code", null))
        assertNull(IplexClient.savedToken)
    }

    @Test
    fun anUnreachableServerShowsTheViewModelsError() {
        // The server is stopped before the session opens, so loadApplications fails and the view
        // model's error text must show.
        rule.behindLicence(StubServer().apply { stop() })
        assertTrue(rule.exists("Impossible de charger les applications"))
    }
}
