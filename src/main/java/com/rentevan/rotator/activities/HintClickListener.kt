/*
 * Spends 25 coins to turn one misaligned box back to its solved angle, scanning the grid row by
 * row. The hint button stays disabled during the two-second animation, and HintRunnable re-enables
 * it when the animation ends. Without enough coins, the buy panel opens instead.
 */
package com.rentevan.rotator.activities

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.rentevan.rotator.R
import com.rentevan.rotator.prefs

class HintClickListener(val activity: GridActivity) : View.OnClickListener {
    override fun onClick(p0: View) {
        if (!activity.gameOver) {
            if (prefs.removeCoins(25)) {
                activity.findViewById<TextView>(R.id.coinText).text =
                    prefs.coins.toString()
                // Rotate the first misaligned box back into place
                loop@ for (j in 0 until activity.NUM_ROW) {
                    for (k in 0 until activity.NUM_COL) {
                        // The solved angle differs by column: even columns are aligned at 45
                        // degrees and odd columns at -45, or at any full 360-degree turn of these.
                        var rotate: Float = 45f
                        if (k % 2 == 0)
                            rotate = -45f
                        activity.boxes[k + activity.NUM_COL * j].clearAnimation()
                        // An even-column box at 135 gives 90, so it is misaligned and turns by -90
                        // back to 45.
                        if ((activity.boxes[k + activity.NUM_COL * j].rotation.toInt() + rotate.toInt()) % 360 != 0) {
                            activity.findViewById<ImageView>(R.id.hint).isEnabled = false
                            activity.boxes[k + activity.NUM_COL * j].animate()
                                .rotationBy(-activity.boxes[k + activity.NUM_COL * j].rotation - rotate)
                                .setDuration(2000).withEndAction(HintRunnable(this)).start()
                            break@loop
                        }
                    }
                }
            } else {
                activity.showBuyLayout()
                Toast.makeText(
                    activity,
                    "You do not have sufficient coins.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
