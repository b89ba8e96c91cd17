/*
 * Launches the app as the device's launcher would and checks the first screen: the application
 * class, sound on by default, the menu's eight views shown with a visible area, the logo animation
 * started, the sound-on icon and a playing track.
 */
package com.rentevan.rotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.rentevan.rotator.activities.SplashActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {
    @Test
    public void launcherOpensTheMainMenuWithItsViewsAndTrack() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RotatorApp);
        assertTrue(prefs().isSoundOn());

        AppCompatActivity activity = launch().get();

        assertTrue(activity instanceof SplashActivity);
        StringBuilder shown = new StringBuilder("Started " + activity.getClass().getName() + ", showing");
        for (int id : new int[] {R.id.logo, R.id.sound, R.id.play, R.id.rate, R.id.share, R.id.moreApps,
                R.id.info, R.id.privacyPolicy}) {
            assertTrue(activity.findViewById(id).isShown() && !seen(activity.findViewById(id)).isEmpty());
            shown.append(' ').append(activity.getResources().getResourceEntryName(id));
        }
        assertTrue(activity.findViewById(R.id.logo).getAnimation().hasStarted());
        ImageView sound = activity.findViewById(R.id.sound);
        assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertTrue(player(activity).isPlaying());
        // Prints the activity class and the checked views' entry names to the test output.
        System.out.println(shown);
    }
}
