/*
 * Runs a Compose app that browses applications, categories, sub-categories and streams from a view
 * model, and plays them through LibVLC. MainActivity only sets the content; ZIptvApp holds the
 * navigation state and picks exactly one screen per composition from playback, page, section and
 * the view model's uiState. A pick flows as tile, then loadCategories, then loadSubCategories,
 * then loadStreams, and the view model answers each call with a new uiState. Playing a non-live
 * item may first ask to resume from a saved position; it marks the item watched, and the player
 * saves progress when it is left. Back steps unwind these states one level at a time through the
 * view model's restore calls.
 */
package com.zenritec.zodiac

import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel

import coil.compose.AsyncImage

import com.zenritec.zodiac.ui.IplexViewModel
import com.zenritec.zodiac.ui.SeriesCategoryGroupManager
import com.zenritec.zodiac.ui.UiState

import org.json.JSONArray
import org.json.JSONObject
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * The activity keeps no state of its own; everything on screen comes from the composable content
 * it sets.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ComposableSingletonsMainActivityKt.themedContent)
    }
}

/**
 * Highlight colour for buttons, selected circles, check marks and section titles; buttons drawn on
 * it use black text.
 */
internal val Accent = Color(0xFF00D2FF)
/**
 * Background of dashboard cards, unselected rows and circle images.
 */
internal val CardColor = Color(0xFF141A29)
/**
 * Used for error messages and the buttons that remove or reset something.
 */
private val Danger = Color(0xFFFF5252)

/**
 * A dashboard tile: it opens the first application whose name holds word, as a section of type.
 */
private data class Tile(val key: String, val word: String, val type: ContentType, val filter: String? = null)

/**
 * Tiles show in this order, and index 2 (series) is reused by the favourites page. A tile opens
 * the first application whose name contains its word, ignoring case. Tiles sharing a word ("seri",
 * "vod") open the same application, and only docs passes its filter on to loadSubCategories. A
 * tile with no matching application is left off the dashboard.
 */
private val tiles = listOf(
    Tile("live_tv", "live", ContentType.LIVE),
    Tile("movies", "vod", ContentType.MOVIE),
    Tile("series", "seri", ContentType.SERIES),
    Tile("watch_now", "seri", ContentType.SERIES),
    Tile("coran", "coran", ContentType.MOVIE),
    Tile("sports", "sport", ContentType.LIVE),
    Tile("kids", "kid", ContentType.MOVIE),
    Tile("music", "music", ContentType.LIVE),
    Tile("docs", "vod", ContentType.MOVIE, "doc")
)

/**
 * The section a tile opened; title is its application's name.
 */
private data class Section(val tile: Tile, val title: String)

/**
 * What the player shows: a stream, live or not, from startAt ms.
 */
private data class Playback(val item: JSONObject, val live: Boolean, val startAt: Long = 0L)

/**
 * Reads every index with getJSONObject, so an element that is not an object throws JSONException;
 * an empty array gives an empty list.
 */
private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

// Streams and favourites carry "name", continue-watching entries "title".
private val JSONObject.title: String
    get() = optString("name").ifEmpty { optString("title") }

/**
 * Minutes are not wrapped into hours: 3,725,000 ms gives 62 minutes and 5 seconds, shown as
 * "62:05".
 */
private fun formatTime(ms: Long) = "%02d:%02d".format(ms / 60000, ms / 1000 % 60)

/**
 * Only lang is saved across activity recreation; the other remembered state starts again from its
 * initial value.
 */
