/*
 * Manages login and browsing state for the UI. An activation code (typed, fetched by restore, or
 * read from shared preferences at startup) is checked through IplexClient, kept on success and
 * removed on rejection. After that the user walks down applications, categories, sub-categories
 * and streams. Each load publishes Loading on uiState and then a loaded or Error state, and stores
 * the JSONArray in a cache field so the restore*State methods can show it again on back navigation
 * without a network call. Reloading a level clears the caches below it, and movie details are
 * memoized by title.
 */
package com.zenritec.zodiac.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zenritec.zodiac.IplexClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * As an AndroidViewModel it receives the Application for preferences, and every coroutine here
 * runs in viewModelScope, which is cancelled when the view model is cleared.
 */
class IplexViewModel(application: Application) : AndroidViewModel(application) {
    private val client = IplexClient()
    /**
     * The single key "activation_code" in this file is written by login and restore, read by init,
     * and removed on any rejected response, on an autoLogin exception and on logout.
     */
    private val prefs = application.getSharedPreferences("zodiac_prefs", Context.MODE_PRIVATE)

    // State for caching data between navigation screens
    var cachedApplications: JSONArray? = null
        private set
    /**
     * The cache fields can only be set inside this class, but screens can read them. Each one
     * holds the last array published for its level, or null after a clear.
     */
    var cachedCategories: JSONArray? = null
        private set
    var cachedSubCategories: JSONArray? = null
        private set
    var cachedStreams: JSONArray? = null
        private set

    // Last visited sub-category and channel for restoring state
    var lastLiveSubCategoryId: Int = -1
    /**
     * Written directly by screens. clearAllCategoryCache resets them to -1 and 0, where -1 means
     * no sub-category. logout does not reset them, and lastPlayedStreamUrl is not changed by any
     * method here.
     */
    var lastSelectedLiveChannelIndex: Int = 0
    var lastPlayedStreamUrl: String? = null
    /**
     * Starts at Idle, and logout sets it back to Idle. Every other transition happens through the
     * load, login and restore methods.
     */
    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = _uiState

    /**
     * Turns a null message from the client into an empty string, so the UI never receives null.
     */
    val subscriptionMessage: String
        get() = client.subscriptionMessage.orEmpty()

    /**
     * Runs at construction. A saved, non-empty code is copied to the shared IplexClient field
     * first, and a login attempt starts before any screen acts.
     */
    init {
        val savedCode = prefs.getString("activation_code", null)
        if (!savedCode.isNullOrEmpty()) {
            IplexClient.savedActivationCode = savedCode
            autoLogin(savedCode)
        }
    }

