/*
 * Stand-in for LibVLC (org.videolan.libvlc), a native renderer that can't run on the JVM: the
 * served libvlc-all exits the process when its Android libraries don't load. Holds only what the
 * app calls; it decodes and draws nothing.
 */
package org.videolan.libvlc

import android.content.Context

class LibVLC(context: Context, options: List<String>)