@Composable
fun ZIptvApp() {
    val viewModel: IplexViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Starts in French and is passed to the activation and settings screens, which change it
    // through their pickers.
    var lang by rememberSaveable { mutableStateOf(AppLanguage.FR) }
    // Rebuilt on each recomposition, so every text it produces follows the current lang.
    val t: (String) -> String = { AppStrings.get(it, lang) }
    // "" shows what uiState says; "settings", "favorites" and "continue" are pages over the dashboard.
    var page by remember { mutableStateOf("") }
    // Null until a dashboard tile or a favourite series opens a section; home() sets it back to
    // null.
    var section by remember { mutableStateOf<Section?>(null) }
    // Id of the category or sub-category opened last, -1 before any. LiveScreen compares it with
    // the view model's remembered id to tell whether the channel list belongs to a new
    // sub-category.
    var openedId by remember { mutableStateOf(-1) }
    // Set only when the open section's tile is of type SERIES. While it is set, the stream list
    // shows the series details and its streams play as episodes, without a details dialog.
    var series by remember { mutableStateOf<JSONObject?>(null) }
    // Group and circle chosen in SeriesGroups, kept here so that they still hold after going back
    // from sub-categories; choosing a new group resets the circle to 0.
    var superIndex by remember { mutableStateOf(0) }
    var circleIndex by remember { mutableStateOf(0) }
    // While non-null, the details dialog is shown. FavoritesScreen also takes it as a key, so
    // closing the dialog makes it read the favourites again.
    var detailsItem by remember { mutableStateOf<Pair<JSONObject, ContentType>?>(null) }
    // Kept as a MutableState object, not a delegate, so that fetchSeriesDetails can be handed the
    // holder itself; it is cleared before each fetch.
    val details = remember { mutableStateOf<MovieDetails?>(null) }
    // A non-live playback waiting for the user to choose between resuming and starting over.
    var resume by remember { mutableStateOf<Playback?>(null) }
    // While non-null, the player covers every other screen and both back handlers below are off.
    var playback by remember { mutableStateOf<Playback?>(null) }

    // Runs again for each new uiState, but only a successful login asks for the applications,
    // which later bring the dashboard.
    LaunchedEffect(uiState) {
        if (uiState is UiState.LoginSuccess) viewModel.loadApplications()
    }

    // Live streams are never marked watched; other items are marked by id and url before the
    // player shows.
    fun start(p: Playback) {
        if (!p.live) WatchedManager.markAsWatched(context, p.item.optString("id"), p.item.optString("url"))
        playback = p
    }

    // A saved position above 0 turns into the resume dialog; for example 90,000 ms shows "01:30"
    // there. Otherwise playing starts at 0.
    fun play(item: JSONObject) {
        val position = RecentWatchManager.getSavedPosition(context, item.optString("id"), item.optString("url"))
        if (position > 0) resume = Playback(item, false, position) else start(Playback(item, false))
    }

    // Clears the previous details before showing the dialog, so the dialog falls back to the
    // item's own title until new details arrive.
    fun openDetails(item: JSONObject, sectionTitle: String, type: ContentType) {
        details.value = null
        detailsItem = item to type
        fetchSeriesDetails(sectionTitle, item.title, viewModel, details)
    }

    // For a SERIES section the sub-category itself becomes the series, and its details are fetched
    // under the section title; in any other section series is cleared. Streams load in both cases.
    fun openSubCategory(sub: JSONObject) {
        openedId = sub.optInt("id")
        val current = section
        series = if (current?.tile?.type == ContentType.SERIES) sub else null
        if (current != null && series != null) {
            details.value = null
            fetchSeriesDetails(current.title, sub.title, viewModel, details)
        }
        viewModel.loadStreams(openedId)
    }

    // Drops the open section and series, then asks the view model for the dashboard state again.
    fun home() {
        section = null
        series = null
        viewModel.restoreDashboardState()
    }

    // Steps back one level by the current state: sub-categories go back to categories after their
    // cache is cleared, streams go back to categories, and anything else goes home.
    fun back() {
        when (uiState) {
            is UiState.SubCategoriesLoaded -> {
                viewModel.clearSubCategoryAndStreamCache()
                viewModel.restoreCategoriesState()
            }
            is UiState.StreamsLoaded -> {
                series = null
                // The next line reads the flow's own value, not uiState, which holds the value
                // this composition was built with.
                viewModel.restoreCategoriesState()
                // Opened from the favourites, with no category behind it.
                if (viewModel.uiState.value is UiState.StreamsLoaded) home()
            }
            else -> home()
        }
    }

    // The two handlers are mutually exclusive through page, and both stay off during playback,
    // where PlayerScreen handles back itself.
    BackHandler(enabled = page.isEmpty() && section != null && playback == null) { back() }
    BackHandler(enabled = page.isNotEmpty() && playback == null) { page = "" }

    // Copied into local vals so that the when branches below can smart-cast them; delegated
    // properties cannot be smart-cast.
    val current = playback
    val opened = section
    val state = uiState
    // Order decides precedence: the player, then the three pages, then activation while no section
    // is open and no applications are loaded, then the dashboard, then the open section.
    when {
        // Closing asks the view model to bring back the stream list that was shown before
        // playback.
        current != null -> PlayerScreen(current) {
            playback = null
            viewModel.restoreStreamsState()
        }
        page == "settings" -> SettingsScreen(viewModel, lang, { lang = it }, t, onBack = { page = "" })
        // A live favourite plays at once; a movie opens the details dialog with the type name as
        // section title. A series leaves the page and opens a section on the series tile, then
        // opens the favourite as a sub-category so that its streams load.
        page == "favorites" -> FavoritesScreen(t, detailsItem, onBack = { page = "" }) { item, type ->
            when (type) {
                ContentType.LIVE -> start(Playback(item, true))
                ContentType.MOVIE -> openDetails(item, type.name, type)
                ContentType.SERIES -> {
                    page = ""
                    section = Section(tiles[2], type.name)
                    openSubCategory(item)
                }
            }
        }
        // Continue-watching entries go through play, so each one offers to resume from its saved
        // position.
        page == "continue" -> ContinueScreen(t, onBack = { page = "" }) { play(it) }
        // Covers login, loading and errors before any applications are loaded.
        opened == null && state !is UiState.ApplicationsLoaded -> ActivationScreen(state, viewModel, lang, { lang = it }, t)
        // A tile click opens a section titled with the matched application's name, clears any
        // series, resets the series pickers and loads that application's categories.
        state is UiState.ApplicationsLoaded -> Dashboard(state.applications.objects(), t, onPage = { page = it }) { tile, app ->
            section = Section(tile, app.optString("name"))
            series = null
            // The WATCH NOW tile opens on its own super category, the series tile on the next one.
            superIndex = if (tile.key == "watch_now") 0 else 1
            // Each new series section starts on its first circle.
            circleIndex = 0
            viewModel.loadCategories(app.optInt("id"))
        }
        // Every state of an open section is drawn inside this box, over an optional background.
        opened != null -> Box(Modifier.fillMaxSize()) {
            // Only the coran section draws a full-screen background image behind its lists.
            if (opened.tile.key == "coran") {
                Image(painterResource(R.drawable.ic_quran_radio_bg), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            // The header is the translated tile key, not the application's name.
            val header = t(opened.tile.key)
            when (state) {
                is UiState.CategoriesLoaded -> if (opened.tile.type == ContentType.SERIES) {
                    // Series categories are grouped; picking one loads its sub-categories with no
                    // filter.
                    SeriesGroups(state.categories, header, ::back, superIndex, circleIndex,
                        onSuper = { superIndex = it; circleIndex = 0 }, onCircle = { circleIndex = it }) {
                        openedId = it
                        viewModel.loadSubCategories(it)
                    }
                } else {
                    // Other sections list the categories flat and pass the tile's filter, which
                    // only the docs tile sets.
                    ItemList(state.categories.objects(), header, ::back) { cat ->
                        ItemRow(cat, onClick = {
                            openedId = cat.optInt("id")
                            viewModel.loadSubCategories(openedId, opened.tile.filter)
                        })
                    }
                }
                is UiState.SubCategoriesLoaded -> ItemList(state.subCategories.objects(), t("sub_cat_hint"), ::back,
                    search = ComposableSingletonsMainActivityKt.subCategorySearchPlaceholder to ComposableSingletonsMainActivityKt.subCategorySearchIcon,
                    searchLabel = t("search_title")) { sub ->
                    ItemRow(sub, onClick = { openSubCategory(sub) })
                }
                is UiState.StreamsLoaded -> if (opened.tile.type == ContentType.LIVE) {
                    // Live sections get a channel list with a preview player; the fullscreen
                    // button starts a live playback.
                    LiveScreen(state.streams, openedId, viewModel, header, t, ::back) { start(Playback(it, true)) }
                } else {
                    // Snapshot of series, so that the row lambdas below all see the same value.
                    val shown = series
                    // A series shows its own title; plain streams show the section header.
                    ItemList(state.streams.objects(), shown?.title ?: header, ::back,
                        search = ComposableSingletonsMainActivityKt.titleSearchPlaceholder to ComposableSingletonsMainActivityKt.titleSearchIcon,
                        searchLabel = t("search_title"),
                        top = {
                            if (shown != null) {
                                // Shown above the episode list only while a series is open: its
                                // details, a favourite toggle and an episodes label.
                                Column(Modifier.padding(horizontal = 12.dp)) {
                                    DetailsInfo(details.value, t)
                                    FavoriteButton(ContentType.SERIES, shown, t)
                                    Text(t("episodes"), color = Accent, fontWeight = FontWeight.Bold)
                                }
                            }
                        }) { stream ->
                        ItemRow(stream, onClick = {
                            if (shown != null) play(stream) else openDetails(stream, opened.title, opened.tile.type)
                        }) {
                            // Reads the watched flag from storage for each row as it composes.
                            if (WatchedManager.isWatched(context, stream.optString("id"), stream.optString("url"))) {
                                Text("✓", color = Accent, modifier = Modifier.padding(horizontal = 8.dp))
                            }
                            // Episodes play directly from a Play button; a plain stream shows a
                            // badge instead, and its row click opens the details dialog.
                            if (shown != null) {
                                Button(onClick = { play(stream) }, colors = accentButton(), content = ComposableSingletonsMainActivityKt.playLabel)
                            } else {
                                Surface(color = Accent, shape = RoundedCornerShape(4.dp), content = ComposableSingletonsMainActivityKt.watchBadge)
                            }
                        }
                    }
                }
                is UiState.Error -> Column {
                    // The header stays so that back still works from an error.
                    Header(header, ::back)
                    Text(state.message, color = Danger, modifier = Modifier.padding(16.dp))
                }
                else -> Progress()
            }
        }
        else -> Progress()
    }

    // Shown over whichever screen is picked above. Watch closes the dialog before calling play,
    // which can open the resume dialog next.
    detailsItem?.let { (item, type) ->
        AlertDialog(
            onDismissRequest = { detailsItem = null },
            confirmButton = {
                Button(onClick = { detailsItem = null; play(item) }, colors = accentButton(), content = ComposableSingletonsMainActivityKt.detailsWatchLabel)
            },
            dismissButton = {
                Button(onClick = { detailsItem = null }, colors = accentButton(), content = ComposableSingletonsMainActivityKt.detailsCloseLabel)
            },
            title = { Text(details.value?.title ?: item.title) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    DetailsInfo(details.value, t)
                    FavoriteButton(type, item, t)
                }
            }
        )
    }

    // Confirming starts at the saved position; start over plays the same item from 0. Either way
    // the dialog closes first.
    resume?.let { p ->
        AlertDialog(
            onDismissRequest = { resume = null },
            confirmButton = {
                Button(onClick = { resume = null; start(p) }, colors = accentButton(), content = ComposableSingletonsMainActivityKt.playLabel)
            },
            dismissButton = {
                Button(onClick = { resume = null }, colors = accentButton(), content = ComposableSingletonsMainActivityKt.resumeCloseLabel)
            },
            title = { Text(t("resume_title")) },
            text = {
                Column {
                    Text(t("resume_desc"))
                    // Shows the saved position as minutes and seconds, via formatTime.
                    Text("${t("resume_at")} ${formatTime(p.startAt)}", color = Accent, fontWeight = FontWeight.Bold)
                    // Only startAt changes; the item and live flag are copied unchanged.
                    TextButton(onClick = { resume = null; start(p.copy(startAt = 0L)) }) { Text(t("start_over")) }
                }
            }
        )
    }
}

/**
 * Full-screen spinner shown while a state has no screen of its own.
 */
@Composable
private fun Progress() = Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Accent) }

