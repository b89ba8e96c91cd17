@file:JvmName("RotatorAppKt")

package com.rentevan.rotator

/**
 * The first read must come after RotatorApp.onCreate. After that the value is cached, so a later
 * reassignment of RotatorApp.prefs is not seen here.
 */
val prefs: Prefs by lazy {
    RotatorApp.prefs
}
