/*
 * Compose effect disposal that stops a VLC media player, detaches its views, then releases it.
 */
package com.zenritec.zodiac

import androidx.compose.runtime.DisposableEffectResult

import org.videolan.libvlc.MediaPlayer

internal class VlcPlayerDisposeRelease(
    private val mediaPlayer: MediaPlayer
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // If stop or detachViews throws, release is skipped and the exception is only printed.
            mediaPlayer.run {
                stop()
                detachViews()
                release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
