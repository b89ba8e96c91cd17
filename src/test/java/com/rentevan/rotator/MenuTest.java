/*
 * Checks each button of the launcher's menu by clicking it and reading the next activity the
 * application started, or null when none was. Store-dependent buttons are tried twice: once with
 * nothing resolving their intent and once after installAppFor() registers an app for it. Sound
 * state is read from prefs() and from the menu's private player field.
 */
package com.rentevan.rotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.rentevan.rotator.activities.ListActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {
    /**
     * Clicks, runs the main looper, and returns the next started intent, null when nothing was
     * started.
     */
    private static Intent tap(Activity menu, int id) {
        click(menu.findViewById(id));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Registers an activity in package store that resolves ACTION_VIEW for exactly this URI, so a
     * resolvability check finds it.
     */
    private static void installAppFor(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void playOpensTheCategoryList() throws Exception {
        Intent next = tap(launch().get(), R.id.play);
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * With checkActivities(true) starting an unresolvable intent fails, so with no store the rate
     * button starts nothing and toasts; once the details URI resolves, it is started.
     */
    @Test
    public void rateOpensTheStorePageOrSaysThereIsNoStore() throws Exception {
        AppCompatActivity menu = launch().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(null, tap(menu, R.id.rate));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        installAppFor("market://details?id=com.rentevan.rotator");
        assertEquals("market://details?id=com.rentevan.rotator", tap(menu, R.id.rate).getDataString());
    }

    /**
     * Share wraps a text/plain intent in a chooser, with the app name as subject and the store
     * link in the text.
     */
    @Test
    public void shareOffersAChooserWithTheStoreLink() throws Exception {
        Intent chooser = tap(launch().get(), R.id.share);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Rotator", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.rentevan.rotator"));
    }

    /**
     * Without activity checks the market search URI is started; with checks on and only the web
     * page resolvable, the button falls back to that page.
     */
    @Test
    public void moreAppsSearchesTheStoreOrOpensTheWebPage() throws Exception {
        AppCompatActivity menu = launch().get();
        assertEquals("market://search?q=pub:mantraSoft", tap(menu, R.id.moreApps).getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installAppFor("https://play.google.com/store/apps/developer?id=mantraSoft");
        assertEquals("https://play.google.com/store/apps/developer?id=mantraSoft",
                tap(menu, R.id.moreApps).getDataString());
    }

    /**
     * Info sets the first-time flag and opens the list, which then starts the tutorial board.
     */
    @Test
    public void infoRestartsTheTutorialThroughTheList() throws Exception {
        prefs().setFirstTime(false);
        Intent next = tap(launch().get(), R.id.info);
        assertTrue(prefs().isFirstTime());
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The privacy policy opens as ACTION_VIEW of a web address.
     */
    @Test
    public void privacyPolicyOpensInABrowser() throws Exception {
        Intent next = tap(launch().get(), R.id.privacyPolicy);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://studio.example/privacy_policy.html", next.getDataString());
    }

    /**
     * Turning sound off stores it, shows sound_off and stops the track; a second launch keeps that
     * state, and turning it on plays a track that the next pause releases.
     */
    @Test
    public void soundTogglesIconAndTrackAndIsKept() throws Exception {
        AppCompatActivity menu = launch().get();
        ImageView sound = menu.findViewById(R.id.sound);

        click(sound);
        assertFalse(prefs().isSoundOn());
        assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertFalse(player(menu).isPlaying());

        ActivityController<? extends AppCompatActivity> again = launch();
        ImageView kept = again.get().findViewById(R.id.sound);
        assertEquals(R.drawable.sound_off, shadowOf(kept.getDrawable()).getCreatedFromResId());
        assertFalse(player(again.get()).isPlaying());
        click(kept);
        assertTrue(prefs().isSoundOn());
        assertEquals(R.drawable.sound_on, shadowOf(kept.getDrawable()).getCreatedFromResId());
        MediaPlayer track = player(again.get());
        assertTrue(track.isPlaying());
        again.pause();
        assertTrue(released(track));
    }
}
