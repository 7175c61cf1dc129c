/*
 * Robolectric tests that play the game screen through the Player helper. Each test starts from a
 * new install with the game already opened, so setUp fills the shared controller and host fields,
 * and restart replaces both. Tests spell answers by tapping letter buttons and press buttons on
 * the help, interlevel and shop screens the host starts. They then check the level, coins, answer
 * slots, stored preferences, sounds, and the analytics and ad logs. Private game-fragment state is
 * read by reflection through field.
 */
package com.solrafen.carlogoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.appbrain.AppBrain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private ActivityController<HostingActivity> controller;
    private HostingActivity host;

    @Before
    public void setUp() throws Exception {
        Player.newInstall();
        controller = Player.startGame();
        host = controller.get();
    }

    @Test
    public void playsALevelAndGoesOnToTheNext() {
        // A new install starts at level 0 with 100 coins.
        assertEquals("Level: 0", text(R.id.txtview_level));
        assertEquals("100", text(R.id.txtview_coins));
        // The answer is read from the repository for the stored level, so it must be read again
        // after every level change.
        String word = Player.answer(host);
        assertEquals(word.length(), answerBar().getChildCount());
        StringBuilder letters = new StringBuilder();
        for (Button letter : Player.letters(host)) {
            letters.append(letter.getText());
        }
        // Every letter of the word must be among the 14 letter buttons.
        for (char c : word.toCharArray()) {
            assertTrue(letters.indexOf(String.valueOf(c)) >= 0);
        }

        // Spelling the word backwards fills all slots in the wrong order, so the bar gets an
        // animation and the level stays at 0.
        Player.spell(host, new StringBuilder(word).reverse().toString());
        assertNotNull(answerBar().getAnimation());
        assertEquals("Level: 0", text(R.id.txtview_level));
        // Tapping each filled slot sends its letter back, which empties the bar before the right
        // spelling.
        for (int i = 0; i < word.length(); i++) {
            answerBar().getChildAt(i).performClick();
        }
        Player.spell(host, word);

        // The new level is stored as soon as the word is right, before the next-level screen is
        // pressed.
        assertEquals(1, GamePrefs.getInstance(host).getCurrentLevel());
        InterLevelActivity next = Player.press(host, InterLevelActivity.class, R.id.btn_next_level);
        // The test only requires the transition text to be one of these five strings.
        List<String> texts = Arrays.asList(next.getString(R.string.level_trans_1), next.getString(R.string.level_trans_2),
                next.getString(R.string.level_trans_3), next.getString(R.string.level_trans_4), next.getString(R.string.level_trans_5));
        assertTrue(texts.contains(((TextView) next.findViewById(R.id.txt_next_level)).getText().toString()));
        assertEquals("Level: 1", text(R.id.txtview_level));
        // Solving a level adds 10 coins: 100 becomes 110.
        assertEquals("110", text(R.id.txtview_coins));
        assertEquals(Player.answer(host).length(), answerBar().getChildCount());

        // Back from the game leads to the menu, whose first button now reads continue instead of
        // start.
        host.onBackPressed();
        Player.idle();
        assertEquals(host.getString(R.string.continue_game), text(R.id.buttonContinue));
    }

    @Test
    public void theLastLevelLeadsToTheEndScreen() {
        // Five solved levels end the game: the end screen replaces the game layout, so the answer
        // bar is gone.
        for (int level = 0; level < 5; level++) {
            Player.spell(host, Player.answer(host));
            Player.press(host, InterLevelActivity.class, R.id.btn_next_level);
        }
        assertNotNull(host.findViewById(R.id.txt_endgame));
        assertNull(host.findViewById(R.id.linear_answer_bar));
    }

    @Test
    public void lettersFillTheLeftmostEmptySlotAndGoBackWhenTapped() {
        String word = Player.answer(host);
        // Fills slots 0 to 2 with the word's first three letters.
        Player.spell(host, word.substring(0, 3));
        answerBar().getChildAt(1).performClick();
        assertEquals("", slot(1));

        // The next letter goes to the leftmost empty slot, which is slot 1, not slot 3.
        Player.spell(host, word.substring(1, 2));
        assertEquals(word.substring(0, 3), slot(0) + slot(1) + slot(2));
        // The first button carrying the word's first letter is the one already placed in slot 0,
        // so tapping it again must not fill slot 3.
        for (Button letter : Player.letters(host)) {
            if (letter.getText().charAt(0) == word.charAt(0)) {
                letter.performClick();
                break;
            }
        }
        assertEquals("", slot(3));
    }

    @Test
    public void helpsCostTheirCoinsAndDoTheirWork() throws Exception {
        String word = Player.answer(host);
        // The correct-letter help costs 35: 100 - 35 = 65.
        help(R.id.btn_add_correct_letter);
        assertEquals("65", text(R.id.txtview_coins));
        int filled = 0;
        // Exactly one slot gets filled, and it holds the word's own letter at that position.
        for (int i = 0; i < word.length(); i++) {
            if (!slot(i).isEmpty()) {
                assertEquals(word.charAt(i), slot(i).charAt(0));
                filled++;
            }
        }
        assertEquals(1, filled);

        // The remove-letter help costs 25: 65 - 25 = 40.
        help(R.id.btn_remove_letter);
        assertEquals("40", text(R.id.txtview_coins));
        // locked has one flag per letter button, 14 in all, and exactly one must be set after a
        // single removal.
        boolean[] locked = (boolean[]) field("locked");
        int removed = -1;
        for (int i = 0; i < 14; i++) {
            if (locked[i]) {
                assertEquals(-1, removed);
                removed = i;
            }
        }
        // The index in locked matches the button's place in Player.letters.
        Button letter = Player.letters(host).get(removed);
        assertTrue(isFiller(word, letter));
        // The removed button fills nothing, so only the slot filled by the help stays filled.
        letter.performClick();
        assertEquals(1, filledSlots());

        // The get-coins help costs nothing and starts the shop.
        help(R.id.btn_get_coins_help);
        assertEquals("40", text(R.id.txtview_coins));
        assertEquals(CoinsActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // 40 + 60 gives 100 coins, and the skip leaves 10 of them.
        GamePrefs.getInstance(host).addCoins(60);
        // The help screen is the first screen of a new process, as after the process was killed.
        Player.newProcess();
        help(R.id.btn_skip_level);
        assertEquals(1, GamePrefs.getInstance(host).getCurrentLevel());
        assertEquals(10, GamePrefs.getInstance(host).getCoins());
    }

    @Test
    public void aHelpBeyondTheCoinsSpendsNothing() {
        // 100 - 70 leaves 30 coins, which is less than the 35 the letter help costs.
        GamePrefs.getInstance(host).reduceCoins(70);
        help(R.id.btn_add_correct_letter);
        assertEquals(host.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(30, GamePrefs.getInstance(host).getCoins());
        assertEquals(0, filledSlots());
    }

    @Test
    public void aHelpThatCannotBeUsedIsRefunded() {
        GamePrefs prefs = GamePrefs.getInstance(host);
        prefs.addCoins(1000);
        String word = Player.answer(host);
        // Removal can go on while filler buttons remain, which is 14 buttons minus the word's
        // length.
        for (int i = 0; i < 14 - word.length(); i++) {
            help(R.id.btn_remove_letter);
        }
        // The 1100 coins lose 25 for each removal made.
        assertEquals(1100 - 25 * (14 - word.length()), prefs.getCoins());
        // With no filler left, the removal shows the toast and refunds, so the coins stay the
        // same.
        help(R.id.btn_remove_letter);
        assertEquals(host.getString(R.string.couldnt_use_help), ShadowToast.getTextOfLatestToast());
        assertEquals(1100 - 25 * (14 - word.length()), prefs.getCoins());

        // With every slot filled, the correct-letter help is refunded too, both in storage and on
        // the coins label.
        Player.spell(host, new StringBuilder(word).reverse().toString());
        int before = prefs.getCoins();
        help(R.id.btn_add_correct_letter);
        assertEquals(before, prefs.getCoins());
        assertEquals(String.valueOf(before), text(R.id.txtview_coins));
    }

    @Test
    public void theSuccessSoundPlaysOnlyWhileSoundIsOn() throws Exception {
        ImageButton volume = host.findViewById(R.id.btn_volume);
        assertEquals(R.drawable.music_note, shadowOf(volume.getDrawable()).getCreatedFromResId());
        SoundPool sounds = (SoundPool) field("soundPool");
        // Reports the success sound as loaded to the SoundPool the game fragment holds.
        shadowOf(sounds).notifyResourceLoaded(R.raw.success, true);

        // One tap stores sound as off and swaps the icon.
        volume.performClick();
        assertFalse(GamePrefs.getInstance(host).isVolumeOn());
        assertEquals(R.drawable.music_note_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        Player.spell(host, Player.answer(host));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.success));

        // The next level is entered before sound is turned back on, so only the second solve can
        // play the sound.
        Player.press(host, InterLevelActivity.class, R.id.btn_next_level);
        volume.performClick();
        assertTrue(GamePrefs.getInstance(host).isVolumeOn());
        Player.spell(host, Player.answer(host));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.success));
    }

    @Test
    public void levelAndCoinsAreStoredMaskedAndSurviveARestart() throws Exception {
        Player.spell(host, Player.answer(host));
        Player.press(host, InterLevelActivity.class, R.id.btn_next_level);
        controller.pause().stop().destroy();
        // Neither the value under CURRENT_LEVEL nor the one under INTERSTITIAL_REFRESH_NS reads as
        // the plain 1 or 110.
        int storedLevel = host.getSharedPreferences("FOURPICSPREFS", Context.MODE_PRIVATE).getInt("CURRENT_LEVEL", 0);
        assertNotEquals(1, storedLevel);
        assertNotEquals(110, host.getSharedPreferences("FOURPICSPREFS", Context.MODE_PRIVATE).getInt("INTERSTITIAL_REFRESH_NS", 0));

        // A new process drops the cached GamePrefs, so the level and coins shown must come back
        // from storage.
        Player.newProcess();
        HostingActivity again = Player.launch().get();
        assertEquals(again.getString(R.string.continue_game), ((TextView) again.findViewById(R.id.buttonContinue)).getText());
        again.findViewById(R.id.buttonContinue).performClick();
        Player.idle();
        assertEquals("Level: 1", ((TextView) again.findViewById(R.id.txtview_level)).getText());
        assertEquals("110", ((TextView) again.findViewById(R.id.txtview_coins)).getText());
    }

    @Test
    public void timeOnALevelIsKeptAcrossPausesAndReported() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.pause();
        // Pausing stores the time spent on the level in milliseconds: 30 s here.
        assertEquals(30, RatePrefs.getLevelTime(host) / 1000);
        // The 100 s spent paused are not counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        // 30 + 15 = 45 s are reported with the level_up event.
        Player.spell(host, Player.answer(host));
        assertTrue(Player.lastLog("FirebaseAnalytics").contains("level_up"));
        assertTrue(Player.lastLog("FirebaseAnalytics").contains("time=45"));

        // Pausing, going to the next level and resuming reads 0, so the time starts again for the
        // new level.
        controller.pause();
        Player.press(host, InterLevelActivity.class, R.id.btn_next_level);
        controller.resume();
        assertEquals(0, RatePrefs.getLevelTime(host));
    }

    @Test
    public void interstitialsWaitForBothTheTimeAndTheLevelGap() {
        // Two levels finished within the first minutes show no interstitial.
        finishLevel();
        finishLevel();
        assertEquals(0, logged("InterstitialAd", "shown"));

        // After two more minutes, the third finished level shows one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        finishLevel();
        assertEquals(1, logged("InterstitialAd", "shown"));

        // Five minutes later the time gap is met, but only one level has passed since the last ad,
        // so none is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        finishLevel();
        assertEquals(1, logged("InterstitialAd", "shown"));
    }

    @Test
    public void remoteSettingsThatAreNumbersReplaceTheInterstitialDefaults() {
        // With both gaps at 0 and ADMOB_INTER_PROB at -5, the first finished level requests
        // AppBrain's interstitial and never shows the AdMob one.
        AppBrain.getSettings().put("INTERSTITIAL_INTERVAL", "0");
        AppBrain.getSettings().put("INTERSTITIAL_LEVEL_INTERVAL", "0");
        AppBrain.getSettings().put("ADMOB_INTER_PROB", "-5");
        restart();
        finishLevel();
        assertEquals(1, logged("AppBrain", "interstitial requested by HostingActivity"));
        assertEquals(0, logged("InterstitialAd", "shown"));

        // A level gap that is not a number falls back to the default, so one level after the
        // restart requests nothing and the count stays at 1.
        AppBrain.getSettings().put("INTERSTITIAL_LEVEL_INTERVAL", "soon");
        restart();
        finishLevel();
        assertEquals(1, logged("AppBrain", "interstitial requested by HostingActivity"));
    }

    /**
     * Starts the app and the game again, so that onCreate reads the settings served now.
     */
    private void restart() {
        controller.pause().stop().destroy();
        controller = Player.launch();
        host = controller.get();
        // Continue opens the game, and idling lets its fragment transaction run before the test
        // goes on.
        host.findViewById(R.id.buttonContinue).performClick();
        Player.idle();
    }

    private long logged(String tag, String part) {
        // Counts this test's log messages under the tag that contain the text.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(part)).count();
    }

    private void finishLevel() {
        Player.spell(host, Player.answer(host));
        Player.press(host, InterLevelActivity.class, R.id.btn_next_level);
    }

    /**
     * The help screen opens from the eighth child of the top choose bar, which follows its seven
     * letter buttons.
     */
    private void help(int buttonId) {
        ((ViewGroup) host.findViewById(R.id.linear_choose_top)).getChildAt(7).performClick();
        Player.press(host, HelpActivity.class, buttonId);
    }

    private boolean isFiller(String word, Button letter) {
        int onButtons = 0;
        for (Button other : Player.letters(host)) {
            onButtons += other.getText().equals(letter.getText()) ? 1 : 0;
        }
        return word.indexOf(letter.getText().charAt(0)) < 0
                || onButtons > word.length() - word.replace(letter.getText(), "").length();
    }

    private int filledSlots() {
        return Player.filledSlots(answerBar());
    }

    /**
     * Reads a private field of the host's game fragment by reflection; the name must match the
     * declared field.
     */
    private Object field(String name) throws Exception {
        Field field = GameFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(host.gameFragment);
    }

    private ViewGroup answerBar() {
        return host.findViewById(R.id.linear_answer_bar);
    }

    private String slot(int i) {
        return ((TextView) answerBar().getChildAt(i)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }
}
