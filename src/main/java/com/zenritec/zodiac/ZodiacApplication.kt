/*
 * Application subclass whose onCreate only calls the superclass implementation.
 */
package com.zenritec.zodiac

import android.app.Application

class ZodiacApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
