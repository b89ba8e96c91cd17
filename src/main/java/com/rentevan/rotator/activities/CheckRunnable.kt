/*
 * Shows the level-complete screen on a GridActivity: it starts a shimmer, brings the success panel
 * forward, awards coins and may unlock the next level. It then wires the panel's three buttons to
 * the continue, double-reward and restart listeners, and gives each one this runnable so it can
 * reach the activity.
 */
package com.rentevan.rotator.activities

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.shimmer.Shimmer
import com.rentevan.rotator.R
import com.rentevan.rotator.prefs

class CheckRunnable(val activity: GridActivity) : Runnable {
    override fun run() {
        // Auto-start is off, so the shimmer runs only once startShimmer is called below.
        val shimmer = Shimmer.AlphaHighlightBuilder()
            .setHighlightAlpha(1f)
            .setBaseAlpha(0.8f).setDuration(500).setRepeatMode(ValueAnimator.REVERSE)
            .setAutoStart(false).build()
        activity.shimmerLayout.setShimmer(shimmer)
        activity.shimmerLayout.startShimmer()
        activity.findViewById<LinearLayout>(R.id.successLayout).bringToFront()
        activity.findViewById<LinearLayout>(R.id.successLayout).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.sLevel).text =
            activity.currentLevel.toString()
        // The reward is one coin per box, so a 4 by 5 grid gives 20.
        prefs.addCoins(activity.NUM_ROW * activity.NUM_COL)
        activity.findViewById<TextView>(R.id.sCoinText).text =
            "+ " + activity.NUM_ROW * activity.NUM_COL
        activity.findViewById<TextView>(R.id.coinText).text =
            prefs.coins.toString()
        // Unlocks only when the highest unlocked level has just been cleared, capped at 25.
        // Clearing 7 with 7 unlocked stores 8, while replaying 3 changes nothing.
        if (activity.currentLevel == prefs.getUnlockedLevels(activity.id) && activity.currentLevel < 25) {
            prefs.setUnlockedLevels(activity.id, activity.currentLevel + 1)
        }
        activity.findViewById<ImageView>(R.id.continue_image)
            .setOnClickListener(ContinueClickListener(this))
        activity.findViewById<ImageView>(R.id.doubleReward)
            .setOnClickListener(DoubleRewardClickListener(this))
        activity.findViewById<ImageView>(R.id.sRestart)
            .setOnClickListener(RestartClickListener(this))
    }
}