/**
 * Black text on the accent colour.
 */
@Composable
private fun accentButton() = ButtonDefaults.buttonColors(containerColor = Accent, contentColor = Color.Black)

/**
 * A null onBack hides the arrow. The title takes the remaining width through weight, so the
 * actions sit at the row's end.
 */
@Composable
private fun Header(title: String, onBack: (() -> Unit)?, actions: @Composable RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) TextButton(onClick = onBack) { Text("←", color = Accent, fontSize = 20.sp) }
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        actions()
    }
}

/** One choice of a row: filled when chosen, outlined otherwise. */
@Composable
private fun ChoiceButton(label: String, chosen: Boolean, onClick: () -> Unit) {
    // The chosen entry uses the accent colours; the others are outlined with white text.
    if (chosen) {
        Button(onClick = onClick, colors = accentButton()) { Text(label) }
    } else {
        OutlinedButton(onClick = onClick) { Text(label, color = Color.White) }
    }
}

/**
 * The three languages always appear in this order, labelled with their enum names.
 */
@Composable
private fun LanguagePicker(lang: AppLanguage, onLang: (AppLanguage) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(8.dp)) {
        listOf(AppLanguage.FR, AppLanguage.EN, AppLanguage.AR).forEach { choice ->
            ChoiceButton(choice.name, choice == lang) { onLang(choice) }
        }
    }
}

