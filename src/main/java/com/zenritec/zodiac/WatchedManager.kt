/*
 * Records watched flags as booleans in a preferences file. Each key is stored both as given and
 * without its query string, and isWatched checks both forms. For example, after marking "a?b=1", a
 * check for "a?b=2" matches through "a".
 */
package com.zenritec.zodiac

import android.content.Context

object WatchedManager {
    
fun cleanUrl(url: String): String {
    if (url.isEmpty()) return ""
    val index = url.indexOf('?')
    return if (index != -1) url.substring(0, index) else url
}

fun markAsWatched(context: Context, vararg keys: String) {
    val prefs = context.getSharedPreferences("zodiac_watched", Context.MODE_PRIVATE)
    val editor = prefs.edit()
    keys.forEach { key ->
        if (key.isNotEmpty()) {
            editor.putBoolean(key, true)
            val clean = cleanUrl(key)
            if (clean.isNotEmpty()) editor.putBoolean(clean, true)
        }
    }
    editor.commit()
}

fun isWatched(context: Context, vararg keys: String): Boolean {
    val prefs = context.getSharedPreferences("zodiac_watched", Context.MODE_PRIVATE)
    for (key in keys) {
        if (key.isNotEmpty()) {
            if (prefs.getBoolean(key, false)) return true
            val clean = cleanUrl(key)
            if (prefs.getBoolean(clean, false)) return true
        }
    }
    return false
}
}
