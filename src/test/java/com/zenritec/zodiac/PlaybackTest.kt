/*
 * Plays films and live channels through MainActivity against the stub server and checks the
 * details dialog, resume, the watched mark, continue watching and favourites. The player's output
 * is found by searching the activity's view tree for the VLCVideoLayout; the text of its first
 * child TextView is taken as the address being played. Playback time is moved forward by idling
 * Robolectric's main looper, and the saved positions the test expects follow that time.
 */
package com.zenritec.zodiac

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.videolan.libvlc.util.VLCVideoLayout

/** Details, the players, resume, watched marks, continue watching and favourites. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetSession()

    /**
     * Opens a session, then clicks each text in turn; each click waits for the screen to settle
     * before the next one.
     */
    private fun open(vararg steps: String) {
        rule.behindLicence()
        steps.forEach { rule.click(it) }
    }

    private fun videoLayout(): VLCVideoLayout {
        // Depth-first search: the view itself if it is a VLCVideoLayout, otherwise the first match
        // among its children, or null when there is none.
        fun find(view: View): VLCVideoLayout? = view as? VLCVideoLayout
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // The !! makes the test fail at once when no player layout is on screen.
        return find(rule.activity.window.decorView)!!
    }

    /** What the player's surface shows: the address it plays, or nothing. */
    private fun VLCVideoLayout.playing() = (getChildAt(0) as? TextView)?.text?.toString()

    @Test
    fun aFilmsDetailsComeFromTmdbAndCoranFetchesNone() {
        open("FILMS VOD", "Films Récents", "Action", "Inception")
        rule.waitForText("Dom Cobb vole des secrets")
        // The year, rating and genres are joined on one line, and the cast is shown separately.
        assertTrue(rule.exists("Synopsis / Résumé") && rule.exists("2010  •  ★ 8.4  •  Action, Science-Fiction") && rule.exists("Leonardo DiCaprio"))
        rule.click("FERMER")
        repeat(3) { rule.back() }
        listOf("CORAN", "Récitations", "Abdul Basit", "سورة الفاتحة").forEach { rule.click(it) }
        // After a second of real time and an idle, the dialog shows REGARDER but no synopsis
        // heading, which means no details were fetched for the Coran item.
        Thread.sleep(1000)
        rule.waitForIdle()
        assertTrue(rule.exists("REGARDER"))
        assertFalse(rule.exists("Synopsis / Résumé"))
    }

    @Test
    fun aFilmPlayedAWhileResumesFromContinueWatching() {
        open("FILMS VOD", "Films Récents", "Action", "Dune", "REGARDER")
        assertEquals("http://stream.example/movie/2002.mkv", videoLayout().playing())
        // Idling the main looper for 42 seconds is expected to leave the position at 00:42 when X
        // closes the player; the ✓ mark then shows.
        ShadowLooper.idleMainLooper(42, TimeUnit.SECONDS)
        rule.click("X")
        assertTrue(rule.exists("✓"))
        repeat(3) { rule.back() }
        rule.click("CONTINUER LA LECTURE")
        assertTrue(rule.exists("Dune") && rule.exists("00:42"))
        rule.click("REGARDER")
        assertTrue(rule.exists("Reprendre la lecture ?") && rule.exists("Reprendre à 00:42"))
        rule.click("▶ JOUER")
        // Resuming at 00:42 and idling 10 more seconds gives 42 + 10 = 52, which must show as
        // 00:52.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        rule.click("X")
        assertTrue(rule.exists("00:52"))
        // Removing the entry takes Dune off the continue-watching list.
        rule.click("✕ RETIRER")
        assertFalse(rule.exists("Dune"))
    }

    @Test
    fun liveChannelsSwitchReleaseAndComeBackFromFullScreen() {
        open("TV EN DIRECT", "France", "Généralistes")
        val preview = videoLayout()
        assertEquals("http://stream.example/live/1001.ts", preview.playing())
        // The same preview layout switches to the other channel's address, without creating a new
        // layout.
        rule.click("France 2 HD")
        assertEquals("http://stream.example/live/1002.ts", preview.playing())
        rule.click("Plein Écran")
        rule.click("X")
        assertEquals("http://stream.example/live/1002.ts", videoLayout().playing())
        val afterFullScreen = videoLayout()
        rule.back()
        // After back, the full-screen layout must have no children, as happens when the player
        // detaches its views.
        assertEquals(0, afterFullScreen.childCount)
    }

    @Test
    fun aFavouriteShowsUnderItsTabUntilToggledOff() {
        open("FILMS VOD", "Films Récents", "Action", "Dune", "Ajouter aux Favoris", "FERMER")
        repeat(3) { rule.back() }
        rule.click("MES FAVORIS")
        // The favourites screen opens on a tab with no entries; Dune appears only under FILMS VOD.
        assertTrue(rule.exists("Aucun favori enregistré."))
        rule.click("FILMS VOD")
        assertTrue(rule.exists("Dune"))
        rule.click("Dune")
        rule.click("Retirer des Favoris")
        rule.click("FERMER")
        // After the favourite is toggled off and the dialog closes, Dune leaves the tab.
        assertFalse(rule.exists("Dune"))
    }
}