/**
 * The code typed here survives recreation. Activate logs in with it, while restore calls the view
 * model without it. The spinner and message follow the state passed in.
 */
@Composable
private fun ActivationScreen(state: UiState, viewModel: IplexViewModel, lang: AppLanguage, onLang: (AppLanguage) -> Unit, t: (String) -> String) {
    var code by rememberSaveable { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Image(painterResource(R.drawable.ic_zodiac_logo), t("app_name"), Modifier.size(96.dp))
        Text(t("activation_title"), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(t("activation_sub"), color = Color.LightGray)
        OutlinedTextField(code, { code = it }, label = { Text(t("activation_code_label")) }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = { viewModel.login(code) }, colors = accentButton()) { Text(t("activate_btn")) }
            OutlinedButton(onClick = { viewModel.restore() }) { Text(t("restore_btn"), color = Color.White) }
        }
        if (state is UiState.Loading) CircularProgressIndicator(color = Accent)
        if (state is UiState.Error) Text(state.message, color = Danger)
        LanguagePicker(lang, onLang)
    }
}

@Composable
private fun Dashboard(apps: List<JSONObject>, t: (String) -> String, onPage: (String) -> Unit, onTile: (Tile, JSONObject) -> Unit) {
    // Tiles keep their list order, then favourites and continue-watching are always appended. Each
    // card is paired with its click action, and the key doubles as the text key.
    val cards = tiles.mapNotNull { tile ->
        apps.firstOrNull { it.optString("name").contains(tile.word, ignoreCase = true) }?.let { app -> tile.key to { onTile(tile, app) } }
    } + listOf("favorites" to { onPage("favorites") }, "continue_watching" to { onPage("continue") })
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.ic_zodiac_logo), t("app_name"), Modifier.size(48.dp))
            Text(t("app_name"), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).padding(start = 12.dp))
            OutlinedButton(onClick = { onPage("settings") }) { Text(t("settings"), color = Color.White) }
        }
        // Three cards per row. For example 9 matched tiles plus 2 fixed cards give rows of 3, 3, 3
        // and 2.
        cards.chunked(3).forEach { row ->
            Row {
                row.forEach { (key, onClick) ->
                    Card(
                        Modifier.weight(1f).padding(6.dp).height(150.dp).clickable(onClick = onClick),
                        colors = CardDefaults.cardColors(containerColor = CardColor)
                    ) {
                        Box(Modifier.fillMaxSize()) {
                            if (key == "coran") {
                                Image(painterResource(R.drawable.ic_quran_bg), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            }
                            Column(Modifier.fillMaxSize().padding(12.dp)) {
                                Text(t(key), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                // Continue-watching uses its own subtitle key; every other card
                                // uses its key plus "_sub".
                                Text(t(if (key == "continue_watching") "continue_sub" else "${key}_sub"), color = Color.LightGray, fontSize = 11.sp)
                                Spacer(Modifier.weight(1f))
                                Button(onClick = onClick, colors = accentButton()) { Text(t("explore")) }
                            }
                        }
                    }
                }
                // Fills a short last row with empty weights, so its cards keep the same width as
                // full rows.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun ItemRow(item: JSONObject, selected: Boolean = false, onClick: () -> Unit, trailing: @Composable RowScope.() -> Unit = {}) {
    // Selected rows get a darker blue background instead of the card colour; the click area lies
    // inside the rounded clip.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).clip(RoundedCornerShape(8.dp))
            .background(if (selected) Color(0xFF1E3A5F) else CardColor).clickable(onClick = onClick).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val icon = item.optString("icon")
        Box(Modifier.size(48.dp)) {
            // An empty icon string shows a placeholder instead of loading an image.
            if (icon.isEmpty()) {
                ComposableSingletonsMainActivityKt.emptyIcon()
            } else {
                AsyncImage(model = icon, contentDescription = null, modifier = Modifier.fillMaxSize())
            }
        }
        Text(item.title, color = Color.White, modifier = Modifier.weight(1f).padding(start = 12.dp))
        trailing()
    }
}

/**
 * A titled list; with search, a button shows a field that keeps the items whose name holds its text.
 */
@Composable
private fun ItemList(
    items: List<JSONObject>,
    header: String,
    onBack: () -> Unit,
    search: Pair<@Composable () -> Unit, @Composable () -> Unit>? = null,
    searchLabel: String = "",
    top: @Composable () -> Unit = {},
    row: @Composable (JSONObject) -> Unit
) {
    // Both remembered per place in the composition; the query starts empty.
    var showSearch by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize()) {
        Header(header, onBack) {
            if (search != null) {
                IconButton(onClick = { showSearch = !showSearch }, modifier = Modifier.semantics { contentDescription = searchLabel },
                    content = ComposableSingletonsMainActivityKt.searchToggleIcon)
            }
        }
        if (search != null && showSearch) {
            OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                placeholder = search.first, leadingIcon = search.second, singleLine = true)
        }
        top()
        LazyColumn(Modifier.fillMaxSize()) {
            // Matches titles against the trimmed query, ignoring case; an empty query keeps every
            // item, since every string contains "".
            items(items.filter { it.title.contains(query.trim(), ignoreCase = true) }) { row(it) }
        }
    }
}

