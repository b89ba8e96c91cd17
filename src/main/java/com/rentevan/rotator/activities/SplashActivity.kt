/*
 * Runs the start screen: it spins the logo endlessly, and each button plays a short click and then
 * performs its action, such as opening the level list, opening the store, sharing, or toggling
 * sound. Two players are involved. The click player lives from onCreate to onDestroy. The looping
 * background player is rebuilt in every onResume and released in every onPause. The saved sound
 * preference decides whether either one plays.
 */
package com.rentevan.rotator.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.rentevan.rotator.R
import com.rentevan.rotator.prefs

class SplashActivity : AppCompatActivity() {
    /**
     * Short click effect, created once in onCreate and released only in onDestroy, so every button
     * listener can use it.
     */
    lateinit var clickSound: MediaPlayer
    /**
     * Looping background music, assigned in onResume; the sound toggle reads it, so it relies on
     * onResume having run before any click.
     */
    lateinit var player: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        clickSound = MediaPlayer.create(this, R.raw.rotate3)
        clickSound.isLooping = false
        clickSound.setVolume(100.0f, 100.0f)

        // The speaker icon is set from the saved preference at start, so it shows the right state
        // before any toggle.
        if (prefs.isSoundOn())
            findViewById<ImageView>(R.id.sound).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sound_on))
        else
            findViewById<ImageView>(R.id.sound).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sound_off))

        // A pivot at 0.5 of the view's own width and height spins the logo about its centre, one
        // full turn every 2000 ms, repeated without end.
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 2000
        rotate.repeatCount = Animation.INFINITE
        findViewById<ImageView>(R.id.logo).startAnimation(rotate)

        // Each button checks the sound preference at click time, so a toggle affects the click
        // sound straight away.
        findViewById<ImageView>(R.id.play).setOnClickListener {
            if (prefs.isSoundOn())
                clickSound.start()
            startActivity(Intent(this, ListActivity::class.java))
        }

        findViewById<ImageView>(R.id.rate).setOnClickListener {
            if (prefs.isSoundOn())
                clickSound.start()
            // The market scheme targets an installed store app with this app's package id; if no
            // activity handles it, a toast is shown instead.
            val uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(goToMarket)
            }
            catch (e:ActivityNotFoundException) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
            }
        }

        findViewById<ImageView>(R.id.share).setOnClickListener {
            if (prefs.isSoundOn())
                clickSound.start()
            // Any failure while building or launching the share chooser is only printed, so the
            // tap then shows nothing.
            try
            {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                val shareMessage = "\nLet me recommend you this application\n\n"
                // The body is the greeting followed by the web store page for this package, so
                // recipients without the store app can still open it.
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + "https://play.google.com/store/apps/details?id=$packageName" + " \n\n")
                startActivity(Intent.createChooser(shareIntent, "Choose One"))
            }
            catch(e: Exception) { e.printStackTrace() }
        }

        findViewById<ImageView>(R.id.moreApps).setOnClickListener {
            if (prefs.isSoundOn())
                clickSound.start()
            // The store app's publisher search is tried first; without a handler, the same
            // publisher page is opened over https in a browser.
            val uri = Uri.parse("market://search?q=pub:" + "mantraSoft")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=" + "mantraSoft")))
            }
        }

        findViewById<ImageView>(R.id.info).setOnClickListener {
            if (prefs.isSoundOn())
                clickSound.start()
            // The first-time flag is set back to true before the list is launched, so the list
            // screen reads it as set.
            prefs.setFirstTime(true)
            startActivity(Intent(this, ListActivity::class.java))
        }

        findViewById<TextView>(R.id.privacyPolicy).setOnClickListener {
            if (prefs.isSoundOn())
                clickSound.start()
            val browse = Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/privacy_policy.html"))
            startActivity(browse)
        }

        findViewById<ImageView>(R.id.sound).setOnClickListener {
            // The flag is saved before the branch, so the icon and playback follow the new value.
            // Turning sound on releases the old player and starts a new looping one at 0.3 volume.
            prefs.setSoundOn(!prefs.isSoundOn())
            if (prefs.isSoundOn()) {
                findViewById<ImageView>(R.id.sound).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sound_on))
                player.release()
                player = MediaPlayer.create(this, R.raw.background)
                player.isLooping = true
                player.setVolume(0.3f, 0.3f)
                player.start()
            }
            else {
                findViewById<ImageView>(R.id.sound).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sound_off))
                if (player.isPlaying)
                    player.stop()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A fresh player is created on each resume because onPause released the last one; it
        // exists even with sound off, so onPause and the toggle always have a player to stop or
        // release.
        player = MediaPlayer.create(this, R.raw.background)
        player.isLooping = true
        player.setVolume(0.3f, 0.3f)
        if (prefs.isSoundOn())
            player.start()
    }

    override fun onPause() {
        super.onPause()
        // Released here because onResume builds a fresh player rather than restarting this one.
        if (prefs.isSoundOn())
            if (player.isPlaying)
                player.stop()
        // Release runs whatever the sound setting, since onResume created a player either way.
        player.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        clickSound.release()
    }
}
