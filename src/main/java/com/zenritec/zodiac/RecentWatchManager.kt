/*
 * Keeps a list of recently watched items as a JSON array under "items" in one preferences file,
 * and resume positions in a second file. Each position is stored three times, under the media id,
 * the raw URL and the URL without its query string, so a lookup succeeds whichever form the caller
 * has. saveProgress puts the current item first and removes older entries that match it.
 * removeRecent and getSavedPosition use the same three keys. Every write uses commit, which blocks
 * until the data is written.
 */
package com.zenritec.zodiac

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

object RecentWatchManager {
    
	
/**
 * Cuts the string at the first '?', so "a?t=1" becomes "a" and a changing query string does not
 * create a separate entry or position.
 */
fun cleanUrl(url: String): String {
    if (url.isEmpty()) return ""
    val index = url.indexOf('?')
    return if (index != -1) url.substring(0, index) else url
}

fun saveProgress(context: Context, mediaId: String, title: String, icon: String, url: String, posMs: Long, durationMs: Long) {
    val cleanUrlStr = cleanUrl(url)
    val sharedPref = context.getSharedPreferences("zodiac_recents", Context.MODE_PRIVATE)
    val resumePref = context.getSharedPreferences("playback_pos", Context.MODE_PRIVATE)
    
    // For a 600000 ms item, the 95% mark (570000) comes before the 15-second mark (585000), so
    // playback counts as near the end from 570000 ms. For a 100000 ms item, the 15-second mark
    // (85000) comes first. A duration of zero or less never counts as near the end.
    val isNearEnd = durationMs > 0L && (posMs >= durationMs - 15000L || posMs >= (durationMs * 0.95f).toLong())
    // Barely started or almost finished: drop the entry and its saved positions
    if (posMs < 5000L || isNearEnd) {
        removeRecent(context, mediaId, url)
        resumePref.edit().remove("pos_$mediaId").remove("pos_$url").remove("pos_$cleanUrlStr").commit()
        return
    }

    val jsonString = sharedPref.getString("items", "[]") ?: "[]"
    // Stored JSON that cannot be parsed is treated as an empty list instead of throwing.
    val oldArray = try { JSONArray(jsonString) } catch (e: Exception) { JSONArray() }
    val newArray = JSONArray()
    
    val currentItem = JSONObject().apply {
        put("id", mediaId); put("title", title); put("icon", icon); put("url", cleanUrlStr)
        put("pos", posMs); put("dur", durationMs); put("timestamp", System.currentTimeMillis())
    }
    newArray.put(currentItem)

    for (i in 0 until oldArray.length()) {
        val item = oldArray.getJSONObject(i)
        val itemUrl = item.optString("url", "")
        val isDuplicate = item.optString("id") == mediaId || itemUrl == cleanUrlStr || itemUrl == url
        
        // The current item already holds the first slot, so at most four older items are kept, in
        // their previous order.
        if (!isDuplicate && newArray.length() < 5) {
            newArray.put(item)
        }
    }
    
    sharedPref.edit().putString("items", newArray.toString()).commit()
    
    resumePref.edit()
        .putLong("pos_$mediaId", posMs)
        .putLong("pos_$url", posMs)
        .putLong("pos_$cleanUrlStr", posMs)
        .commit()
}

/**
 * Returns the largest of the three stored positions, or 0 when none of the keys exists.
 */
fun getSavedPosition(context: Context, mediaId: String, url: String): Long {
    val cleanUrlStr = cleanUrl(url)
    val resumePref = context.getSharedPreferences("playback_pos", Context.MODE_PRIVATE)
    val posById = resumePref.getLong("pos_$mediaId", 0L)
    val posByUrl = resumePref.getLong("pos_$url", 0L)
    val posByClean = resumePref.getLong("pos_$cleanUrlStr", 0L)
    return maxOf(posById, posByUrl, posByClean)
}

fun getRecentWatches(context: Context): List<JSONObject> {
    val sharedPref = context.getSharedPreferences("zodiac_recents", Context.MODE_PRIVATE)
    val jsonString = sharedPref.getString("items", "[]") ?: "[]"
    val array = try { JSONArray(jsonString) } catch (e: Exception) { JSONArray() }
    val list = mutableListOf<JSONObject>()
    // Returns at most the first five items, even if the stored array is longer.
    for (i in 0 until Math.min(5, array.length())) list.add(array.getJSONObject(i))
    return list
}

fun removeRecent(context: Context, mediaId: String, url: String = "") {
    val cleanUrlStr = cleanUrl(url)
    val sharedPref = context.getSharedPreferences("zodiac_recents", Context.MODE_PRIVATE)
    val resumePref = context.getSharedPreferences("playback_pos", Context.MODE_PRIVATE)
    val jsonString = sharedPref.getString("items", "[]") ?: "[]"
    val oldArray = try { JSONArray(jsonString) } catch (e: Exception) { JSONArray() }
    val newArray = JSONArray()
    for (i in 0 until oldArray.length()) {
        val item = oldArray.getJSONObject(i)
        val itemUrl = item.optString("url", "")
        // The query-stripped URL is only compared when it is non-empty.
        val isMatch = item.optString("id") == mediaId || itemUrl == url || (cleanUrlStr.isNotEmpty() && itemUrl == cleanUrlStr)
        if (!isMatch) newArray.put(item)
    }
    sharedPref.edit().putString("items", newArray.toString()).commit()
    resumePref.edit().remove("pos_$mediaId").remove("pos_$url").remove("pos_$cleanUrlStr").commit()
}
}