@Composable
private fun SeriesGroups(
    cats: JSONArray,
    header: String,
    onBack: () -> Unit,
    superIndex: Int,
    circleIndex: Int,
    onSuper: (Int) -> Unit,
    onCircle: (Int) -> Unit,
    onCategory: (Int) -> Unit
) {
    // Groups and the flat category list are recomputed only when a new categories array arrives.
    val supers = remember(cats) { SeriesCategoryGroupManager.getSeriesSuperCategories(cats) }
    val all = remember(cats) { cats.objects() }
    Column(Modifier.fillMaxSize()) {
        Header(header, onBack)
        // Without groups, only the header is shown.
        if (supers.isEmpty()) return@Column
        // Keeps the index in range; for example superIndex 1 with a single group chooses group 0.
        val chosen = supers[superIndex.coerceIn(supers.indices)]
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(horizontal = 12.dp)) {
            itemsIndexed(supers) { i, group -> ChoiceButton(group.title, group == chosen) { onSuper(i) } }
        }
        // Circles show only for groups that have them; the chosen circle gets an accent border.
        if (chosen.hasVirtualCircles) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(12.dp)) {
                itemsIndexed(chosen.subCategories) { i, circle ->
                    Column(Modifier.width(96.dp).clickable { onCircle(i) }, horizontalAlignment = Alignment.CenterHorizontally) {
                        AsyncImage(
                            model = circle.icon,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(72.dp).clip(CircleShape).background(CardColor)
                                .border(2.dp, if (i == circleIndex) Accent else Color.Transparent, CircleShape)
                        )
                        Text(circle.title, color = Color.White, fontSize = 11.sp, maxLines = 2)
                    }
                }
            }
        }
        // With circles, the ids come from the chosen circle, and an out-of-range circleIndex gives
        // none; otherwise they come from the group's first sub-category.
        val ids = (if (chosen.hasVirtualCircles) chosen.subCategories.getOrNull(circleIndex) else chosen.subCategories.firstOrNull())?.categoryIds.orEmpty()
        LazyColumn(Modifier.fillMaxSize()) {
            // Keeps the order of the ids and drops any id with no matching category.
            items(ids.mapNotNull { id -> all.firstOrNull { it.optInt("id") == id } }) { cat ->
                ItemRow(cat, onClick = { onCategory(cat.optInt("id")) })
            }
        }
    }
}

