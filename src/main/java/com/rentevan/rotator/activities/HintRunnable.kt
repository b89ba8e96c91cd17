/*
 * Runs when a hint animation ends: re-enables the hint button and calls updateAllRotations on the
 * activity.
 */
package com.rentevan.rotator.activities

import android.widget.ImageView

import com.rentevan.rotator.R

class HintRunnable(private val listener: HintClickListener) : Runnable {
    override fun run() {
        listener.activity.findViewById<ImageView>(R.id.hint).isEnabled = true
        listener.activity.updateAllRotations()
    }
}
