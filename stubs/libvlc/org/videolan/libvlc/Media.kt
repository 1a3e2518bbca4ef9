/*
 * Stand-in for LibVLC's Media (see LibVLC.kt): the address of what a MediaPlayer plays.
 */
package org.videolan.libvlc

import android.net.Uri

class Media(libVLC: LibVLC, val uri: Uri)
