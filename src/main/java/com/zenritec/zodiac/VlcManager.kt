/*
 * Creates one shared LibVLC instance on first use and returns it after that. If construction with
 * the playback options throws, it falls back to no options.
 */
package com.zenritec.zodiac

import android.content.Context

import org.videolan.libvlc.LibVLC

object VlcManager {
    @Volatile
    private var instance: LibVLC? = null

    fun getInstance(context: Context): LibVLC {
        // Double-checked locking: @Volatile makes the assigned instance visible to other threads,
        // and the second null check inside the lock stops two threads from both building one.
        return instance ?: synchronized(this) {
            instance ?: try {
                val args = arrayListOf(
                    "--no-drop-late-frames", 
                    "--no-skip-frames",
                    "--rtsp-tcp",
                    "--audio-time-stretch",
                )
                LibVLC(context.applicationContext, args)
            } catch (e: Exception) {
                e.printStackTrace()
                LibVLC(context.applicationContext, ArrayList())
            }.also { instance = it }
        }
    }
}