    /**
     * Same flow as login, except that it does not store the code again. It also removes the stored
     * code when an exception is thrown, so a failing saved code is not retried on every start.
     */
    private fun autoLogin(code: String) {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            try {
                android.util.Log.d("ZodiacViewModel", "Auto-logging in with saved code")
                val resp = client.login(code)
                val status = resp?.optInt("status", 0) ?: 0
                val serverMsg = resp?.optString("message", "")?.takeIf { it.isNotEmpty() }
                val expire = resp?.optLong("expire", 0L) ?: 0L
                val currentTs = System.currentTimeMillis() / 1000L
                // An expire of 0 (missing) counts as no expiry. With currentTs 1000, an expire of
                // 999 is expired, while 1000 is not, because until excludes the upper bound.
                val isExpired = expire in 1 until currentTs

                // Success needs all three conditions: a response, status 1, and no expiry in the
                // past.
                if (resp != null && status == 1 && !isExpired) {
                    // Applications are fetched straight after login. If that fetch returns null,
                    // the state is LoginSuccess and not an error.
                    val apps = client.getApplications()
                    if (apps != null) {
                        cachedApplications = apps
                        _uiState.value = UiState.ApplicationsLoaded(apps)
                    } else {
                        _uiState.value = UiState.LoginSuccess
                    }
                } else {
                    prefs.edit().remove("activation_code").apply()
                    IplexClient.savedActivationCode = null
                    // The server text is shown only when status is not 1. A status 1 response with
                    // a past expire therefore shows the default message, even when the server sent
                    // one.
                    val customMessage = if (serverMsg != null && serverMsg.isNotEmpty() && status != 1) {
                        serverMsg
                    } else {
                        "Code d'activation invalide ou expiré"
                    }
                    _uiState.value = UiState.Error(customMessage)
                }
            } catch (e: Exception) {
                android.util.Log.e("ZodiacViewModel", "Auto-login exception", e)
                prefs.edit().remove("activation_code").apply()
                IplexClient.savedActivationCode = null
                _uiState.value = UiState.Error("Code d'activation invalide ou expiré")
            }
        }
    }

    /**
     * A blank code is rejected at once, without a coroutine or network call, and the stored code
     * is left unchanged.
     */
    fun login(code: String) {
        if (code.isBlank()) {
            _uiState.value = UiState.Error("Code d'activation invalide ou vide")
            return
        }
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            try {
                android.util.Log.d("ZodiacViewModel", "Calling client.login")
                val resp = client.login(code)
                android.util.Log.d("ZodiacViewModel", "Login response: $resp")
                val status = resp?.optInt("status", 0) ?: 0
                val serverMsg = resp?.optString("message", "")?.takeIf { it.isNotEmpty() }
                val expire = resp?.optLong("expire", 0L) ?: 0L
                val currentTs = System.currentTimeMillis() / 1000L
                val isExpired = expire in 1 until currentTs

                if (resp != null && status == 1 && !isExpired) {
                    // Success - persist code
                    prefs.edit().putString("activation_code", code).apply()
                    IplexClient.savedActivationCode = code

                    val apps = client.getApplications()
                    if (apps != null) {
                        cachedApplications = apps
                        _uiState.value = UiState.ApplicationsLoaded(apps)
                    } else {
                        _uiState.value = UiState.LoginSuccess
                    }
                } else {
                    prefs.edit().remove("activation_code").apply()
                    IplexClient.savedActivationCode = null
                    val customMessage = if (serverMsg != null && serverMsg.isNotEmpty() && status != 1) {
                        serverMsg
                    } else {
                        "Code d'activation invalide ou expiré"
                    }
                    _uiState.value = UiState.Error(customMessage)
                }
            } catch (e: Exception) {
                android.util.Log.e("ZodiacViewModel", "Login exception", e)
                _uiState.value = UiState.Error("Code d'activation invalide ou expiré")
            }
        }
    }

    /**
     * Asks the server for the code without any input and then applies the same success and expiry
     * rules as login. Its rejection message differs from login's, but its exception message does
     * not.
     */
    fun restore() {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            try {
                android.util.Log.d("ZodiacViewModel", "Calling client.restore")
                val resp = client.restore()
                android.util.Log.d("ZodiacViewModel", "Restore response: $resp")
                val status = resp?.optInt("status", 0) ?: 0
                val serverMsg = resp?.optString("message", "")?.takeIf { it.isNotEmpty() }
                val expire = resp?.optLong("expire", 0L) ?: 0L
                val currentTs = System.currentTimeMillis() / 1000L
                val isExpired = expire in 1 until currentTs

                if (resp != null && status == 1 && !isExpired) {
                    // If the response has no "code" field, the stored code is left as it was, but
                    // applications are still loaded.
                    val restoredCode = resp.optString("code", "")
                    if (restoredCode.isNotEmpty()) {
                        prefs.edit().putString("activation_code", restoredCode).apply()
                        IplexClient.savedActivationCode = restoredCode
                    }

                    val apps = client.getApplications()
                    if (apps != null) {
                        cachedApplications = apps
                        _uiState.value = UiState.ApplicationsLoaded(apps)
                    } else {
                        _uiState.value = UiState.LoginSuccess
                    }
                } else {
                    prefs.edit().remove("activation_code").apply()
                    IplexClient.savedActivationCode = null
                    val customMessage = if (serverMsg != null && serverMsg.isNotEmpty() && status != 1) {
                        serverMsg
                    } else {
                        "Restauration échouée : Code d'activation invalide ou expiré"
                    }
                    _uiState.value = UiState.Error(customMessage)
                }
            } catch (e: Exception) {
                android.util.Log.e("ZodiacViewModel", "Restore exception", e)
                _uiState.value = UiState.Error("Code d'activation invalide ou expiré")
            }
        }
    }

    /**
     * Also clears the shared token and server URL in IplexClient and all four caches. This runs
     * synchronously on the calling thread.
     */
    fun logout() {
        prefs.edit().remove("activation_code").apply()
        IplexClient.savedActivationCode = null
        IplexClient.savedToken = null
        IplexClient.savedServerUrl = null
        cachedApplications = null
        cachedCategories = null
        cachedSubCategories = null
        cachedStreams = null
        _uiState.value = UiState.Idle
    }

    fun clearSubCategoryAndStreamCache() {
        cachedSubCategories = null
        cachedStreams = null
    }

    fun clearAllCategoryCache() {
        cachedCategories = null
        cachedSubCategories = null
        cachedStreams = null
        lastLiveSubCategoryId = -1
        lastSelectedLiveChannelIndex = 0
    }

    /**
     * Category caches and last-channel fields are cleared before the dashboard is shown.
     * Applications come from the cache when present, and otherwise from the network.
     */
    fun restoreDashboardState() {
        clearAllCategoryCache()
        val apps = cachedApplications
        if (apps != null) {
            _uiState.value = UiState.ApplicationsLoaded(apps)
        } else {
            loadApplications()
        }
    }

    /**
     * Prefers the deeper cached level. If neither cache is set, uiState stays as it is.
     */
    fun restoreCategoriesState() {
        val subs = cachedSubCategories
        if (subs != null) {
            _uiState.value = UiState.SubCategoriesLoaded(subs)
        } else {
            val cats = cachedCategories
            if (cats != null) {
                _uiState.value = UiState.CategoriesLoaded(cats)
            }
        }
    }

    /**
     * Falls back from streams to sub-categories. If neither is cached, the current state is kept.
     */
    fun restoreStreamsState() {
        val streams = cachedStreams
        if (streams != null) {
            _uiState.value = UiState.StreamsLoaded(streams)
        } else {
            val subs = cachedSubCategories
            if (subs != null) {
                _uiState.value = UiState.SubCategoriesLoaded(subs)
            }
        }
    }

    fun loadApplications() {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            val apps = client.getApplications()
            if (apps != null) {
                cachedApplications = apps
                _uiState.value = UiState.ApplicationsLoaded(apps)
            } else {
                _uiState.value = UiState.Error("Impossible de charger les applications")
            }
        }
    }

    fun loadCategories(appId: Int) {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            // Cleared inside the coroutine, after Loading is published. This resets the last
            // sub-category and channel, so a new application or category starts from the top.
            clearAllCategoryCache()
            val cats = client.getCategories(appId)
            if (cats != null) {
                cachedCategories = cats
                _uiState.value = UiState.CategoriesLoaded(cats)
            } else {
                _uiState.value = UiState.Error("Impossible de charger les catégories")
            }
        }
    }

    fun loadSubCategories(catId: Int, filterKeyword: String? = null, onNoSubcats: (() -> Unit)? = null) {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            clearSubCategoryAndStreamCache()
            val subs = client.getSubCategories(catId)
            // An empty array is handled like null and goes to the no-sub-category branch.
            if (subs != null && subs.length() > 0) {
                // Filtering happens only for the exact keyword "doc". Matching is by lowercase
                // substring, so "Docs Nature" is kept and "Films" is dropped. The filtered array
                // may be empty and is still published as SubCategoriesLoaded.
                val filteredSubs = if (filterKeyword == "doc") {
                    val filtered = JSONArray()
                    for (i in 0 until subs.length()) {
                        val obj = subs.getJSONObject(i)
                        val name = obj.optString("name", "")
                        val lowerName = name.lowercase()
                        if (lowerName.contains("documentaire") || lowerName.contains("doc")) {
                            filtered.put(obj)
                        }
                    }
                    filtered
                } else {
                    subs
                }
                cachedSubCategories = filteredSubs
                _uiState.value = UiState.SubCategoriesLoaded(filteredSubs)
            } else {
                // No subcategories: hand over to the callback, or load the category's streams directly
                clearSubCategoryAndStreamCache() // make sure sub categories is NULL
                if (onNoSubcats != null) {
                    onNoSubcats.invoke()
                } else {
                    // The category id itself is passed as the stream container id, and the streams
                    // then load under that category.
                    loadStreams(catId)
                }
            }
        }
    }

    fun loadStreams(subCatId: Int) {
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            // Cleared before the fetch, so a failed fetch cannot leave the previous list for
            // restoreStreamsState to show.
            cachedStreams = null
            val streams = client.getStreams(subCatId)
            if (streams != null) {
                cachedStreams = streams
                _uiState.value = UiState.StreamsLoaded(streams)
            } else {
                _uiState.value = UiState.Error("Impossible de charger les chaînes/films")
            }
        }
    }

    /**
     * Keyed by the exact title string. Every fetched result is stored, with no expiry, for the
     * life of the view model.
     */
    private val movieDetailsCache = java.util.concurrent.ConcurrentHashMap<String, com.zenritec.zodiac.MovieDetails>()

    /**
     * A cache hit calls onResult synchronously on the caller's thread. A miss calls it later from
     * the coroutine. Two calls for the same uncached title both fetch, and the later result
     * overwrites the earlier one.
     */
    fun getMovieDetails(title: String, onResult: (com.zenritec.zodiac.MovieDetails) -> Unit) {
        val cached = movieDetailsCache[title]
        if (cached != null) {
            onResult(cached)
            return
        }
        viewModelScope.launch {
            val details = client.fetchMovieDetails(title)
            movieDetailsCache[title] = details
            onResult(details)
        }
    }

    /**
     * Goes through getMovieDetails, so the synopsis shares its cache and callback timing.
     */
    fun getMovieSynopsis(title: String, onResult: (String) -> Unit) {
        getMovieDetails(title) { details ->
            onResult(details.plot)
        }
    }
}
