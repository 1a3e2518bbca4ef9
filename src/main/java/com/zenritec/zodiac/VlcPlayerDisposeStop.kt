/*
 * Compose effect disposal that only stops a VLC media player, leaving it attached and unreleased;
 * exceptions are printed.
 */
package com.zenritec.zodiac

import androidx.compose.runtime.DisposableEffectResult

import org.videolan.libvlc.MediaPlayer

internal class VlcPlayerDisposeStop(
    private val mediaPlayer: MediaPlayer
) : DisposableEffectResult {
    override fun dispose() {
        try {
            mediaPlayer.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
