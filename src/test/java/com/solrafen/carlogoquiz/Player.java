/*
 * Drives the app as a player would, for tests. It clears the process-wide statics that the app and
 * its libraries keep, launches HostingActivity through Robolectric with the main looper drained,
 * and answers dialogs. It spells words by tapping letter buttons and presses buttons on screens
 * the host started for a result, then feeds the result back to the host. Statics are reached by
 * reflection, so the field names here must match those classes.
 */
package com.solrafen.carlogoquiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.MobileAds;
import com.solrafen.carlogoquiz.billing.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as its launcher does and lets a test act as the player.
 */
class Player {

    /**
     * The adRequest value seen on the first call, kept so that every newProcess can restore it.
     */
    private static Object firstAdRequest;

    /**
     * Every test starts as a new install: a new process, no remote settings served, and a store
     * that holds no purchase and takes no payment.
     */
    static void newInstall() throws Exception {
        newProcess();
        ((Map<?, ?>) getStatic(AppBrain.Settings.class, "values")).clear();
        ((Map<?, ?>) getStatic(IabHelper.class, "ownedPurchases")).clear();
        // Purchases fail until a test turns payment on.
        IabHelper.setStorePays(false);
    }

    /**
     * As a restart of the app: the singletons and statics that the app and the stand-ins keep are
     * cleared.
     */
    static void newProcess() throws Exception {
        // The cached instances are dropped, so the next launch does not reuse objects from the
        // previous process.
        setStatic(GamePrefs.class, "instance", null);
        setStatic(HostingActivity.class, "inventory", null);
        setStatic(MobileAds.class, "rewardedVideoAd", null);
        // Only the first call ever captures the value; every later call restores that captured
        // value.
        if (firstAdRequest == null) {
            firstAdRequest = getStatic(HostingActivity.class, "adRequest");
        }
        setStatic(HostingActivity.class, "adRequest", firstAdRequest);
    }

    static ActivityController<HostingActivity> launch() {
        // setup runs create, start, postCreate, resume and visible in order.
        ActivityController<HostingActivity> controller =
                Robolectric.buildActivity(HostingActivity.class).setup();
        // Drains posted main-thread work, so dialogs and fragments are in place when the
        // controller is returned.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the work posted by the dialog's handler finish.
        idle();
    }

    /**
     * Launches the app, answers the consent question and starts the game from the menu.
     */
    static ActivityController<HostingActivity> startGame() {
        ActivityController<HostingActivity> controller = launch();
        // The positive button answers the consent question, and continue then opens the game.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        controller.get().findViewById(R.id.buttonContinue).performClick();
        idle();
        return controller;
    }

    static String answer(HostingActivity host) {
        return ImageRepository.getInstance(host).getQuestion(GamePrefs.getInstance(host).getCurrentLevel());
    }

    /**
     * The choose bar's letter buttons, top bar first, as the game indexes them.
     */
    static List<Button> letters(HostingActivity host) {
        List<Button> letters = new ArrayList<Button>();
        for (int bar : new int[]{R.id.linear_choose_top, R.id.linear_choose_bot}) {
            ViewGroup group = host.findViewById(bar);
            // Each bar's first seven children are letter buttons, giving indices 0 to 6 on the top
            // bar and 7 to 13 on the bottom one.
            for (int i = 0; i < 7; i++) {
                letters.add((Button) group.getChildAt(i));
            }
        }
        return letters;
    }

    /**
     * Taps, for each letter of the word, the first letter button with it that fills a slot.
     */
    static void spell(HostingActivity host, String word) {
        ViewGroup slots = host.findViewById(R.id.linear_answer_bar);
        for (char letter : word.toCharArray()) {
            // Buttons whose letter is already placed or removed fill no slot, so the search moves
            // on to the next match. A letter with no filling button leaves nothing filled, and the
            // rest of the word goes on.
            for (Button button : letters(host)) {
                int filled = filledSlots(slots);
                if (button.getText().charAt(0) == letter) {
                    button.performClick();
                    if (filledSlots(slots) > filled) {
                        break;
                    }
                }
            }
        }
    }

    static int filledSlots(ViewGroup slots) {
        int filled = 0;
        for (int i = 0; i < slots.getChildCount(); i++) {
            // A slot counts as filled when its button text is not empty.
            filled += ((Button) slots.getChildAt(i)).getText().length() > 0 ? 1 : 0;
        }
        return filled;
    }

    /**
     * Opens the screen the host started last and presses one of its buttons. A screen that then
     * finishes hands its result back to the host, as the system does.
     */
    static <T extends Activity> T press(HostingActivity host, Class<T> screenType, int buttonId) {
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Fails the test when the host started a different screen from the one expected.
        assertEquals(screenType.getName(), started.getComponent().getClassName());
        // The screen is built from that same intent, so its extras reach it.
        T screen = Robolectric.buildActivity(screenType, started).setup().get();
        screen.findViewById(buttonId).performClick();
        idle();
        // Only a finishing screen hands back a result; one that stays open returns nothing to the
        // host.
        if (screen.isFinishing()) {
            shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            idle();
        }
        return screen;
    }

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Needs at least one entry under the tag; the last entry is the newest.
        return logs.get(logs.size() - 1).msg;
    }

    static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null target reads the static field.
        return field.get(null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
