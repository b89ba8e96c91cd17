/*
 * Runs a tile-rotation puzzle. A level image is cut into square tiles, and each tile is shown
 * turned by a random multiple of 90 degrees plus or minus 45 degrees. The player taps tiles to
 * turn them 90 degrees, while a drag across the screen untwists the grid for a live preview and
 * snaps back on release. Every tap copies the view rotations into initRotations and calls check,
 * which redraws each tile at its current angle and compares the pixels with the source image; a
 * match ends the level. The activity also plays sounds, walks first-time players through a
 * tutorial driven by step, grants coins for a rewarded video ad, and sells coin packs through the
 * billing client.
 */
package com.rentevan.rotator.activities

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.rentevan.rotator.R
import com.rentevan.rotator.getBitmapFromAsset
import com.rentevan.rotator.prefs
import com.rentevan.rotator.rotate

import kotlinx.android.synthetic.main.activity_grid.*

import java.util.Arrays
import java.util.Random

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Four lists share the row-major index NUM_COL * i + j: boxes, allBitmaps, initRotations and
 * initTx. onCreate and startOver rebuild them together, in the same order, before any animation or
 * check reads them.
 */
class GridActivity : AppCompatActivity(), RewardedVideoAdListener, PurchasesUpdatedListener {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var dialog: MaterialDialog
    /**
     * These defaults are overwritten in createBitmaps by the image height and width divided by
     * MIN_BLOCK.
     */
    var NUM_ROW = 3
    var NUM_COL = 4

    /**
     * SIZE is the on-screen side of a tile, and FULL_SIZE is the width of one column cell. SIZE is
     * FULL_SIZE / 1.41 because a square turned 45 degrees spans about 1.41 times its side, so a
     * tilted tile just fits its cell.
     */
    var SIZE = 50F
    var FULL_SIZE = 70F
    /**
     * OFFSET is subtracted from the screen width before the width is split into columns.
     */
    var OFFSET = 50
    /**
     * MIN_BLOCK is the side, in source pixels, of each tile cut from the level image; check also
     * uses it as the step when it redraws tiles.
     */
    var MIN_BLOCK = 80

    lateinit var player: MediaPlayer
    lateinit var rotateSound1: MediaPlayer
    lateinit var rotateSound2: MediaPlayer
    lateinit var rotateSound3: MediaPlayer
    lateinit var cheers: MediaPlayer

    /**
     * boxes holds the tile views row by row; lls holds one horizontal row layout per grid row, and
     * the jumble and preview code animates their heights.
     */
    var boxes: ArrayList<ImageView> = ArrayList()
    var lls: ArrayList<LinearLayout> = ArrayList()
    /**
     * When flip is true, the next doFlip scatters the grid; when it is false, doFlip straightens
     * the grid. Tile taps are ignored while flip is true.
     */
    var flip = true
    /**
     * x and y hold the touch-down point for the drag preview, and -1 means no drag is active.
     */
    var x = -1
    var y = -1
    /**
     * initRotations holds each tile's rotation in the scattered state, meaning its 90-degree
     * multiple plus or minus 45. jumble animates tiles to these values, and actualTo offsets from
     * them.
     */
    var initRotations: ArrayList<Float> = ArrayList()
    /**
     * initTx holds each tile's horizontal offset in the scattered state. jumble fills it, and
     * actualTo scales it down as a drag grows.
     */
    var initTx: ArrayList<Float> = ArrayList()
    lateinit var fullBitmap: Bitmap
    lateinit var mRewardedVideoAd: RewardedVideoAd
    lateinit var extras: Bundle
    lateinit var folderName: String

    lateinit var shimmerLayout: ShimmerFrameLayout
    var id = 0
    var allBitmaps: ArrayList<Bitmap> = ArrayList()
    var difficulty: String = "beginner"
    var currentLevel = 1
    /**
     * gameOver blocks touches and taps once the image is solved. isInProgress locks doFlip for one
     * second. distance is the last drag length in pixels. step is the tutorial stage, and -1 means
     * no tutorial.
     */
    var gameOver = false
    var isInProgress = false
    var distance = 0
    var step = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // These extras go into every rewarded-ad request through AdMobAdapter and ask for G-rated
        // ad content.
        extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd.rewardedVideoAdListener = this
        loadRewardedVideoAd()