@Composable
private fun DetailsInfo(details: MovieDetails?, t: (String) -> String) {
    // Draws nothing while details are null, such as during a fetch; otherwise it adds its texts to
    // the caller's column.
    if (details == null) return
    Text("${details.year}  •  ★ ${details.rating}  •  ${details.genre}", color = Accent)
    if (details.actors.isNotEmpty()) Text(details.actors, color = Color.LightGray, fontSize = 12.sp)
    Text(t("synopsis"), color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
    Text(details.plot, color = Color.LightGray)
}

@Composable
private fun FavoriteButton(type: ContentType, item: JSONObject, t: (String) -> String) {
    // The flag is read again when the type or item changes, and each toggle stores the value it
    // returns.
    val context = LocalContext.current
    val id = item.optString("id")
    var favorite by remember(type, item) { mutableStateOf(FavoritesManager.isFavorite(context, type.name, id, item.title, item.optString("url"))) }
    TextButton(onClick = {
        favorite = FavoritesManager.toggleFavorite(context, type.name, id, item.title, item.optString("icon"), item.optString("url"))
    }) {
        Text(t(if (favorite) "fav_remove" else "fav_add"), color = Accent)
    }
}

/**
 * Plays url through LibVLC. A new url stops the previous one; leaving the screen calls onLeave,
 * then releases the player.
 */
@Composable
private fun VlcPlayer(url: String, modifier: Modifier, startAt: Long = 0L, onLeave: (MediaPlayer) -> Unit = {}) {
    val context = LocalContext.current
    // Shares the LibVLC instance from VlcManager; the MediaPlayer is created once for as long as
    // this composable stays in place.
    val libVLC = remember { VlcManager.getInstance(context) }
    val player = remember { MediaPlayer(libVLC) }
    // A new url replaces the media and plays it, and seeks when startAt is positive. The call on
    // the last line supplies this effect's dispose result.
    DisposableEffect(url) {
        player.media = Media(libVLC, Uri.parse(url))
        player.play()
        if (startAt > 0) player.time = startAt
        VlcPlayerDisposeStop(player)
    }
    // Tied to the player, so release happens only when the composable leaves, not on url changes.
    DisposableEffect(player) { VlcPlayerDisposeRelease(player) }
    // Registered last, so it is disposed first, while the player still knows its position.
    DisposableEffect(player) { onDispose { onLeave(player) } }
    // The factory runs once and attaches the player's video output to the new layout.
    AndroidView(factory = { VLCVideoLayout(it).also { layout -> player.attachViews(layout, null, false, false) } }, modifier = modifier)
}

@Composable
private fun PlayerScreen(playback: Playback, onClose: () -> Unit) {
    // Back and the close button both call onClose.
    val context = LocalContext.current
    val item = playback.item
    BackHandler(onBack = onClose)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        VlcPlayer(item.optString("url"), Modifier.fillMaxSize(), playback.startAt) { player ->
            if (!playback.live) {
                RecentWatchManager.saveProgress(context, item.optString("id"), item.title, item.optString("icon"), item.optString("url"), player.time, player.length)
            }
        }
        Text(item.title, color = Color.White, modifier = Modifier.align(Alignment.TopStart).padding(16.dp))
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp), content = ComposableSingletonsMainActivityKt.closePlayerLabel)
    }
}

