/*
 * Stand-in for LibVLC's MediaPlayer (see LibVLC.kt). It decodes nothing: while playing, time
 * advances with Android's SystemClock, and setting time seeks. Its video surface, added to the
 * VLCVideoLayout by attachViews, shows the address being played.
 */
package org.videolan.libvlc

import android.os.SystemClock
import android.widget.TextView
import org.videolan.libvlc.util.VLCVideoLayout

class MediaPlayer(libVLC: LibVLC) {
    private var surface: TextView? = null
    private var position = 0L
    private var startedAt = 0L

    private var isPlaying = false

    var media: Media? = null

    var time: Long
        get() = if (isPlaying) SystemClock.uptimeMillis() - startedAt else position
        set(value) {
            position = value
            startedAt = SystemClock.uptimeMillis() - value
        }

    /** The media's length in ms; a stream's is unknown (0) to this stand-in. */
    val length: Long
        get() = if (media == null) -1L else 0L

    fun play() {
        if (isPlaying || media == null) return
        startedAt = SystemClock.uptimeMillis() - position
        isPlaying = true
        surface?.text = media?.uri.toString()
    }

    fun stop() {
        isPlaying = false
        position = 0L
        surface?.text = ""
    }

    fun attachViews(layout: VLCVideoLayout, displayManager: Any?, enableSubtitles: Boolean, useTextureView: Boolean) {
        surface = TextView(layout.context).also { layout.addView(it) }
        if (isPlaying) surface?.text = media?.uri.toString()
    }

    fun detachViews() {
        surface?.let { (it.parent as? VLCVideoLayout)?.removeView(it) }
        surface = null
    }

    fun release() {
        stop()
        media = null
    }
}