        doBillingStuff()

        rotateSound1 = MediaPlayer.create(this, R.raw.rotate1)
        rotateSound2 = MediaPlayer.create(this, R.raw.rotate2)
        rotateSound3 = MediaPlayer.create(this, R.raw.rotate3)
        cheers = MediaPlayer.create(this, R.raw.gameover_cut)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val W = displayMetrics.widthPixels

        // The launching intent must carry extras, because the !! operator throws if they are
        // missing. currentLevel starts at the number of unlocked levels for this id.
        id = intent.extras!!.getInt("id", 0)
        folderName = intent.extras!!.getString("folder", "abstract")!!
        currentLevel = prefs.getUnlockedLevels(id)
        // Values other than 1 to 4 leave difficulty at "beginner". The difficulty string becomes a
        // folder in the asset path that createBitmaps reads.
        when (intent.extras!!.getInt("def_level", 1)) {
            1 -> difficulty = "beginner"
            2 -> difficulty = "easy"
            3 -> difficulty = "intermediate"
            4 -> difficulty = "expert"
        }
        // createBitmaps must run first, because it sets NUM_COL from the image width, and the tile
        // sizes below divide by NUM_COL.
        createBitmaps()

        // The division is integer division, so with a 1080-pixel screen and four columns the
        // result is (1080 - 50) / 4 = 257, giving FULL_SIZE 257 and SIZE about 182.3.
        FULL_SIZE = ((W - OFFSET) / NUM_COL).toFloat()
        SIZE = FULL_SIZE / 1.41f

        drawLayout()

        // On the first run, the tutorial starts at step 0, which shows the animated hand that
        // prompts a swipe.
        if (prefs.isFirstTime()) {
            step = 0
            doStepForFirstTime()
        }

        // A drag anywhere on the root previews the solved arrangement. Its length sets how far
        // every tile untwists, and lifting the finger scatters the tiles again.
        root.setOnTouchListener { _: View?, event: MotionEvent ->
            if (gameOver) return@setOnTouchListener true

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    x = event.x.roundToInt()
                    y = event.y.roundToInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    val x1 = event.x.roundToInt()
                    val y1 = event.y.roundToInt()
                    // The straight-line distance from the touch-down point is used, so the
                    // direction of the drag does not matter.
                    distance =
                            sqrt((abs(x1 - x).toDouble().pow(2.0) + abs(y1 - y).toDouble().pow(2.0))).toInt()
                    // Moves of 10 pixels or less are treated as jitter. Above that, 200 pixels
                    // gives actualTo(20), and anything from 450 pixels up gives actualTo(45),
                    // which is the fully upright, closed-up layout.
                    if (distance > 10) {
                        if (distance < 450) {
                            actualTo(distance / 10)
                        } else {
                            actualTo(45)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    x = -1
                    y = -1
                    // jumble animates the tiles back from wherever the drag left them to their
                    // stored scattered state.
                    if (distance > 10) jumble()
                    // After the first swipe in the tutorial, step becomes 1; jumble then calls
                    // doStepForFirstTime once its 500 ms delay ends.
                    if (step != -1) step = 1
                }
            }
            true
        }

        val rand = Random()
        // The first-time puzzle only randomizes tiles 0 and 5, leaving the rest at 0 degrees, so
        // the tutorial has at most two tiles to fix.
        for (i in boxes.indices) {
            if (prefs.isFirstTime()) {
                if (i == 0 || i == 5) {
                    boxes[i].rotation = (rand.nextInt(4) * 90).toFloat()
                    initRotations.add(boxes[i].rotation)
                } else {
                    initRotations.add(boxes[i].rotation)
                }
            } else {
                boxes[i].rotation = (rand.nextInt(4) * 90).toFloat()
                initRotations.add(boxes[i].rotation)
            }
        }

