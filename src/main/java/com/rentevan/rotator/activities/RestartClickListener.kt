/*
 * Replays the same level from the success panel: it hides the panel, re-enables the double-reward
 * button and starts over without changing currentLevel.
 */
package com.rentevan.rotator.activities

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.rentevan.rotator.R

class RestartClickListener(private val check: CheckRunnable) : View.OnClickListener {
    override fun onClick(p0: View) {
        check.activity.findViewById<ImageView>(R.id.doubleReward).isEnabled = true
        check.activity.findViewById<LinearLayout>(R.id.successLayout).visibility =
            View.INVISIBLE
        check.activity.startOver()
    }
}
