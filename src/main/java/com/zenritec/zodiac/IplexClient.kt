/*
 * Logs in to the servers listed in NativeIplexApi and keeps the server URL and token that worked.
 * It then uses them to fetch a catalog as JSON arrays: applications, then categories,
 * sub-categories and streams. Login and restore send a hand-built JSON action to each server in
 * activeServers in turn and stop at the first usable reply. The server URL, token and activation
 * code are copied into companion fields shared by every instance. A new instance reads from those
 * fields, and ensureSession can log in again with the saved code before each catalog call. Movie
 * details are looked up by title, first as a TMDB movie, then as a TMDB series, then in OMDb, with
 * a built-in default when all of these fail.
 */
package com.zenritec.zodiac

import android.os.Build
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * IplexClient — Gère l'authentification Login/Restore et la récupération des applications
 */
class IplexClient {

    /**
     * These fields belong to the process and are shared by every IplexClient. The setters below
     * only write non-null values into them, so setting an instance property to null never clears
     * them.
     */
    companion object {
        var savedServerUrl: String? = null
        var savedToken: String? = null
        var savedActivationCode: String? = null
    }

    /**
     * Only the movie lookups use this client; server calls go through NativeIplexApi.callApi.
     */
    private val httpClient = OkHttpClient()

    /**
     * When this instance has no value of its own, a read returns savedServerUrl, so a new instance
     * sees the last server that logged in.
     */
    var currentServerUrl: String? = null
        get() = field ?: savedServerUrl
        set(value) {
            field = value
            if (value != null) savedServerUrl = value
        }

    var currentToken: String? = null
        get() = field ?: savedToken
        set(value) {
            field = value
            if (value != null) savedToken = value
        }

    private val defaultMac = "11:22:33:44:55:66"

