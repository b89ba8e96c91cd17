/*
 * Drives GridActivity boards and the 3 by 3 MainActivity board through Robolectric, checking how
 * tiles turn, spread and join, what solving pays and unlocks, and how hints, menus, the tutorial
 * and the music track behave. Tests open levels with board(), bring tiles to their matched angle
 * with solve() and turnsLeft(), and read and set the stored coins, unlocked levels and first-time
 * flag, which all activities share, through prefs(). Preferences are cleared before each test, so
 * the balance starts at 100 unless a test sets it.
 */
package com.rentevan.rotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.rentevan.rotator.activities.GridActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BoardTest extends AppTest {
    /**
     * Each call presses at x 4, y 300 and moves right by dx without lifting, so dx is always
     * measured from x 4 and the tiles stay dragged until release().
     */
    private static void drag(View root, int dx) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 4 + dx, 300, 0));
    }

    /**
     * Lifts at the press point, ending the drag.
     */
    private static void release(View root) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 4, 300, 0));
    }

    /**
     * With level 3 of category 2 unlocked, the board opens on level 3: a 320 by 320 sample and 16
     * tiles, each a whole number of quarter turns from 45 degrees in even columns or -45 in odd
     * ones, with at least one tile spread sideways.
     */
    @Test
    public void levelLoadsTheHighestUnlockedPictureCutIntoSpreadTiles() {
        prefs().setUnlockedLevels(2, 3);
        GridActivity board = board("abstract", 2, 2, false);

        assertEquals(3, board.getCurrentLevel());
        Bitmap sample = ((BitmapDrawable) ((ImageView) board.findViewById(R.id.sample)).getDrawable()).getBitmap();
        assertEquals(320, sample.getWidth());
        assertEquals(320, sample.getHeight());
        assertEquals(16, board.getBoxes().size());
        boolean spread = false;
        for (int i = 0; i < 16; i++) {
            // i % 4 is the column on this 4-column board; tile 5, in column 1, must sit at -45
            // plus a multiple of 90.
            float offset = i % 4 % 2 == 0 ? 45f : -45f;
            assertEquals(0, (int) (board.getBoxes().get(i).getRotation() - offset) % 90);
            spread |= board.getBoxes().get(i).getTranslationX() != 0f;
        }
        assertTrue(spread);
    }

    /**
     * A tap adds exactly 90 degrees and plays a rotate sound; solve(board, 1) leaves only tile 0 a
     * quarter short, so the game ends on that last tap and not before.
     */
    @Test
    public void tapTurnsATileAQuarterWithAClickAndTheCheckNeedsEveryTile() {
        GridActivity board = board("abstract", 1, 1, false);
        ImageView tile = board.getBoxes().get(0);
        float before = tile.getRotation();

        click(tile);

        assertEquals(before + 90f, tile.getRotation(), 0f);
        assertTrue(board.rotateSound1.isPlaying() || board.rotateSound2.isPlaying() || board.rotateSound3.isPlaying());
        solve(board, 1);
        assertFalse(board.getGameOver());
        click(tile);
        assertTrue(board.getGameOver());
    }

    /**
     * A 200 px drag turns tile 0 back 20 degrees from its spread angle, a 600 px drag brings its
     * offset to 0, and release restores both the spread angle and the offset within 600 ms.
     */
    @Test
    public void dragTurnsTilesTowardThePictureAndReleaseSpreadsThem() {
        GridActivity board = board("abstract", 1, 1, false);
        View root = board.findViewById(R.id.root);
        ImageView even = board.getBoxes().get(0);
        float spreadRotation = even.getRotation();

        drag(root, 200);
        assertEquals(spreadRotation - 20f, even.getRotation(), 0f);
        drag(root, 600);
        assertEquals(0f, even.getTranslationX(), 0f);
        release(root);
        idleFor(600);

        assertEquals(spreadRotation, even.getRotation(), 0f);
        assertNotEquals(0f, even.getTranslationX(), 0f);
    }

    /**
     * Solving level 1 of category 7 plays the cheer at once; after 2.5 s the overlay shows a
     * reward of 12, the balance goes from 100 to 112, level 2 unlocks and a level_end log line is
     * written.
     */
    @Test
    public void solvingShowsTheOverlayPaysAndUnlocksTheNextLevel() {
        ShadowLog.clear();
        GridActivity board = board("animal", 1, 7, false);

        solve(board, 0);
        assertTrue(board.cheers.isPlaying());
        idleFor(2500);

        assertEquals(View.VISIBLE, board.findViewById(R.id.successLayout).getVisibility());
        assertEquals("1", text(board.findViewById(R.id.sLevel)));
        assertEquals("+ 12", text(board.findViewById(R.id.sCoinText)));
        assertEquals("112", text(board.findViewById(R.id.coinText)));
        assertEquals(2, prefs().getUnlockedLevels(7));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("level_end")));
    }

    /**
     * Restart replays level 1 with the game reopened; continue after a second solve moves to level
     * 2 and hides the overlay.
     */
    @Test
    public void continuePlaysTheNextLevelAndRestartTheSameOne() {
        GridActivity board = board("abstract", 1, 1, false);
        solve(board, 0);
        idleFor(2500);

        click(board.findViewById(R.id.sRestart));
        idleFor(600);
        assertEquals(1, board.getCurrentLevel());
        assertFalse(board.getGameOver());
        solve(board, 0);
        idleFor(2500);
        click(board.findViewById(R.id.continue_image));

        assertEquals(2, board.getCurrentLevel());
        assertEquals(View.INVISIBLE, board.findViewById(R.id.successLayout).getVisibility());
    }

    /**
     * Solving a level below the highest unlocked one leaves the count as it was, both at the start
     * and after a replay chosen from the level menu; continue from level 25 finishes the activity.
     */
    @Test
    public void replayingUnlocksNothingAndLevel25IsTheLast() {
        prefs().setUnlockedLevels(1, 25);
        GridActivity board = board("abstract", 1, 1, false);
        solve(board, 0);
        idleFor(2500);
        assertEquals(25, prefs().getUnlockedLevels(1));

        prefs().setUnlockedLevels(1, 3);
        click(board.findViewById(R.id.menu));
        click(((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.menuList)).getChildAt(0));
        idleFor(600);
        solve(board, 0);
        idleFor(2500);
        assertEquals(3, prefs().getUnlockedLevels(1));

        board.setCurrentLevel(25);
        click(board.findViewById(R.id.continue_image));
        assertTrue(board.isFinishing());
    }

    /**
     * The first tap pays the 12 again, giving + 24 and 124, and disables the button; performClick
     * still reaches the listener when disabled, and this second reward finds no loaded video.
     */
    @Test
    public void doubleRewardPaysAgainOnceAndNeedsALoadedVideo() {
        GridActivity board = board("abstract", 1, 1, false);
        solve(board, 0);
        idleFor(2500);
        View doubleReward = board.findViewById(R.id.doubleReward);

        doubleReward.performClick();

        assertEquals("+ 24", text(board.findViewById(R.id.sCoinText)));
        assertEquals("124", text(board.findViewById(R.id.coinText)));
        assertFalse(doubleReward.isEnabled());
        doubleReward.performClick();
        assertEquals("Sorry, Video Ad is not available right now.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * solve(board, 1) leaves tile 0 one quarter short and two taps put tile 1 two quarters off.
     * The hint takes 25 of the 100 coins and within 2.1 s fixes tile 0 alone, leaving tile 1 and
     * tiles 2 to 11 as recorded.
     */
    @Test
    public void hintCosts25AndTurnsOnlyTheFirstWrongTile() {
        GridActivity board = board("abstract", 1, 1, false);
        solve(board, 1);
        click(board.getBoxes().get(1));
        click(board.getBoxes().get(1));
        float[] before = new float[12];
        for (int i = 0; i < 12; i++) before[i] = board.getBoxes().get(i).getRotation();

        click(board.findViewById(R.id.hint));
        idleFor(2100);

        assertEquals("75", text(board.findViewById(R.id.coinText)));
        assertEquals(0, turnsLeft(board, 0));
        assertEquals(before[1], board.getBoxes().get(1).getRotation(), 0f);
        for (int i = 2; i < 12; i++) assertEquals(before[i], board.getBoxes().get(i).getRotation(), 0f);
    }

    /**
     * 24 coins is one short of the hint's 25, so the hint toasts, opens the buy sheet and takes
     * nothing.
     */
    @Test
    public void hintWithTooFewCoinsOffersTheBuySheet() {
        prefs().setCoins(24);
        GridActivity board = board("abstract", 1, 1, false);

        click(board.findViewById(R.id.hint));

        assertEquals("You do not have sufficient coins.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buy1).isShown());
        assertEquals(24, prefs().getCoins());
    }

    /**
     * All 25 levels are listed with 2 unlocked; the locked third entry only toasts, the first
     * starts level 1 and closes the menu, and the close button closes it too.
     */
    @Test
    public void levelMenuStartsUnlockedLevelsOnly() {
        prefs().setUnlockedLevels(1, 2);
        GridActivity board = board("abstract", 1, 1, false);
        click(board.findViewById(R.id.menu));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.menuList);
        assertEquals(25, list.getAdapter().getItemCount());

        click(list.getChildAt(2));
        assertEquals("Complete other levels to Unlock.", ShadowToast.getTextOfLatestToast());
        click(list.getChildAt(0));

        assertEquals(1, board.getCurrentLevel());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(board.findViewById(R.id.menu));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.closeButtton));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Each of the five buy-sheet buttons must be shown unclipped, its visible rectangle as tall as
     * the view.
     */
    @Test
    public void coinBalanceOpensTheBuySheet() {
        GridActivity board = board("abstract", 1, 1, false);
        click(board.findViewById(R.id.ll));
        for (int id : new int[] {R.id.watchAd, R.id.buy1, R.id.buy2, R.id.buy3, R.id.buy4}) {
            View button = ShadowDialog.getLatestDialog().findViewById(id);
            assertTrue(button.isShown() && seen(button).height() == button.getHeight());
        }
    }

    /**
     * First-time mode shows the hand and text; after a tap and a drag the hand goes, the text asks
     * for taps and tile 1 animates, and solving hides the text and clears the flag.
     */
    @Test
    public void tutorialShowsTheHandThenPulsesWrongTilesAndEndsOnSolving() {
        GridActivity board = board("abstract", 1, 1, true);
        assertEquals(View.VISIBLE, board.findViewById(R.id.fHand).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.fText).getVisibility());
        click(board.getBoxes().get(1));

        View root = board.findViewById(R.id.root);
        drag(root, 200);
        release(root);
        idleFor(600);

        assertEquals(View.GONE, board.findViewById(R.id.fHand).getVisibility());
        assertTrue(text(board.findViewById(R.id.fText)).startsWith("tap the tile to rotate"));
        assertTrue(board.getBoxes().get(1).getAnimation() != null);
        solve(board, 0);
        assertEquals(View.GONE, board.findViewById(R.id.fText).getVisibility());
        assertFalse(prefs().isFirstTime());
    }

    /**
     * Uses the controller so pause and resume can be driven: pause stops and releases the track,
     * resume has the field playing again, and back finishes the activity.
     */
    @Test
    public void backLeavesTheBoardAndTheTrackFollowsResumeAndPause() {
        ActivityController<GridActivity> controller = boardController("abstract", 1, 1, false);
        GridActivity board = controller.get();
        assertTrue(board.player.isPlaying());
        MediaPlayer track = board.player;
        controller.pause();
        assertFalse(board.player.isPlaying());
        assertTrue(released(track));
        controller.resume();
        assertTrue(board.player.isPlaying());
        click(board.findViewById(R.id.backButton));
        assertTrue(board.isFinishing());
    }

    /**
     * On this board a root tap spreads the tiles to -50 and tilts them so each visible rectangle
     * exceeds side times 1.41; with box1 off its angle a second root tap leaves the board spread
     * and unsolved, and once every tile matches, a root tap joins it and ends the game.
     */
    @Test
    public void threeByThreeBoardTurnsSpreadsJoinsAndChecks() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.box1, R.id.box2, R.id.box3, R.id.box4, R.id.box5, R.id.box6, R.id.box7, R.id.box8, R.id.box9};
        ImageView box1 = game.findViewById(R.id.box1);
        View root = game.findViewById(R.id.root);
        float start = box1.getRotation();
        assertEquals(0, (int) start % 90);
        click(box1);
        assertEquals(start + 90f, box1.getRotation(), 0f);

        click(root);
        idleFor(1100);
        assertEquals(-50f, box1.getTranslationX(), 0f);
        for (int id : ids) {
            View box = game.findViewById(id);
            Rect seen = seen(box);
            // Uncut and on screen, a tile tilted 45 degrees spans its side times the square root of 2.
            assertTrue(Math.min(seen.width(), seen.height()) > box.getWidth() * 1.41f);
        }
        // box1 matches at 45 degrees plus whole turns; one tap moves it off so the next check
        // fails.
        if ((int) (box1.getRotation() - 45f) % 360 == 0) click(box1);
        click(root);
        idleFor(2100);
        assertEquals(-50f, box1.getTranslationX(), 0f);
        assertFalse(game.getGameOver());

        // Column 0 matches at 45 degrees and the other columns at -45; each tap adds 90.
        for (int i = 0; i < 9; i++) {
            ImageView box = game.findViewById(ids[i]);
            while ((int) (box.getRotation() - (i % 3 == 0 ? 45f : -45f)) % 360 != 0) click(box);
        }
        click(root);
        idleFor(1100);
        assertEquals(0f, box1.getTranslationX(), 0f);
        assertTrue(game.getGameOver());
    }
}
