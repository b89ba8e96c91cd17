package com.rentevan.rotator

import androidx.multidex.MultiDexApplication

/**
 * Application entry point that creates the shared Prefs once per process.
 */
class RotatorApp : MultiDexApplication() {

    companion object {
        lateinit var prefs: Prefs
    }

    /**
     * Prefs is assigned before super.onCreate() so it is set before any later startup code reads
     * it; reading the lateinit field earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        prefs = Prefs(applicationContext)
        super.onCreate()
    }
}
