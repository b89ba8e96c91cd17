/*
 * Handles Continue on the success panel: it hides the panel, re-enables the double-reward button
 * and moves to the next level.
 */
package com.rentevan.rotator.activities

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.rentevan.rotator.R

class ContinueClickListener(private val check: CheckRunnable) : View.OnClickListener {
    override fun onClick(p0: View) {
        check.activity.findViewById<ImageView>(R.id.doubleReward).isEnabled = true
        check.activity.findViewById<LinearLayout>(R.id.successLayout).visibility =
            View.INVISIBLE
        // Level 25 is the last, so finishing it goes back instead of starting level 26.
        if (check.activity.currentLevel < 25) {
            check.activity.currentLevel += 1
            check.activity.startOver()
        } else {
            check.activity.onBackPressed()
        }
    }
}
