package com.rentevan.rotator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.rentevan.rotator.activities.GridActivity;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void allowMediaAndStartAsANewInstall() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // The app caches its first Prefs for the process, and Robolectric runs many tests in one.
        prefs().getPrefs().edit().clear().commit();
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

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The part of the view that is drawn on screen, empty when none is. */
    protected static Rect seen(View view) {
        Rect seen = new Rect();
        return view.getGlobalVisibleRect(seen) ? seen : new Rect();
    }

    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static Prefs prefs() {
        return RotatorAppKt.getPrefs();
    }

    /** Opens the board as ListActivity does, with the tutorial over unless firstTime, tiles ready to tap. */
    protected static GridActivity board(String folder, int defLevel, int id, boolean firstTime) {
        GridActivity activity = boardController(folder, defLevel, id, firstTime).get();
        idleFor(600);
        return activity;
    }

    protected static ActivityController<GridActivity> boardController(String folder, int defLevel, int id,
            boolean firstTime) {
        prefs().setFirstTime(firstTime);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class)
                .putExtra("name", "Abstract Artworks").putExtra("folder", folder)
                .putExtra("def_level", defLevel).putExtra("id", id);
        return Robolectric.buildActivity(GridActivity.class, intent).setup();
    }

    /** Quarter turns that tile i still needs to match the picture. */
    protected static int turnsLeft(GridActivity board, int i) {
        float offset = i % board.getNUM_COL() % 2 == 0 ? -45f : 45f;
        int r = ((int) (board.getBoxes().get(i).getRotation() + offset) % 360 + 360) % 360;
        return (4 - r / 90) % 4;
    }

    /** Taps tile 0 to `short0` quarter turns short of the picture, then every other tile into place. */
    protected static void solve(GridActivity board, int short0) {
        for (int i = 0; i < board.getBoxes().size(); i++) {
            int taps = i == 0 ? (turnsLeft(board, 0) + 4 - short0) % 4 : turnsLeft(board, i);
            for (int t = 0; t < taps; t++) click(board.getBoxes().get(i));
        }
    }

    protected static MediaPlayer player(Object activity) throws Exception {
        Field field = activity.getClass().getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    protected static boolean released(MediaPlayer player) {
        return shadowOf(player).getState() == State.END;
    }
}
