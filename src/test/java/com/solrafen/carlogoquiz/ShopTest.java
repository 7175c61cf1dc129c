/*
 * Robolectric tests for the coin shop, purchases, the rewarded-ad offer, sharing, rating and the
 * rating prompt. Each test starts from a new install whose IabHelper takes no payment until
 * setStorePays(true). Purchases go through the shop screen or straight through buyCoinPack.
 * Credited coins are read from GamePrefs or from the game's coins label. ShadowSystemClock moves
 * time forward for the rating prompt.
 */
package com.solrafen.carlogoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrafen.carlogoquiz.billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The shop's pack buttons, cheapest first, at the same indices as the coin amounts in
     * eachPackCreditsItsOwnCoinsOnce.
     */
    private static final int[] packButtons = {R.id.btn_coins_1, R.id.btn_coins_2, R.id.btn_coins_3,
            R.id.btn_coins_4, R.id.btn_coins_5};

    @Before
    public void setUp() throws Exception {
        Player.newInstall();
    }

    @Test
    public void theShopListsThePacksAndAnUnpaidPurchaseBringsNoCoins() {
        HostingActivity host = Player.startGame().get();
        ((ViewGroup) host.findViewById(R.id.linear_choose_bot)).getChildAt(7).performClick();
        // Presses the first pack while the store takes no payment.
        CoinsActivity shop = Player.press(host, CoinsActivity.class, R.id.btn_coins_1);

        assertEquals("Watch ad to get 60 coins", label(shop, R.id.btn_coins_ad));
        assertEquals("150 coins : $0.99", label(shop, R.id.btn_coins_1));
        assertEquals("5000 coins : $19.99", label(shop, R.id.btn_coins_5));
        // The thanks toast appears, yet the coins stay at 100.
        assertEquals(host.getString(R.string.thanks_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(100, GamePrefs.getInstance(host).getCoins());

        // The coins button in the game also starts the shop for a result.
        host.findViewById(R.id.btn_get_coins).performClick();
        assertEquals(CoinsActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void eachPackCreditsItsOwnCoinsOnce() {
        HostingActivity host = Player.startGame().get();
        IabHelper.setStorePays(true);
        // Coins per pack, by index.
        int[] coins = {150, 350, 800, 1800, 5000};
        for (int pack = 0; pack < 5; pack++) {
            int before = GamePrefs.getInstance(host).getCoins();
            host.findViewById(R.id.btn_get_coins).performClick();
            Player.press(host, CoinsActivity.class, packButtons[pack]);
            // Each purchase adds only its own pack's coins: after 100 + 150 = 250 and + 350 = 600,
            // the third pack makes 1400.
            assertEquals(String.valueOf(before + coins[pack]),
                    ((TextView) host.findViewById(R.id.txtview_coins)).getText().toString());
        }
    }

    @Test
    public void aPurchaseWithAnotherPayloadIsRefused() {
        HostingActivity host = Player.startGame().get();
        IabHelper.setStorePays(true);
        // Buys pack 0 straight from the host, without the shop.
        host.buyCoinPack(0);
        // The stored payload is replaced before the looper runs the purchase result, so it no
        // longer matches.
        host.getSharedPreferences("PAYLOAD_PREFS", Context.MODE_PRIVATE).edit().putString("PAYLOAD_KEY", "another").commit();
        Player.idle();
        // The mismatch is reported and no coins are credited.
        assertEquals("Error purchasing. Authenticity verification failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(100, GamePrefs.getInstance(host).getCoins());
    }

    @Test
    public void aPackStillOwnedAtLaunchIsConsumedAndCredited() throws Exception {
        ActivityController<HostingActivity> controller = Player.startGame();
        IabHelper.setStorePays(true);
        // Buys pack 2, worth 800 coins, then destroys the activity.
        controller.get().buyCoinPack(2);
        controller.pause().stop().destroy();
        Player.idle();
        // Still 100 coins, since nothing was credited before the activity was destroyed.
        assertEquals(100, GamePrefs.getInstance(controller.get()).getCoins());

        Player.newProcess();
        HostingActivity again = Player.launch().get();
        // The launch in a new process consumes the owned pack: 100 + 800 = 900.
        assertEquals(900, GamePrefs.getInstance(again).getCoins());
    }

    @Test
    public void withoutTheInventoryTheShopOnlySaysItIsNotReady() {
        // Built without draining the main looper; the assert confirms the inventory is not loaded
        // when the shop opens.
        HostingActivity host = Robolectric.buildActivity(HostingActivity.class).create().start().resume().get();
        assertFalse(HostingActivity.isInventoryLoaded());
        host.findViewById(R.id.buttonContinue).performClick();
        // Runs the fragment transaction that continue started, without idling the looper.
        host.getSupportFragmentManager().executePendingTransactions();
        host.findViewById(R.id.btn_get_coins).performClick();

        // The not-ready button closes the shop with RESULT_CANCELED, and no toast follows.
        CoinsActivity shop = Player.press(host, CoinsActivity.class, R.id.btn_iap_not_ready);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_iap_not_ready).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.btn_coins_1).getVisibility());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shop).getResultCode());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theAdOfferOpensOnceARewardedAdHasLoadedAndPays60Coins() {
        // Launched without answering consent, so the offer starts disabled.
        ActivityController<HostingActivity> controller = Player.launch();
        HostingActivity host = controller.get();
        host.findViewById(R.id.buttonContinue).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        host.findViewById(R.id.btn_get_coins).performClick();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // The shop is built by hand, so the host's result stays pending until it is fed back
        // below.
        CoinsActivity shop = Robolectric.buildActivity(CoinsActivity.class, started).setup().get();
        View adOffer = shop.findViewById(R.id.btn_coins_ad);
        assertFalse(adOffer.isEnabled());
        // The disabled offer is dimmed to 0.3 alpha.
        assertEquals(0.3f, adOffer.getAlpha(), 0.01);

        // Answering consent enables the offer on the shop that is already open.
        Player.click(Player.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(adOffer.isEnabled());
        adOffer.performClick();
        // Hands the shop's result back to the host, as the system would.
        shadowOf(host).receiveResult(started, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        Player.idle();
        assertEquals("You've been rewarded 60 coins!", ShadowToast.getTextOfLatestToast());
        // 100 coins plus the 60 reward make 160.
        assertEquals("160", ((TextView) host.findViewById(R.id.txtview_coins)).getText().toString());

        host.findViewById(R.id.btn_get_coins).performClick();
        Player.idle();
        CoinsActivity reopened = Player.press(host, CoinsActivity.class, R.id.btn_coins_ad);
        // In a reopened shop the offer is enabled from the start.
        assertTrue(reopened.findViewById(R.id.btn_coins_ad).isEnabled());
    }

    @Test
    public void menuSharesTheGameAndShowsMoreGames() {
        HostingActivity host = Player.launch().get();
        // Share starts a chooser that wraps a plain-text send intent with the share text and
        // subject.
        host.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(host.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(host.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));

        // More games requests an AppBrain interstitial, which shows up only in the log.
        host.findViewById(R.id.buttonMoreGames).performClick();
        assertEquals("interstitial requested by HostingActivity", Player.lastLog("AppBrain"));
    }

    @Test
    public void rateOpensTheStorePageAndPrivacyItsScreen() {
        HostingActivity host = Player.launch().get();
        // Rate opens the store page and also marks the game as rated.
        host.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.solrafen.carlogoquiz", store.getDataString());
        assertTrue(RatePrefs.isRated(host));

        host.findViewById(R.id.btn_privacy).performClick();
        Intent privacy = shadowOf(host).getNextStartedActivity();
        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        // The privacy screen's content holds a scroller whose first child is the text.
        ViewGroup scroller = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) scroller.getChildAt(0)).getText().toString().contains("ads"));
    }

    @Test
    public void theRatingPromptComesOnlyAfter17HoursWhileNotRated() {
        Player.launch();
        Player.click(Player.dialog(), DialogInterface.BUTTON_POSITIVE);
        // After the answer, the consent dialog stays the latest dialog until a newer one is shown.
        AlertDialog consent = Player.dialog();

        // 16 hours later no prompt appears.
        ShadowSystemClock.advanceBy(Duration.ofHours(16));
        Player.launch();
        assertEquals(consent, Player.dialog());

        // At 16 + 17 = 33 hours the prompt shows.
        ShadowSystemClock.advanceBy(Duration.ofHours(17));
        Player.launch();
        AlertDialog prompt = Player.dialog();
        assertEquals("Hi again! Do you like the game? Please give it 5 stars!", shadowOf(prompt).getMessage());
        // Declining closes the prompt but leaves the game unrated, so it comes back 17 hours
        // later.
        Player.click(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());

        ShadowSystemClock.advanceBy(Duration.ofHours(17));
        HostingActivity host = Player.launch().get();
        // Accepting opens the store page and marks the game as rated.
        Player.click(Player.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.solrafen.carlogoquiz", shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(RatePrefs.isRated(host));

        ShadowSystemClock.advanceBy(Duration.ofHours(17));
        // The latest dialog is taken before launching; no newer one appears, since the game is
        // rated.
        AlertDialog answered = Player.dialog();
        Player.launch();
        assertEquals(answered, Player.dialog());
    }

    private static String label(Activity shop, int id) {
        return ((Button) shop.findViewById(id)).getText().toString();
    }
}