/**
 * Keeps the chosen channel in the view model, so it survives going fullscreen and back.
 */
@Composable
private fun LiveScreen(
    streams: JSONArray,
    subCategoryId: Int,
    viewModel: IplexViewModel,
    header: String,
    t: (String) -> String,
    onBack: () -> Unit,
    onFullscreen: (JSONObject) -> Unit
) {
    val channels = remember(streams) { streams.objects() }
    // Computed again for each new streams array. A change of sub-category resets the saved index
    // to 0. The last played url wins if it is in the list; otherwise the saved index is clamped,
    // so 5 channels with index 7 choose 4.
    var selected by remember(streams) {
        if (viewModel.lastLiveSubCategoryId != subCategoryId) {
            viewModel.lastLiveSubCategoryId = subCategoryId
            viewModel.lastSelectedLiveChannelIndex = 0
        }
        val played = channels.indexOfFirst { it.optString("url") == viewModel.lastPlayedStreamUrl }
        mutableStateOf(if (played >= 0) played else viewModel.lastSelectedLiveChannelIndex.coerceIn(0, maxOf(0, channels.size - 1)))
    }
    Column(Modifier.fillMaxSize()) {
        Header(header, onBack)
        // An empty channel list leaves only the header.
        val channel = channels.getOrNull(selected) ?: return@Column
        // Records the shown channel's url after each composition, which the selection above looks
        // for on return.
        SideEffect { viewModel.lastPlayedStreamUrl = channel.optString("url") }
        Row {
            // The list opens scrolled to the selected channel; later changes of selection do not
            // scroll it.
            LazyColumn(Modifier.weight(1f), state = rememberLazyListState(selected)) {
                item { Text(t("channels"), color = Accent, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp)) }
                itemsIndexed(channels) { i, item ->
                    ItemRow(item, selected = i == selected, onClick = {
                        selected = i
                        viewModel.lastSelectedLiveChannelIndex = i
                    })
                }
            }
            Column(Modifier.weight(1f).padding(12.dp)) {
                // The preview has no onLeave, so live previews save no progress.
                VlcPlayer(channel.optString("url"), Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black))
                Text(channel.title, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
                Button(onClick = { onFullscreen(channel) }, colors = accentButton()) { Text(t("fullscreen")) }
                FavoriteButton(ContentType.LIVE, channel, t)
            }
        }
    }
}

