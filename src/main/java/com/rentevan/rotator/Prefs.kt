/*
 * Wraps a private SharedPreferences file that stores a sound setting, a first-run flag, a coin
 * balance, and per-id unlock flags and unlocked-level counts. Every getter supplies a default when
 * its key is absent, and every setter writes through apply.
 */
package com.rentevan.rotator

import android.content.Context
import android.content.SharedPreferences

class Prefs(context: Context) {
    fun isSoundOn(): Boolean {
        return prefs.getBoolean(KEY_SOUND, true)
    }

    fun setSoundOn(value: Boolean) {
        prefs.edit().putBoolean(KEY_SOUND, value).apply()
    }

    fun isFirstTime(): Boolean {
        return prefs.getBoolean(KEY_IS_FIRST_TIME, true)
    }

    fun setFirstTime(value: Boolean) {
        prefs.edit().putBoolean(KEY_IS_FIRST_TIME, value).apply()
    }
    val PREFS_FILENAME = "com.rentevan.rotator.prefs"
    val prefs: SharedPreferences
    val KEY_COINS = "COINS"
    val KEY_IS_UNLOCKED = "IS_UNLOCKED_"
    val KEY_UNLOCKED_LEVELS = "UNLOCKED_LEVELS_"
    val KEY_IS_FIRST_TIME = "FIRST_TIME"
    val KEY_SOUND = "SOUND"
    /**
     * This must stay below PREFS_FILENAME, because property initializers and init blocks run in
     * declaration order; moving it up would read the file name before it is assigned.
     */
    init {
        prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
    }

    /**
     * Starts at 100 if never written; each read and write goes straight to the preferences, with
     * no cached copy.
     */
    var coins: Int
        get() = prefs.getInt(KEY_COINS, 100)
        set(value) = prefs.edit().putInt(KEY_COINS, value).apply()

    fun isUnLocked(category: Int): Boolean {
        return prefs.getBoolean(KEY_IS_UNLOCKED + category.toString(), false)
    }

    fun setUnLocked(category: Int, value: Boolean) {
        prefs.edit().putBoolean(KEY_IS_UNLOCKED + category.toString(), value).apply()
    }

    fun addCoins(value: Int) {
        coins = coins + value
    }

    /**
     * Deducts only when the balance covers the cost; otherwise coins are left unchanged and false
     * is returned, e.g. a balance of 100 and a cost of 120.
     */
    fun removeCoins(value: Int): Boolean {
        if (coins >= value) {
            coins = coins - value
            return true
        }
        return false
    }

    /**
     * The key is the prefix plus the id, e.g. id 3 reads UNLOCKED_LEVELS_3; the value defaults to
     * 1 when nothing is stored.
     */
    fun getUnlockedLevels(id: Int): Int {
        return prefs.getInt(KEY_UNLOCKED_LEVELS + id.toString(), 1)
    }

    fun setUnlockedLevels(id: Int, levels: Int) {
        prefs.edit().putInt(KEY_UNLOCKED_LEVELS + id, levels).apply()
    }

}
