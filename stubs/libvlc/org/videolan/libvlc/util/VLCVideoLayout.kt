/*
 * Stand-in for LibVLC's VLCVideoLayout (see ../LibVLC.kt): the frame that holds a MediaPlayer's
 * video surface.
 */
package org.videolan.libvlc.util

import android.content.Context
import android.widget.FrameLayout

class VLCVideoLayout(context: Context) : FrameLayout(context)