    /**
     * If manufacturer and model are both blank, the trimmed string is empty and "XXX" is returned.
     */
    private fun getDefaultModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return "$manufacturer $model".trim().ifEmpty { "XXX" }
    }

    private fun getDefaultSerial(): String {
        // If reading Build.SERIAL throws, the fixed serial is used.
        val serial = try {
            Build.SERIAL
        } catch (e: Exception) {
            "123456789"
        }
        // A null, empty or "unknown" serial also falls back to the fixed value, so the request
        // never sends a blank sn.
        return if (serial.isNullOrEmpty() || serial == "unknown" || serial == Build.UNKNOWN) "123456789" else serial
    }

    /**
     * Only a successful login sets this, from the reply's "message"; an empty message is stored as
     * null.
     */
    var subscriptionMessage: String? = null
        private set

    /**
     * Returns true without any network call when both a token and a server URL are known, from
     * this instance or the saved fields. Otherwise it logs in again with the saved activation
     * code, and returns false if no code was saved.
     */
    suspend fun ensureSession(): Boolean {
        if (currentToken != null && currentServerUrl != null) return true
        val code = savedActivationCode ?: return false
        val resp = login(code)
        return resp.optInt("status") == 1
    }

    suspend fun login(
        code: String,
        mac: String = defaultMac,
        sn: String = getDefaultSerial(),
        model: String = getDefaultModel()
    ): JSONObject = withContext(Dispatchers.IO) {
        // Blank arguments are replaced as well, not only missing ones, so a caller passing ""
        // still sends the default MAC, serial and model.
        val actualMac = mac.ifBlank { defaultMac }
        val actualSn = sn.ifBlank { getDefaultSerial() }
        val actualModel = model.ifBlank { getDefaultModel() }

        // JSONObject.quote escapes each value, so quotes or backslashes in the code or model
        // cannot break the hand-built JSON.
        val request = """{"action":"login","code":${JSONObject.quote(code)},"model":${JSONObject.quote(actualModel)},"mac":${JSONObject.quote(actualMac)},"sn":${JSONObject.quote(actualSn)}}"""
        var lastError = ""
        // A null response moves on to the next server; the first reply with status 1 ends the
        // loop.
        for (server in NativeIplexApi.activeServers) {
            val response = NativeIplexApi.callApi(server, request) ?: continue
            try {
                val json = JSONObject(response)
                // On success, the server, token, message and code are stored before returning. The
                // server URL is also added to the returned JSON.
                if (json.optInt("status") == 1) {
                    currentServerUrl = server
                    currentToken = json.optString("token")
                    subscriptionMessage = json.optString("message", "").ifEmpty { null }
                    savedActivationCode = code
                    json.put("server_url", server)
                    return@withContext json
                } else if (json.has("status")) {
                    lastError = json.toString()
                }
            } catch (e: Exception) {
                lastError = e.message ?: ""
            }
        }

        // Example: if the last server replied {"status":0,"message":"x"}, that object is returned
        // as is. If it threw instead, or no server answered, the result is status 0 with the
        // message "Erreur réseau: " followed by that text.
        if (lastError.startsWith("{")) JSONObject(lastError)
        else JSONObject().apply { put("status", 0); put("message", "Erreur réseau: $lastError") }
    }

    /**
     * Sends no code, and unlike login it stores neither a token nor a server, so the session is
     * unchanged.
     */
    suspend fun restore(
        mac: String = defaultMac,
        sn: String = getDefaultSerial(),
        model: String = getDefaultModel()
    ): JSONObject = withContext(Dispatchers.IO) {
        val actualMac = mac.ifBlank { defaultMac }
        val actualSn = sn.ifBlank { getDefaultSerial() }
        val actualModel = model.ifBlank { getDefaultModel() }

        val request = """{"action":"restore","model":${JSONObject.quote(actualModel)},"mac":${JSONObject.quote(actualMac)},"sn":${JSONObject.quote(actualSn)}}"""
        for (server in NativeIplexApi.activeServers) {
            val response = NativeIplexApi.callApi(server, request) ?: continue
            try {
                val json = JSONObject(response)
                // Any reply that has a "status" key is returned, whether it succeeded or failed.
                // The first server that answers with a status therefore ends the loop.
                if (json.optInt("status") == 1 || json.has("status")) {
                    json.put("server_url", server)
                    return@withContext json
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // This is reached only when every server gave null, text that could not be parsed, or JSON
        // without "status".
        JSONObject().apply {
            put("status", 0)
            put("message", "Erreur de restauration")
        }
    }

    /**
     * Every catalog call follows the same path: ensureSession, then read the token and server,
     * returning null if either is missing. The reply must parse as a JSON array; a JSON object or
     * any other text also gives null.
     */
    suspend fun getApplications(): JSONArray? = withContext(Dispatchers.IO) {
        if (!ensureSession()) return@withContext null
        val token = currentToken ?: return@withContext null
        val server = currentServerUrl ?: return@withContext null

        // The token is quoted as a JSON string; catalog ids are inserted as plain JSON numbers.
        val request = """{"action":"applications","token":${JSONObject.quote(token)}}"""
        val response = NativeIplexApi.callApi(server, request) ?: return@withContext null

        try {
            JSONArray(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Same path as getApplications; the application id selects which categories are returned.
     */
    suspend fun getCategories(applicationId: Int): JSONArray? = withContext(Dispatchers.IO) {
        if (!ensureSession()) return@withContext null
        val token = currentToken ?: return@withContext null
        val server = currentServerUrl ?: return@withContext null

        val request = """{"action":"categories","application":$applicationId,"token":${JSONObject.quote(token)}}"""
        val response = NativeIplexApi.callApi(server, request) ?: return@withContext null

        try {
            JSONArray(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Same path, keyed by the category id.
     */
    suspend fun getSubCategories(categoryId: Int): JSONArray? = withContext(Dispatchers.IO) {
        if (!ensureSession()) return@withContext null
        val token = currentToken ?: return@withContext null
        val server = currentServerUrl ?: return@withContext null

        val request = """{"action":"sub_categories","category":$categoryId,"token":${JSONObject.quote(token)}}"""
        val response = NativeIplexApi.callApi(server, request) ?: return@withContext null

        try {
            JSONArray(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Same path, keyed by the sub-category id; this is the last level of the catalog.
     */
    suspend fun getStreams(subCategoryId: Int): JSONArray? = withContext(Dispatchers.IO) {
        if (!ensureSession()) return@withContext null
        val token = currentToken ?: return@withContext null
        val server = currentServerUrl ?: return@withContext null

        val request = """{"action":"streams","sub_category":$subCategoryId,"token":${JSONObject.quote(token)}}"""
        val response = NativeIplexApi.callApi(server, request) ?: return@withContext null

        try {
            JSONArray(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Synopsis via TMDB (film puis série) puis OMDb.
     * Nettoie automatiquement les IDs (ex: "255 - Ragnarok") et supporte l'Arabe.
     */
    suspend fun fetchMovieSynopsis(title: String): String = withContext(Dispatchers.IO) {
        // Returns only the plot, which is the localized default text when no lookup succeeds.
        fetchMovieDetails(title).plot
    }

    suspend fun fetchMovieDetails(title: String): MovieDetails = withContext(Dispatchers.IO) {
        // Removes quality, language and season or episode tags only when they stand as whole
        // tokens. The lookarounds on letters and digits keep "fr" inside "Frozen". Example: "255 -
        // Ragnarok 4K" becomes "255 - Ragnarok".
        val cleanTitle = title.replace(Regex("(?i)(?<![\\p{L}\\p{N}])(4k|1080p|720p|hd|fhd|uhd|multi|fr|vostfr|s\\d+e\\d+|s\\d+)(?![\\p{L}\\p{N}])"), "").trim()
        // Strips a leading number and its separators, so "255 - Ragnarok" becomes "Ragnarok". If
        // nothing is left, the raw title is searched instead.
        val searchQuery = cleanTitle.replace(Regex("^[0-9]+[\\s._-]*"), "").trim().ifEmpty { title }
        // Any character in the Arabic block U+0600 to U+06FF of the raw title switches the query
        // language and all fallback texts to Arabic.
        val isArabic = title.any { it.code in 0x0600..0x06FF }
        val language = if (isArabic) "ar-SA" else "fr-FR"
        val defaultPlot = if (isArabic) "لا يوجد ملخص متاح لهذا العنوان." else "Synopsis non disponible pour ce titre."
        val defaultGenre = if (isArabic) "فيلم / مسلسل" else "Film / VOD"

        try {
            val tmdbApiKey = "YOUR_TMDB_API_KEY"
            // The tmdb.base and omdb.base system properties can override the base URLs.
            val tmdbBase = System.getProperty("tmdb.base", "https://api.themoviedb.org")
            val omdbBase = System.getProperty("omdb.base", "http://www.omdbapi.com")
            
            // 1. Essai TMDB Film (OkHttp Pur)
            val movieSearchUrl = "$tmdbBase/3/search/movie?api_key=$tmdbApiKey&query=${java.net.URLEncoder.encode(searchQuery, "UTF-8")}&language=$language"
            val movieSearchReq = Request.Builder().url(movieSearchUrl).build()
            
            var tmdbResults: JSONArray? = null
            // execute() blocks, which is acceptable here because this runs on Dispatchers.IO; use
            // closes the response. A non-2xx reply leaves tmdbResults null.
            httpClient.newCall(movieSearchReq).execute().use { response ->
                if (response.isSuccessful) {
                    val json = JSONObject(response.body?.string() ?: "")
                    tmdbResults = json.optJSONArray("results")
                }
            }
            
            // Only the first search result is used for the details request.
            if (tmdbResults != null && tmdbResults!!.length() > 0) {
                val tmdbId = tmdbResults!!.getJSONObject(0).optInt("id")
                // append_to_response=credits returns the cast in the same reply, so no second
                // request is needed for actors.
                val detailsUrl = "$tmdbBase/3/movie/$tmdbId?api_key=$tmdbApiKey&language=$language&append_to_response=credits"
                val detailsReq = Request.Builder().url(detailsUrl).build()
                
                httpClient.newCall(detailsReq).execute().use { dResp ->
                    if (dResp.isSuccessful) {
                        val json = JSONObject(dResp.body?.string() ?: "")
                        val genresArray = json.optJSONArray("genres")
                        val genres = mutableListOf<String>()
                        if (genresArray != null) {
                            for (i in 0 until genresArray.length()) genres.add(genresArray.getJSONObject(i).optString("name"))
                        }
                        
                        val creditsObj = json.optJSONObject("credits")
                        val castArray = creditsObj?.optJSONArray("cast")
                        val actors = mutableListOf<String>()
                        if (castArray != null) {
                            // At most five cast names are kept, in the order TMDB lists them.
                            for (i in 0 until kotlin.math.min(5, castArray.length())) actors.add(castArray.getJSONObject(i).optString("name"))
                        }
                        
                        val releaseDate = json.optString("release_date", "")
                        // The year is the first four characters of the date; a date shorter than
                        // that gives the fixed default year.
                        val year = if (releaseDate.length >= 4) releaseDate.substring(0, 4) else "2024"
                        // Locale.US gives a dot as the decimal mark. Example: 7.349 becomes "7.3".
                        // A missing vote_average gives "8.0".
                        val rating = String.format(Locale.US, "%.1f", json.optDouble("vote_average", 8.0))
                        val overview = json.optString("overview", "").trim()
                        val finalTitle = json.optString("title", searchQuery)
                        val genreStr = if (genres.isEmpty()) defaultGenre else genres.joinToString(", ")
                        val actorsStr = if (actors.isEmpty()) "" else actors.joinToString(", ")
                        val finalPlot = if (overview.isNotEmpty()) overview else defaultPlot
                        
                        // If the details call is not successful, nothing is returned here and the
                        // code goes on to the series search.
                        return@withContext MovieDetails(finalTitle, year, rating, genreStr, actorsStr, finalPlot)
                    }
                }
            }

            // 2. Essai TMDB Série (OkHttp Pur)
            val tvSearchUrl = "$tmdbBase/3/search/tv?api_key=$tmdbApiKey&query=${java.net.URLEncoder.encode(searchQuery, "UTF-8")}&language=$language"
            val tvSearchReq = Request.Builder().url(tvSearchUrl).build()
            
            var tvResults: JSONArray? = null
            httpClient.newCall(tvSearchReq).execute().use { response ->
                if (response.isSuccessful) {
                    val json = JSONObject(response.body?.string() ?: "")
                    tvResults = json.optJSONArray("results")
                }
            }
            
            if (tvResults != null && tvResults!!.length() > 0) {
                val tvId = tvResults!!.getJSONObject(0).optInt("id")
                val detailsUrl = "$tmdbBase/3/tv/$tvId?api_key=$tmdbApiKey&language=$language&append_to_response=credits"
                val detailsReq = Request.Builder().url(detailsUrl).build()
                
                httpClient.newCall(detailsReq).execute().use { dResp ->
                    if (dResp.isSuccessful) {
                        val json = JSONObject(dResp.body?.string() ?: "")
                        val genresArray = json.optJSONArray("genres")
                        val genres = mutableListOf<String>()
                        if (genresArray != null) {
                            for (i in 0 until genresArray.length()) genres.add(genresArray.getJSONObject(i).optString("name"))
                        }
                        
                        val creditsObj = json.optJSONObject("credits")
                        val castArray = creditsObj?.optJSONArray("cast")
                        val actors = mutableListOf<String>()
                        if (castArray != null) {
                            for (i in 0 until kotlin.math.min(5, castArray.length())) actors.add(castArray.getJSONObject(i).optString("name"))
                        }
                        
                        val finalTitle = json.optString("name", searchQuery)
                        val releaseDate = json.optString("first_air_date", "")
                        val year = if (releaseDate.length >= 4) releaseDate.substring(0, 4) else "2024"
                        val rating = String.format(Locale.US, "%.1f", json.optDouble("vote_average", 8.0))
                        val overview = json.optString("overview", "").trim()
                        // The default genre is specific to series.
                        val genreStr = if (genres.isEmpty()) { if (isArabic) "مسلسل" else "Série TV" } else genres.joinToString(", ")
                        val actorsStr = if (actors.isEmpty()) "" else actors.joinToString(", ")
                        val finalPlot = if (overview.isNotEmpty()) overview else defaultPlot
                        
                        return@withContext MovieDetails(finalTitle, year, rating, genreStr, actorsStr, finalPlot)
                    }
                }
            }

            // 3. Fallback OMDb (OkHttp Pur)
            val omdbUrl = "$omdbBase/?apikey=YOUR_OMDB_API_KEY&t=${java.net.URLEncoder.encode(searchQuery, "UTF-8")}"
            val omdbReq = Request.Builder().url(omdbUrl).build()
            
            httpClient.newCall(omdbReq).execute().use { response ->
                if (response.isSuccessful) {
                    val json = JSONObject(response.body?.string() ?: "")
                    if (json.optString("Response") == "True") {
                        val finalTitle = json.optString("Title", searchQuery)
                        // take(4) reduces a range such as "2010–2013" to "2010".
                        val year = json.optString("Year", "2024").take(4)
                        val rating = json.optString("imdbRating", "8.0")
                        val genre = json.optString("Genre", defaultGenre)
                        val actors = json.optString("Actors", "")
                        val plot = json.optString("Plot", defaultPlot)
                        return@withContext MovieDetails(finalTitle, year, rating, genre, actors, plot)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        // The default keeps the cleaned title and fills the other fields with fixed values and the
        // localized genre and plot.
        MovieDetails(searchQuery, "2024", "8.0", defaultGenre, "", defaultPlot)
    }
}
