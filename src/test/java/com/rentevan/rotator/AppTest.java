package com.rentevan.rotator;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part: Robolectric plays no audio unless it is told each sound's length. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void allowMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the activity that the manifest's launcher intent resolves to, as the device would. */
    protected static ActivityController<? extends AppCompatActivity> launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends AppCompatActivity> type =
                (Class<? extends AppCompatActivity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, main.setClassName(info.activityInfo.packageName, info.activityInfo.name))
                .setup();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static MediaPlayer player(Object activity) throws Exception {
        Field field = activity.getClass().getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }
}
