/*
 * Runs a nine-tile rotation puzzle: each tile starts at a random quarter turn, tapping a tile adds
 * 90 degrees, and tapping the background alternates between spreading the grid apart (jumble) and
 * pulling it back together (actual). Spreading and regrouping shift each tile by 45 degrees in
 * opposite directions, so a full cycle leaves only the player's quarter turns. One second after
 * regrouping, check tests whether every tile is at a multiple of 360 degrees; if not, it spreads
 * the grid again, otherwise it sets gameOver. The background handler and check share isInProgress
 * and flip, which keep the two phases alternating and limited to one per second.
 */
package com.rentevan.rotator

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import java.util.Random

class MainActivity : AppCompatActivity() {

    var gameOver: Boolean = false
    /**
     * Random starting angle for each of the nine tiles, indexed box1 to box9; it is read only in
     * onCreate to seed the views, and every later step reads the live angle from each ImageView's
     * rotation.
     */
    var rotateDegree: MutableList<Int> = mutableListOf<Int>(0,0,0,0,0,0,0,0,0)
    /**
     * Stays true for one second after a background tap or an automatic re-spread, so further
     * background taps do nothing during the 500 ms animation and a short margin after it.
     */
    var isInProgress = false
    /**
     * True when the next phase is jumble and false when it is actual; it is toggled right after
     * each phase starts.
     */
    var flip = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<RelativeLayout>(R.id.root).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if(!isInProgress)
                {
                    isInProgress = true
                    // Clears the lock after 1000 ms. It is posted before actual schedules its
                    // check with the same delay, so the lock is normally clear when check runs and
                    // check can start the next jumble.
                    Handler().postDelayed({
                        isInProgress = false
                    },1000)
                    if(flip)
                    {
                        jumble()
                        flip = false
                    }
                    else
                    {
                        actual()
                        flip = true
                    }
                }
            }
        })
        var rand: Random = Random()
        for(i in rotateDegree.indices)
            // nextInt(4) gives 0 to 3, so each starting angle is 0, 90, 180 or 270.
            rotateDegree[i] = rand.nextInt(4)*90
        findViewById<ImageView>(R.id.box1).rotation = rotateDegree[0].toFloat()
        findViewById<ImageView>(R.id.box2).rotation = rotateDegree[1].toFloat()
        findViewById<ImageView>(R.id.box3).rotation = rotateDegree[2].toFloat()
        findViewById<ImageView>(R.id.box4).rotation = rotateDegree[3].toFloat()
        findViewById<ImageView>(R.id.box5).rotation = rotateDegree[4].toFloat()
        findViewById<ImageView>(R.id.box6).rotation = rotateDegree[5].toFloat()
        findViewById<ImageView>(R.id.box7).rotation = rotateDegree[6].toFloat()
        findViewById<ImageView>(R.id.box8).rotation = rotateDegree[7].toFloat()
        findViewById<ImageView>(R.id.box9).rotation = rotateDegree[8].toFloat()
        // Each tile tap adds a quarter turn to the view's current rotation, with no animation and
        // no lock check. The angle keeps growing past 360, which check handles with % 360.
        findViewById<ImageView>(R.id.box1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.box1).rotation = findViewById<ImageView>(R.id.box1).rotation+90
            }
        })
        findViewById<ImageView>(R.id.box2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.box2).rotation = findViewById<ImageView>(R.id.box2).rotation+90
            }
        })
        findViewById<ImageView>(R.id.box3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.box3).rotation = findViewById<ImageView>(R.id.box3).rotation+90
            }
        })
        findViewById<ImageView>(R.id.box4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.box4).rotation = findViewById<ImageView>(R.id.box4).rotation+90
            }
        })
        findViewById<ImageView>(R.id.box5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.box5).rotation = findViewById<ImageView>(R.id.box5).rotation+90
            }
        })
        findViewById<ImageView>(R.id.box6).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.box6).rotation = findViewById<ImageView>(R.id.box6).rotation+90
            }
        })
        findViewById<ImageView>(R.id.box7).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.box7).rotation = findViewById<ImageView>(R.id.box7).rotation+90
            }
        })
        findViewById<ImageView>(R.id.box8).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.box8).rotation = findViewById<ImageView>(R.id.box8).rotation+90
            }
        })
        findViewById<ImageView>(R.id.box9).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.box9).rotation = findViewById<ImageView>(R.id.box9).rotation+90
            }
        })
    }

    /**
     * Regroups the grid: every tile returns to translation 0,0 and undoes the 45-degree offset
     * jumble gave it (box1, box4 and box7 by -45, the rest by +45). Example: a tile seeded at 270,
     * jumbled to 315 and tapped once to 405 ends at 360.
     */
    fun actual()
    {
        doRotateAnimation(findViewById<ImageView>(R.id.box1),findViewById<ImageView>(R.id.box1).rotation-45f,0f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box2),findViewById<ImageView>(R.id.box2).rotation+45f,0f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box3),findViewById<ImageView>(R.id.box3).rotation+45f,0f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box4),findViewById<ImageView>(R.id.box4).rotation-45f,0f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box5),findViewById<ImageView>(R.id.box5).rotation+45f,0f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box6),findViewById<ImageView>(R.id.box6).rotation+45f,0f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box7),findViewById<ImageView>(R.id.box7).rotation-45f,0f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box8),findViewById<ImageView>(R.id.box8).rotation+45f,0f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box9),findViewById<ImageView>(R.id.box9).rotation+45f,0f,0f)
        // Waits until the 500 ms animation has finished, so check reads final angles rather than
        // values from mid-animation.
        Handler().postDelayed({check()},1000)
    }

    private fun check()
    {
        // This local flag shadows the field, and here true means at least one tile is not upright;
        // the field is set only when this stays false.
        var gameOver = false
        // toInt truncates the float angle and % keeps its sign, so 720 passes, while 450
        // (remainder 90) and -90 both fail.
        if(findViewById<ImageView>(R.id.box1).rotation.toInt() % 360 != 0)
            gameOver = true
        if(findViewById<ImageView>(R.id.box2).rotation.toInt() % 360 != 0)
            gameOver = true
        if(findViewById<ImageView>(R.id.box3).rotation.toInt() % 360 != 0)
            gameOver = true
        if(findViewById<ImageView>(R.id.box4).rotation.toInt() % 360 != 0)
            gameOver = true
        if(findViewById<ImageView>(R.id.box5).rotation.toInt() % 360 != 0)
            gameOver = true
        if(findViewById<ImageView>(R.id.box6).rotation.toInt() % 360 != 0)
            gameOver = true
        if(findViewById<ImageView>(R.id.box7).rotation.toInt() % 360 != 0)
            gameOver = true
        if(findViewById<ImageView>(R.id.box8).rotation.toInt() % 360 != 0)
            gameOver = true
        if(findViewById<ImageView>(R.id.box9).rotation.toInt() % 360 != 0)
            gameOver = true
        Log.d("check",findViewById<ImageView>(R.id.box1).rotation.toString()+" "
                +findViewById<ImageView>(R.id.box2).rotation.toString()+" "
                +findViewById<ImageView>(R.id.box3).rotation.toString()+" "
                +findViewById<ImageView>(R.id.box4).rotation.toString()+" "
                +findViewById<ImageView>(R.id.box5).rotation.toString()+" "
                +findViewById<ImageView>(R.id.box6).rotation.toString()+" "
                +findViewById<ImageView>(R.id.box7).rotation.toString()+" "
                +findViewById<ImageView>(R.id.box8).rotation.toString()+" "
                +findViewById<ImageView>(R.id.box9).rotation.toString())
        Log.d("check",gameOver.toString())
        // Unsolved: this repeats the background-tap step. Just after actual, flip is true, so this
        // re-spreads the grid for another attempt, provided the lock has cleared.
        if(gameOver)
        {
            if(!isInProgress)
            {
                isInProgress = true
                Handler().postDelayed({
                    isInProgress = false
                },1000)
                if(flip)
                {
                    jumble()
                    flip = false
                }
                else
                {
                    actual()
                    flip = true
                }
            }
        }
        else
        {
            // All nine tiles are upright: the win is recorded in the field, and no further phase
            // is started.
            this.gameOver = true
        }
    }

    fun jumble()
    {
        // Offsets of -50, 0 and 50 px on each axis push the 3x3 grid outward around box5, which
        // does not move; each rotation sign is the reverse of the one actual uses for that tile.
        doRotateAnimation(findViewById<ImageView>(R.id.box1),findViewById<ImageView>(R.id.box1).rotation+45f,-50f,-50f)
        doRotateAnimation(findViewById<ImageView>(R.id.box2),findViewById<ImageView>(R.id.box2).rotation-45f,0f,-50f)
        doRotateAnimation(findViewById<ImageView>(R.id.box3),findViewById<ImageView>(R.id.box3).rotation-45f,50f,-50f)
        doRotateAnimation(findViewById<ImageView>(R.id.box4),findViewById<ImageView>(R.id.box4).rotation+45f,-50f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box5),findViewById<ImageView>(R.id.box5).rotation-45f,0f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box6),findViewById<ImageView>(R.id.box6).rotation-45f,50f,0f)
        doRotateAnimation(findViewById<ImageView>(R.id.box7),findViewById<ImageView>(R.id.box7).rotation+45f,-50f,50f)
        doRotateAnimation(findViewById<ImageView>(R.id.box8),findViewById<ImageView>(R.id.box8).rotation-45f,0f,50f)
        doRotateAnimation(findViewById<ImageView>(R.id.box9),findViewById<ImageView>(R.id.box9).rotation-45f,50f,50f)
    }

    /**
     * Animates translation and rotation together over 500 ms toward absolute targets that the
     * callers work out from the current rotation; a null box is skipped by the safe calls.
     */
    private fun doRotateAnimation(box: ImageView?,toDegree: Float,tx: Float,ty: Float) {
        box?.animate()?.translationX(tx)?.translationY(ty)?.rotation(toDegree)?.setDuration(500)?.start()
    }
}
