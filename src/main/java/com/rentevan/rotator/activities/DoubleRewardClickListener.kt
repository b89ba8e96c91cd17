/*
 * Plays the activity's rewarded video if one has loaded; otherwise it tells the player with a
 * short toast, and nothing is retried here.
 */
package com.rentevan.rotator.activities

import android.view.View
import android.widget.Toast

class DoubleRewardClickListener(private val check: CheckRunnable) : View.OnClickListener {
    override fun onClick(p0: View) {
        if (check.activity.mRewardedVideoAd.isLoaded) {
            check.activity.mRewardedVideoAd.show()
        }else{
            Toast.makeText(
                check.activity,
                "Sorry, Video Ad is not available right now.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
