/*
 * Tests the rules under the screens without going through them: auto-login with a saved code when
 * MainActivity starts, IplexClient's session check, the command-line login programs, the order of
 * detail sources, series groups, recent watches and favourites. Most tests call the managers
 * directly with the Robolectric application context, so preferences written by one call are read
 * by the next within a test. Where the server matters, stubs() first points the app's settings at
 * the stub server.
 */
package com.zenritec.zodiac

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.zenritec.zodiac.ui.IplexViewModel
import com.zenritec.zodiac.ui.SeriesCategoryGroupManager
import com.zenritec.zodiac.ui.UiState
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket

/** Auto-login as MainActivity starts, the command-line login checks, and the rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = forgetSession()

    @Test
    fun aSavedCodeIsTriedAtStartAndClearedWhenRefused() {
        stubs()
        val prefs = context.getSharedPreferences("zodiac_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("activation_code", "5678").commit()
        // setup() takes the activity through create, start and resume, and that is when the saved
        // code gets tried.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity)[IplexViewModel::class.java]
        // Polls up to 200 times, 50 ms apart (about 10 s), and idles the main looper each time so
        // the view model's result can reach uiState. return@repeat only ends the current pass, so
        // once the error arrives the later passes still run but skip the sleep.
        repeat(200) {
            if (viewModel.uiState.value is UiState.Error) return@repeat
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The refusal must become the error state, and the saved code must be gone from both the
        // preferences and the companion.
        assertEquals(UiState.Error("Code refusé : ce serveur n'active aucun abonnement"), viewModel.uiState.value)
        assertNull(prefs.getString("activation_code", null))
        assertNull(IplexClient.savedActivationCode)
    }

    @Test
    fun aSessionNeedsATokenOrACodeTheServerAccepts() = runBlocking {
        stubs()
        // With neither a token nor a code, no session opens.
        assertFalse(IplexClient().ensureSession())
        IplexClient.savedActivationCode = "5678"
        // A code alone still gives no session, since the stub server refuses it.
        assertFalse(IplexClient().ensureSession())
        // A saved server address plus a token is enough for ensureSession to return true; calling
        // stubs() again reuses the same server.
        IplexClient.savedServerUrl = "${stubs().base}/iplex"
        IplexClient.savedToken = "token"
        assertTrue(IplexClient().ensureSession())
    }

    @Test
    fun theLoginCheckProgramsPrintTheServersRefusalOrTheNetworkError() {
        fun lastLinePrintedBy(program: String): String {
            val out = ByteArrayOutputStream()
            val console = System.out
            // Output is captured as UTF-8 so the accented refusal text can be compared. The
            // finally block restores the console even if main throws, and only the last line
            // printed after trimming is returned.
            System.setOut(PrintStream(out, true, "UTF-8"))
            try {
                runMain(program)
            } finally {
                System.setOut(console)
            }
            return out.toString("UTF-8").trim().lines().last()
        }
        val programs = listOf("TestConnectionKt", "TestNetworkKt")
        stubs()
        for (program in programs) assertTrue(lastLinePrintedBy(program).contains("Code refusé : ce serveur n'active aucun abonnement"))
        // Port 0 binds a free port, and use closes it at once, so the address almost surely
        // refuses connections and each program must print the network error.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("iplex.servers", "http://127.0.0.1:$closedPort/iplex")
        for (program in programs) assertTrue(lastLinePrintedBy(program).contains("Erreur réseau: "))
        // Cleared so that later tests don't inherit the closed address.
        System.clearProperty("iplex.servers")
    }

    @Test
    fun detailsComeFromTmdbFilmsThenSeriesThenOmdbThenTheFallback() = runBlocking {
        stubs()
        val client = IplexClient()
        assertEquals(
            MovieDetails("Inception", "2010", "8.4", "Action, Science-Fiction", "Leonardo DiCaprio, Joseph Gordon-Levitt, Elliot Page",
                "Dom Cobb vole des secrets dans les rêves de ses cibles."),
            client.fetchMovieDetails("255 - Inception 1080p")
        )
        // The episode tag leads to the TMDB series result, so the test checks the series' title,
        // year, genre and cast.
        val series = client.fetchMovieDetails("Lupin S01E01")
        assertEquals(listOf("Lupin", "2021", "Crime", "Omar Sy, Ludivine Sagnier"), listOf(series.title, series.year, series.genre, series.actors))
        // A title that TMDB doesn't find is expected to come from OMDb.
        val omdb = client.fetchMovieDetails("Les Visiteurs")
        assertEquals(listOf("1993", "7.0", "Christian Clavier, Jean Reno"), listOf(omdb.year, omdb.rating, omdb.actors))
        // A title no source knows gets the fallback: the name without its number, plus the default
        // year, rating, genre and plot.
        assertEquals(
            MovieDetails("Zorglub Inconnu", "2024", "8.0", "Film / VOD", "", "Synopsis non disponible pour ce titre."),
            client.fetchMovieDetails("12 - Zorglub Inconnu")
        )
        // Trailing language and quality tags are expected to be stripped from the title as well.
        assertEquals("Les Frères Multiples", client.fetchMovieDetails("Les Frères Multiples FR HD").title)
    }

    @Test
    fun seriesGroupsMatchNamesAndFallBackToKnownLogos() {
        // An empty category list gives no groups.
        assertTrue(SeriesCategoryGroupManager.getSeriesSuperCategories(JSONArray()).isEmpty())
        // Names match after trimming and regardless of case, so id 7 joins the à jour group while
        // "Séries à jour 2" does not. A Ramadan name with other words around its year still joins
        // the 2025 circle.
        val groups = SeriesCategoryGroupManager.getSeriesSuperCategories(JSONArray(
            """[{"id":1655,"name":"الأن عربي","logo":"http://logo/1655.png"},{"id":7,"name":" séries à jour "},
               {"id":8,"name":"Séries à jour 2"},{"id":9,"name":"VIP رمضان 2025 HD"},{"id":10,"name":"رمضان 2021"}]"""
        )).associateBy { it.id }
        // associateBy keeps the list's order, so this also checks the order of the groups.
        assertEquals(listOf("super_watchnow", "super_ajour", "super_ramadan"), groups.keys.toList())
        val circles = groups.getValue("super_watchnow").subCategories.associate { it.id to it.icon }
        // A category's own logo is used for its circle; a circle with no matching server category
        // falls back to a known logo address.
        assertEquals("http://logo/1655.png", circles["wn_1655"])
        assertEquals("http://media.example:80/logo/cat/2675.png", circles["wn_2675"])
        assertEquals(listOf(7), groups.getValue("super_ajour").subCategories.single().categoryIds)
        // The à jour group uses its server category directly, without virtual circles.
        assertFalse(groups.getValue("super_ajour").hasVirtualCircles)
        // Years before 2025 go to the circle for older Ramadans.
        assertEquals(mapOf("r2025" to listOf(9), "rold" to listOf(10)),
            groups.getValue("super_ramadan").subCategories.associate { it.id to it.categoryIds })
    }

    @Test
    fun recentWatchesKeepOneEntryPerItemAndAtMostFive() {
        RecentWatchManager.saveProgress(context, "0", "Début", "", "http://s/0.mkv", 4_000, 0)
        // A save at 4 s is not kept, so the list stays empty.
        assertTrue(RecentWatchManager.getRecentWatches(context).isEmpty())
        // Six saves with positions of i minutes; only the five newest stay, newest first.
        for (i in 1..6) RecentWatchManager.saveProgress(context, "$i", "Film $i", "", "http://s/$i.mkv?token=a", 60_000L * i, 0)
        assertEquals(listOf("6", "5", "4", "3", "2"), RecentWatchManager.getRecentWatches(context).map { it.getString("id") })
        // Another id at the same address replaces the entry; the largest position saved for the item wins.
        RecentWatchManager.saveProgress(context, "x", "Film 6", "", "http://s/6.mkv?token=b", 20_000, 0)
        assertEquals(listOf("x", "5", "4", "3", "2"), RecentWatchManager.getRecentWatches(context).map { it.getString("id") })
        // Item 6 still returns 6 × 60 000 = 360 000 ms after its list entry was replaced.
        assertEquals(360_000L, RecentWatchManager.getSavedPosition(context, "6", "http://s/6.mkv?token=a"))
        // The address without its token query still finds x's 20 000 ms, so the query doesn't
        // change the lookup.
        assertEquals(20_000L, RecentWatchManager.getSavedPosition(context, "x", "http://s/6.mkv"))
        // Near the end (past 95 %) the entry and its positions go.
        RecentWatchManager.saveProgress(context, "5", "Film 5", "", "http://s/5.mkv?token=a", 96_000, 100_000)
        // 96 000 of 100 000 is 96 %, past the 95 % mark, so item 5 leaves the list and its
        // position reads 0.
        assertEquals(listOf("x", "4", "3", "2"), RecentWatchManager.getRecentWatches(context).map { it.getString("id") })
        assertEquals(0L, RecentWatchManager.getSavedPosition(context, "5", "http://s/5.mkv?token=a"))
    }

    @Test
    fun favouritesKeyOnTheTypeAndFallBackFromIdToNameToUrl() {
        // The type "VOD Films" is stored as MOVIE, and with no id the name becomes the key, so the
        // lookup by "Dune" finds it.
        assertTrue(FavoritesManager.toggleFavorite(context, "VOD Films", "", "Dune", "", "http://s/dune.mkv"))
        assertTrue(FavoritesManager.isFavorite(context, "MOVIE", "Dune"))
        // With neither an id nor a name, the address becomes the id, and "Séries" finds the SERIES
        // entry.
        assertTrue(FavoritesManager.toggleFavorite(context, "SERIES", "", "", "", "http://s/lupin"))
        assertEquals("http://s/lupin", FavoritesManager.getFavoritesByType(context, "Séries").single().getString("id"))
        // With nothing to key on, toggling returns false and stores nothing.
        assertFalse(FavoritesManager.toggleFavorite(context, "LIVE", "", "", "", ""))
        assertTrue(FavoritesManager.getFavoritesByType(context, "LIVE").isEmpty())
        // Lower-case "movie" with the same name finds the stored MOVIE entry and removes it, so
        // the toggle returns false.
        assertFalse(FavoritesManager.toggleFavorite(context, "movie", "", "Dune", "", ""))
        assertFalse(FavoritesManager.isFavorite(context, "MOVIE", "Dune"))
    }
}
