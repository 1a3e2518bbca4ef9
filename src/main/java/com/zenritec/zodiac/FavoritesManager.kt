/*
 * Stores favorites as JSON strings in the zodiac_favs SharedPreferences file, one entry per item
 * keyed type_id. toggleFavorite adds or removes an entry, isFavorite tests for one, and
 * getFavoritesByType scans by type prefix; each first passes the type through normType, so
 * different spellings share one bucket.
 */
package com.zenritec.zodiac

import android.content.Context
import org.json.JSONObject

object FavoritesManager {

    private fun normType(type: String): String {
        val t = type.lowercase()
        return when {
            // Checks run in order: "Séries VOD" matches vod here and becomes movie, "Watch Now"
            // becomes series, and anything unmatched, such as "TV", is live.
            t.startsWith("movie") || t.startsWith("film") || t.contains("vod") -> "movie"
            t.startsWith("seri") || t.contains("sér") || t.contains("watch") -> "series"
            else -> "live"
        }
    }

    fun toggleFavorite(context: Context, type: String, rawId: String, name: String, icon: String, url: String): Boolean {
        val prefs = context.getSharedPreferences("zodiac_favs", Context.MODE_PRIVATE)
        val t = normType(type)
        // The id falls back to name, then url; an item with neither is never stored.
        val id = rawId.ifEmpty { name }.ifEmpty { url }
        if (id.isEmpty()) return false

        val key = "${t}_${id}"
        // The return value is the new state: false after removing, true after adding.
        if (prefs.contains(key)) {
            prefs.edit().remove(key).commit()
            return false
        }

        val item = JSONObject().apply {
            put("id", id)
            put("type", t)
            put("name", name)
            put("icon", icon)
            put("url", url)
        }
        prefs.edit().putString(key, item.toString()).commit()
        return true
    }

    fun isFavorite(context: Context, type: String, rawId: String, name: String = "", url: String = ""): Boolean {
        val prefs = context.getSharedPreferences("zodiac_favs", Context.MODE_PRIVATE)
        val t = normType(type)
        // Same id fallback as toggleFavorite.
        val id = rawId.ifEmpty { name }.ifEmpty { url }
        if (id.isEmpty()) return false
        return prefs.contains("${t}_${id}")
    }

    fun getFavoritesByType(context: Context, type: String): List<JSONObject> {
        val prefs = context.getSharedPreferences("zodiac_favs", Context.MODE_PRIVATE)
        val t = normType(type)
        val results = mutableListOf<JSONObject>()
        prefs.all.forEach { (key, value) ->
            if (key.startsWith("${t}_") && value is String) {
                try {
                    results.add(JSONObject(value))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return results
    }
}