        // The extra 45 degrees alternates by column: +45 for even j and -45 for odd j. actualTo,
        // actual and check all undo it with the opposite sign.
        for (i in 0 until NUM_ROW) {
            for (j in 0 until NUM_COL) {
                val ang = if (j % 2 == 1) -45f else 45f
                initRotations[NUM_COL * i + j] =
                        initRotations[NUM_COL * i + j] + ang
                initTx.add(0f)
            }
        }

        // flip is still true here, so this call scatters the grid and sets flip to false, which
        // enables tile taps.
        doFlip()

        backButton.setOnClickListener {
            onBackPressed()
        }

        //rotate Coin image
        val rotate = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        )
        // The coin icon spins once every five seconds, forever.
        rotate.duration = 5000
        rotate.repeatCount = Animation.INFINITE
        coinImage.startAnimation(rotate)


        coinText.text = prefs.coins.toString()

        //click listener to coinlayout
        ll.setOnClickListener {
            showBuyLayout()
        }

        hint.setOnClickListener(HintClickListener(this))
        menu.setOnClickListener(MenuClickListener(this))
    }

    /**
     * Advances the first-time tutorial according to step. Step 0 shows the swipe hand, step 1
     * pulses every tile that is not yet upright, and step 2 hides the hint and records that the
     * tutorial is done.
     */
    private fun doStepForFirstTime() {
        when (step) {
            0 -> {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val W = displayMetrics.widthPixels

                fHand.visibility = View.VISIBLE
                fText.visibility = View.VISIBLE

                // The hand slides W - 100 pixels to the right over two seconds and repeats until
                // step 1 clears it.
                val move = TranslateAnimation(0f, (W - 100).toFloat(), 0f, 0f)
                move.duration = 2000
                move.repeatCount = Animation.INFINITE
                fHand.startAnimation(move)
            }
            1 -> {
                fText.text = "tap the tile to rotate \n .. and swipe to check"
                fHand.clearAnimation()
                fHand.visibility = View.GONE
                val spulse = ScaleAnimation(
                        1f,
                        1.1f,
                        1f,
                        1.1f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                )
                spulse.duration = 1000
                spulse.repeatCount = Animation.INFINITE
                for (i in 0 until NUM_ROW) {
                    for (j in 0 until NUM_COL) {
                        val ang = if (j % 2 == 0) -45f else 45f
                        boxes[NUM_COL * i + j].clearAnimation()
                        // Undoing the column tilt gives the tile's 90-degree multiple. For
                        // example, an even-column tile at 225 degrees gives (225 - 45) % 360 =
                        // 180, so it pulses; a tile at 405 degrees gives 0, so it does not.
                        val r = (boxes[NUM_COL * i + j].rotation.toInt() + ang.toInt()) % 360
                        if (r != 0) {
                            boxes[NUM_COL * i + j].startAnimation(spulse)
                        }
                    }
                }
            }
            // check moves to this step on a solve while the tutorial is at step 1; step returns to
            // -1 so no further tutorial hooks fire.
            2 -> {
                step = -1
                fText.visibility = View.GONE
                prefs.setFirstTime(false)
            }
        }
    }

    /**
     * Handles a level pick, where pos is 0-based. Only levels below the unlocked count can be
     * chosen, so with 3 unlocked levels, positions 0 to 2 restart the board at levels 1 to 3.
     */
    fun clickListner(pos: Int) {
        if (pos < prefs.getUnlockedLevels(id)) {
            currentLevel = pos + 1
            startOver()
            dialog.dismiss()
        } else {
            Toast.makeText(this, "Complete other levels to Unlock.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Toggles between the scattered and straight layouts. Calls made within one second of the last
     * one are dropped, because the animations run for 300 to 500 ms.
     */
    private fun doFlip() {
        if (isInProgress) return
        isInProgress = true
        Handler().postDelayed({ isInProgress = false }, 1000L)

        if (flip) {
            jumble()
            flip = false
        } else {
            actual()
            flip = true
        }
    }

    /**
     * isJumbling is true for the 500 ms that jumble's tile animation takes, and tile taps are
     * ignored during that time.
     */
    var isJumbling = false

    /**
     * Animates every tile to its stored scattered rotation, spreads the columns apart and grows
     * each row from SIZE to FULL_SIZE, so the tilted tiles have room. The horizontal offsets are
     * also saved in initTx for the drag preview.
     */
    private fun jumble() {
        isJumbling = true
        val size = FULL_SIZE - SIZE
        // The row layout packs tiles SIZE apart, and these offsets widen the pitch to FULL_SIZE.
        // With four columns and FULL_SIZE - SIZE near 74.7, the offsets are about -112, -37, 37
        // and 112 pixels.
        val space = -(NUM_COL * FULL_SIZE - NUM_COL * SIZE) / 2
        for (i in 0 until NUM_ROW) {
            for (j in 0 until NUM_COL) {
                doRotateAnimation(boxes[NUM_COL * i + j], initRotations[NUM_COL * i + j], size / 2 + space + j * size, 0f)
                initTx[NUM_COL * i + j] = size / 2 + space + j * size
            }
        }

        // Row heights are animated through layoutParams, because the rows wrap their content and
        // must grow for the tilted tiles.
        val valueAnimator = ValueAnimator.ofInt(SIZE.toInt(), FULL_SIZE.toInt()).setDuration(300)
        valueAnimator.addUpdateListener { valueAnimator1: ValueAnimator ->
            val pos = valueAnimator1.animatedValue as Int
            for (i in lls.indices) {
                lls[i].layoutParams.height = pos
                lls[i].requestLayout()
            }
        }
        val animatorSet = AnimatorSet()
        animatorSet.play(valueAnimator)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.start()
        // This delay matches the 500 ms tile animation, so taps are accepted again, and the
        // tutorial advances, only after the tiles have settled.
        Handler().postDelayed({
            isJumbling = false
            if (step == 1) {
                doStepForFirstTime()
            }
        }, 500L)
    }

    /**
     * Sets tiles directly, without animation, to a point between scattered (dist 0) and straight
     * (dist 45). Each tile's rotation moves dist degrees toward its 90-degree multiple, and its
     * offset and the row heights shrink in proportion.
     */
    private fun actualTo(dist: Int) {
        for (i in 0 until NUM_ROW) {
            for (j in 0 until NUM_COL) {
                val ang = (if (j % 2 == 0) -dist else dist).toFloat()
                val box = boxes[NUM_COL * i + j]
                box.rotation = initRotations[NUM_COL * i + j] + ang
                // The offset scales linearly: at dist 15 a tile keeps two thirds of its scattered
                // offset, and at dist 45 it is centred.
                box.translationX = (initTx[NUM_COL * i + j] * (45 - dist)) / 45
                box.translationY = 0f
            }
        }
        for (i in lls.indices) {
            val divider = (FULL_SIZE - SIZE) / 45
            // The height runs from FULL_SIZE at dist 0 down to SIZE at dist 45.
            lls[i].layoutParams.height = ((divider * (45 - dist)).roundToInt() + SIZE).roundToInt()
            lls[i].requestLayout()
        }
    }

    /**
     * Animates every tile out of its 45-degree tilt and back to centre, then shrinks the rows to
     * SIZE. This is the solved-looking layout, and tile taps stay disabled once flip is true.
     */
    private fun actual() {
        for (i in 0 until NUM_ROW) {
            for (j in 0 until NUM_COL) {
                val ang = if (j % 2 == 0) -45f else 45f
                val box = boxes[NUM_COL * i + j]
                doRotateAnimation(box, box.rotation + ang, 0f, 0f)
            }
        }
        val valueAnimator = ValueAnimator.ofInt(FULL_SIZE.toInt(), SIZE.toInt()).setDuration(300)
        valueAnimator.addUpdateListener { valueAnimator1: ValueAnimator ->
            val pos = valueAnimator1.animatedValue as Int
            for (i in lls.indices) {
                lls[i].layoutParams.height = pos
                lls[i].requestLayout()
            }
        }
        val animatorSet = AnimatorSet()
        animatorSet.play(valueAnimator)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.start()
    }


    /**
     * Rebuilds the image from the tiles at their current angles and compares it pixel for pixel
     * with the level image. The level is solved only when every tile's untilted rotation
     * reproduces its original pixels.
     */
    private fun check() {
        val drawBitmap = Bitmap.createBitmap(fullBitmap.width, fullBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(drawBitmap)
        val p = Paint()

        for (i in 0 until NUM_ROW) {
            for (j in 0 until NUM_COL) {
                var b = allBitmaps[NUM_COL * i + j]
                val ang = if (j % 2 == 0) -45f else 45f
                // The view rotation includes the column tilt, so the opposite sign is added to
                // recover the 90-degree multiple before the tile bitmap is turned.
                b = b.rotate(boxes[NUM_COL * i + j].rotation + ang)
                canvas.drawBitmap(b, j.toFloat() * MIN_BLOCK, i.toFloat() * MIN_BLOCK, p)
            }
        }

        val populated = IntArray(fullBitmap.width * fullBitmap.height)
        val finalImage = IntArray(drawBitmap.width * drawBitmap.height)
        fullBitmap.getPixels(populated, 0, fullBitmap.width, 0, 0, fullBitmap.width, fullBitmap.height)
        drawBitmap.getPixels(finalImage, 0, drawBitmap.width, 0, 0, drawBitmap.width, drawBitmap.height)

        // The comparison is exact, so any single differing pixel leaves the level unsolved.
        if (Arrays.equals(populated, finalImage)) {
            Log.d("check", "its same")
            actual()
            gameOver = true

            if (step == 1) {
                step = 2
                doStepForFirstTime()
            }

            if (prefs.isSoundOn())
                cheers.start()

            val params = Bundle()
            params.putString("level", currentLevel.toString())
            params.putString("level_name", folderName)
            params.putString("difficulty", difficulty)
            firebaseAnalytics.logEvent("level_end", params)

            // After two full turns of the grid over two seconds, CheckRunnable runs with this
            // activity.
            shimmerLayout.animate().rotationBy(360f * 2).setDuration(2000).withEndAction(CheckRunnable(this)).start()
        }
    }

    /**
     * Every tile move animates over 500 ms, which is the same delay jumble uses before accepting
     * taps.
     */
    private fun doRotateAnimation(box: ImageView?, toDegree: Float, tx: Float, ty: Float) {
        box?.animate()
                ?.translationX(tx)
                ?.translationY(ty)
                ?.rotation(toDegree)
                ?.setDuration(500)
                ?.start()
    }

    /**
     * Builds the grid in code: a vertical layout of NUM_ROW horizontal rows, each holding NUM_COL
     * tiles, wrapped in a ShimmerFrameLayout and added to the root RelativeLayout. Tiles are
     * appended row by row, so boxes lines up with allBitmaps.
     */
    private fun drawLayout() {
        val root = LinearLayout(this)
        val rootParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        root.layoutParams = rootParams
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        root.weightSum = NUM_ROW.toFloat()
        // Clipping is turned off at each level so that rotated and shifted tiles can draw outside
        // their row bounds.
        root.clipChildren = false
        root.clipToPadding = false

        for (i in 0 until NUM_ROW) {
            val ll = LinearLayout(this)

            val llParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            ll.layoutParams = llParams
            ll.orientation = LinearLayout.HORIZONTAL
            ll.weightSum = NUM_COL.toFloat()
            ll.gravity = Gravity.CENTER

            ll.clipChildren = false
            ll.clipToPadding = false

            for (j in 0 until NUM_COL) {

                val box = ImageView(this)

                // Tiles start at SIZE square. jumble changes only row heights and translations,
                // never this size.
                val params = LinearLayout.LayoutParams(SIZE.toInt(), SIZE.toInt())

                box.layoutParams = params
                box.adjustViewBounds = true
                box.scaleType = ImageView.ScaleType.FIT_CENTER
                box.setImageBitmap(allBitmaps[NUM_COL * i + j])
                // A tap turns the tile 90 degrees clockwise only when the grid is scattered,
                // unsolved and not mid-animation. It then records all rotations and checks for a
                // solve.
                box.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (flip || gameOver || isJumbling) return
                        if (prefs.isSoundOn()) {
                            when (Random().nextInt(3)) {
                                0 -> rotateSound1.start()
                                1 -> rotateSound2.start()
                                2 -> rotateSound3.start()
                            }
                        }

                        // The rotation keeps growing, for example 45, 135, 225, 315 and then 405.
                        // Only its value modulo 360 matters to check and to the tutorial.
                        box.rotation = box.rotation + 90
                        updateAllRotations()
                        if (step == 1) {
                            doStepForFirstTime()
                        }
                    }

                })

                boxes.add(box)
                ll.addView(box)
            }

            root.addView(ll)
            lls.add(ll)
        }

        // Shimmer auto-start is off, so the layout looks static until something starts it.
        shimmerLayout = ShimmerFrameLayout(this)

        val shimmerParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        shimmerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        shimmerLayout.layoutParams = shimmerParams

        val shimmer = Shimmer.AlphaHighlightBuilder()
                .setHighlightAlpha(1f)
                .setBaseAlpha(1f)
                .setDuration(500)
                .setRepeatMode(ValueAnimator.REVERSE)
                .setAutoStart(false)
                .build()
        shimmerLayout.setShimmer(shimmer)

        shimmerLayout.addView(root)

        val rootCover: RelativeLayout = findViewById(R.id.root)
        rootCover.addView(shimmerLayout)
    }

    /**
     * Makes the tapped angles the new scattered state, so a later jumble or drag starts from them,
     * and then tests for a solve.
     */
    fun updateAllRotations() {
        for (i in boxes.indices) {
            initRotations[i] = boxes[i].rotation
        }
        check()
    }

    /**
     * Loads folderName/difficulty/currentLevel.png and slices it into MIN_BLOCK squares row by
     * row. A 320 by 240 image gives 4 columns and 3 rows, and any leftover strip narrower than 80
     * pixels is not cut into a tile.
     */
    private fun createBitmaps() {
        fullBitmap = getBitmapFromAsset(this, "$folderName/$difficulty/$currentLevel.png")
        val WIDTH = fullBitmap.width
        val HEIGHT = fullBitmap.height

        NUM_ROW = HEIGHT / MIN_BLOCK
        NUM_COL = WIDTH / MIN_BLOCK

        for (i in 0 until NUM_ROW) {
            for (j in 0 until NUM_COL) {
                val b = Bitmap.createBitmap(
                        fullBitmap,
                        j * MIN_BLOCK,
                        i * MIN_BLOCK,
                        MIN_BLOCK,
                        MIN_BLOCK
                )
                allBitmaps.add(b)
            }
        }

        val sample: ImageView = findViewById(R.id.sample)
        sample.setImageBitmap(fullBitmap)
    }

    /**
     * Resets all per-board state, then repeats the onCreate setup for currentLevel. The lists must
     * be cleared first, because the setup code appends to them.
     */
    fun startOver() {
        boxes.clear()
        lls.clear()
        flip = true
        isInProgress = false
        gameOver = false
        x = -1
        y = -1
        distance = 0
        initRotations.clear()
        initTx.clear()
        allBitmaps.clear()

        val rootCover: RelativeLayout = findViewById(R.id.root)
        // The previous grid is removed before drawLayout adds a new shimmerLayout, so only one
        // board is ever attached.
        rootCover.removeView(shimmerLayout)


        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val W = displayMetrics.widthPixels

        createBitmaps()

        FULL_SIZE = ((W - OFFSET) / NUM_COL).toFloat()
        SIZE = FULL_SIZE / 1.41f

        drawLayout()

        // Unlike onCreate, every tile is randomized here, even during the tutorial.
        val rand = Random()
        for (i in boxes.indices) {
            boxes[i].rotation = (rand.nextInt(4) * 90).toFloat()
            initRotations.add(boxes[i].rotation)
        }

        for (i in 0 until NUM_ROW) {
            for (j in 0 until NUM_COL) {
                val ang = if (j % 2 == 1) -45f else 45f
                initRotations[NUM_COL * i + j] =
                        initRotations[NUM_COL * i + j] + ang
                initTx.add(0f)
            }
        }

        doFlip()

        val shimmer = Shimmer.AlphaHighlightBuilder()
                .setHighlightAlpha(1f)
                .setBaseAlpha(1f)
                .setDuration(500)
                .setRepeatMode(ValueAnimator.REVERSE)
                .setAutoStart(false)
                .build()
        shimmerLayout.setShimmer(shimmer)
        shimmerLayout.stopShimmer()
    }

    //////////////////////////////video reward ad
    private fun loadRewardedVideoAd() {
        // Ad requests carry the G-rating extras built in onCreate.
        mRewardedVideoAd.loadAd(
                getString(R.string.reward_ad_unit_id),
                AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
        )
    }

    override fun onRewardedVideoAdLeftApplication() {}
    /**
     * A new ad is loaded after each close, so the watch-ad button can offer another one.
     */
    override fun onRewardedVideoAdClosed() {
        loadRewardedVideoAd()
    }

    /**
     * Credits one coin per tile, so a 4 by 3 grid gives 12 coins, and refreshes the balance. It
     * also shows double that amount on sCoinText and disables doubleReward, so the reward cannot
     * be doubled again.
     */
    override fun onRewarded(p0: RewardItem?) {
        prefs.addCoins(NUM_COL * NUM_ROW)
        findViewById<TextView>(R.id.coinText).text = prefs.coins.toString()
        findViewById<TextView>(R.id.sCoinText).text = "+ " + (2 * NUM_COL * NUM_ROW).toString()
        findViewById<ImageView>(R.id.doubleReward).isEnabled = false
    }


    override fun onRewardedVideoAdFailedToLoad(p0: Int) {}
    override fun onRewardedVideoAdLoaded() {}
    override fun onRewardedVideoAdOpened() {}
    override fun onRewardedVideoStarted() {}
    override fun onRewardedVideoCompleted() {}


    //billing Stuff starts
    lateinit var billingClient: BillingClient
    var isBillingClientConnected = false
    lateinit var p1SkuDetails: SkuDetails
    lateinit var p2SkuDetails: SkuDetails
    lateinit var p3SkuDetails: SkuDetails
    lateinit var p4SkuDetails: SkuDetails
    val SKU_CODE_1 = "purchase_type_1"
    val SKU_CODE_2 = "purchase_type_2"
    val SKU_CODE_3 = "purchase_type_3"
    val SKU_CODE_4 = "purchase_type_4"

    /**
     * Maps a coin amount to its product details; amounts other than 100, 200, 500 and 1000 fall
     * back to the first product. The purchase flow is launched only after the billing client
     * reports a connection.
     */
    private fun buyCoins(type: Int) {
        val skuDetails = when(type) {
            100 -> p1SkuDetails
            200 -> p2SkuDetails
            500 -> p3SkuDetails
            1000 -> p4SkuDetails
            else -> p1SkuDetails
        }
        if (!isBillingClientConnected) return
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
        billingClient.launchBillingFlow(this, flowParams)
    }

    /**
     * The listener passed to startConnection receives the setup result. Purchase results arrive in
     * onPurchasesUpdated, because this activity is registered as the purchases listener.
     */
    private fun doBillingStuff() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        billingClient.startConnection(BillingSetupListener(this))
    }

    /**
     * Credits coins for each completed purchase by product code and updates the balance, then
     * consumes the purchase so the same coin pack can be bought again.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (i in purchases.indices) {
                // Pending purchases are skipped here and credit nothing in this call.
                if (purchases[i].purchaseState != Purchase.PurchaseState.PURCHASED) continue
                when (purchases[i].sku) {
                    SKU_CODE_1 -> {
                        prefs.addCoins(100)
                        findViewById<TextView>(R.id.coinText).text = prefs.coins.toString()
                        val consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchases[i].purchaseToken)
                                .setDeveloperPayload(purchases[i].developerPayload)
                                .build()
                        billingClient.consumeAsync(consumeParams, ConsumeListener)
                    }
                    SKU_CODE_2 -> {
                        prefs.addCoins(200)
                        findViewById<TextView>(R.id.coinText).text = prefs.coins.toString()
                        val consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchases[i].purchaseToken)
                                .setDeveloperPayload(purchases[i].developerPayload)
                                .build()
                        billingClient.consumeAsync(consumeParams, ConsumeListener)
                    }
                    SKU_CODE_3 -> {
                        prefs.addCoins(500)
                        findViewById<TextView>(R.id.coinText).text = prefs.coins.toString()
                        val consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchases[i].purchaseToken)
                                .setDeveloperPayload(purchases[i].developerPayload)
                                .build()
                        billingClient.consumeAsync(consumeParams, ConsumeListener)
                    }
                    SKU_CODE_4 -> {
                        prefs.addCoins(1000)
                        findViewById<TextView>(R.id.coinText).text = prefs.coins.toString()
                        val consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchases[i].purchaseToken)
                                .setDeveloperPayload(purchases[i].developerPayload)
                                .build()
                        billingClient.consumeAsync(consumeParams, ConsumeListener)
                    }
                }
            }
        }
    }

    /**
     * Shows a bottom sheet with one watch-ad button and four coin-pack buttons. Each pack button
     * passes its coin amount to buyCoins.
     */
    fun showBuyLayout() {

        val view = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
                R.layout.buy_dialog,
                horizontalPadding = false
        )

        val base = view.getCustomView()
        val watchAd = base.findViewById<ImageView>(R.id.watchAd)
        val buy1 = base.findViewById<ImageView>(R.id.buy1)
        val buy2 = base.findViewById<ImageView>(R.id.buy2)
        val buy3 = base.findViewById<ImageView>(R.id.buy3)
        val buy4 = base.findViewById<ImageView>(R.id.buy4)

        watchAd.setOnClickListener {
            // The ad can only be shown once it has finished loading; otherwise a toast tells the
            // player no video is available.
            if (mRewardedVideoAd.isLoaded) {
                mRewardedVideoAd.show()
            } else {
                Toast.makeText(
                        this,
                        "Video Ad is not available right now.",
                        Toast.LENGTH_SHORT
                ).show()
            }
        }

        buy1.setOnClickListener {
            buyCoins(100)
        }

        buy2.setOnClickListener {
            buyCoins(200)
        }

        buy3.setOnClickListener {
            buyCoins(500)
        }

        buy4.setOnClickListener {
            buyCoins(1000)
        }

        view.cornerRadius(16f)

        view.show()
    }

    /**
     * A new background player is created on every resume, because onPause releases the previous
     * one. It loops at 30% volume and plays only when sound is on.
     */
    override fun onResume() {
        super.onResume()
        player = MediaPlayer.create(this, R.raw.background)
        player.isLooping = true
        player.setVolume(0.3f, 0.3f)
        if (prefs.isSoundOn())
            player.start()

        mRewardedVideoAd.resume(this)
    }

    /**
     * The player is stopped when sound is on and is always released, so onResume must create a
     * fresh one.
     */
    override fun onPause() {
        super.onPause()
        if (prefs.isSoundOn()) {
            if (player.isPlaying)
                player.stop()
        }
        player.release()

        mRewardedVideoAd.pause(this)
    }

    /**
     * The tap and win sounds and the ad instance live for the whole activity, so they are released
     * only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        rotateSound1.release()
        rotateSound2.release()
        rotateSound3.release()
        cheers.release()
        mRewardedVideoAd.destroy(this)
    }
}
