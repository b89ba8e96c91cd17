/*
 * Exercises ListActivity's category list and the coin economy it shares with GridActivity: which
 * categories are open, what a row starts, unlocking with coins, ad rewards, coin packs paid
 * through the billing flow, and the first-start jump to a board. Both activities read and write
 * the same stored balance and unlocked levels through prefs(), and both receive store results as
 * PurchasesUpdatedListener, so one balance check covers either screen.
 */
package com.rentevan.rotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.rentevan.rotator.activities.GridActivity;
import com.rentevan.rotator.activities.ListActivity;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ListTest extends AppTest {
    /**
     * Sets the first-time flag before setup, since with it set the list starts a board right away.
     */
    private static ActivityController<ListActivity> list(boolean firstTime) {
        prefs().setFirstTime(firstTime);
        return Robolectric.buildActivity(ListActivity.class).setup();
    }

    /**
     * Child index matches adapter position while the list sits at its top, as it does in these
     * tests.
     */
    private static View row(ListActivity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.categoryList)).getChildAt(position);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Twelve categories and a balance of 100. Fresh holders are bound after the unlock change so
     * each row reads it: rows 0 and 1 are open, row 1 (category 5) shows 7-25 with progress 7, and
     * every other row starts at level 1.
     */
    @Test
    public void listShowsTwelveCategoriesAndTheBalance() {
        ListActivity list = list(false).get();
        RecyclerView view = list.findViewById(R.id.categoryList);
        RecyclerView.Adapter adapter = view.getAdapter();
        assertEquals(12, adapter.getItemCount());
        assertEquals("100", text(list.findViewById(R.id.coinText)));

        prefs().setUnlockedLevels(5, 7);
        String[] names = new String[12];
        String[] words = new String[12];
        for (int i = 0; i < 12; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, 0);
            adapter.bindViewHolder(holder, i);
            names[i] = text(holder.itemView.findViewById(R.id.name));
            words[i] = text(holder.itemView.findViewById(R.id.def_level));
            boolean open = i < 2;
            assertEquals(open ? View.INVISIBLE : View.VISIBLE, holder.itemView.findViewById(R.id.padlock).getVisibility());
            assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.isNew).getVisibility());
            assertEquals(i == 1 ? "7-25 " : "1-25 ", text(holder.itemView.findViewById(R.id.levels)));
            assertEquals(i == 1 ? 7 : 1, ((ProgressBar) holder.itemView.findViewById(R.id.progress)).getProgress());
        }
        assertEquals("Abstract Artworks", names[0]);
        assertEquals("Monster Artworks", names[9]);
        assertEquals(Arrays.asList("Beginner", "Beginner", "Easy", "Easy", "Beginner", "Beginner", "Beginner",
                "Beginner", "Beginner", "Beginner", "Intermediate", "Expert"), Arrays.asList(words));
    }

    /**
     * Row 1 starts GridActivity with Mosaic Artworks, folder mosaic, default level 1 and category
     * 5, and logs a select_content line.
     */
    @Test
    public void unlockedCategoryOpensTheBoardAfterTheInterstitial() {
        ShadowLog.clear();
        ListActivity list = list(false).get();
        click(row(list, 1));

        Intent board = nextStarted();
        assertEquals(GridActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("Mosaic Artworks", board.getStringExtra("name"));
        assertEquals("mosaic", board.getStringExtra("folder"));
        assertEquals(1, board.getIntExtra("def_level", 0));
        assertEquals(5, board.getIntExtra("id", 0));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("select_content")));
    }

    /**
     * 600 coins covers the 500 that row 2's dialog asks; paying leaves 100 and unlocks category 2,
     * and the Congrats dialog's positive button closes the unlock dialog and starts the board for
     * category 2.
     */
    @Test
    public void unlockingPaysAndOpensTheBoard() throws Exception {
        prefs().setCoins(600);
        ListActivity list = list(false).get();
        click(row(list, 2));
        Dialog unlock = dialog();
        assertEquals("Abstract Artworks", text(unlock.findViewById(R.id.name)));
        assertEquals("25 Levels", text(unlock.findViewById(R.id.levels)));
        assertEquals("500", text(unlock.findViewById(R.id.coinText)));
        ImageView lock = unlock.findViewById(R.id.main_image);
        // The lock image arrives asynchronously, so this polls up to 250 times at 20 ms, about 5
        // s, running the main looper each round.
        for (int i = 0; i < 250 && lock.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(lock.getDrawable());

        click(unlock.findViewById(R.id.coinLayout));
        assertEquals(100, prefs().getCoins());
        assertTrue(prefs().isUnLocked(2));
        assertEquals("Congrats !", text(dialog().findViewById(R.id.md_text_title)));
        click(dialog().findViewById(R.id.md_button_positive));

        assertFalse(unlock.isShowing());
        assertEquals(2, nextStarted().getIntExtra("id", 0));
    }

    /**
     * 499 coins is one short of 500, so nothing is paid or unlocked; the Failed dialog leads to
     * the buy sheet, its negative button just closes it, and the close button on row 3's dialog
     * closes that one.
     */
    @Test
    public void unlockingWithTooFewCoinsChangesNothingAndOffersCoins() {
        prefs().setCoins(499);
        ListActivity list = list(false).get();
        click(row(list, 2));
        Dialog unlock = dialog();
        click(unlock.findViewById(R.id.coinLayout));

        assertEquals(499, prefs().getCoins());
        assertFalse(prefs().isUnLocked(2));
        assertEquals("Failed !", text(dialog().findViewById(R.id.md_text_title)));
        click(dialog().findViewById(R.id.md_button_positive));
        assertFalse(unlock.isShowing());
        assertTrue(dialog().findViewById(R.id.buy4).isShown());

        click(row(list, 2));
        click(dialog().findViewById(R.id.coinLayout));
        click(dialog().findViewById(R.id.md_button_negative));
        assertFalse(dialog().isShowing());
        click(row(list, 3));
        click(dialog().findViewById(R.id.close));
        assertFalse(dialog().isShowing());
    }

    /**
     * The list's ad pays 50, taking 100 to 150; a second try finds no video and pays nothing.
     */
    @Test
    public void watchingAnAdFromTheBuySheetPays50() {
        ListActivity list = list(false).get();
        click(list.findViewById(R.id.coinLayout));
        View watchAd = dialog().findViewById(R.id.watchAd);

        watchAd.performClick();
        assertEquals("150", text(list.findViewById(R.id.coinText)));
        watchAd.performClick();
        assertEquals("Video Ad is not available right now.", ShadowToast.getTextOfLatestToast());
        assertEquals(150, prefs().getCoins());
    }

    /**
     * Each pack leaves the balance alone until completeLastFlow() finishes the latest purchase
     * flow; then 100, 200, 500 and 1000 are added in turn, giving 200, 400, 900 and 1900.
     */
    @Test
    public void coinPacksPayOnlyWhenTheStoreCompletesThePurchase() {
        ListActivity list = list(false).get();
        int[] packs = {R.id.buy1, R.id.buy2, R.id.buy3, R.id.buy4};
        int[] coins = {100, 200, 500, 1000};
        int balance = 100;
        for (int i = 0; i < 4; i++) {
            click(list.findViewById(R.id.coinLayout));
            click(dialog().findViewById(packs[i]));
            assertEquals(balance, prefs().getCoins());

            String token = BillingClient.completeLastFlow();
            balance += coins[i];
            assertEquals(String.valueOf(balance), text(list.findViewById(R.id.coinText)));
            // The consume is only seen once the main looper has run.
            idle();
            assertTrue(BillingClient.isConsumed(token));
        }
    }

    /**
     * The board sells the same packs, 100 plus 500 giving 600, but its ad pays 12 where the list's
     * pays 50.
     */
    @Test
    public void boardSellsCoinsAndPaysItsOwnAdReward() {
        GridActivity board = board("abstract", 1, 1, false);
        click(board.findViewById(R.id.ll));
        click(dialog().findViewById(R.id.buy3));
        assertEquals(100, prefs().getCoins());
        String token = BillingClient.completeLastFlow();
        assertEquals("600", text(board.findViewById(R.id.coinText)));
        idle();
        assertTrue(BillingClient.isConsumed(token));

        dialog().findViewById(R.id.watchAd).performClick();
        assertEquals("612", text(board.findViewById(R.id.coinText)));
    }

    /**
     * Neither activity pays for a pending purchase, an unknown product, or a purchased pack under
     * a canceled result, so the balance stays 100 across both.
     */
    @Test
    public void purchasesThatAreNotPaidOrNotOursAddNothing() {
        PurchasesUpdatedListener[] stores = {list(false).get(), board("abstract", 1, 1, false)};
        for (PurchasesUpdatedListener store : stores) {
            store.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), new ArrayList<>(Arrays.asList(
                    new Purchase("purchase_type_1", Purchase.PurchaseState.PENDING, "a"),
                    new Purchase("other_product", Purchase.PurchaseState.PURCHASED, "b"))));
            store.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED),
                    new ArrayList<>(Arrays.asList(new Purchase("purchase_type_4", Purchase.PurchaseState.PURCHASED, "c"))));
            assertEquals(100, prefs().getCoins());
        }
    }

    /**
     * With the first-time flag set, the list goes straight to the board of category 1 in folder
     * abstract.
     */
    @Test
    public void firstStartOpensTheFirstCategoryBoard() {
        list(true);
        Intent board = nextStarted();
        assertEquals(GridActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(1, board.getIntExtra("id", 0));
        assertEquals("abstract", board.getStringExtra("folder"));
    }

    /**
     * Pause releases the track; coins and unlocks changed meanwhile show after resume, and home
     * finishes the list.
     */
    @Test
    public void homeGoesBackAndReturnRefreshesListAndBalance() {
        ActivityController<ListActivity> controller = list(false);
        ListActivity list = controller.get();
        MediaPlayer track = list.player;
        controller.pause();
        assertTrue(released(track));
        prefs().setCoins(300);
        prefs().setUnlockedLevels(1, 4);
        controller.resume();
        idle();

        assertEquals("300", text(list.findViewById(R.id.coinText)));
        assertEquals("4-25 ", text(row(list, 0).findViewById(R.id.levels)));
        click(list.findViewById(R.id.home));
        assertTrue(list.isFinishing());
    }
}