@Composable
private fun SettingsScreen(viewModel: IplexViewModel, lang: AppLanguage, onLang: (AppLanguage) -> Unit, t: (String) -> String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Header(t("settings"), onBack)
        Text(t("settings_sub"), color = Accent, fontWeight = FontWeight.Bold)
        Text("${t("model_name")} : ${Build.MANUFACTURER} ${Build.MODEL}", color = Color.White)
        Text("${t("act_code")} : ${IplexClient.savedActivationCode.orEmpty()}", color = Color.White)
        Text(t("sub_details"), color = Accent, fontWeight = FontWeight.Bold)
        Text(viewModel.subscriptionMessage.ifEmpty { t("sub_active") }, color = Color.White)
        LanguagePicker(lang, onLang)
        // Logs out, then closes the settings page.
        Button(onClick = { viewModel.logout(); onBack() }, colors = ButtonDefaults.buttonColors(containerColor = Danger)) {
            Text(t("reset_btn"), color = Color.White)
        }
    }
}

@Composable
private fun ContinueScreen(t: (String) -> String, onBack: () -> Unit, onPlay: (JSONObject) -> Unit) {
    val context = LocalContext.current
    // Empty until the effect below reads storage.
    var recents by remember { mutableStateOf(emptyList<JSONObject>()) }
    // Read once the player that led here has saved its position.
    LaunchedEffect(Unit) { recents = RecentWatchManager.getRecentWatches(context) }
    Column(Modifier.fillMaxSize()) {
        Header(t("continue_watching"), onBack)
        Text(t("continue_sub"), color = Color.LightGray, modifier = Modifier.padding(horizontal = 16.dp))
        LazyColumn {
            items(recents) { item ->
                ItemRow(item, onClick = { onPlay(item) }) {
                    // Shows the saved position stored under "pos".
                    Text(formatTime(item.optLong("pos")), color = Accent, modifier = Modifier.padding(horizontal = 8.dp))
                    Button(onClick = { onPlay(item) }, colors = accentButton(), content = ComposableSingletonsMainActivityKt.continueWatchLabel)
                    // Removes the entry, then reads the list again so that the row disappears.
                    Button(onClick = {
                        RecentWatchManager.removeRecent(context, item.optString("id"), item.optString("url"))
                        recents = RecentWatchManager.getRecentWatches(context)
                    }, colors = ButtonDefaults.buttonColors(containerColor = Danger), content = ComposableSingletonsMainActivityKt.removeRecentLabel)
                }
            }
        }
    }
}

/**
 * Favourites are read once, and again when opened changes, since the details it opens can remove
 * one.
 */
@Composable
private fun FavoritesScreen(t: (String) -> String, opened: Any?, onBack: () -> Unit, onOpen: (JSONObject, ContentType) -> Unit) {
    val context = LocalContext.current
    // Holds the tab's type name; it starts on LIVE.
    val selectedFavTab = remember { mutableStateOf(ContentType.LIVE.name) }
    // Reads favourites for every ContentType, so getValue on any tab name finds an entry.
    val byType = remember(opened) { ContentType.entries.associate { it.name to FavoritesManager.getFavoritesByType(context, it.name) } }
    // Each tab carries its type name, its label and the icon of its first favourite, or "" if it
    // has none.
    val tabs = listOf(ContentType.LIVE to "live_tv", ContentType.MOVIE to "movies", ContentType.SERIES to "series").map { (type, key) ->
        Triple(type.name, t(key), byType.getValue(type.name).firstOrNull()?.optString("icon").orEmpty())
    }
    val favorites = byType.getValue(selectedFavTab.value)
    Column(Modifier.fillMaxSize()) {
        Header(t("favorites"), onBack)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(horizontal = 12.dp)) {
            // Each tab is keyed by its type name; the content type comes from the function that
            // returns null for any item.
            items(
                tabs.size,
                key = FavoritesItemsKey({ (it as Triple<*, *, *>).first!! }, tabs),
                contentType = FavoritesItemsContentType(FavoritesItemsNoContentType, tabs)
            ) {
                FavoritesItemContent(tabs, selectedFavTab)(this, it)
            }
        }
        // Shown above the list, which stays empty.
        if (favorites.isEmpty()) Text(t("no_favorites"), color = Color.LightGray, modifier = Modifier.padding(16.dp))
        LazyColumn {
            // Converts the tab's name back to a ContentType to tell onOpen how to open the item.
            items(favorites) { item -> ItemRow(item, onClick = { onOpen(item, ContentType.valueOf(selectedFavTab.value)) }) }
        }
    }
}
