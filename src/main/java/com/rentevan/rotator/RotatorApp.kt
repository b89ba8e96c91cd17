/*
 * Creates the shared Prefs at startup and exposes it through a top-level lazy property for the
 * rest of the app.
 */
@file:JvmName("RotatorAppKt")

package com.rentevan.rotator

import androidx.multidex.MultiDexApplication

class RotatorApp : MultiDexApplication() {

    companion object {
        lateinit var prefs: Prefs
    }

    override fun onCreate() {
        prefs = Prefs(applicationContext)
        super.onCreate()
    }
}

val prefs: Prefs by lazy {
    RotatorApp.prefs
}
